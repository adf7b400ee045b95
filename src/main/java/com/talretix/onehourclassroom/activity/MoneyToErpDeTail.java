/*
 * Shows the result of a completed wallet-to-ERP transfer from the extras MoneyToErpActivity sends:
 * the selected school-student label, the note, the amount and the new ERP balance. Its confirm
 * button returns RESULT_OK, which makes the caller finish as well, while the back button only
 * closes this screen.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

public class MoneyToErpDeTail extends BaseActivity implements OnClickListener {
	private TextView tv_school_name;
	private TextView tv_erp_yue;
	private TextView tv_beizhu;
	private TextView tv_money;
	private String schoolName;
	private String erpYuE;
	private String beiZhu;
	private String balance;
	private Button btn_sure;
	private TextView tv_agency_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_to_erp_detail);
		setTitleText("转到账户ERP");
		showBack(true);

		ll_Top_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_agency_detail = (TextView) findViewById(R.id.tv_agency_detail);
		tv_agency_detail.setVisibility(View.GONE);
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		tv_erp_yue = (TextView) findViewById(R.id.tv_erp_yue);
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);

		schoolName = getIntent().getStringExtra("schoolName");
		erpYuE = getIntent().getStringExtra("erpYuE");
		beiZhu = getIntent().getStringExtra("beiZhu");
		// All four extras are strings. erpYuE is a sum computed by the caller, so it may show one
		// decimal, e.g. "62.0".
		balance = getIntent().getStringExtra("balance");

		tv_school_name.setText("所在校区:  " + schoolName);
		tv_beizhu.setText("备注说明:  " + beiZhu);
		tv_money.setText("￥" + balance);

		// The font tag makes Html.fromHtml colour only the amount red.
		Spanned fromHtml = Html.fromHtml("ERP余额:  <font color=#ff3c2d>¥" + erpYuE + "</font>");
		tv_erp_yue.setText(fromHtml);
	}

    protected void initView() {

    }

	protected void initData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// RESULT_OK tells MoneyToErpActivity, which started this screen with request code 1,
			// to finish too.
			this.setResult(RESULT_OK);

			finish();
			break;
		default:
			break;
		}

	}

}
