/*
 * Activity that only inflates the tsetdemo1 layout in onCreate; its initView, initData and onClick
 * overrides are empty, so it reacts to nothing.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;

import com.talretix.onehourclassroom.R;

public class TestDemo1Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsetdemo1);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
