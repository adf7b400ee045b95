package com.talretix.onehourclassroom.photopick;

import android.content.Intent;
import android.net.Uri;

/**
 * 取图结果的接收方：拍照、相册、裁剪的结果由 CropHelper.handleResult 交给它。
 */
public interface CropHandler {
	/** The picture, cropped when the params ask for it, without compression. */
	void onPhotoCropped(Uri uri);

	/** The picture (cropped when asked), compressed into a file of the picture folder. */
	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	/** Starts a further step (the crop screen) for a result with this request code. */
	void handleIntent(Intent intent, int requestCode);

	CropParams getCropParams();
}
