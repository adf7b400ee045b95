/*
 * Manages account settings: it opens the phone and password screens, logs out, and binds the
 * account to WeChat or QQ. On creation it asks the gateway for the current bind flags and sets
 * both toggles. A bind starts with a toggle click, which records the platform in bangDingLeiXing
 * and launches ShareSDK authorization. The listener then runs BindThirdPlatForm on a worker
 * thread, which reports back through mHandler. On success the handler calls weiXin or qq to save
 * the setting. bangDingLeiXing is the state shared by these later steps to pick the platform.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.runnable.BindThirdPlatForm;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.DialogLin;
import com.loopj.android.http.RequestParams;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {
	private ToggleButton togB_kaoLa;
	private ToggleButton togB_qqBind;
	private ToggleButton togB_weixinBind;
	/**
	 * Holds "1" for WeChat or "2" for QQ, set by the last toggle click. The handler and the
	 * authorization listener branch on it, and onComplete sends it as diSanFangLeiXing.
	 */
	private String bangDingLeiXing = null;
	private final String QQ_BIND_KEY = "qq_bind_state";
	private final String WECHAT_BIND_KEY = "wechat_bind_state";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);
		setTitleText("账号设置");
		// 查询绑定状态
		startZhuangTai();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		findViewById(R.id.ll_changePhone).setOnClickListener(this);
		findViewById(R.id.ll_changePassword).setOnClickListener(this);
		findViewById(R.id.tv_safetyExit).setOnClickListener(this);
		// 微信绑定
		togB_weixinBind = (ToggleButton) findViewById(R.id.togB_weixinBind);
		togB_weixinBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleButton tbview = (ToggleButton) v;
				// Only an unchecked toggle starts a bind. A checked one gets a toast and is forced
				// back on, because unbinding is refused here.
				if (!tbview.isChecked()) {
					bangDingLeiXing = "1";
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					// If isClientValid fails, the toggle is not touched and only the install toast
					// appears.
					if (wechat.isClientValid()) {
						// 先移除已授权的帐号，再重新授权
						wechat.removeAccount();
						authorize(wechat);
					} else {
						ToolLinlUtils.showToast(base, "请安装微信");
					}
				} else {
					ToolLinlUtils.showToast(base, "暂不支持取消绑定");
					togB_weixinBind.setToggleOn();
				}

			}
		});

		// QQ 绑定
		togB_qqBind = (ToggleButton) findViewById(R.id.togB_qqBind);
		togB_qqBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ToggleButton tbview = (ToggleButton) v;
				// Same flow as the WeChat toggle, with bangDingLeiXing "2" and the QQ platform.
				if (!tbview.isChecked()) {
					bangDingLeiXing = "2";
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					if (qq.isClientValid()) {
						qq.removeAccount();
						authorize(qq);
					} else {
						ToolLinlUtils.showToast(base, "请安装QQ");
					}
				} else {
					// 暂时不支持取消绑定
					ToolLinlUtils.showToast(base, "暂不支持取消绑定");
					togB_qqBind.setToggleOn();
				}

			}
		});

	}

	/**
	 * This handler is built on the thread that constructs the activity. Results posted by the
	 * worker thread running BindThirdPlatForm are therefore handled there and can update the
	 * toggles and show toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToolLinlUtils.showToast(base, "绑定成功");
				// 0表示绑定成功
				if (bangDingLeiXing.equals("1")) {
					weiXin(1);
				} else if (bangDingLeiXing.equals("2")) {
					qq(1);
				}
				break;
			case 1:
				// 1表示重复绑定
				ToolLinlUtils.showToast(base, "已被绑定");
				if (bangDingLeiXing.equals("1")) {
				} else if (bangDingLeiXing.equals("2")) {
				}
				break;
			case 2:
				// 2表示绑定失败
				ToolLinlUtils.showToast(base, "绑定失败");
				break;
			}
		}

	};
	// 平台登录监听
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		// 授权取消
		public void onCancel(Platform platform, int action) {
			// Any value other than "1" is treated as QQ, so the QQ toggle is turned back off.
			if (bangDingLeiXing.equals("1")) {
				togB_weixinBind.setToggleOff();
			} else {
				togB_qqBind.setToggleOff();
			}

		}

		// 授权成功，提交第三方绑定
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// getDb().getUserId() reads the id ShareSDK stored after authorizing. It is sent as
			// yingSheId together with the logged-in user's yongHuId.
			String userId = platform.getDb().getUserId();
			Map<String, String> map = new HashMap<String, String>();
			map.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
			map.put("yingSheId", userId);
			map.put("diSanFangLeiXing", bangDingLeiXing);
			// The bind request runs off the UI thread, and its outcome comes back only through
			// mHandler.
			new Thread(new BindThirdPlatForm(mHandler, map)).start();
		}

		// 授权失败
		public void onError(Platform platform, int action, Throwable t) {
			if (bangDingLeiXing.equals("1")) {
				togB_weixinBind.setToggleOff();
			} else {
				togB_qqBind.setToggleOff();
			}

		}
	};

	// 授权并获取用户资料
	private void authorize(Platform plat) {
		// The listener is set before showUser because showUser starts the authorization that
		// reports to it.
		plat.setPlatformActionListener(mPlatformActionListener);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// Passing null requests the authorized account's own profile, which ends in one of the
		// listener's callbacks.
		plat.showUser(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_changePhone:
			startActivity(new Intent(AccountSettingActivity.this,
					ChangePhoneActivity.class));
			break;
		case R.id.ll_changePassword:
			startActivity(new Intent(AccountSettingActivity.this,
					ChangePswActivity.class));
			break;
		case R.id.tv_safetyExit:
			// Logout runs only after the user confirms the two-button dialog. Cancelling just
			// writes a log line.
			DialogLin.showDialog(AccountSettingActivity.this, "温馨提示",
					"确认要退出一小时家教...", false, true, DialogLin.BtnCount.two,
					new NiftyDialogBuilder.OnNiftyDialogCallBack() {
						@Override
						public void onOk(String msg) {
							outLogin();
						}

						@Override
						public void onCancel() {
							SysooLin.i("用户取消退出！");
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void outLogin() {
		RequestParams params = new RequestParams();
		params.put("yongHuId",MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/tuiChuDengLu", params, new CommLinUtils.HttpCallBackCode() {
			@Override
			public void onOk(int code) {
				// Both branches exit the app. Only code 1 blanks passwordStr and yingSheId in the
				// "USER" preferences and clears the login user. Any other code keeps them.
				if (code == 1) {
					// 清空密码和第三方映射id ，不自动登陆
					getSharedPreferences("USER", MODE_PRIVATE).edit()
							.putString("passwordStr", "").putString("yingSheId", "").commit();
					MyApp.getInstance().outLoginUser();
					// The chat-server logout is asynchronous. exit() is called straight after it,
					// without waiting for these callbacks.
					MyApp.getInstance().logout(new EMCallBack() {

						@Override
						public void onSuccess() {
							// 退出成功
							SysooLin.i("退出环信成功");
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(int arg0, String arg1) {
							SysooLin.i("退出环信失败");
						}
					});
					MyApp.getInstance().exit();
				} else {
					MyApp.getInstance().exit();
				}
			}
		});
	}

	/**
	 * 查询账号的绑定状态
	 */
	private void startZhuangTai() {
		RequestParams params = new RequestParams();
		params.put("yongHuId",
				MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttpList(this, "http://203.0.113.10:8080/onehour_gateway/huoQuYongHuBangDingZhuangTai",
				params, new CommLinUtils.HttpListCallBackItem() {
					@Override
					public void onOk(JSONObject json) {
						// optInt yields 0 for a missing key, so an absent flag shows the toggle
						// off. Only the value 1 turns a toggle on.
						int qqBangDing = json.optInt("qqBangDing");
						int weiXingBangDing = json.optInt("weiXingBangDing");
						if (qqBangDing == 1) {
							togB_qqBind.setToggleOn();
						} else {
							togB_qqBind.setToggleOff();
						}
						if (weiXingBangDing == 1) {
							togB_weixinBind.setToggleOn();
						} else {
							togB_weixinBind.setToggleOff();
						}

					}

					@Override
					public void onFail() {
					}
				});
	}

	// 微信绑定
	private void weiXin(int sheZhi) {
		RequestParams params = new RequestParams();
		params.put("yongHuId",
				MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("sheZhi", sheZhi);
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/weiXingZhangHaoBangDing", params,
				new CommLinUtils.HttpCallBackCode() {
					@Override
					public void onOk(int code) {
						// Any code other than 1 leaves the toggle unchanged and shows no message.
						if (code == 1) {
							togB_weixinBind.setToggleOn();
							ToolLinlUtils.showToast(AccountSettingActivity.this,
									"保存成功");
						}
					}
				});
	}

	// QQ绑定
	private void qq(int sheZhi) {
		RequestParams params = new RequestParams();
		params.put("yongHuId",
				MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("sheZhi", sheZhi);
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/qqZhangHaoBangDing", params,
				new CommLinUtils.HttpCallBackCode() {
					@Override
					public void onOk(int code) {
						if (code == 1) {
							togB_qqBind.setToggleOn();
							ToolLinlUtils.showToast(AccountSettingActivity.this,
									"保存成功");
						}
					}
				});
	}

	// QQ绑定
	private void kaLa(int sheZhi) {
		// Sends the same parameters to the same endpoint as qq and ignores the returned code.
		RequestParams params = new RequestParams();
		params.put("yongHuId",
				MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("sheZhi", sheZhi);
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/qqZhangHaoBangDing", params,
				new CommLinUtils.HttpCallBackCode() {
					@Override
					public void onOk(int code) {
					}
				});
	}

}
