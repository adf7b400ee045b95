/*
 * Order tab that returns status code 2 from shiYongZhuangTai to OrderTabBaseFragment, logging
 * under tag "2" on each call.
 */
package com.talretix.onehourclassroom.fragments;

import android.os.Bundle;
import android.util.Log;

public class OrderTab01Fragment extends OrderTabBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int shiYongZhuangTai() {
        Log.i("2", "我是2");
        return 2;
    }


}
