/*
 * Shows a wallet screen that asks a gateway for the user's balance and payment-password flag each
 * time it resumes, and sends taps on its tiles to recharge, balance, transfer, transfer-in,
 * transfer-out and QR-scan screens. getMyBalance fills keYongJinE, zongJinE and the static mimaOk,
 * and onClick reads mimaOk to choose between opening a feature and showSheZhiMiMa's set-password
 * prompt. Transfer-in and transfer-out first call getErpStudentInfo, which hands the raw list
 * response to the next screen. A scan result comes back in onActivityResult as JSON and is passed
 * on to a payment confirmation screen.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ICallBack;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.DialogLin;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.utils.CommonUtils;

import java.util.Locale;

/***
 * 考拉钱包
 */
public class TalreTixWalletActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Shared by the scan launch and the set-password dialog; each use overwrites it before
	 * starting an activity.
	 */
	private Intent mIntent;
	private PopupWindow popupWindow;
	/**
	 * Kept as the server's string, empty until the first successful balance response; passed to
	 * the balance, transfer and scan-confirmation screens.
	 */
	private String keYongJinE = "";// 可用金额
	private String zongJinE = "";// 总金额
	private TextView tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talretix_wallet);
		setTitleText("考拉钱包");
		showBack(true);
		// 显示设置图标
		showEventImage(R.drawable.icon_data_setting);
		// The top-right button uses the shared onClick, which drops the popup menu below it.
		this.ll_Top_Event.setOnClickListener(this);
		ll_Top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_balance = (TextView) findViewById(R.id.tv_balance);

		findViewById(R.id.ll_wallet_chongzhi).setOnClickListener(this);
		findViewById(R.id.ll_wallet_yue).setOnClickListener(this);
		findViewById(R.id.ll_wallet_zhuanzhang).setOnClickListener(this);
		findViewById(R.id.ll_wallet_zhuanru).setOnClickListener(this);
		findViewById(R.id.ll_wallet_zhuanchu).setOnClickListener(this);
		findViewById(R.id.ll_wallet_saoyisao).setOnClickListener(this);
		// The popup must exist before any tap on ll_Top_Event or on its own items reaches onClick.
		initPop();
	}

	/***
	 * 是否设置过密码
	 */
	public static boolean mimaOk = false;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume means that coming back from setting a password or recharging
		// updates mimaOk and the shown balance.
		getMyBalance();
	}

	/***
	 * 更新余额
	 */
	private void getMyBalance() {
		String urlPath = "http://203.0.113.10:8080/onehour_gateway/woDeYuE";

		RequestParams requestParams = new RequestParams();

		requestParams.put("yongHuId", MyApp.getInstance().getLoginUser()
				.getYongHuId());

		showProgressDialog();
		LogUtil.i(">>>我的余额    " + urlPath + "?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId());
		// The progress dialog is closed in both callbacks, so a failed request does not leave it
		// showing.
		CommLinUtils.startHttp(base, urlPath, requestParams,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String code = obj.optString("code");
							String message = obj.optString("message");
							// Any code other than "1" shows the server message and leaves the
							// amounts and mimaOk as they were.
							if (code.equalsIgnoreCase("1")) {
								keYongJinE = obj.optString("keYongJinE");
								zongJinE = obj.optString("zongJinE");
								String shouCiSheZhiZhiFuMiMaBiaoZhi = obj
										.optString("shouCiSheZhiZhiFuMiMaBiaoZhi");// 是否设置支付密码，1 为已设置
								// Only the exact value "1" counts as set; a missing flag reads as
								// an empty string and resets mimaOk to false, which blocks every
								// wallet tile.
								if ("1".equals(shouCiSheZhiZhiFuMiMaBiaoZhi)) {
									mimaOk = true;
								} else {
									mimaOk = false;

								}

								// An empty amount leaves the previous balance text in place
								// instead of showing just the currency sign.
								if (!TextUtils.isEmpty(keYongJinE)) {
									tv_balance.setText("￥"
											+ keYongJinE);
								}
							} else {
								// 其他错误
								ToolLinlUtils.showToast(base, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the catch so that a malformed response still closes the
						// dialog.
						dismissProgressDialog();
					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// This check comes before the switch, so while offline even the popup items do nothing and
		// the popup stays open.
		if (!CommonUtils.isNetWorkConnected(base)) {
			MyApp.getToast().toastShow(base, "当前网络不可用，请检查",
					R.drawable.no_network);
			return;
		}

		switch (v.getId()) {
		// The popup items share this listener, so each one closes the popup before opening its
		// screen.
		case R.id.item_jiaoyijilu:
			// 交易记录
			popupWindow.dismiss();
			startActivity(new Intent(base, TransactionRecordActivity.class));
			break;
		case R.id.item_zhifuguanli:
			// 支付管理
			popupWindow.dismiss();
			startActivity(new Intent(base, PayManagerActivity.class));
			break;

		case R.id.ll_Top_Event:
			popupWindow.showAsDropDown(v);
			break;
		case R.id.ll_wallet_chongzhi:
			// 充值
			if (mimaOk) {
				startActivity(new Intent(this, ChongZhiActivity.class));
			} else {
				showSheZhiMiMa();
			}
			break;
		case R.id.ll_wallet_yue:
			// 余额
			if (mimaOk) {
				Intent intent = new Intent(base, BalanceActivity.class);
				intent.putExtra("keYongJinE", keYongJinE);
				intent.putExtra("zongJinE", zongJinE);
				startActivity(intent);
			} else {
				showSheZhiMiMa();
			}
			break;
		case R.id.ll_wallet_zhuanzhang:
			// 转账
			if (mimaOk) {
				startActivity(new Intent(base, TransferActivity.class)
						.putExtra("keYongJinE", keYongJinE));
			} else {
				showSheZhiMiMa();
			}
			break;
		case R.id.ll_wallet_zhuanru:
			// 转入
			if (mimaOk) {

				// 0 selects the transfer-in screen after the student list loads; 1 below selects
				// transfer-out.
				getErpStudentInfo(0);
			} else {
				showSheZhiMiMa();
			}
			break;
		case R.id.ll_wallet_zhuanchu:
			// 转出
			if (mimaOk) {

				getErpStudentInfo(1);
			} else {
				showSheZhiMiMa();
			}
			break;
		case R.id.ll_wallet_saoyisao:
			// 扫一扫
			if (mimaOk) {
				mIntent = new Intent(base, CaptureActivity.class);
				// 0x22 is the request code that onActivityResult matches to read the scan text.
				startActivityForResult(mIntent, 0x22);
			} else {
				showSheZhiMiMa();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan or any other request code is ignored.
		if (requestCode == 0x22 && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			LogUtils.i("result>>>    " + result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String studentId = jsonObject.optString("studentId");
					String subject = jsonObject.optString("subject");
					String sign = jsonObject.optString("sign");
					String chargeType = jsonObject.optString("chargeType");
					String schoolId = jsonObject.optString("schoolId");
					String corpCode = jsonObject.optString("corpCode");

					
					// optString gives an empty string for any missing field, so such fields are
					// forwarded empty rather than as null.
					String guardAccount = jsonObject.optString("guardAccount");

					String moneyString = jsonObject.optString("money");
					String money = "";

					// Normalises the amount to two decimals with a dot separator, e.g. "12.5"
					// becomes "12.50"; a non-numeric or missing value fails to parse, shows the QR
					// error toast and opens nothing.
					try {
						double dMoney = Double.parseDouble(moneyString);
						money = String.format(Locale.US, "%.2f", dMoney);
					} catch (Exception e) {
						showToast("二维码错误");
						return;
					}

					// sign is forwarded unchanged with the other scanned fields plus the current
					// available balance.
					Intent intent = new Intent(base, SurePayActivity.class);
					intent.putExtra("studentId", studentId);
					intent.putExtra("money", money);
					intent.putExtra("subject", subject);
					intent.putExtra("chargeType", chargeType);
					intent.putExtra("schoolId", schoolId);
					intent.putExtra("corpCode", corpCode);
                    intent.putExtra("guardAccount", guardAccount);
					intent.putExtra("keYongJinE", keYongJinE);
					intent.putExtra("sign", sign);
					startActivity(intent);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("二维码错误");
				}

			}
		}

	}

	
	
	/**
	 * 获取erp学生信息
	 * @param type 0 转入   1 转出
	 */
	private void getErpStudentInfo(final int type) {
		String urlPath = "http://203.0.113.10:8080/onehour_gateway/huoQuErpXueShengXinXiLieBiao";

		RequestParams requestParams = new RequestParams();

		requestParams.put("yongHuId", MyApp.getInstance().getLoginUser()
				.getYongHuId());

		showProgressDialog("请求中...", true);
		LogUtil.i("获取erp学生信息列表>>>   " + urlPath + "?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(base, urlPath, requestParams,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");

							// On success the whole response string, not only its list, is passed
							// as "studentList" for the next screen to parse.
							if ("1".equals(code)) {
								if(type==0){
									
									Intent intent = new Intent(base, MoneyIntoActivity.class);
									intent.putExtra("studentList", result);
									startActivity(intent);
								}else if(type==1){
									Intent intent = new Intent(base, MoneyToErpActivity.class);
									intent.putExtra("studentList", result);
									startActivity(intent);
								}
							} else if ("-4".equals(code)) {
								// Code "-4" shows a one-button dialog titled by direction with the
								// server message; its callbacks are empty, so it only closes.
								DialogLin.showDialog(base, type==0?"转入提示":"转出提示", message, false,
										true, DialogLin.BtnCount.ont,
										new NiftyDialogBuilder.OnNiftyDialogCallBack() {
											@Override
											public void onOk(String msg) {
											}

											@Override
											public void onCancel() {
											}
										});
							} else {
								ToolLinlUtils.showToast(base, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// As in getMyBalance, this runs after the catch so a parse failure still
						// hides the dialog.
						dismissProgressDialog();
					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});
	}
	
	
	private void initPop() {
		popupWindow = new PopupWindow(base);
		LayoutInflater inflater = (LayoutInflater) base
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.pop_wallet_top, null);

		mMenuView.findViewById(R.id.item_jiaoyijilu).setOnClickListener(this);
		mMenuView.findViewById(R.id.item_zhifuguanli).setOnClickListener(this);

		popupWindow.setContentView(mMenuView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A non-null background lets the focusable popup close on outside touches and the back
		// key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showSheZhiMiMa() {

		// Confirm opens the password screen with first=true; cancel does nothing, and mimaOk stays
		// false until a later balance refresh reports the flag as set.
		creatDialog("首次使用考拉钱包,请设置支付密码!", new ICallBack() {

			@Override
			public void confirm() {
				mIntent = new Intent(base, SetPayPswActivity.class);
				mIntent.putExtra("first", true);
				startActivity(mIntent);
			}

			@Override
			public void cancel() {
			}
		});
	}
}
