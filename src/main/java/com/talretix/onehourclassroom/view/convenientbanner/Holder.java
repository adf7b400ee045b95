package com.talretix.onehourclassroom.view.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * One page of a {@link ConvenientBanner}: builds the page view once, then shows the data of a
 * position in it.
 */
public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
