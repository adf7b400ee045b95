package com.talretix.onehourclassroom.photopick;

import android.content.Context;
import android.net.Uri;

import com.talretix.onehourclassroom.utils.URILinUtils;

import java.io.File;

/**
 * 一次取图的参数：是否裁剪、是否压缩，以及相机和裁剪写出图片的位置。
 */
public class CropParams {
	/** 裁剪 */
	public boolean enable;
	/** 压缩 */
	public boolean compress;
	/** Where the camera and the crop screen write the picture. */
	Uri uri;
	final Context context;

	public CropParams(Context context) {
		this.context = context;
		uri = Uri.fromFile(new File(URILinUtils.URI_PIC, "crop_" + System.currentTimeMillis() + ".jpg"));
	}
}
