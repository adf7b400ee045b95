package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talretix.onehourclassroom.R;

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

	/** The app's image loader (set up by initImageLoader). */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** Photos (classroom album): kept in memory and on disk, the demo picture when absent or failed. */
	public static DisplayImageOptions getDefaultOptions() {
		return cached()
				.showImageForEmptyUri(R.drawable.icon_demo2)
				.showImageOnFail(R.drawable.icon_demo2)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Avatars shown in a round view: the demo picture while loading, when absent or failed (the
	 * round view itself crops the picture).
	 */
	public static DisplayImageOptions getCircleOptionsDefault() {
		return cached()
				.showImageOnLoading(R.drawable.icon_demo2)
				.showImageForEmptyUri(R.drawable.icon_demo2)
				.showImageOnFail(R.drawable.icon_demo2)
				.build();
	}

	/** Pictures that fade in once loaded, with the given drawables while loading, when absent and on failure. */
	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyRes, int failRes) {
		return cached()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
