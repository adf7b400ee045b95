/*
 * Shows a fixed list of bank names and hands the tapped one back to the activity that started this
 * screen. initView fills bankList and binds it to the ListView through BankAdapter. onItemClick
 * reads the same list by the tapped position, returns that name under the "SelectYinHang" extra
 * with RESULT_OK, then closes the screen.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.adapter.BankAdapter;

import java.util.ArrayList;
import java.util.List;

public class BankActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Backs both the adapter and onItemClick, so a row's position maps straight to a name here;
	 * the order of the add calls below is the order shown.
	 */
	List<String> bankList = new ArrayList<String>();

	private ListView lvBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_bank);

		setTitleText("选择提现银行");
		showBack(true);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		bankList.add("中国工商银行");
		bankList.add("中国银行");
		bankList.add("交通银行");
		bankList.add("平安银行");
		bankList.add("民生银行");
		bankList.add("华夏银行");
		bankList.add("兴业银行");
		bankList.add("中国邮政储蓄银行");
		bankList.add("中国农业银行");
		bankList.add("中国建设银行");
		bankList.add("中信银行");
		bankList.add("招商银行");
		bankList.add("中国光大银行");
		bankList.add("上海浦东发展银行");
		bankList.add("中国广发银行");
		lvBank = (ListView) findViewById(R.id.lv_bank);
		lvBank.setOnItemClickListener(this);
		
		// BankAdapter receives bankList itself, so onItemClick can look up the name by position
		// without asking the adapter.
		lvBank.setAdapter(new BankAdapter(BankActivity.this, R.layout.bank_item, R.id.tv_back, bankList));
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The caller reads the name back from the "SelectYinHang" extra in its onActivityResult.
		Intent data = new Intent();
		data.putExtra("SelectYinHang", bankList.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
