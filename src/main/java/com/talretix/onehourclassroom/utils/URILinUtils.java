package com.talretix.onehourclassroom.utils;

import com.talretix.onehourclassroom.MyApp;

import java.io.File;

/**
 * 图片缓存文件夹：拍照、选图、裁剪和压缩后的图片先放在这里，再上传。
 */
public class URILinUtils {
	/** 图片缓存文件夹的路径 */
	public static String URI_PIC = picFolder();

	private static String picFolder() {
		File base = MyApp.applicationContext.getExternalCacheDir();
		if (base == null) {
			base = MyApp.applicationContext.getCacheDir();
		}
		return new File(base, "pic").getPath();
	}

	/** Makes the folder when needed; false when it cannot be written. */
	public static boolean checkCacheFolder() {
		File folder = new File(URI_PIC);
		return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
	}
}
