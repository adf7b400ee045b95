/*
 * Lets the user submit an identity document (ID card or passport) for certification, with a name,
 * a number and a photo. onCreate reads the current status and any earlier data from the launching
 * Intent. When the status is 1 or 2 it locks the form. The photo comes from one of two places, and
 * both set fileImage. One is a stored URL, which the image loader downloads and writeToLocal
 * copies into the cache directory. The other is GetPictureFragment, through mOnGetPictureListener.
 * Commit validates the fields and calls startIDCard, which posts everything and closes the screen
 * when the server answers with code 1.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.IDcardImageActivity;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.talretix.onehourclassroom.view.ProgressDialogLin;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDCardCertificationActivity extends BaseActivity {

	/**
	 * Kept so the anonymous picker listener can pass this activity as a Context to
	 * BitmapLinUtils.getPathUri.
	 */
	private IDCardCertificationActivity instance;
	private LinearLayout ll_idType;
	private TextView tv_idType;
	private CircleImageView civ_idIcon;
	private Button btn_commit;
	private EditText et_name;
	private EditText et_number;
	/**
	 * 身份证认证状态
	 */
	private String shenFenZhengRenZhengZhuangTai;

	/**
	 * 证件类型
	 */
	private int zhengJianLeiXing = 0;

	/**
	 * The next three fields hold the previously submitted photo URL, name and number taken from
	 * the Intent; they may be null.
	 */
	private String shenFenZhengUrl;
	private String shenFenZhengXingMing;

	private String shenFenZhengHaoMa;

	private SharedPreferences sp = null;

	private String keTangId = null;

	private String idImgUri;
	private ImageView iv_idCardImg;
	private TextView tv_shangChuanState;

	/**
	 * 证件类型
	 */
	private String shenFenZhengLeiXing;

	/**
	 * Set to true only in the picker callback; commit accepts the photo if this is true or
	 * shenFenZhengUrl is non-empty.
	 */
	private boolean isGetImgFromSDCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_id_card_certification);
		setTitleText("身份证认证");

		Intent data = getIntent();
		shenFenZhengRenZhengZhuangTai = data
				.getStringExtra("shenFenZhengRenZhengZhuangTai");

		shenFenZhengLeiXing = data.getStringExtra("shenFenZhengLeiXing");

		shenFenZhengUrl = data.getStringExtra("shenFenZhengUrl");
		shenFenZhengXingMing = data.getStringExtra("shenFenZhengXingMing");
		shenFenZhengHaoMa = data.getStringExtra("shenFenZhengHaoMa");

		// All prefilling depends on the status extra; without it the form stays empty and the type
		// index stays 0.
		if (shenFenZhengRenZhengZhuangTai != null) {

			if (!TextUtils.isEmpty(shenFenZhengUrl)) {
				// The stored photo is shown in civ_idIcon. onLoadingComplete then copies the
				// bitmap to a cache file, so commit can upload it without a new pick.
				ImageLoader.getInstance().displayImage(shenFenZhengUrl,
						civ_idIcon, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {


							}


							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								writeToLocal(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

			}



			if (shenFenZhengRenZhengZhuangTai.equals("0")) {
				// 还没有进行身份证认证，显示个认证的按钮
				tv_shangChuanState.setText("上传证件照");
			} else if (shenFenZhengRenZhengZhuangTai.equals("1")) {
				// 正在认证中
				tv_shangChuanState.setTextColor(Color.RED);
				tv_shangChuanState.setText("认证中");
			} else if (shenFenZhengRenZhengZhuangTai.equals("2")) {
				// 认证成功
				tv_shangChuanState.setTextColor(Color.RED);
				tv_shangChuanState.setText("认证成功");
			} else if (shenFenZhengRenZhengZhuangTai.equals("3")) {
				// 认证失败
				tv_shangChuanState.setTextColor(Color.RED);
				tv_shangChuanState.setText("认证失败，重新上传");
				btn_commit.setText("重新提交审核");
			}

			// Whenever the status extra is present, shenFenZhengLeiXing is dereferenced, so
			// callers must send both together. Any value other than "0" or "1" keeps index 0.
			if (shenFenZhengLeiXing.equals("0")) {
				// 身份证
				tv_idType.setText("身份证");
				zhengJianLeiXing = 0;
			} else if (shenFenZhengLeiXing.equals("1")) {
				// 护照
				tv_idType.setText("护照");
				zhengJianLeiXing = 1;
			}

			if (shenFenZhengXingMing != null) {
				et_name.setText(shenFenZhengXingMing);
			}

			if (shenFenZhengHaoMa != null) {
				et_number.setText(shenFenZhengHaoMa);
			}

			// Removing the key listeners makes both fields read-only, and hiding commit stops any
			// resubmission.
			if (shenFenZhengRenZhengZhuangTai.equals("1")
					|| shenFenZhengRenZhengZhuangTai.equals("2")) {
				// 认证中，认证成功的状态，只能显示，不可以编辑
				btn_commit.setVisibility(View.GONE);
				et_name.setKeyListener(null);
				et_number.setKeyListener(null);
			}
		}

	}

	@Override
	protected void initView() {
		// The KETANGID preferences supply keTangId for the upload and idImageUri. The picker
		// callback writes idImageUri, so the last picked photo reappears when the screen reopens.
		sp = getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
		keTangId = sp.getString("keTangId", null);
		idImgUri = sp.getString("idImageUri", null);

		tv_shangChuanState = (TextView) findViewById(R.id.tv_shangchuanstate);
		iv_idCardImg = (ImageView) findViewById(R.id.iv_idcard_img);
		iv_idCardImg.setOnClickListener(this);
		ll_idType = (LinearLayout) findViewById(R.id.ll_idType);
		ll_idType.setOnClickListener(this);
		tv_idType = (TextView) findViewById(R.id.tv_idType);
		// list must already have been filled by initData when this runs; otherwise get throws a
		// NullPointerException.
		tv_idType.setText(list.get(0));
		civ_idIcon = (CircleImageView) findViewById(R.id.civ_idIcon);
		civ_idIcon.setOnClickListener(this);

		if (idImgUri != null) {
			civ_idIcon.setImageURI(Uri.parse(idImgUri));
		}

		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		
		et_name.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		et_number.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });

		// Sets the label from the current type index, so the label and the value sent to the
		// server agree.
		tv_idType.setText(list.get(zhengJianLeiXing));
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
	}

	/**
	 * Positions match zhengJianLeiXing: 0 is ID card and 1 is passport. The server receives that
	 * index unchanged.
	 */
	private List<String> list = null;

	@Override
	protected void initData() {
		list = new ArrayList<>();
		list.add("身份证");
		list.add("护照");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_idcard_img:


			startActivity(new Intent(this, IDcardImageActivity.class));

			break;
		case R.id.ll_idType:
			// The chosen index updates both the label and the type index, which decides validation
			// and is uploaded.
			new PopupWindowLin(this, list, new PopupWindowLin.OnSelectItem() {

				@Override
				public void onIndex(int index) {

					tv_idType.setText(list.get(index));
					zhengJianLeiXing = index;
				}
			}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.civ_idIcon:
			// 如果身份证认证状态不等于空的
			if (shenFenZhengRenZhengZhuangTai != null) {
				// For status 1 or 2 a tap does nothing. Otherwise the chooser below is the same as
				// in the else branch.
				if (shenFenZhengRenZhengZhuangTai.equals("1")
						|| shenFenZhengRenZhengZhuangTai.equals("2")) {
				} else {
					//选择图片
					new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {

						@Override
						public void onIndex(int index) {
							// Index 0 passes false as the second newInstance argument (album); any
							// other index passes true (camera).
							if (index == 0) {

								// 本地相册
								GetPictureFragment
										.newInstance(2,  false, false,
												mOnGetPictureListener)
										.show(getSupportFragmentManager(),
												"camera");
							} else {
								// 拍照
								GetPictureFragment
										.newInstance(2, true, false,
												mOnGetPictureListener)
										.show(getSupportFragmentManager(),
												"picture");

							}

						}
					}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
				}
			}else{
				//选择图片
				new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {

					@Override
					public void onIndex(int index) {
						if (index == 0) {

							// 本地相册
							GetPictureFragment
									.newInstance(2,  false, false,
											mOnGetPictureListener)
									.show(getSupportFragmentManager(),
											"camera");
						} else {
							// 拍照
							GetPictureFragment
									.newInstance(2, true, false,
											mOnGetPictureListener)
									.show(getSupportFragmentManager(),
											"picture");

						}

					}
				}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.btn_commit:
			// Checks run in order (name, number, ID-card format, photo), and the first failure
			// shows a toast and stops.
			if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
				ToolLinlUtils.showToast(this, "姓名不能为空！");
			} else {
				if (TextUtils.isEmpty(et_number.getText().toString().trim())) {
					ToolLinlUtils.showToast(this, "证件号码不能为空！");

				} else {

					if (zhengJianLeiXing == 0) { // 身份证认证的身份证号码
						// 身份证号码为15位或18位，最后一位可以是数字或字母
						Pattern pattern = Pattern
								.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

						Matcher matcher = pattern.matcher(et_number.getText()
								.toString());
						if (!matcher.matches()) {

							ToolLinlUtils.showToast(this, "身份证证件号码格式不对！");
						} else {
							if (isGetImgFromSDCard
									|| (!TextUtils.isEmpty(shenFenZhengUrl))) {
								// 请求接口
								startIDCard();
							} else {
								ToolLinlUtils.showToast(this, "请上传图片！");
							}
						}
					} else { // 护照的号码
						// Passport numbers get no format check; only a photo is required.
						if (!isGetImgFromSDCard
								&& TextUtils.isEmpty(shenFenZhengUrl)) {
							ToolLinlUtils.showToast(this, "请上传图片！");
						} else {
							// 请求接口
							startIDCard();
						}
					}

				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * 把bitmap写入缓存目录中的文件，作为待上传的证件照
	 * 
	 * @param bitmap
	 */

	private void writeToLocal(Bitmap bitmap){
		// 创建一个时间格式化对象
		Date date = new Date();
		// 设置照片文件名称
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String format = sdf.format(date);
		// The name is the 14-digit yyyyMMddHHmmss time with no extension, so two writes in the
		// same second use the same file.
		File file = new File(getCacheDir(), format);

		// Replaces any earlier choice, so the last picked or downloaded image is the one uploaded.
		this.fileImage = file;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private File fileImage = null;

	/**
	 * 开始上传身份证照
	 */
	private void startIDCard() {

		// Set to 60000 for the upload and set back to 15000 in onStop.
		MyApp.getInstance().setTime(60000);

		final ProgressDialogLin pdl = new ProgressDialogLin(this, "正在上传认证资料...");

		RequestParams params = new RequestParams();
		// keTangId is left out of the request when no value was stored.
		if (keTangId != null) {
			params.put("keTangId", keTangId);
		}
		params.put("zhengJianLeiXing", zhengJianLeiXing);

		try {
			// If put throws FileNotFoundException, only a log line is written and the request is
			// still sent without this field.
			params.put("shenFenZhengZhengMian", fileImage);
		} catch (FileNotFoundException e1) {
			SysooLin.i("文件上传抛异常" + e1.getMessage());
		}

		params.put("xingMing", et_name.getText().toString());
		params.put("shenFenZhengHaoMa", et_number.getText().toString());


		CommLinUtils
				.startHttp(
						this,
						"http://203.0.113.10:8080/onehour_gateway/shangChuangChangDiShenFenZheng",
						params, new CommLinUtils.HttpCallBackCode() {

							@Override
							public void onOk(int code) {
								pdl.cancel();
								// Any reply dismisses the dialog, but only code 1 shows success
								// and finishes; other codes leave the form open with no message
								// from this callback.
								if (code == 1) {

									if (zhengJianLeiXing == 0) {
										ToolLinlUtils.showToast(base, "身份证认证成功");
									} else if (zhengJianLeiXing == 1) {
										ToolLinlUtils.showToast(base, "护照认证成功");
									}

									finish();
								}
							}

						});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Returns the app-wide value to 15000 when the screen stops, whether or not an upload ran.
		MyApp.getInstance().setTime(15000);
	}

	/**
	 * 选择的回调
	 */
	private GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {

		@Override
		public void onComplete(Uri uri) {

			// Shows the chosen image and saves its URI for the next visit. It then resolves the
			// URI to a file path for the upload and marks that a photo was chosen.
			civ_idIcon.setImageURI(uri);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("idImageUri", uri.toString());
			editor.commit();
			fileImage = new File(BitmapLinUtils.getPathUri(instance, uri));

			isGetImgFromSDCard = true;

		}

		@Override
		public void onCancel() {

		}
	};

}
