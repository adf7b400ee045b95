/*
 * Builds a centre-cropped ImageView for a banner page and hands each position's URL to the
 * universal-image-loader singleton, which loads the image into that view.
 */
package com.talretix.onehourclassroom.view.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A banner page showing an image loaded from a URL with universal-image-loader.
 */
public class NetworkImageHolderView implements Holder<String> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		// createView must run first, since imageView is set only there.
		ImageLoader.getInstance().displayImage(data, imageView);
	}
}
