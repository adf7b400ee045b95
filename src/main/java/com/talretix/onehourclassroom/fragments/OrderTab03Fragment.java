/*
 * Order tab that returns status code 1 from shiYongZhuangTai to OrderTabBaseFragment, logging
 * under tag "1".
 */
package com.talretix.onehourclassroom.fragments;

import android.os.Bundle;
import android.util.Log;

public class OrderTab03Fragment extends OrderTabBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int shiYongZhuangTai() {

		Log.i("1", "我是1");
		return 1;
	}

}
