package com.talretix.onehourclassroom.view.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A banner page showing a drawable resource of the app, given by its id.
 */
public class LocalImageHolderView implements Holder<Integer> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, Integer data) {
		imageView.setImageResource(data);
	}
}
