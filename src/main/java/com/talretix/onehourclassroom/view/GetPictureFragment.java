package com.talretix.onehourclassroom.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.photopick.CropHandler;
import com.talretix.onehourclassroom.photopick.CropHelper;
import com.talretix.onehourclassroom.photopick.CropParams;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.utils.URILinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("InflateParams")
public class GetPictureFragment extends DialogFragment implements CropHandler {
	private OnGetPictureListener onGetPictureListener;
	CropParams mCropParams;
	private static final int CHOOSE_BIG_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private Uri imageUri;// 拍照缓存默认位置
	public static final int TYPE_REGIST = 0x16;
	public static final int TYPE_OTHER = 0x02;//其他情况
	private Uri picUri;//剪切后图片存放位置
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * The framework recreates fragments through this constructor, and the listener is then null
	 * until setOnGetPictureListener is called.
	 */
	public GetPictureFragment() {

	}

	/**
	 * The listener lives only in a field, not in the arguments Bundle: the fragment is kept
	 * through a configuration change (setRetainInstance), but not when its process is gone.
	 */
	public GetPictureFragment(OnGetPictureListener onGetPictureListener) {
		this.onGetPictureListener = onGetPictureListener;
	}

	/**
	 * 创建获取图片的对话框
	 * 
	 * @param type
	 *            TYPE_REGIST 或 TYPE_OTHER
	 * @param isTake
	 *            true：拍照 false：进入相册
	 * @param isCaiJian
	 *            是否裁剪
	 * @param onGetPictureListener
	 *            结果回调
	 * @return
	 */
	public static GetPictureFragment newInstance(int type, boolean isTake,boolean isCaiJian,
			OnGetPictureListener onGetPictureListener) {
		// type, isTake and isCaiJian go into the arguments Bundle, so they survive recreation,
		// unlike the listener.
		GetPictureFragment f = new GetPictureFragment(onGetPictureListener);
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putBoolean("isTake", isTake);
		b.putBoolean("isCaiJian", isCaiJian);
		f.setArguments(b);
		return f;
	}
	
	/*
	 * 获取传入的类型(TYPE_REGIST TYPE_OTHER)
	 */
	@SuppressWarnings("unused")
	private int getPictureType() {
		return getArguments().getInt("type");
	}
	//判断是拍照，还是进入相册		true：拍照		false：进入相册
	private boolean isTake()
	{
		return getArguments().getBoolean("isTake");
	}
	//判断是否拍照之后进行裁剪		true：要裁剪		false：不需要
	private boolean isCaiJian()
	{
		return getArguments().getBoolean("isCaiJian");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept through a configuration change, so a pick under way is neither started again nor
		// loses its crop params and listener.
		setRetainInstance(true);
		// 设置是否点击dialog外部，自动消失
		setCancelable(true);
		// 无标题样式
		setStyle(STYLE_NO_TITLE, 0);
		// onCreate launches the camera or gallery, so each creation of this fragment starts a new
		// pick.
		mCropParams = new CropParams(getActivity());

		/**
		 * 第一步，初始化图片缓存文件夹
		 */
		initCacheFolder();
		// The name is the current time in milliseconds, e.g. 1700000000000 gives
		// .../1700000000000.jpg, so each creation gets a new name.
		imageUri =  Uri.parse("file://" + URILinUtils.URI_PIC+"/"+System.currentTimeMillis()+".jpg");
		
		/**
		 * 第二步， 判断是拍照还是图片库选择
		 */
		initCacheFolder();
		if (isTake()) {// 直接拍照
			startCamera();
		} else {// 图片库选择
			getFromPictureHome();
		}
	}
	private void initCacheFolder() {
		if (URILinUtils.checkCacheFolder()) {
			picUri = Uri.parse("file://" + URILinUtils.URI_PIC+"/t001.jpg");
		}else{
			//无法创建文件
			ToolLinlUtils.showToast(getActivity(),"本地文件不可写");
			this.dismiss();
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_get_picture, null);
	}

	@Override
	public void onDestroyView() {
		// On a configuration change the kept fragment's dialog is only closed with its screen: that
		// must not remove the fragment whose pick is under way.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * 调用相机拍照
	 */
	private void startCamera() {
		// enable decides whether CropHelper crops after capture; compress is always on for both
		// camera and gallery.
		if (isCaiJian()) { //要裁剪
			mCropParams.enable = true;
		}else{//不要裁剪
			mCropParams.enable = false;
		}
		mCropParams.compress = true;
		
		Intent intent = CropHelper.buildCameraIntent(mCropParams);
		// Request codes 128 (camera) and 127 (gallery) come back through onActivityResult to
		// CropHelper.handleResult.
		startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
		
		
	}

	private Uri getImageUri() {
		File outputImage = new File(Environment.getExternalStorageDirectory(),
				"tempImage.jpg");
		if (outputImage.exists()) {
			outputImage.delete();
		}
		try {
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(outputImage);
	}

	/**
	 * 调用相册
	 */
	private void getFromPictureHome() {
		if (isCaiJian()) {
			mCropParams.enable = true;
		}else{
			mCropParams.enable = false;
		}
		mCropParams.compress = true;
		
		Intent intent = CropHelper.buildGalleryIntent(mCropParams);
		startActivityForResult(intent, CropHelper.REQUEST_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CropHelper.handleResult(this, requestCode, resultCode, data);

	}

	/**
	 * 获取Uri对应的文件路径
	 */
	public String getFilePath(Uri mUri) {
		String path = null;
		try {
			// mUri must have a scheme; otherwise getScheme returns null and this comparison
			// throws.
			if (mUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
				path = mUri.getPath();
			} else {
				path = getFilePathByUri(mUri);
			}

		} catch (FileNotFoundException e) {
			return null;
		}
		return path;
	}

	private String getFilePathByUri(final Uri mUri) throws FileNotFoundException {
		String path = null;
		Cursor cursor = getActivity().getContentResolver().query(mUri, null,
				null, null, null);
		cursor.moveToFirst();
		// The cursor must have a first row; column 1 is whatever the provider puts second, since
		// the query asks for all columns.
		path = cursor.getString(1);
		return path;
	}

	public OnGetPictureListener getOnGetPictureListener() {
		return onGetPictureListener;
	}

	public void setOnGetPictureListener(
			OnGetPictureListener onGetPictureListener) {
		this.onGetPictureListener = onGetPictureListener;
	}

	/**
	 * 结果回调接口
	 */
	public interface OnGetPictureListener {
		void onComplete(Uri uri);

		void onCancel();
	}
	
	/**
	 * Cropped and compressed results both reach onComplete; a null uri still dismisses, but
	 * without a callback.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		if (uri != null && onGetPictureListener != null) {
			onGetPictureListener.onComplete(uri);
		}
		this.dismiss();
		
	}

	@Override
	public void onCompressed(Uri uri) {
		if (uri != null && onGetPictureListener != null) {
			onGetPictureListener.onComplete(uri);
		}
		this.dismiss();
	}

	/**
	 * Cancel tells the listener (the callers reset their pending choice there); failure only dismisses.
	 */
	@Override
	public void onCancel() {
		if (onGetPictureListener != null) {
			onGetPictureListener.onCancel();
		}
		this.dismiss();
		
	}

	@Override
	public void onFailed(String message) {
		this.dismiss();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
		
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

}
