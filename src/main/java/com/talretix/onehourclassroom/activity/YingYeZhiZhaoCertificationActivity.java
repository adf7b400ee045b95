/*
 * Shows and submits business-licence verification for a classroom. onCreate reads the review
 * state, stored licence image URL, registration number and legal representative name from the
 * launching Intent. It then sets the status label and commit button to match and prefills the
 * inputs. The licence photo comes either from the stored URL, which is downloaded and cached to a
 * file, or from the camera or gallery through a picker, and both paths set fileImage, the file
 * that startZiZhi uploads. onClick validates the form before startZiZhi posts it, and the time
 * value on MyApp is raised during the upload and lowered again in onStop.
 */
package com.talretix.onehourclassroom.activity;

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
import com.talretix.onehourclassroom.anhourclasss.ZhiZhaoImageActivity;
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
import java.util.Date;

public class YingYeZhiZhaoCertificationActivity extends BaseActivity {

	private LinearLayout ll_zhiZhao;
	private CircleImageView civ_idIcon;
	/**
	 * Set once the user picks a photo. A picked photo or a non-empty yingYeZhiZhaoUrl lets commit
	 * proceed without asking for a photo.
	 */
	private boolean isGetImgFromSdCard;
	private EditText ed_faRenName;
	private EditText ed_zhuCeHao;
	private TextView tv_renZhengState;
	private ImageView iv_zhiZhao;
	private SharedPreferences sp = null;
	/**
	 * Read from the "KETANGID" preferences in initView. When it is null, startZiZhi sends the
	 * logged-in user's id instead.
	 */
	private String keTangId = null;
	private String faDingDaiBiaoRenXingMing = null;
	private String zhuCeHao = null;
	/**
	 * File sent as the licence image. Whichever of writeToLocal (cached download) or the picker
	 * callback runs last decides its value.
	 */
	private File fileImage = null;
	private String yingYeZhiZhaoState;
	private String yingYeZhiZhaoUrl;
	private String yingYeZhiZhaoHaoMa;
	private String faRenDaiBiaoRenXingMing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingyezhizhao_certification);
		setTitleText("营业执照认证");
		Intent intent = getIntent();
		yingYeZhiZhaoState = intent.getStringExtra("yingYeZhiZhaoRenZhengZhuangTai");
		yingYeZhiZhaoUrl = intent.getStringExtra("yingYeZhiZhaoUrl");
		yingYeZhiZhaoHaoMa = intent.getStringExtra("yingYeZhiZhaoHaoMa");
		faRenDaiBiaoRenXingMing = intent.getStringExtra("faRenDaiBiaoRenXingMing");
		// With a null state nothing below runs, so the fields stay empty and the commit button
		// stays visible. A code other than 0 to 3 leaves the label as laid out but still loads the
		// image and prefills the fields.
		if(yingYeZhiZhaoState!=null){
			if(yingYeZhiZhaoState.equals("0")){//未上传证件照
				tv_renZhengState.setText("上传证件照");
			}else if(yingYeZhiZhaoState.equals("2")){//已通过审核
				tv_renZhengState.setText("认证成功");
				tv_renZhengState.setTextColor(Color.RED);
				// Approved state hides both the data block and the commit button, so nothing
				// further can be submitted from this screen.
				ll_zhiZhao.setVisibility(View.GONE);
				findViewById(R.id.btn_commit).setVisibility(View.GONE);
			}else if(yingYeZhiZhaoState.equals("1")){//待审核
				tv_renZhengState.setText("认证中");
				tv_renZhengState.setTextColor(Color.RED);
				findViewById(R.id.btn_commit).setVisibility(View.GONE);
			}else if(yingYeZhiZhaoState.equals("3")){//未通过审核
				tv_renZhengState.setTextColor(Color.RED);
				tv_renZhengState.setText("认证失败，重新上传");
				((Button)findViewById(R.id.btn_commit)).setText("重新提交审核");
			}

			if(!TextUtils.isEmpty(yingYeZhiZhaoUrl)){
				ImageLoader.getInstance().displayImage(yingYeZhiZhaoUrl, civ_idIcon, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Caching the downloaded bitmap gives fileImage a local file, so a
						// resubmission can upload the existing licence without picking a new
						// photo.
						writeToLocal(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			if(!TextUtils.isEmpty(yingYeZhiZhaoHaoMa)){
				ed_zhuCeHao.setText(yingYeZhiZhaoHaoMa);
			}
			if(!TextUtils.isEmpty(faRenDaiBiaoRenXingMing)){
				ed_faRenName.setText(faRenDaiBiaoRenXingMing);
			}
		}
	}

	@Override
	protected void initView() {
		sp = getSharedPreferences("KETANGID", MODE_PRIVATE);
		keTangId = sp.getString("keTangId", null);
		ed_faRenName = (EditText) findViewById(R.id.ed_fadingdaibiaorenxingming);
		ed_zhuCeHao = (EditText) findViewById(R.id.ed_zhucehao);
		tv_renZhengState = (TextView) findViewById(R.id.tv_renzheng_state);
		ll_zhiZhao = (LinearLayout) findViewById(R.id.ll_zhizhao_data);
		iv_zhiZhao = (ImageView) findViewById(R.id.iv_zhizhao);
		iv_zhiZhao.setOnClickListener(this);
		civ_idIcon = (CircleImageView) findViewById(R.id.civ_zhizhao_icon);
		civ_idIcon.setOnClickListener(this);

		ed_faRenName.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});
		ed_zhuCeHao.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});

		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhizhao:
			startActivity(new Intent(this, ZhiZhaoImageActivity.class));
			break;
		case R.id.civ_zhizhao_icon:
			// States 1 and 2 make the icon do nothing. Any other state, or no state at all, opens
			// the camera/gallery chooser.
			if(yingYeZhiZhaoState!=null){
				if(yingYeZhiZhaoState.equals("1")||yingYeZhiZhaoState.equals("2")){

				}else{
					new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {
						
						@Override
						public void onIndex(int index) {
							// Index 0 opens the picker with false as its second argument (tagged
							// "camera"). Any other index passes true (tagged "picture"). Both
							// report back to mOnGetPictureListener.
							if(index==0){
								GetPictureFragment.newInstance(2, false, false,mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
							}else{
								GetPictureFragment.newInstance(2, true, false,mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
							}
						}
					}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
				}
			}else{
				new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {

					@Override
					public void onIndex(int index) {
						if(index==0){
							GetPictureFragment.newInstance(2, false, false,mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
						}else{
							GetPictureFragment.newInstance(2, true, false,mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
						}
					}
				}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btn_commit:
			// Checks run in order and stop at the first failure: name, then registration number
			// (both after trimming), then the photo. The photo check passes with either a picked
			// image or a non-empty stored URL.
			if (TextUtils.isEmpty(ed_faRenName.getText().toString().trim())) {
				ToolLinlUtils.showToast(this, "法定代表人姓名不能为空！");
			} else if (TextUtils.isEmpty(ed_zhuCeHao.getText().toString().trim())) {
				ToolLinlUtils.showToast(this, "注册号不能为空！");
			} else if (!isGetImgFromSdCard&& TextUtils.isEmpty(yingYeZhiZhaoUrl)) {
				ToolLinlUtils.showToast(this, "请上传照片！");
			} else {
				startZiZhi();
			}
			break;
		default:
			break;
		}
	}
	
	//选取营业执照照片后的回调
	private GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {
		@Override
		public void onComplete(Uri result) {
			// Besides showing the image, the URI string is saved under "yingYeZhiZhaoImg" and
			// resolved to a file path. This makes fileImage point at the picked photo, replacing
			// any cached download.
			civ_idIcon.setImageURI(result);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("yingYeZhiZhaoImg", result.toString());
			edit.commit();
			fileImage = new File(BitmapLinUtils.getPathUri(YingYeZhiZhaoCertificationActivity.this, result));
			if (!isGetImgFromSdCard) {
				isGetImgFromSdCard = true;
			}
		}

		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * Writes the bitmap as a quality-100 JPEG into the app cache directory, named by a 14-digit
	 * yyyyMMddHHmmss timestamp, so two writes within the same second share one file name.
	 * fileImage is reassigned before the write, so after a FileNotFoundException it still names
	 * the file that was not written.
	 */
	private void writeToLocal(Bitmap myBitmap) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String format = sdf.format(date);
		FileOutputStream fos = null;
		File file = new File(getCacheDir(), format);
		fileImage = file;
		try {

			fos = new FileOutputStream(file);
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void startZiZhi() {
		// Raised to 60000 for the upload; onStop sets it back to 15000.
		MyApp.getInstance().setTime(60000);
		final ProgressDialogLin pdl = new ProgressDialogLin(this, "正在上传认证资料...");
		RequestParams params = new RequestParams();
		// Values are sent as typed, without the trim applied during validation.
		faDingDaiBiaoRenXingMing = ed_faRenName.getText().toString();
		zhuCeHao = ed_zhuCeHao.getText().toString();
		// A stored classroom id takes precedence. Otherwise the id of the logged-in user is sent
		// under the same key.
		if (keTangId != null) {
			params.put("keTangId", keTangId);
		} else {
			params.put("keTangId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
		}
		
		try {
			// If the file cannot be opened, the exception is only logged, and the request is still
			// sent without the image part.
			params.put("yingYeZhiZhaoZheng", fileImage);
		} catch (FileNotFoundException e) {
			SysooLin.i("文件上传抛异常"+e.getMessage());
		}
		if (faDingDaiBiaoRenXingMing != null && zhuCeHao != null) {
			params.put("faDingDaiBiaoRenXingMing", faDingDaiBiaoRenXingMing);
			params.put("zhuCeHao", zhuCeHao);
		}

		String url = "http://203.0.113.10:8080/onehour_gateway/shangChuangChangDiYingYeZhiZhaoZheng";
		CommLinUtils.startHttp(this, url, params,
				new CommLinUtils.HttpCallBackCode() {

					@Override
					public void onOk(int code) {
						// The dialog is dismissed for every code. Only code 1 shows the success
						// toast and closes the screen; any other code leaves the form open for
						// another attempt.
						pdl.cancel();
						if (code == 1) {
							ToolLinlUtils.showToast(base, "营业执照认证成功");
							finish();

						}
					}
				});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Restores the value raised to 60000 in startZiZhi.
		MyApp.getInstance().setTime(15000);
	}
}
