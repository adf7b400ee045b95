/*
 * Lets the user move money from their wallet into a chosen student's ERP account. The student list
 * arrives as JSON in the "studentList" intent extra. getDataForNet parses it, preselects the first
 * student and fills the drop-down popup, and popup row clicks overwrite the same selected-student
 * fields. The confirm button runs sureMoneyToErp, which checks the amount against the available
 * balance and opens a six-digit password dialog. A full password triggers walletToErp, which posts
 * the transfer and on success opens MoneyToErpDeTail for a result; when that screen returns
 * RESULT_OK, this one finishes too.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.HuoQuErpXueShengXinXiLieBiaoBean;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils.HttpCallBackString;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class MoneyToErpActivity extends BaseActivity implements OnClickListener {

	private Button btn_sure;
	private EditText et_toerp_money;
	/**
	 * Kept in a field so the close icon and the six-digit watcher can dismiss the dialog built by
	 * the latest inputPswDialog call.
	 */
	private AlertDialog inputPswAlertDialog;
	/**
	 * Payment password captured from the dialog, posted by walletToErp.
	 */
	private String zhiFuMiMa;
	/**
	 * The selected student's id, name, school, balance, school id and corp code are first set by
	 * getDataForNet from the list's first entry and then replaced on each popup row click;
	 * walletToErp sends them.
	 */
	private String studentId;
	private String studentName;
	private String schoolName;
	private HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean xueShengXinXiBean;
	private HuoQuErpXueShengXinXiLieBiaoBean huoQuErpXueShengXinXiLieBiaoBean;
	/**
	 * The student's current ERP balance as text; walletToErp adds the transferred amount to it for
	 * the detail screen.
	 */
	private String erpYuE;
	private String schoolId;
	/**
	 * Amount being transferred; sureMoneyToErp normalises it to two decimals, e.g. "5." becomes
	 * "5.00", before it is shown and posted.
	 */
	private String balance;
	private AlertDialog pswErrorAlertDialog;
	private ImageView img_point;
	private PopupWindow popupWindow;
	private ListView popList;
	private SelectStudentAdapter mSelectStudentAdapter;
	private TextView tv_my_agency;
	private TextView tv_talretix_money;
	private EditText et_note;
	private String corpCode;
	/**
	 * Raw JSON of the student list, read from the intent by initData.
	 */
	private String strObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_to_erp);
		setTitleText("转到账户ERP");
		showBack(true);

		ll_Top_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_sure = (Button) findViewById(R.id.btn_sure);
		img_point = (ImageView) findViewById(R.id.img_point);
		tv_my_agency = (TextView) findViewById(R.id.tv_my_agency);
		tv_talretix_money = (TextView) findViewById(R.id.tv_talretix_money);
		et_toerp_money = (EditText) findViewById(R.id.et_toerp_money);

		et_note = (EditText) findViewById(R.id.et_note);
		// The note is capped at 20 characters and emoji are filtered; it is sent as the remark and
		// shown on the detail screen.
		et_note.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI, new InputFilter.LengthFilter(20) });

		// Rewrites the amount while typing so it has a leading digit and at most two decimals: "."
		// becomes "0.", ".5" becomes "0.5", "12.345" becomes "12.34". Each setText runs this
		// watcher again, but the rewritten text no longer matches the branch that changed it.
		et_toerp_money.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.toString().equals(".")) {// 点在首位
												// 直接在前面加个零
					et_toerp_money.setText("0.");
					et_toerp_money.setSelection(et_toerp_money.getText().length());
				} else if (s.toString().startsWith(".")) {
					et_toerp_money.setText("0" + s);
					et_toerp_money.setSelection(et_toerp_money.getText().length());
				} else if (s.toString().contains(".")) {
					// 小数点后最多保留两位
					String[] split = s.toString().split("\\.");
					if (split.length > 1 && split[1].length() > 2) {
						et_toerp_money.setText(split[0] + "." + split[1].substring(0, 2));
						et_toerp_money.setSelection(et_toerp_money.getText().length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		btn_sure.setOnClickListener(this);
		findViewById(R.id.rl_choice_account).setOnClickListener(MoneyToErpActivity.this);
		initPwJiGou();
		// The list loads only if initData has set strObj from the intent before this point;
		// otherwise the popup stays empty and no student is selected.
		if (!StringUtils.isEmpty(strObj)) {
			getDataForNet(strObj);
		}

	}

	protected void initView() {

	}

	protected void initData() {

		strObj = getIntent().getStringExtra("studentList");

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the detail screen, which returns RESULT_OK when its confirm button is
		// pressed, so the whole transfer flow closes.
		if (RESULT_OK == resultCode && 1 == requestCode) {
			finish();
		}

	}

	/**
	 * Builds the student drop-down shown under tv_my_agency. It is 152dp narrower than the screen,
	 * and outside touches do not close it; it opens and closes through the rl_choice_account
	 * click.
	 */
	private void initPwJiGou() {
		popupWindow = new PopupWindow(base);
		View mMenuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.select_student, null);
		popList = (ListView) mMenuView.findViewById(R.id.select_student_listview);
		popList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Selecting a row replaces every selected-student field, as getDataForNet does for
				// the first entry, then closes the popup and resets the arrow icon.
				HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean bean = (HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean) parent
						.getAdapter().getItem(position);

				tv_my_agency.setText(bean.schoolName + "-" + bean.studentName);
				studentId = bean.studentId;
				studentName = bean.studentName;
				schoolName = bean.schoolName;
				erpYuE = bean.balance;
				schoolId = bean.schoolId;
				corpCode = bean.corpCode;
				popupWindow.dismiss();
				img_point.setBackgroundResource(R.drawable.go_xia);
			}

		});
		mSelectStudentAdapter = new SelectStudentAdapter(base);
		popList.setAdapter(mSelectStudentAdapter);
		popupWindow = new PopupWindow(mMenuView, MyApp.width - BitmapLinUtils.dip2px(base, 152.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);// 点击别的区域不让该PopupWindow dismiss掉
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画
		popupWindow.setFocusable(false);// 非聚焦
	}

	private void getDataForNet(String result) {

		huoQuErpXueShengXinXiLieBiaoBean = GsonUtils.json2Bean(result, HuoQuErpXueShengXinXiLieBiaoBean.class);
		// Code "1" means the list was returned. Any other code shows the server message, and the
		// student fields stay unset.
		if ("1".equals(huoQuErpXueShengXinXiLieBiaoBean.code)) {

			if (huoQuErpXueShengXinXiLieBiaoBean.list != null && huoQuErpXueShengXinXiLieBiaoBean.list.size() > 0) {
				xueShengXinXiBean = huoQuErpXueShengXinXiLieBiaoBean.list.get(0);
				tv_my_agency.setText(xueShengXinXiBean.schoolName + "-" + xueShengXinXiBean.studentName);
				studentId = xueShengXinXiBean.studentId;
				studentName = xueShengXinXiBean.studentName;
				schoolName = xueShengXinXiBean.schoolName;
				erpYuE = xueShengXinXiBean.balance;
				schoolId = xueShengXinXiBean.schoolId;
				corpCode = xueShengXinXiBean.corpCode;
			}
			// keYongJinE is the wallet's available amount, shown here; sureMoneyToErp later
			// compares the transfer against it.
			if (!TextUtils.isEmpty(huoQuErpXueShengXinXiLieBiaoBean.keYongJinE)) {
				tv_talretix_money.setText("￥" + huoQuErpXueShengXinXiLieBiaoBean.keYongJinE);
			}
			if (huoQuErpXueShengXinXiLieBiaoBean.list != null && huoQuErpXueShengXinXiLieBiaoBean.list.size() > 0) {
				mSelectStudentAdapter.setList(huoQuErpXueShengXinXiLieBiaoBean.list);
			}
		} else {
			ToolLinlUtils.showToast(base, huoQuErpXueShengXinXiLieBiaoBean.message);
		}
	}

	/**
	 * Checks the entered amount in order: empty, leading dot, more than two decimals, zero, then
	 * larger than the available amount. The password dialog opens only if every check passes.
	 * Example: with 100 available, "12." becomes "12.0", passes and is formatted to "12.00", while
	 * "150" is rejected as larger than the balance.
	 */
	private void sureMoneyToErp() {
		balance = et_toerp_money.getText().toString();

		if (TextUtils.isEmpty(balance)) {
			ToolLinlUtils.showToast(base, "请输入转入金额");
		} else if (balance.startsWith(".")) {
			showToast("请输入正确的金额");
		} else {

			if (balance.endsWith(".")) {
				balance = balance + "0";
			}
			if (balance.contains(".")) {
				String[] split = balance.split("\\.");
				if (split[1].length() > 2) {
					showToast("请输入正确的金额");

					return;
				}
			}

			if (Double.parseDouble(balance) == 0) {
				ToolLinlUtils.showToast(base, "金额不能为0");
			} else {

				if (balance.contains(".")) {
					String[] split = balance.split("\\.");
					if (split[1].length() > 2 || balance.startsWith(".")) {
						ToolLinlUtils.showToast(base, "请输入正确的金额");

						return;
					} else {
						if (balance.endsWith(".")) {
							balance = balance + "0";
						}
					}
				}
				// An empty or non-positive available amount is reported as insufficient balance
				// before any comparison.
				if (!TextUtils.isEmpty(huoQuErpXueShengXinXiLieBiaoBean.keYongJinE)
						&& !(Double.parseDouble(huoQuErpXueShengXinXiLieBiaoBean.keYongJinE) <= 0)) {
					if (Double.parseDouble(balance) > Double.parseDouble(huoQuErpXueShengXinXiLieBiaoBean.keYongJinE)) {
						ToolLinlUtils.showToast(base, "转入金额不能大于账户余额");
					} else {
						// Locale.US keeps the decimal separator a dot whatever the device locale,
						// so the posted money string has a fixed form.
						balance = String.format(Locale.US, "%.2f", Double.parseDouble(balance));
						inputPswDialog("请输入支付密码", "示例移动钱包转入ERP", "￥" + balance);
					}

				} else {
					ToolLinlUtils.showToast(base, "余额不足");

				}

			}

		}
	}

	/**
	 * Posts the transfer with the current user id, the captured password, the selected student's
	 * fields, the formatted amount and the note. It relies on sureMoneyToErp having set balance
	 * and on a student having been selected.
	 */
	private void walletToErp() {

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

		showProgressDialog();

		LogUtil.i("钱包转入到erp   http://203.0.113.10:8080/onehour_gateway/zhuanRuErp");
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/zhuanRuErp", params, new HttpCallBackString() {

			@Override
			public void onOk(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.optString("code");
					String message = obj.optString("message");
					if ("1".equals(code)) {

						// On success the new ERP balance is computed locally: 50 plus "12.00"
						// gives 62.0, passed as the text "62.0". The detail screen opens with
						// request code 1 so onActivityResult can close this screen afterwards.
						double erpMoney = Double.parseDouble(erpYuE) + Double.parseDouble(balance);
						Intent intent = new Intent(base, MoneyToErpDeTail.class);
						intent.putExtra("schoolName", tv_my_agency.getText().toString());
						intent.putExtra("erpYuE", erpMoney + "");
						intent.putExtra("beiZhu", et_note.getText().toString());
						intent.putExtra("balance", balance);
						startActivityForResult(intent, 1);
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
				// Runs after both success and parse failure, because the JSONException is caught
				// above.
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Shows the payment password dialog with the given titles and amount. The soft input mode is
	 * applied to the shown dialog's window so the keyboard opens with it.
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

		imgExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				inputPswAlertDialog.dismiss();
			}
		});
		psw_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// 输满6位密码后自动提交
				if (s.length() == 6) {
					closeSoftKey();

					// The dialog closes and the request is sent as soon as the sixth character
					// arrives; a retry builds a new dialog.
					inputPswAlertDialog.dismiss();

					zhiFuMiMa = s.toString();
					walletToErp();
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
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		window.setAttributes(params);
	}

	/**
	 * Type 0 offers retry and forgot-password. Type 1 hides the icon and the forgot-password link,
	 * and turns retry into a plain confirm under the lock notice. Retry for type 0 reopens the
	 * password dialog with the same formatted balance.
	 */
	private void pswErrorPswDialog(int type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(R.layout.dialog_zhifu_error, null);
		ImageView img_icon_error = (ImageView) view.findViewById(R.id.img_icon_error);
		TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
		TextView tv_forget_psw = (TextView) view.findViewById(R.id.tv_forget_psw);
		TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
		if (1 == type) {
			img_icon_error.setVisibility(View.GONE);
			tv_forget_psw.setVisibility(View.GONE);
			tv_retry.setText("确定");
			tv_note.setText("您连续输入3次错误密码，为了保障您的账户安全，现已锁定支付，请24小时后重试，或者联系示例客服400-000-0000。");
		}

		tv_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (1 == type) {
					pswErrorAlertDialog.dismiss();
				} else {

					inputPswDialog("请输入支付密码", "示例移动钱包转入ERP", "￥" + balance);
					pswErrorAlertDialog.dismiss();
				}
			}
		});
		// The forgot-password link only closes this dialog.
		tv_forget_psw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pswErrorAlertDialog.dismiss();
			}
		});
		builder.setView(view);
		builder.setCancelable(true);
		pswErrorAlertDialog = builder.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			sureMoneyToErp();
			break;
		// Toggles the student popup and flips the arrow icon between up and down.
		case R.id.rl_choice_account:

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				img_point.setBackgroundResource(R.drawable.go_xia);

			} else {
				popupWindow.showAsDropDown(tv_my_agency);
				img_point.setBackgroundResource(R.drawable.go_shang);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Adapter for the student popup. Each row shows "school-student" and hides the checkmark
	 * image, reading from myList, which is inherited from ListItemAdapter and filled through
	 * setList in getDataForNet.
	 */
	class SelectStudentAdapter extends ListItemAdapter<HuoQuErpXueShengXinXiLieBiaoBean.XueShengXinXiBean> {

		public SelectStudentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and then reused through the ViewHolder tag.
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
