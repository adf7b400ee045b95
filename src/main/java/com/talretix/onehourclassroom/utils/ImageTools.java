package com.talretix.onehourclassroom.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The image loader of the app and the folder its own images are written to.
 */
public class ImageTools {
	/** Folder of the images the app writes (share icons). */
	public static String path;
	/** The launcher icon written as a file, for shares. */
	public static String logoPath;

	public static void initImageLoader(Context context) {
		File dir = new File(context.getFilesDir(), "images");
		dir.mkdirs();
		path = dir.getPath();
		logoPath = path + "/logo.png";
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
