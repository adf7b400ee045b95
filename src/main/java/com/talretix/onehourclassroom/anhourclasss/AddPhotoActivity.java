/*
 * Manages a classroom photo album: it lists the album images in a horizontal strip, uploads a
 * picture the user takes or picks, and deletes an image after a long-press confirmation. getTuPian
 * fetches the album from the server, rebuilds keTangTuPianList, updates the photoNum counter shown
 * as n/60 and rebinds GalleryAdapter. Upload and delete both call it again on success, so the
 * strip and the counter follow the server. keTangId, read from the intent and from
 * SharedPreferences, selects the album for every request.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.UriHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.activity.MainActivity;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.HorizontalListView;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoActivity extends BaseActivity{
	private AlertDialog dialog;
	private ImageView iv_addXiangCeTuPian;
	private HorizontalListView myHorizontalListView;
	private GridView gv_xiangCeImg;
	private GalleryAdapter adapter=null;
	private String keTangId=null;
	/**
	 * Count of images from the last fetch; onClick refuses new uploads once it reaches 60.
	 */
	private int photoNum=0;
	private String changDiImg=null;
	/**
	 * Current album as fetched; long-press positions index into it, so it has to match the list
	 * the adapter shows.
	 */
	private List<Image> keTangTuPianList=null;
	private File fileImage=null;
	private SharedPreferences sp;
	private ProgressDialog pDialog;
	private AddPhotoActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo);
		setTitleText("场地相册");
		// initData also assigns keTangId, from SharedPreferences, so the value in use is whichever
		// assignment ran last.
		keTangId=getIntent().getStringExtra("keTangId");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume so the strip reflects the server state whenever the activity
		// comes back to the foreground.
		getTuPian();
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_add_xiangce_img:
				// Checked against the last fetched count, so at 60 images the picker is never
				// opened and no upload is attempted.
				if (photoNum>=60) {
					ToolLinlUtils.showToast(base, "已达相册上限");
					return;
				}else {
					new PopupWindowLin(this, new PopupWindowLin.OnSelectItem(){

						@Override
						public void onIndex(int index) {
							// Popup index 0 opens the picker tagged camera and any other index
							// opens the one tagged picture; both report to mOnGetPictureListener.
							if (index == 0) {
			                    GetPictureFragment.newInstance(2, false, false, mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
			                } else {
			                	GetPictureFragment.newInstance(2, true, false, mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
			                }
			            }
			        }).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			}
		}
	}
	@Override
	protected void initView() {
		iv_addXiangCeTuPian=(ImageView) findViewById(R.id.iv_add_xiangce_img);
		iv_addXiangCeTuPian.setOnClickListener(this);
		myHorizontalListView=(HorizontalListView) findViewById(R.id.id_horizontalistview);
		adapter=new GalleryAdapter(base);
		myHorizontalListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			    
				AlertDialog.Builder builder=new AlertDialog.Builder(AddPhotoActivity.this).setMessage("是否删除课堂相册图片？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position was captured when the long press happened; the id read here is
						// sent as tuPianId, and is left out when null.
						String imageId=keTangTuPianList.get(position).imageId;
						RequestParams params=new RequestParams();
						if (imageId!=null) {
							params.put("tuPianId", imageId);
						}
						
						MyApp.getInstance().asyncHttpClient.post("http://203.0.113.1:8080/onehour_gateway/shanChuKeTangXiangCeTuPian", params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								
								String result=new String(responseBody);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									String code=jsonObject.optString("code");
									// Only code "1" counts as success: the item is removed locally
									// for immediate feedback, and the album is then refetched to
									// match the server.
									if (code.equals("1")) {
										ToolLinlUtils.showToast(base, "删除课堂图片成功");
										keTangTuPianList.remove(position);
										adapter.notifyDataSetChanged();
										getTuPian();
									}
									String message=jsonObject.optString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								
							}
						});
					
				}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog=builder.show();
				// Returning false leaves the long press unconsumed.
				return false;
				}
		});
	}

	@Override
	protected void initData() {
		
		sp = getSharedPreferences("KETANGID", MODE_PRIVATE);
		// getString falls back to an empty string rather than null, so keTangId is non-null
		// afterwards and getTuPian sends its request.
		keTangId=sp.getString("keTangId","");
		getTuPian();
	}
	
	//获取课堂图片集
	public void getTuPian(){
		RequestParams params=new RequestParams();
		// With a null keTangId no request is made and the strip keeps its current list.
		if (keTangId!=null) {
			params.put("keTangId", keTangId);
			 CommLinUtils.startHttpList(base, "http://203.0.113.1:8080/onehour_gateway/huoQuChangDiXiangCe", params,
    				 new CommLinUtils.HttpListCallBack() {
    				@Override
    				public void onOk(JSONArray arr) {
    					// A new list replaces the old one on each response, so repeated fetches do
    					// not pile up entries.
    					keTangTuPianList=new ArrayList<Image>();
    					for (int i = 0; i < arr.length(); i++) {
    						JSONObject json = arr.optJSONObject(i);
    						changDiImg = json.optString("keTangTuPianUrl");
    						String imgId=json.optString("tuPianId");
    						keTangTuPianList.add(new Image(imgId,changDiImg));
    					}
    					
    					photoNum=keTangTuPianList.size();
    					setEventText(photoNum+"/60");
    					adapter.setList(keTangTuPianList);
    					// The adapter is set again on every fetch, which rebinds the strip to the
    					// new list.
    					myHorizontalListView.setAdapter(adapter);
    				}

    				@Override
    				public void onFail() {

    				}
    			});
		}
	
	}
	
	//选取图片后上传到课堂相册
    private GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {
		

		@Override
		public void onComplete(Uri result) {
			
			// Resolves the returned Uri to a file path and uploads that file straight away.
			String path =	UriHelper.getPath(AddPhotoActivity.this, result);
			fileImage=new File(path);
			SysooLin.i("FileImage"+fileImage);
			upLoadUserPhoto(fileImage);
		}
		
		@Override
		public void onCancel() {

		}
	};
	/**
	 * Pairs the server id needed for deletion with the URL used to load the thumbnail.
	 */
	class Image{
		String imageId;
		String imageUrl;
		public Image(String imageId, String imageUrl) {
			super();
			this.imageId = imageId;
			this.imageUrl = imageUrl;
		}
		
	}
	
	/**
	 * 相册
	 * */
	class GalleryAdapter extends ListItemAdapter<Image>{

		public GalleryAdapter(Context context) {
			super(context);
		}

		// 创建在当前屏幕显示的条目

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ImageView iv;
			if (v == null) {
				v = View.inflate(this.context, R.layout.view_imageview_item, null);
				iv = (ImageView) v.findViewById(R.id.imageView1);
				ViewGroup.LayoutParams params=iv.getLayoutParams();
				// Fits three thumbnails across the screen after five 10dp gaps. If
				// MainActivity.width is 1080 and fromDpToPx(10) returns 30, the width is (1080 -
				// 150) / 3 = 310 px; the height is a fixed 240 px. The size is set only when the
				// item is first inflated.
				params.width=(int) (((MainActivity.width-5*BitmapLinUtils.fromDpToPx(10))/3));
				params.height=240;
				iv.setLayoutParams(params);
				v.setTag(iv);
				
				
			} else {
				iv = (ImageView) v.getTag();
			}
			
			// Picasso loads the image URL into the recycled ImageView on every bind.
			if(myList.size() > 0) {
				Picasso.with(AddPhotoActivity.this).load(myList.get(position).imageUrl).into(iv);
				
			}

			return v;
		}

	}
	
	/**
	 * 上传图片到课堂相册
	 */
	public void upLoadUserPhoto(File file){
		pDialog = new ProgressDialog(this); 
        // The dialog stays up until one of the response paths below dismisses it.
        pDialog.setCanceledOnTouchOutside(false); 
        pDialog.setMessage("正在上传,请稍后..."); 
        pDialog.show(); 
        RequestParams params = new RequestParams(); 
    	// Without a keTangId, the logged-in user's id is sent as keTangId instead.
    	if (keTangId != null) {
    		params.put("keTangId", keTangId); 
		}else{
			params.put("keTangId", MyApp.getInstance().getLoginUser().getYongHuId()); 
		}
    	
		try {
			SysooLin.i("fileUrl: "+file.getAbsolutePath());
			params.put("tuPian", file);
    	} catch (FileNotFoundException e)  {
			e.printStackTrace();

		}
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.1:8080/onehour_gateway/shangChuanKeTangXiangCeTuPian", params, new
				AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String result=new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code=jsonObject.optString("code");
					// Every outcome dismisses the dialog: success, another code, an unparsable
					// body or a network failure. Only success reloads the album.
					if (code.equals("1")) {
						ToolLinlUtils.showToast(base, "添加场地图片成功");
						pDialog.setMessage("上传成功"); 
	                    pDialog.dismiss();
	                    getTuPian();
					}else{
						pDialog.setMessage("上传失败"); 
		                pDialog.dismiss();
					}
					String message=jsonObject.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					pDialog.setMessage("上传失败"); 
	                pDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pDialog.setMessage("上传失败"); 
                pDialog.dismiss();
			}
		});
	}
}
