/*
 * Shows the user agreement. initView requests it with yongHuLeiXing 4 through
 * CommLinUtils.startHttpList. The callback writes each returned item's biaoTi into the title view
 * and its neiRong, converted by toDBC, into the content view.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户协议
 *
 */
public class YongHuXieYiActivity extends BaseActivity {

	private TextView tv_yongHuXieYi;
	private TextView tvYongHuTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yong_hu_xie_yi);
		setTitleText("壹家教用户使用协议");
	}

	@Override
	protected void initView() {
		tv_yongHuXieYi = (TextView) findViewById(R.id.tv_yonghu_xieyi_content);
		tvYongHuTitle = (TextView) findViewById(R.id.tv_yonghu_xieyi_biaoti);
		getProtocol();
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {

	}
	
	public void getProtocol(){
		RequestParams params=new RequestParams();
		params.put("yongHuLeiXing", 4);
		String url="http://203.0.113.10:8080/onehour_gateway/huoQuYongHuXieYi";
		CommLinUtils.startHttpList(base, url, params, new CommLinUtils.HttpListCallBack() {
			
			@Override
			public void onOk(JSONArray arr) {
				SysooLin.i("xieyi :"+arr.toString());
				// Each element overwrites both views, so the last element's title and text stay on
				// screen. An empty array leaves them unchanged, as does onFail.
				for(int i=0;i<arr.length();i++){
					JSONObject json=arr.optJSONObject(i);
					String title=json.optString("biaoTi");
					String content=json.optString("neiRong");
					String neiRong=toDBC(content);
					tvYongHuTitle.setText(title);
					tv_yongHuXieYi.setText(neiRong);
				}
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	/**
	 * Maps full-width forms to their half-width ASCII equivalents. The ideographic space 12288
	 * becomes a plain space 32, and each char from 65281 to 65374 is shifted down by 65248; for
	 * example, full-width '１' (65297) becomes '1' (49). Other chars pass through unchanged.
	 */
	public static String toDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
                continue;  
            }if (c[i]> 65280&& c[i]< 65375)  
                c[i] = (char) (c[i] - 65248);  
        }  
        return new String(c);  
    } 
}
