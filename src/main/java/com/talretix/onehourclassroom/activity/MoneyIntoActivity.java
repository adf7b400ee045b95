/*
 * Lets the user move money from a chosen student's ERP account into the payment wallet. The
 * student list arrives as JSON in the launching Intent, and getDataForNet parses it, preselects
 * the first entry and fills the drop-down popup built by initPwJiGou. Picking an entry copies that
 * student's fields into activity state. On confirm, sureMoneyInto validates the amount against the
 * selected balance and opens the password dialog. A six-character password triggers erpToWallet,
 * which posts everything to the gateway and either opens the result screen or shows the matching
 * error dialog.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.HuoQuErpXueShengXinXiLieBiaoBean;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 类描述： ERP转入支付钱包
 */
public class MoneyIntoActivity extends BaseActivity implements View.OnClickListener {
	private PopupWindow popupWindow;
	private ImageView img_point;
	private ListView popList;
	private TextView tv_student_accout;
	private TextView tv_erp_money;
	private EditText et_into_money;
	private EditText et_note;
	private AlertDialog pswErrorAlertDialog;
	private SelectStudentAdapter mSelectStudentAdapter;
	/**
	 * Raw JSON student list read from the Intent in initData; onCreate only parses it when it is
	 * non-empty.
	 */
	private String strObj;
	private String studentId;
	private String studentName;
	private String schoolId;
	private String schoolName;
	/**
	 * Password taken from the dialog once six characters are typed, then sent unchanged by
	 * erpToWallet.
	 */
	private String zhiFuMiMa;
	private AlertDialog chongZhiOk;
	private AlertDialog inputPswAlertDialog;
	/**
	 * Amount typed by the user; sureMoneyInto reformats it to two decimals before it is shown and
	 * sent.
	 */
	private String balance;
	private String corpCode;
	private String corpPhoneNum;
	/**
	 * Balance of the currently selected student, used as the upper limit for the amount.
	 */
	private String erpYuE;
	private HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean xueShengXinXiBean;
	private Message msg;
	/**
	 * Message 1 closes the success dialog, if it exists, and finishes the activity; onDestroy
	 * clears pending messages so this cannot run after the activity is gone.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				if (chongZhiOk != null) {
					chongZhiOk.dismiss();
				}
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_into);
		setTitleText("ERP账户转入");
		showBack(true);
		ll_Top_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.rl_choice_account).setOnClickListener(this);
		img_point = (ImageView) findViewById(R.id.img_point);
		tv_student_accout = (TextView) findViewById(R.id.tv_student_accout);
		tv_erp_money = (TextView) findViewById(R.id.tv_erp_money);
		et_into_money = (EditText) findViewById(R.id.et_into_money);
		et_note = (EditText) findViewById(R.id.et_note);

		et_note.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI, new InputFilter.LengthFilter(20) });
		// Rewrites the amount as it is typed: "." becomes "0.", ".5" becomes "0.5", and "12.345"
		// is cut to "12.34". Each setText re-enters this watcher, but the rewritten text no longer
		// matches the branch that changed it, so the loop stops after one extra pass. The cursor
		// is moved to the end because setText would otherwise reset it.
		et_into_money.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals(".")) {
					et_into_money.setText("0.");
					et_into_money.setSelection(et_into_money.getText().length());
				} else if (s.toString().startsWith(".")) {
					et_into_money.setText("0" + s);
					et_into_money.setSelection(et_into_money.getText().length());
				} else if (s.toString().contains(".")) {
					String str[] = s.toString().split("\\.");
					if (str.length > 1)
						if (str[1].length() > 2) {
							et_into_money.setText(str[0] + "." + str[1].substring(0, 2));
							et_into_money.setSelection(et_into_money.getText().length());
						}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The popup and its adapter must exist before getDataForNet runs, because that method
		// fills mSelectStudentAdapter.
		initPwJiGou();
		if (!StringUtils.isEmpty(strObj)) {
			getDataForNet(strObj);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Dropping queued messages keeps a delayed message 1 from calling finish or touching a
			// dialog after destruction.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// 获取学生账户信息
		strObj = getIntent().getStringExtra("studentList");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			sureMoneyInto();
			break;
		case R.id.rl_choice_account:
			// Toggles the student popup; the arrow image is switched so it matches the popup's
			// open or closed state.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				img_point.setBackgroundResource(R.drawable.go_xia);
			}

			else {
				popupWindow.showAsDropDown(tv_student_accout);
				img_point.setBackgroundResource(R.drawable.go_shang);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化选择学生账户的弹窗
	 */
	private void initPwJiGou() {
		// Builds the student picker popup. Its width is the screen width minus 152dp and its
		// height wraps the list. Because the popup is neither focusable nor closed by outside
		// touches, it stays open until the account row is tapped again or an entry is chosen.
		popupWindow = new PopupWindow(base);
		View mMenuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_student,
				null);
		popList = (ListView) mMenuView.findViewById(R.id.select_student_listview);
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies every field of the chosen student into activity state. erpToWallet later
				// sends these fields, and sureMoneyInto checks the amount against erpYuE.
				HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean bean = (HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean) parent
						.getAdapter().getItem(position);
				tv_student_accout.setText(bean.schoolName + "-" + bean.studentName);
				tv_erp_money.setText(bean.balance);
				studentId = bean.studentId;
				studentName = bean.studentName;
				schoolName = bean.schoolName;
				erpYuE = bean.balance;
				schoolId = bean.schoolId;
				corpCode = bean.corpCode;
				corpPhoneNum = bean.corpPhoneNum;
				popupWindow.dismiss();
				img_point.setBackgroundResource(R.drawable.go_xia);
			}
		});
		mSelectStudentAdapter = new SelectStudentAdapter(base);
		popList.setAdapter(mSelectStudentAdapter);
		popupWindow = new PopupWindow(mMenuView, MyApp.width - BitmapLinUtils.dip2px(base, 152.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set alongside the other popup settings; outside touches are
		// disabled on the next line.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setFocusable(false);
	}

	/**
	 * 点击确认 转入
	 */
	private void sureMoneyInto() {
		balance = et_into_money.getText().toString();

		if (TextUtils.isEmpty(balance)) {
			ToolLinlUtils.showToast(base, "请输入转入金额");
			return;
		}

		if (balance.startsWith(".")) {
			showToast("请输入正确的金额");
			return;
		}

		if (balance.endsWith(".")) {
			balance += "0";
		}

		if (balance.contains(".")) {
			String str[] = balance.split("\\.");

			if (str[1].length() > 2) {
				showToast("请输入正确的金额");
				return;
			}
		}

		if (Double.parseDouble(balance) == 0) {
			ToolLinlUtils.showToast(base, "金额不能为0");
			return;
		}
		if (balance.contains(".")) {
			String str[] = balance.split("\\.");

			if (str[1].length() > 2) {
				ToolLinlUtils.showToast(base, "请输入正确的金额");
				return;
			}

			if (balance.startsWith(".")) {
				ToolLinlUtils.showToast(base, "请输入正确的金额");
				return;
			}

			if (balance.endsWith(".")) {
				balance += "0";
			}
		}

		// 以当前选中学生账户的余额为准
		if (TextUtils.isEmpty(erpYuE)) {
			ToolLinlUtils.showToast(base, "ERP余额不足");
			return;
		}

		// A zero or negative selected balance is treated the same as a missing one.
		if (Double.parseDouble(erpYuE) <= 0) {
			ToolLinlUtils.showToast(base, "ERP余额不足");
			return;
		}
		if (Double.parseDouble(balance) > Double.parseDouble(erpYuE)) {
			ToolLinlUtils.showToast(base, "转入金额不能大于账户余额");
			return;
		}
		// Locale.US keeps "." as the decimal separator in the string sent to the server. For
		// example, "12.5" becomes "12.50", which is what the dialog shows and erpToWallet posts.
		balance = String.format(Locale.US, "%.2f", Double.parseDouble(balance));
		inputPswDialog("请输入支付密码", "ERP转入支付钱包", "￥" + balance);
	}

	/**
	 * 充值成功弹出的Dialog
	 */
	private void showChongZhiOkDialog() {
		// Built lazily and reused on later calls. The custom view is set on the window after the
		// first show(), so it replaces the dialog's default content.
		if (chongZhiOk == null) {
			chongZhiOk = new AlertDialog.Builder(base).create();
			View view = LayoutInflater.from(base).inflate(R.layout.dialog_yiyuding, null);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
			tv_content.setText("充值成功");
			img_icon.setBackgroundResource(R.drawable.icon_ok_green);
			chongZhiOk.setCancelable(false);
			chongZhiOk.show();
			chongZhiOk.getWindow().setContentView(view);
		}
		chongZhiOk.show();
	}

	/**
	 * 输入支付密码Dialog
	 * 
	 * @param first_title
	 * @param second_title
	 * @param change_text
	 */
	private void inputPswDialog(String first_title, String second_title, String change_text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(R.layout.dialog_sim_zhifu, null);
		TextView tv_first_title = (TextView) view.findViewById(R.id.tv_first_title);
		TextView tv_second_title = (TextView) view.findViewById(R.id.tv_second_title);
		TextView tv_change_text = (TextView) view.findViewById(R.id.tv_change_text);
		ImageView imgExit = (ImageView) view.findViewById(R.id.img_exit);
		PasswordInputView psw_input = (PasswordInputView) view.findViewById(R.id.psw_input);
		tv_first_title.setText(first_title);
		tv_second_title.setText(second_title);
		tv_change_text.setText(change_text);
		imgExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners use the inputPswAlertDialog field, so they act on the dialog most
				// recently shown by this method.
				inputPswAlertDialog.dismiss();
			}
		});
		psw_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 6) {
					// 隐藏软键盘
					closeSoftKey();
					inputPswAlertDialog.dismiss();
					zhiFuMiMa = s.toString();
					erpToWallet();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		builder.setView(view);
		builder.setCancelable(true);
		inputPswAlertDialog = builder.show();
		Window window = inputPswAlertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Asks the window to always show the soft keyboard, so typing can start as soon as the
		// dialog appears.
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		window.setAttributes(params);
	}

	/**
	 * 输入支付密码错误的dialog
	 */
	private void pswErrorPswDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(R.layout.dialog_zhifu_error, null);
		ImageView img_icon_error = (ImageView) view.findViewById(R.id.img_icon_error);
		TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
		TextView tv_forget_psw = (TextView) view.findViewById(R.id.tv_forget_psw);
		TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
		if (type == 1) {
			img_icon_error.setVisibility(View.GONE);
			tv_forget_psw.setVisibility(View.GONE);
			tv_retry.setText("确定");
			tv_note.setText("您连续输入3次错误密码，为了保障您的账户安全，现已锁定支付，请24小时后重试，或者联系示例客服400-000-0000。");
		}
		tv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					pswErrorAlertDialog.dismiss();
				} else {
					inputPswDialog("请输入支付密码", "ERP转入支付钱包", "￥" + balance);
					pswErrorAlertDialog.dismiss();
				}

			}
		});
		tv_forget_psw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pswErrorAlertDialog.dismiss();
			}
		});
		builder.setView(view);
		builder.setCancelable(true);
		pswErrorAlertDialog = builder.show();
	}

	/**
	 * Parses the Intent JSON. When code is "1" and the list is non-empty, it preselects the first
	 * student and copies that entry's fields just as a popup tap does. The ￥ label is set only
	 * when that balance is non-null, and the whole list goes to the adapter. Any other code shows
	 * the server message as a toast.
	 */
	private void getDataForNet(String result) {
		HuoQuErpXueShengXinXiLieBiaoBean huoQuErpXueShengXinXiLieBiaoBean = GsonUtils.json2Bean(result,
				HuoQuErpXueShengXinXiLieBiaoBean.class);
		if ("1".equals(huoQuErpXueShengXinXiLieBiaoBean.code)) {
			if (huoQuErpXueShengXinXiLieBiaoBean.list != null && huoQuErpXueShengXinXiLieBiaoBean.list.size() > 0) {
				xueShengXinXiBean = huoQuErpXueShengXinXiLieBiaoBean.list.get(0);
				tv_student_accout.setText(xueShengXinXiBean.schoolName + "-" + xueShengXinXiBean.studentName);
				studentId = xueShengXinXiBean.studentId;
				studentName = xueShengXinXiBean.studentName;
				schoolName = xueShengXinXiBean.schoolName;
				erpYuE = xueShengXinXiBean.balance;

				schoolId = xueShengXinXiBean.schoolId;
				corpCode = xueShengXinXiBean.corpCode;
				corpPhoneNum = xueShengXinXiBean.corpPhoneNum;
				if (xueShengXinXiBean.balance != null) {
					tv_erp_money.setText("￥" + erpYuE);
				}
			}

			if (huoQuErpXueShengXinXiLieBiaoBean.list != null && huoQuErpXueShengXinXiLieBiaoBean.list.size() > 0) {
				mSelectStudentAdapter.setList(huoQuErpXueShengXinXiLieBiaoBean.list);
			}

		} else {
			ToolLinlUtils.showToast(base, huoQuErpXueShengXinXiLieBiaoBean.message);
		}
	}

	/**
	 * ERP账户转入支付钱包
	 */
	private void erpToWallet() {
		// Without a selected student, nothing is sent and only a toast is shown.
		if (TextUtils.isEmpty(studentId)) {
			ToolLinlUtils.showToast(base, "没有选择学生账户");
			return;
		}
		// Request fields come from the login user, the stored password, the selected student's
		// fields, the formatted balance and the note text. The note field is limited to 20
		// characters with emoji filtered out.
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhiFuMiMa", zhiFuMiMa);
		params.put("studentId", studentId);
		params.put("studentName", studentName);
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		params.put("money", balance);
		params.put("remark", et_note.getText().toString());
		params.put("corpCode", corpCode);
		params.put("corpPhoneNum", corpPhoneNum);
		showProgressDialog();
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shenQingErpZhuanChu", params,
				new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					String message = object.optString("message");
					String yuJiWanChengShiJian = object.optString("yuJiWanChengShiJian");
					String shenQingShiJian = object.optString("shenQingShiJian");
					// Code "1" opens the result screen with step 1 and the two times from the
					// response, then closes this screen. Code "-60" opens the retryable password
					// error dialog, and "-50" opens the locked variant. Any other code shows the
					// message as a toast.
					if ("1".equals(code)) {
						startActivity(new Intent(base, ZhuanRuJieGuoDetailsActivity.class).putExtra("step", 1).putExtra("yuJiWanChengShiJian", yuJiWanChengShiJian).putExtra("shenQingShiJian", shenQingShiJian));
						finish();
					} else if ("-60".equals(code)) {
						pswErrorPswDialog(0);
					} else if ("-50".equals(code)) {
						pswErrorPswDialog(1);
					} else {
						ToolLinlUtils.showToast(base, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both a parsed response and a JSONException, so the progress dialog is
				// always closed on the success path.
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 选择学生账户的适配器
	 */
	class SelectStudentAdapter extends ListItemAdapter<HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean> {
		public SelectStudentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(base, R.layout.item_paixu_list, null);
				holder.studentName = (TextView) convertView.findViewById(R.id.text_pxixu);
				holder.img_duihao = (ImageView) convertView.findViewById(R.id.img_duihao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean bean = myList.get(position);
			holder.img_duihao.setVisibility(View.GONE);
			holder.studentName.setText(bean.schoolName + "-" + bean.studentName);
			return convertView;
		}
	}

	class ViewHolder {
		TextView studentName;
		ImageView img_duihao;
	}
}
