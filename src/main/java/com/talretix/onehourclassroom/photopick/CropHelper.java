package com.talretix.onehourclassroom.photopick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.talretix.onehourclassroom.utils.URILinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图、裁剪的 Intent，以及它们结果的处理（请求码：相机 128，相册/裁剪 127）。
 */
public class CropHelper {
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	/** Longest side of a compressed picture, in pixels. */
	private static final int COMPRESS_SIDE = 1280;
	private static int fileCount = 0;

	/** 相机：the picture is written to the params' uri. */
	public static Intent buildCameraIntent(CropParams params) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
		return intent;
	}

	/** 相册：the picked picture comes back as the result's data; with crop on, cropped into the params' uri. */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		if (params.enable) {
			putCropExtras(intent, params);
		}
		return intent;
	}

	/** 裁剪 the picture at the params' uri in place. */
	static Intent buildCropFromUriIntent(CropParams params) {
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
		putCropExtras(intent, params);
		return intent;
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/** Hands the result of a camera, gallery or crop request to the handler. */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP)) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onFailed("取图失败");
			return;
		}
		CropParams params = handler.getCropParams();
		if (requestCode == REQUEST_CAMERA) {
			if (params.enable) {
				handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
			} else {
				deliver(handler, params, params.uri);
			}
			return;
		}
		// 127: a crop writes into the params' uri; a plain pick (or a gallery that does not crop)
		// gives the picture as the data.
		File cropped = new File(params.uri.getPath());
		Uri picture = params.enable && cropped.length() > 0 ? params.uri : data == null ? null : data.getData();
		if (picture == null) {
			handler.onFailed("没有取到图片");
		} else {
			deliver(handler, params, picture);
		}
	}

	private static void deliver(CropHandler handler, CropParams params, Uri picture) {
		if (!params.compress) {
			handler.onPhotoCropped(picture);
			return;
		}
		Uri compressed = compress(params.context, picture);
		if (compressed == null) {
			handler.onFailed("图片读取失败");
		} else {
			handler.onCompressed(compressed);
		}
	}

	/**
	 * The picture scaled to at most COMPRESS_SIDE and written as a JPEG file of the picture folder,
	 * given as a path Uri (no scheme), which ImageView.setImageURI reads straight from the file;
	 * null when unreadable.
	 */
	static Uri compress(Context context, Uri picture) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = open(context, picture);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > COMPRESS_SIDE) {
				options.inSampleSize *= 2;
			}
			in = open(context, picture);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null || !URILinUtils.checkCacheFolder()) {
				return null;
			}
			File out = new File(URILinUtils.URI_PIC, System.currentTimeMillis() + "_" + (fileCount++) + ".jpg");
			OutputStream os = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			} finally {
				os.close();
			}
			return Uri.parse(out.getPath());
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	private static InputStream open(Context context, Uri picture) throws IOException {
		if ("file".equals(picture.getScheme())) {
			return new FileInputStream(picture.getPath());
		}
		InputStream in = context.getContentResolver().openInputStream(picture);
		if (in == null) {
			throw new IOException("cannot open " + picture);
		}
		return in;
	}
}
