/*
 * Feedback form that counts down the remaining characters as the user types and posts the text
 * with the logged-in user's id when the title-bar submit view is tapped. Blank input is refused
 * with a toast before any request is made. A progress dialog stays up during the request, and the
 * pdShowing flag, cleared if the user cancels that dialog, decides whether the reply is still
 * acted on.
 */
package com.talretix.onehourclassroom.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.loopj.android.http.RequestParams;

/**
 * 意见反馈(提建议)
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private TextView tv_textLength;// 还可以输入多少个字
	private EditText et_content;// 输入反馈内容
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter assumes a 300-character limit: 285 characters give 15 left, and since 15
			// is at most 20 the text turns red; typing past 300 would show a negative count.
			int cha = 300 - s.length();
			tv_textLength.setText("还可输入" + cha + "个字符");
			if (cha <= 20) {
				tv_textLength.setTextColor(Color.RED);
			} else {
				tv_textLength.setTextColor(getResources().getColor(
						R.color.text_gray));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	private ProgressDialog pd = null;
	/**
	 * Set when a submission starts and cleared by the dialog's cancel listener, so a reply
	 * arriving after cancellation changes nothing.
	 */
	private boolean pdShowing = false;

	private FeedbackActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.instance = this;
		setEventText("提交");
		setTitleText("意见反馈");
		getTopEventView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means content made only of whitespace counts as empty.
				if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容",
							Toast.LENGTH_SHORT).show();
				} else {
					startPostFeedback();
				}
			}

		});
	}

	@Override
	protected void initView() {
		tv_textLength = (TextView) findViewById(R.id.tv_textLength);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(watcher);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 提交反馈
	 */
	private void startPostFeedback() {
		pdShowing = true;
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				pdShowing = false;
			}
		});
		pd.show();

		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("fanKuiNeiRong", et_content.getText().toString());
		// fanKuiLaiYuan is sent as the constant 1 for every submission from this screen.
		params.put("fanKuiLaiYuan", 1);

		CommLinUtils.startHttp(this,
				"http://203.0.113.10:8080/onehour_gateway/yiJianFanKui", params,
				new CommLinUtils.HttpCallBackCode() {

			@Override
			public void onOk(int code) {
				// 进度框已被取消时不再处理结果
				if (pdShowing) {
					// Code 1 toasts and finishes; any other code only closes the dialog, leaving
					// the text in place for another try.
					if (code == 1) {
						Toast.makeText(FeedbackActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					pd.dismiss();
				}
			}
		});

	}

	public void onClick(View v) {

	}

}
