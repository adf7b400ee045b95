package com.talretix.onehourclassroom.utils;

import android.text.TextUtils;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Text shown on the screens: the masked phone, scores, money, dates, and the names of the codes
 * the gateway sends (school stage, grade, subject, teaching type) and the bank icons.
 * <p>
 * Codes: school stage (xueDuan) 1 小学, 2 初中, 3 高中; grade (nianJi) 1-6 一年级…六年级,
 * 7-9 初一…初三, 10-12 高一…高三; subject (xueKe) 1 语文, 2 数学, 3 英语, 4 物理, 5 化学,
 * 6 生物, 7 政治, 8 历史, 9 地理; teaching type (shouKeLeiXing) 0 老师上门, 1 学生上门,
 * 2 协商地址, 3 视频辅导. A value may list several codes separated by commas; a value that is
 * no known code (a name already) is shown as it is.
 */
public class StringLinUtils {
	private static final String[] XUE_DUAN = { null, "小学", "初中", "高中" };
	private static final String[] NIAN_JI = { null, "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"初一", "初二", "初三", "高一", "高二", "高三" };
	private static final String[] XUE_KE = { null, "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史",
			"地理" };
	private static final String[] LEI_XING = { "老师上门", "学生上门", "协商地址", "视频辅导" };

	/** Bank names (as the bank picker offers them) to the names of their icon drawables. */
	private static final Map<String, String> BANK_ICONS = new HashMap<String, String>();

	static {
		BANK_ICONS.put("中国工商银行", "bank_icbc");
		BANK_ICONS.put("中国银行", "bank_boc");
		BANK_ICONS.put("交通银行", "bank_bocom");
		BANK_ICONS.put("平安银行", "bank_pingan");
		BANK_ICONS.put("民生银行", "bank_cmbc");
		BANK_ICONS.put("华夏银行", "bank_hxb");
		BANK_ICONS.put("兴业银行", "bank_cib");
		BANK_ICONS.put("中国邮政储蓄银行", "bank_psbc");
		BANK_ICONS.put("中国农业银行", "bank_abc");
		BANK_ICONS.put("中国建设银行", "bank_ccb");
		BANK_ICONS.put("中信银行", "bank_citic");
		BANK_ICONS.put("招商银行", "bank_cmb");
		BANK_ICONS.put("中国光大银行", "bank_ceb");
		BANK_ICONS.put("上海浦东发展银行", "bank_spdb");
		BANK_ICONS.put("中国广发银行", "bank_gdb");
	}

	/**
	 * The logged-in user's phone with its middle four digits hidden ("138****5678"); a number
	 * that is not 11 digits long is shown whole; "" when no one is logged in or there is no phone.
	 */
	public static String getFormatPhone() {
		MyApp app = MyApp.getInstance();
		if (app == null || !app.isLogin()) {
			return "";
		}
		String phone = app.getLoginUser().getDianHua();
		if (TextUtils.isEmpty(phone)) {
			return "";
		}
		phone = phone.trim();
		if (phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** A score rounded to one decimal place ("4.66" gives 4.7); 0 when it is no number. */
	public static float fenShuBaoLiuYiWeiXiaoShu(String fenShu) {
		BigDecimal value = toDecimal(fenShu);
		return value == null ? 0f : value.setScale(1, RoundingMode.HALF_UP).floatValue();
	}

	/** A sum of money with two decimal places ("12.5" gives "12.50"); other text as it is. */
	public static String strToDou(String money) {
		BigDecimal value = toDecimal(money);
		if (value == null) {
			return money == null ? "" : money;
		}
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A time of the gateway ("yyyy-MM-dd HH:mm:ss", or milliseconds or seconds since 1970) shown
	 * as "yyyy-MM-dd HH:mm"; a date alone stays "yyyy-MM-dd"; other text as it is, null as "".
	 */
	public static String dateToString5(String time) {
		if (time == null) {
			return "";
		}
		String text = time.trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		if (text.matches("\\d{10}|\\d{13}")) {
			long value = Long.parseLong(text);
			return out.format(new Date(text.length() == 10 ? value * 1000 : value));
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm" };
		for (String pattern : patterns) {
			Date date = parse(text, pattern);
			if (date != null) {
				return out.format(date);
			}
		}
		Date day = parse(text, "yyyy-MM-dd");
		return day == null ? text : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day);
	}

	/** Name of a school stage code ("2" gives "初中"). */
	public static String XueDuan(String xueDuan) {
		return names(xueDuan, XUE_DUAN);
	}

	/** Name of a grade code ("8" gives "初二"). */
	public static String NianJi(String nianJi) {
		return names(nianJi, NIAN_JI);
	}

	/** Name of a subject code ("2" gives "数学"). */
	public static String XueKe(String xueKe) {
		return names(xueKe, XUE_KE);
	}

	/** Name of a teaching type code ("0" gives "老师上门"). */
	public static String LeiXing(String leiXing) {
		return names(leiXing, LEI_XING);
	}

	/**
	 * Drawable of a bank's icon, by the bank name of the card; R.drawable.icon_demo2 for a bank
	 * whose icon the app does not have.
	 */
	public static int bankPic(String bankName) {
		String name = bankName == null ? null : BANK_ICONS.get(bankName.trim());
		MyApp app = MyApp.getInstance();
		if (name != null && app != null) {
			int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		return R.drawable.icon_demo2;
	}

	/** Names of the comma-separated codes of a value, joined with "、"; "" for an empty value. */
	private static String names(String value, String[] table) {
		if (value == null || "null".equals(value.trim())) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (String part : value.split("[,，]")) {
			String code = part.trim();
			if (code.length() == 0) {
				continue;
			}
			String name = code;
			if (code.matches("\\d{1,2}")) {
				int index = Integer.parseInt(code);
				if (index < table.length && table[index] != null) {
					name = table[index];
				}
			}
			if (result.length() > 0) {
				result.append("、");
			}
			result.append(name);
		}
		return result.toString();
	}

	private static BigDecimal toDecimal(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
