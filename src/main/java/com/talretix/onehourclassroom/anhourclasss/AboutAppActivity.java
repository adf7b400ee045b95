/*
 * Shows the about text: on creation it requests an array from the guanYuWoMen endpoint, converts
 * the neiRong text of its entries from full-width to half-width characters and puts the result
 * into tv_content.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutAppActivity extends BaseActivity {

	private String content;
	private String content2;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		setTitleText("关于我们");
		getContent();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);

	}

	@Override
	protected void initData() {

	}
	
	//获取显示的信息
	public void getContent(){
		RequestParams params=new RequestParams();
		CommLinUtils.startHttpList(base, "http://203.0.113.1:8080/onehour_gateway/guanYuWoMen", params, new CommLinUtils.HttpListCallBack() {
			
			@Override
			public void onOk(JSONArray arr) {
				// Each entry overwrites content and content2, so only the last entry's text
				// reaches the view; an empty array leaves content2 as it was.
				for (int i=0;i<arr.length();i++) {
					JSONObject json=arr.optJSONObject(i);
					content=json.optString("neiRong");
					//全角转换半角
					content2=toDBC(content);
				}
				tv_content.setText(content2);
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
	}
	
	//全角转换半角的函数
		 public static String toDBC(String input) {
		        char[] c = input.toCharArray();
		        for (int i = 0; i< c.length; i++) {
		               // U+3000, the ideographic space, becomes an ordinary space.
		               if (c[i] == 12288) {
		                 c[i] = (char) 32;
		                 continue;
		                }
		               // Full-width forms 65281 to 65374 map onto ASCII 33 to 126 by subtracting
		               // 65248, so 65281 '！' becomes 33 '!'. All other characters are kept.
		               if (c[i]> 65280&& c[i]< 65375)
		                  c[i] = (char) (c[i] - 65248);
		               }
		        return new String(c);
		 } 
		 
}
