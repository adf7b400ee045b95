/*
 * Collects a free-text rating: the confirm view, wired in initView, refuses empty text with a
 * toast, otherwise shows a success toast and closes the screen.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;

/**
 *  点击评价我们时界面
 */
public class EvaluateAppActivity extends BaseActivity {

	private EditText et_evaluate;
	private TextView tv_sureevaluate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_app);
		setTitleText("评价我们");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sureevaluate://确定评价
			// Length is checked on the raw text, so input made only of spaces passes as a rating.
			if (et_evaluate.getText().toString().length()==0) {
				ToolLinlUtils.showToast(base, "请输入评价");
			}else {
				ToolLinlUtils.showToast(base, "评价成功");
				finish();
			}
			break;

		}
	}

	@Override
	protected void initView() {
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		tv_sureevaluate = (TextView) findViewById(R.id.tv_sureevaluate);
		tv_sureevaluate.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

}
