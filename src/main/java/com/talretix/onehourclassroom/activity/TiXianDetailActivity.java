/*
 * Read-only summary screen that takes a card name, card number and amount as strings from the
 * launching Intent and shows them once in onCreate. The card appears as its name followed by the
 * last four digits of its number in parentheses, and the amount after a ￥ sign. The OK button just
 * closes the screen.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

/**
 * 提现详情
 */
public class TiXianDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_yinhang;
    private TextView tv_tixianjine;

    private String yinHangKaMingCheng;
    private String yinHangKaHao;
    private String jinE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_detail);
        setTitleText("提现详情");
        showBack(true);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        tv_yinhang = (TextView) findViewById(R.id.tv_yinhang);
        tv_tixianjine = (TextView) findViewById(R.id.tv_tixianjine);
        yinHangKaMingCheng = getIntent().getStringExtra("yinHangKaMingCheng");
        yinHangKaHao = getIntent().getStringExtra("yinHangKaHao");
        jinE = getIntent().getStringExtra("jinE");
        // E.g. name X with number 6222000011112222 shows as X(2222); substring needs at least four
        // characters in the number.
        tv_yinhang.setText(yinHangKaMingCheng + "(" + yinHangKaHao.substring(yinHangKaHao.length() - 4, yinHangKaHao.length()) + ")");
        tv_tixianjine.setText("￥" + jinE);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                finish();
                break;
        }
    }
}
