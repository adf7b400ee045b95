/*
 * Lets the user find phone contacts by number and send them an add request. When the view is set
 * up, a background thread reads the device contacts into sourceList. Pressing Enter in the search
 * box keeps the contacts whose number contains the typed text. It then posts those numbers to the
 * server, which returns a status per number. The status is copied onto the matches, which are
 * sorted and shown. Tapping add on a row opens AskVerifyActivity with request 33, and a RESULT_OK
 * from it is passed on to this screen's caller before it closes.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.PhoneContactBean;
import com.talretix.onehourclassroom.model.ShouJiLianXiRenLieBiao;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ContactUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**添加手机联系人
 */
public class SearchPhoneActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_phone_search;
	private RelativeLayout rl_delete_phone;
	private ListView listView;
	private TextView tv_no_result;
	private MyAdapter adapter;
	private List<PhoneContactBean> sourceList;	//存放从手机通讯录中读取的通讯录的集合
	
	private ContactUtil contactUtil;			//获取手机通讯录中手机号的工具类对象
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so message 1 sent from
	 * the contacts thread shows its toast on the UI thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToolLinlUtils.showToast(base, "读取联系人权限被拒绝");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_phone);
	
		showBaseUpBar(false);
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending permission toast so it cannot fire after the activity is gone.
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/**请求加好友
		 */
		if(requestCode==33&&resultCode==RESULT_OK){
			// Passes the number chosen in AskVerifyActivity straight back to whoever started this
			// screen.
			String shouJiHaoMa = data.getStringExtra("shouJiHaoMa");
			
			setResult(RESULT_OK,new Intent().putExtra("shouJiHaoMa",shouJiHaoMa));
			finish();
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		
		et_phone_search = (EditText) findViewById(R.id.et_phone_search);
		rl_delete_phone = (RelativeLayout) findViewById(R.id.rl_delete_phone);
		rl_delete_phone.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);

		adapter = new MyAdapter(base);
		listView.setAdapter(adapter);
		
		//搜索框的监听
		et_phone_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the box holds text; clearing it from
				// onClick also lands here and hides the button.
				if(s.length()>0){
					rl_delete_phone.setVisibility(View.VISIBLE);
				} else {
					rl_delete_phone.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		et_phone_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes Enter so the EditText does not handle it further; other
				// keys return false and keep their default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					LogUtil.i("key_enter   >>>>>     key_enter");
					//先隐藏键盘
					InputMethodManager imm = (InputMethodManager) base
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
					}
					
					
					String trim = et_phone_search.getText().toString().trim();
					
					//判断输入框是否为空
					if(!TextUtils.isEmpty(trim)){
						
						//判断当前拿到的手机通讯录中手机号码不能为空
						if(sourceList!=null&&sourceList.size()>0){
							
							filterPhone();
							
						} else {
							ToolLinlUtils.showToast(base, "您当前没有手机联系人!");
						}
						
					} else {
						ToolLinlUtils.showToast(base, "输入号码不能为空!");
					}
					
					return true;
				}
				return false;
			}
		});
		
		
		
		// sourceList must exist before getPhoneContacts starts, because the thread adds straight
		// into it.
		sourceList = new ArrayList<PhoneContactBean>();
		contactUtil = new ContactUtil(base);
		//扫描通讯录
		getPhoneContacts();
		
	}

	/**
	 * 获取手机联系人
	 */
	private void getPhoneContacts() {
		
		// Contacts are read off the UI thread. A SecurityException from a refused read permission
		// becomes message 1 for mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					sourceList.addAll(contactUtil.getContacts());
				} catch (SecurityException e) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**过滤网络数据
	 * @param list 手机通讯录中对应手机通讯录中获取的数据
	 */
	private void getDataForNet(final List<PhoneContactBean> list) {
		
		RequestParams params = new RequestParams();
		String shouJiHaoMas="";
		// Joins the numbers with commas and no trailing comma, e.g. ["138", "139"] becomes
		// "138,139".
		for(int i=0; i<list.size(); i++){
			if(i==list.size()-1){
				shouJiHaoMas=shouJiHaoMas+list.get(i).Phone;
			} else {
				shouJiHaoMas=shouJiHaoMas+list.get(i).Phone+",";
			}
		}
		
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("shouJiHaoMas", shouJiHaoMas);
		
		showProgressDialog();
		LogUtil.i("shouJiLianXiRenLieBiao>>>>>>          http://203.0.113.10:8080/onehour_gateway/shouJiLianXiRenLieBiao?yongHuId="+MyApp.getInstance().getLoginUser().getYongHuId()+"&shouJiHaoMas="+shouJiHaoMas);
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shouJiLianXiRenLieBiao", params, new CommLinUtils.HttpCallBackString() {
			
			@Override
			public void onOk(String result) {
				LogUtil.i("手机联系人列表>>>>   "+result);
				ShouJiLianXiRenLieBiao shouJiLianXiRenLieBiao = GsonUtils.json2Bean(result, ShouJiLianXiRenLieBiao.class);
				// A code of "1" means success; any other code shows the server's message as a
				// toast.
				if(shouJiLianXiRenLieBiao.code.equals("1")){
					
					List<PhoneContactBean> cache_list = shouJiLianXiRenLieBiao.list;
					if(cache_list!=null&&cache_list.size()>0){
						// Entries are matched by index, so the i-th result is applied to the i-th
						// contact sent. This relies on the server answering in request order and
						// with no more entries than were sent.
						for(int i=0; i<cache_list.size(); i++){
							list.get(i).biaoZhi = cache_list.get(i).biaoZhi;
							list.get(i).touXiangUrl = cache_list.get(i).touXiangUrl;
							if(cache_list.get(i).yongHuId!=null){
								list.get(i).yongHuId = cache_list.get(i).yongHuId;
							}
						}
						
						//标志为"1"的排在前面，标志为"2"的排在后面
						Collections.sort(list, new Comparator<PhoneContactBean>() {

							@Override
							public int compare(PhoneContactBean cont0, PhoneContactBean cont1) {
								return rank(cont0) - rank(cont1);
							}

							// Ranks "1" as 0, "2" as 2 and anything else, including null, as 1.
							// For example, flags ["2","1","0"] sort to ["1","0","2"].
							// Collections.sort is stable, so contacts of equal rank keep their
							// filtered order.
							private int rank(PhoneContactBean cont) {
								if("1".equals(cont.biaoZhi)){
									return 0;
								} else if("2".equals(cont.biaoZhi)){
									return 2;
								}
								return 1;
							}
						});
						
						if(list.size()>0){
							adapter.setList(list);														
							tv_no_result.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							tv_no_result.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						
					} 
					
				} else {
					ToolLinlUtils.showToast(base, shouJiLianXiRenLieBiao.message);
				}
				
				// Reached on both the success and the error-code paths, so the dialog always
				// closes once a reply arrives.
				dismissProgressDialog();
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
		
	}
	
	/**
	 * 过滤电话号码
	 */
	private void filterPhone() {
		
		// Matching is a plain substring test on the stored number, e.g. "139" matches both
		// "13912345678" and "01390000".
		String filterString = et_phone_search.getText().toString().trim();
		
		List<PhoneContactBean> filterList = new ArrayList<PhoneContactBean>();
		for(PhoneContactBean phoneContactBean:sourceList){
			if(phoneContactBean.Phone.indexOf(filterString)!=-1){
				filterList.add(phoneContactBean);
			}
		}

		// The list is shown before the server replies; it keeps the previous results until onOk
		// calls adapter.setList.
		if(filterList.size()>0){
			getDataForNet(filterList);
			tv_no_result.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			tv_no_result.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rl_delete_phone:
			et_phone_search.setText("");
			break;
		default:
			break;
		}
	}
	
	
	
	
	class MyAdapter extends ListItemAdapter<PhoneContactBean>{

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled via the tag, so every view state must be set again for each
			// position below.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(base).inflate(R.layout.adapter_phone_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
				holder.tv_yitianjia = (TextView) convertView.findViewById(R.id.tv_yitianjia);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final PhoneContactBean bean = myList.get(position);
			
			holder.tv_name.setText(bean.DisPlayName);
			
			
			// Flags "0" and "1" show the add button and "2" shows the added label.
			if(bean.biaoZhi.equals("1")||bean.biaoZhi.equals("0")){
				holder.btn_add.setVisibility(View.VISIBLE);
				holder.tv_yitianjia.setVisibility(View.GONE);
			} else if(bean.biaoZhi.equals("2")){
				holder.tv_yitianjia.setVisibility(View.VISIBLE);
				holder.btn_add.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind so it captures this position's bean, not one
			// from a recycled row.
			holder.btn_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(base,AskVerifyActivity.class);
					intent.putExtra("shouJiHaoMa", bean.Phone);
					// The default request text uses the user's real name, falling back to the
					// nickname when the real name is null.
					intent.putExtra("neiRong", "我是"+(MyApp.getInstance().getLoginUser().getZhenShiXingMin()==null?MyApp.getInstance().getLoginUser().getNiCheng():MyApp.getInstance().getLoginUser().getZhenShiXingMin()));
					// Request code 33 is what onActivityResult checks to pass the result back.
					startActivityForResult(intent, 33);
					
				}
			});
			
			return convertView;
		}
		
	}
	
	
	class  ViewHolder {
		TextView tv_name;
		Button btn_add;
		TextView tv_yitianjia;
	}

}
