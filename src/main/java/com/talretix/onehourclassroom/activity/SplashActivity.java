/*
 * Shows the splash layout without the title bar, then after SHOW_MILLIS sets RESULT_OK and
 * finishes itself. onBackPressed is empty, so the back key cannot close the screen early.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.os.Handler;

import com.talretix.onehourclassroom.R;

/**
 * The splash screen: shown briefly, then it answers RESULT_OK to the login screen.
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Delay before closing, in milliseconds: 1500 ms is 1.5 seconds.
	 */
	static final long SHOW_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		showBaseUpBar(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, SHOW_MILLIS);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(android.view.View v) {
	}

	@Override
	public void onBackPressed() {
	}
}
