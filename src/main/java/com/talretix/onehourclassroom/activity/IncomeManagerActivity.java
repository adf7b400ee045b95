/*
 * Shows an income summary and a list of income entries for the id saved under keTangId, and only
 * opens withdrawal once a payment password is known to exist. On each resume, startIncome sends
 * today's date range and paging values. It fills the balance labels and the adapter from the
 * reply, then calls getMyBalance, whose reply sets mimaOk. The top event button reads mimaOk to
 * choose between the withdrawal screen, opened for result 23, and a prompt to set a password. A
 * RESULT_OK from withdrawal reloads everything through startIncome.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.DateLinUtils;
import com.talretix.onehourclassroom.utils.ICallBack;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeManagerActivity extends BaseActivity {

	private ListViewLin lvl_mingxi;
	private TextView tv_balance;// 余额
	private TextView tv_jinQiTianShouRu;
	private TextView tv_jinSanShiTianTianShouRu;
	private TextView tv_leiJiShouRu;
	private SharedPreferences sp;

	/**
	 * currentMonth keeps Calendar's zero-based month, so every use adds 1 before formatting.
	 */
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;

	/**
	 * Page 1 with 10 rows is sent on every request; nothing in this class moves to another page.
	 */
	private int dangQianYeMa = 1;
	private final int meiYeShuLiang = 10;
	/**
	 * These defaults are replaced in initData by today's date and the string DateLinUtils.nextDay
	 * returns.
	 */
	private String kaiShiShiJian = "2012-9-9";
	private String jieShuShiJian = "2015-9-9";
	private String jinRiYuYueShu;// 当日预约数
	private String jinRiYingShou;// 当日所收入
	/**
	 * Starts at "0", so a withdrawal opened before the first successful load passes "0".
	 */
	private String keYongYuE = "0";
	
	private IncomeManagerAdapter adapter = null;
	private List<Income> list = null;
	private String zongYuE;
	private String keTangId;
	/**
	 * Stays false until a getMyBalance reply carries flag "1", so a tap before that reply shows
	 * the set-password prompt.
	 */
	private boolean mimaOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_manager);
		setTitleText("收入管理");
		setEventText("提现");
	}

	@Override
	protected void initView() {
		lvl_mingxi = (ListViewLin) findViewById(R.id.lvl_mingxi);
		adapter = new IncomeManagerAdapter(base);
		lvl_mingxi.setAdapter(adapter);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		findViewById(R.id.tv_goMingXi).setOnClickListener(this);

		tv_jinQiTianShouRu = (TextView) findViewById(R.id.tv_jinQiTianShouRu);
		tv_jinSanShiTianTianShouRu = (TextView) findViewById(R.id.tv_jinSanShiTianTianShouRu);
		tv_leiJiShouRu = (TextView) findViewById(R.id.tv_leiJiShouRu);
		
		tv_Top_Event.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		sp = getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
		// Falls back to an empty string when nothing is stored; startIncome still sends it, since
		// it only rejects null.
		keTangId = sp.getString("keTangId", "");
		
		// 获取当前的年月日
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);//0-11
		currentDay = cal.get(Calendar.DAY_OF_MONTH);//1 - 31
		
		// Parts are not zero-padded: month index 2 and day 5 give a string ending in "-3-5".
		kaiShiShiJian = String.valueOf(currentYear)+"-"+String.valueOf(currentMonth+1)+"-"+String.valueOf(currentDay);
		
		jieShuShiJian = DateLinUtils.nextDay(String.valueOf(currentYear), currentMonth+1, currentDay);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_goMingXi) {
			Intent intent = new Intent(base, IncomeMingXiActivity.class);
			intent.putExtra("jinRiYuYueShu", jinRiYuYueShu);
			intent.putExtra("jinRiYingShou", jinRiYingShou);
			startActivity(intent);

		} else if (id == R.id.tv_Top_Event) {
			//去提现
			if(mimaOk){
				Intent intent = new Intent(base, YuEtiXianActivity.class);
				// Both extras carry the available balance; zongYuE is not passed to the withdrawal
				// screen.
				intent.putExtra("zongJinE", keYongYuE);
				intent.putExtra("keYongYuE", keYongYuE);
				startActivityForResult(intent, 23);
			}else{
				creatDialog("首次使用考拉钱包,请设置支付密码!", new ICallBack() {
					@Override
					public void confirm() {
						Intent intent = new Intent(base, SetPayPswActivity.class);
						intent.putExtra("first", true);
						startActivity(intent);
					}

					@Override
					public void cancel() {
						
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the withdrawal screen reloads; a cancelled withdrawal leaves the
		// figures as they were.
		if (resultCode == RESULT_OK && requestCode == 23) {
			startIncome();
		}
	}

	private void startIncome() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("dangQianYeMa", dangQianYeMa);
		params.put("meiYeShuLiang", meiYeShuLiang);
		
		// Only null values stop the request here; empty strings are still sent.
		if(null==keTangId||kaiShiShiJian==null||jieShuShiJian==null)return;
		
		params.put("keTangId", keTangId);
		params.put("kaiShiShiJian", kaiShiShiJian);
		params.put("jieShuShiJian", jieShuShiJian);

		CommLinUtils.startHttpList(this, "http://203.0.113.10:8080/onehour_gateway/keTangShouRu", params, new CommLinUtils.HttpListCallBack() {
			@Override
			public void onOk(JSONArray arr) {
				SysooLin.i("JsonArray:" + arr);
				// Only the first element of the returned array is read; it holds both the summary
				// figures and the nested entry list.
				JSONObject obj = arr.optJSONObject(0);
				jinRiYuYueShu = obj.optString("jinRiYuYueShu");
				jinRiYingShou = obj.optString("jinRiYingShou");
				
				zongYuE = obj.optString("zongYuE");
				keYongYuE = obj.optString("keYongYuE");
				
				String jinQiTianShouRu = obj.optString("jinQiTianShouRu");
				String jinSanShiTianTianShouRu = obj.optString("jinSanShiTianTianShouRu");
				String leiJiShouRu = obj.optString("leiJiShouRu");
				
				if(zongYuE!=null){
					tv_balance.setText(zongYuE);
				}else{
					tv_balance.setText("0");
				}
				// The "\n" puts the currency sign on its own line above the amount.
				tv_jinQiTianShouRu.setText("¥\n"+jinQiTianShouRu);
				tv_jinSanShiTianTianShouRu.setText("¥\n"+jinSanShiTianTianShouRu);
				tv_leiJiShouRu.setText("¥\n"+leiJiShouRu);

				// The entry list is read as text and parsed again; if parsing fails, the adapter
				// keeps whatever list it showed before.
				String changDiShouRuMingXiList = obj.optString("changDiShouRuMingXiList");
				JSONArray array;
				try {
					array = new JSONArray(changDiShouRuMingXiList);
					list = new ArrayList<Income>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String benCiShouRu = json.optString("benCiShouRu");
						String riQi = json.optString("riQi");
						String shiYongRenXingMing = json.optString("shiYongRenXingMing");
						Income income = new Income(benCiShouRu, riQi, shiYongRenXingMing);
						list.add(income);
						SysooLin.i(income.toString());
					}
					adapter.setList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// The balance query runs only after a successful income load, so mimaOk is
				// refreshed each time the income data is.
				dismissProgressDialog();
				//查询余额
				getMyBalance();
				
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also picks up a password set on SetPayPswActivity, through the
		// getMyBalance call that follows.
		startIncome();
	}

	private class IncomeManagerAdapter extends ListItemAdapter<Income> {

		public IncomeManagerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View ret = null;
			HolderView h = null;
			// A recycled row view is reused; otherwise a new row is inflated without attaching it
			// to the parent.
			if (v != null) {
				ret = v;
			} else {
				ret = LayoutInflater.from(context).inflate(R.layout.view_income_item, parent, false);
			}
			// h is always null at this point, so the three labels are looked up and the holder
			// re-tagged on every call.
			if (null == h) {
				h = new HolderView();
				h.tv_name = (TextView) ret.findViewById(R.id.tv_name);
				h.tv_date = (TextView) ret.findViewById(R.id.tv_date);
				h.tv_money = (TextView) ret.findViewById(R.id.tv_money);
				ret.setTag(h);
			}
			// position indexes the list last handed to the adapter through setList.
			Income income = myList.get(position);
			h.tv_name.setText(income.shiYongRenXingMing);
			h.tv_date.setText(income.riQi);
			h.tv_money.setText("¥"+income.benCiShouRu);
			return ret;
		}

		class HolderView {
			TextView tv_name;
			TextView tv_date;
			TextView tv_money;
		}
	}
	
	/**
	 * Holds one entry's amount, date and name exactly as the server's strings gave them, with no
	 * parsing.
	 */
	class Income {
		String benCiShouRu;
		String riQi;
		String shiYongRenXingMing;

		public Income(String benCiShouRu, String riQi, String shiYongRenXingMing) {
			this.benCiShouRu = benCiShouRu;
			this.riQi = riQi;
			this.shiYongRenXingMing = shiYongRenXingMing;
		}
	}
	
	private void getMyBalance() {
		RequestParams params = new RequestParams();
		// The request is keyed by the logged-in user's id, not by keTangId.
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		showProgressDialog();
		LogUtil.i(">>>我的余额    http://203.0.113.10:8080/onehour_gateway/woDeYuE?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/woDeYuE", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.optString("code");
					String message = obj.optString("message");
					// The code is compared case-insensitively; any other code shows the server's
					// message and leaves mimaOk unchanged.
					if (code.equalsIgnoreCase("1")) {
						String shouCiSheZhiZhiFuMiMaBiaoZhi = obj.optString("shouCiSheZhiZhiFuMiMaBiaoZhi");
						// Only the exact value "1" marks the password as set; a missing or
						// different value clears mimaOk.
						if("1".equals(shouCiSheZhiZhiFuMiMaBiaoZhi)){
							mimaOk =true;
						}else{
							mimaOk =false;
						}
					} else {
						ToolLinlUtils.showToast(base, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is dismissed even when the reply fails to parse.
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}
	
}
