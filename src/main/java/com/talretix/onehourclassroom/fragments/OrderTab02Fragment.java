/*
 * Order tab that returns status code 0 from shiYongZhuangTai to OrderTabBaseFragment, logging
 * under tag "0".
 */
package com.talretix.onehourclassroom.fragments;

import android.os.Bundle;
import android.util.Log;

public class OrderTab02Fragment extends OrderTabBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int shiYongZhuangTai() {
		Log.i("0", "我是0");
		return 0;
	}

}
