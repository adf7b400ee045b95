/*
 * Shows the user's saved bank cards with masked numbers and returns the one tapped. The card list
 * is fetched into mList, which the adapter and all callbacks share. Tapping a row returns that
 * card's fields with type 2 and closes the screen. Swiping a row offers unbinding; after
 * confirmation a delete request is posted, and on code 1 the row is removed. The result is set to
 * type 1 if that card was the one passed in, and to type 0 once no cards remain. The bottom button
 * opens BindingCardActivity with request 24, and a RESULT_OK from it reloads the list.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**选择银行卡
 */
public class SelectCardActivity extends BaseActivity {

	private SwipeMenuListView replenish_listview;
	private Button btn_tixian_card;
	private TextView tvContent;
	private MyAdapter adapter;
	private List<BankCardBean> mList = new ArrayList<BankCardBean>();

	/**
	 * Id of the card the caller currently has selected, compared against a deleted card to tell
	 * the caller its selection is gone.
	 */
	private String yongHuYinHangKaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_card);

		setTitleText("选择储蓄卡");

		getBankList();

		yongHuYinHangKaId = getIntent().getStringExtra("yongHuYinHangKaId");
	}

	@Override
	protected void initView() {
		btn_tixian_card = (Button) findViewById(R.id.btn_tixian_card);  //银行卡底部
		replenish_listview = (SwipeMenuListView) findViewById(R.id.replenish_listview);  //银行卡列表

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x75,
						0x69)));
				// set item width
				deleteItem.setWidth(BitmapLinUtils.dip2px(base, 80));
				deleteItem.setTitle("解除绑定");
				deleteItem.setTitleSize(17);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		replenish_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			// Kept on the listener so the positive button's handler can dismiss the dialog that
			// builder.show() returned.
			private AlertDialog alertDialog;

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

				AlertDialog.Builder builder = new AlertDialog.Builder(base);
				builder.setMessage("是否删除该银行卡?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("删除中，请稍等...", false);
						RequestParams params = new RequestParams();
						// position is captured when the menu item is clicked and is used again
						// inside the HTTP callback.
						params.put("yongHuYinHangKaId", mList.get(position).yongHuYinHangKaId);
						CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shanChuYinHangKa", params, new CommLinUtils.HttpCallBackCode() {
							@Override
							public void onOk(int code) {
								dismissProgressDialog();
								if (code == 1) {
									// The check runs before mList.remove, while position still
									// points at the deleted card.
									if (!TextUtils.isEmpty(yongHuYinHangKaId) && yongHuYinHangKaId.equals(mList.get(position).yongHuYinHangKaId)) {
										Intent intent = new Intent();
										intent.putExtra("type", 1);
										setResult(RESULT_OK, intent);
									}
									mList.remove(position);
									adapter.notifyDataSetChanged();
									// When this is the last card, type 0 replaces any type 1 set
									// above, because the later setResult wins.
									if (mList.size() == 0) {
										Intent intent = new Intent();
										intent.putExtra("type", 0);
										setResult(RESULT_OK, intent);
									}
								}
							}
						});
						alertDialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", null);
				alertDialog = builder.show();
				return false;
			}
		});
		
		// set creator
		replenish_listview.setMenuCreator(creator);
		
		// Routes the click to this activity's onClick.
		btn_tixian_card.setOnClickListener(this);

		// 适配器
		adapter = new MyAdapter(base);
		replenish_listview.setAdapter(adapter);
		// The adapter is given the same mList instance, so the clear, add and remove calls
		// elsewhere are what getView reads.
		adapter.setList(mList);
		replenish_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				intent.putExtra("yongHuYinHangKaId",
						mList.get(position).yongHuYinHangKaId);
				intent.putExtra("yinHangKaHuMing",
						mList.get(position).yinHangKaHuMing);
				// The card type field is what gets returned under the yinHangKaMingCheng key.
				intent.putExtra("yinHangKaMingCheng",
						mList.get(position).yinHangKaLeiXing);
				intent.putExtra("yinHangKaHao",
						mList.get(position).yinHangKaHao);
				intent.putExtra("kaiHuZhiHangMingCheng",
						mList.get(position).kaiHuZhiHangMingCheng);
				intent.putExtra("shenFenZhengHaoMa",
						mList.get(position).shenFenZhengHaoMa);
				setResult(RESULT_OK, intent);

				finish();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian_card:
			// Request 24 is what onActivityResult checks before reloading the list.
			startActivityForResult(new Intent(base, BindingCardActivity.class),24);
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==RESULT_OK&&requestCode==24){
			
			getBankList();
			
		}
		
	}

	private void getBankList() {
		showProgressDialog("", true);
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttpList(this, "http://203.0.113.10:8080/onehour_gateway/yongHuYinHangKaLieBiao", params, new CommLinUtils.HttpListCallBack() {
			@Override
			public void onOk(JSONArray arr) {
				// The list is cleared first so a reload after binding a card replaces the rows
				// instead of duplicating them.
				mList.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.optJSONObject(i);
					// optString yields an empty string for a missing key, so bean fields hold ""
					// rather than null for absent data.
					String yongHuYinHangKaId = json.optString("yongHuYinHangKaId");
					String yinHangKaHuMing = json
							.optString("yinHangKaHuMing");
					String yinHangKaLeiXing = json
							.optString("yinHangKaLeiXing");
					String yinHangKaHao = json.optString("yinHangKaHao");
					String kaiHuZhiHangMingCheng = json
							.optString("kaiHuZhiHangMingCheng");
					String shenFenZhengHaoMa = json
							.optString("shenFenZhengHaoMa");
					mList.add(new BankCardBean(yongHuYinHangKaId, yinHangKaHuMing, yinHangKaLeiXing, yinHangKaHao,
							kaiHuZhiHangMingCheng, shenFenZhengHaoMa));
				}
				adapter.setList(mList);
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});

	}

	// 将卡号字符串改成带* 格式
	public String cardToStr(String cardNum) {
		// Keeps only the last four digits behind a fixed mask, e.g. "6222021234567890" becomes
		// "**** **** **** 7890". A number of four or fewer characters, such as "123", is returned
		// unchanged.
		int cardLength = cardNum.length();
		if (cardLength > 4) {
			return "**** **** **** " + cardNum.substring(cardLength - 4, cardLength);
		}
		return ""+cardNum;  //如果卡号长度小于等于4不处理
	}

	/**
	 * One card row as parsed from the list reply. Its type string serves as the displayed bank
	 * name, picks the icon and fills the returned card name.
	 */
	public class BankCardBean {
		public String yongHuYinHangKaId;
		public String yinHangKaHuMing;
		public String yinHangKaLeiXing;
		public String yinHangKaHao;
		public String kaiHuZhiHangMingCheng;
		public String shenFenZhengHaoMa;

		public BankCardBean(String yongHuYinHangKaId, String yinHangKaHuMing, String yinHangKaLeiXing,
				String yinHangKaHao, String kaiHuZhiHangMingCheng,
				String shenFenZhengHaoMa) {
			super();
			this.yongHuYinHangKaId = yongHuYinHangKaId;
			this.yinHangKaHuMing = yinHangKaHuMing;
			this.yinHangKaLeiXing = yinHangKaLeiXing;
			this.yinHangKaHao = yinHangKaHao;
			this.kaiHuZhiHangMingCheng = kaiHuZhiHangMingCheng;
			this.shenFenZhengHaoMa = shenFenZhengHaoMa;

		}

	}

	class Holder {
		TextView tvName;
		TextView tvCardNum;
		ImageView imageView;
	}

	class MyAdapter extends ListItemAdapter<BankCardBean> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(base).inflate(R.layout.item_bank, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_bank_img);
				holder.tvName = (TextView) convertView.findViewById(R.id.item_bank_name);
				holder.tvCardNum = (TextView) convertView.findViewById(R.id.item_bank_num);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BankCardBean bankCardBean = mList.get(position);
			// StringLinUtils.bankPic maps the card type string to a drawable resource id for the
			// bank icon.
			holder.imageView.setBackground(getResources().getDrawable(StringLinUtils.bankPic(bankCardBean.yinHangKaLeiXing)));
			holder.tvName.setText(bankCardBean.yinHangKaLeiXing);
			holder.tvCardNum
					.setText(cardToStr(bankCardBean.yinHangKaHao));
			return convertView;
		}
	}
}
