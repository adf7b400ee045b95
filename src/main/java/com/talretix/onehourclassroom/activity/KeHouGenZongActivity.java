/*
 * Lists the after-class follow-up notes for one order. onCreate reads the order id from the Intent
 * and starts the request right away. The callback turns each returned object into an Item and
 * hands the new list to the adapter that initView attached to the list view.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeHouGenZongActivity extends BaseActivity {

	private ListViewLin listViewLin01 = null;
	private String dingDanId = "";
	
	private KeHouAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the request starts, because startKeHou sends this value as the only
		// parameter.
		dingDanId = getIntent().getStringExtra("dingDanId");
		
		setContentView(R.layout.activity_ke_hou_gen_zong);
		setTitleText("课后跟踪");
		startKeHou();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initView() {
		listViewLin01 = (ListViewLin) findViewById(R.id.listViewLin01);
		adapter = new KeHouAdapter(base);
		listViewLin01.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * One follow-up note: its id, creation time and text. Only the time and text are displayed.
	 */
	class Item{
		String keHouGenZongId;
		String chuangJianShiJian;
		String neiRong;
		
		public Item(String keHouGenZongId,String chuangJianShiJian,String neiRong){
			this.keHouGenZongId = keHouGenZongId;
			this.chuangJianShiJian = chuangJianShiJian;
			this.neiRong = neiRong;
		}
	}
	
	private void startKeHou(){
		RequestParams params = new RequestParams();
		
		// 该条课堂所在的订单编号
		params.put("dingDanId", dingDanId);
		
		CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/laoShiHuoQuKeHouGenZong", params, new CommLinUtils.HttpListCallBack() {
			
			@Override
			public void onOk(JSONArray arr) {
				
				// A new list is built for each response, so the adapter always shows exactly the
				// latest result.
				list = new ArrayList<KeHouGenZongActivity.Item>();
				
				for (int i = 0; i < arr.length(); i++) {
					
					JSONObject json = arr.optJSONObject(i);
					
					String keHouGenZongId = json.optString("keHouGenZongId");
					String chuangJianShiJian = json.optString("chuangJianShiJian");
					String neiRong = json.optString("neiRong");
					
					list.add(new Item(keHouGenZongId, chuangJianShiJian, neiRong));
					
				}
				adapter.setList(list);
				
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	
	private List<Item> list = null;
	
	private class KeHouAdapter extends ListItemAdapter<Item>{

		public KeHouAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row every time and ignores convertView, so each row is rebuilt with
			// its time and message.
			View view = View.inflate(context, R.layout.view_ke_hou_gen_zong_item, null);
			((TextView) view.findViewById(R.id.tv_time)).setText(myList.get(position).chuangJianShiJian);
			((TextView) view.findViewById(R.id.tv_msg)).setText(myList.get(position).neiRong);
			return view;
		}
		
	}
	
	
}
