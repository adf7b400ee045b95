/*
 * Shows a teacher's course details inside TeacherZiLiaoActivity. initView binds the views,
 * prepares the map and the feature grid, then sends one request keyed by the activity's laoshiID.
 * On success, the callback fills the expandable list from five child lists and splits a
 * comma-separated feature string into grid items. It then shows either an address with a map
 * marker or a placeholder text. The progress dialog opened before the request is closed in both
 * the success and failure callbacks.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.TeacherZiLiaoActivity;
import com.talretix.onehourclassroom.adapter.ExpandableListAdapter;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.KeChengBean;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.view.ExpandableListViewLin;
import com.talretix.onehourclassroom.view.GridViewLin;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Every findViewById here goes through the base class's layout field, which is expected to hold
 * the inflated layoutResId view before initView runs.
 */
public class KeChengZiLiaoFragment extends FragmentLin {

	private TeacherZiLiaoActivity activity;

	private KeChengBean.KeChengZ keChengZ;

	private List<String> teDianList;
	/**
	 * Group labels, where each index pairs with the child list at the same index in listChildren.
	 */
	private ArrayList<String> listGroup;
	/**
	 * Raw List elements let the five separately sourced lists from the response share one
	 * container.
	 */
	private ArrayList<List> listChildren;
	private TextView tv_address;

	/**
	 * GridViewLin
	 */
	private GridViewLin gvl_teDian;

	/**
	 * 下拉列表
	 */
	private ExpandableListViewLin expandableListView;
	private TeDianAdapter teDianAdapter;
	public MapView mMapView;
	public BaiduMap mBaiduMap;

	@Override
	protected int layoutResId() {
		return R.layout.teacher_kecheng;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		//地址文本
		tv_address = (TextView) layout.findViewById(R.id.tv_address);
		//下拉列表
		expandableListView = (ExpandableListViewLin) layout.findViewById(R.id.expandableListView);
		//特点列表
		gvl_teDian = (GridViewLin) layout.findViewById(R.id.gvl_teDian);
		//特点适配器
		teDianAdapter = new TeDianAdapter(mContext);
		gvl_teDian.setAdapter(teDianAdapter);
		
		
		teDianList = new ArrayList<String>();
		listGroup = new ArrayList<String>();
		listGroup.add("老师上门 ");
		listGroup.add("学生上门 ");
		listGroup.add("协商地点 ");
		listGroup.add("视频辅导");
		listGroup.add("授课区域");
		// Left empty here and filled in onOk in the same order as the five labels above, so group
		// 0 gets laoShiShangMenList and group 4 gets shouKeQuYuList.
		listChildren = new ArrayList<List>();
		//初始化地图
		initLocation();
		// This must be assigned before the request, because getDataForNet reads activity.laoshiID.
		activity = (TeacherZiLiaoActivity) getActivity();
		// The map is set up before the request, so mBaiduMap already exists when the callback adds
		// a marker.
		getDataForNet();
		}

	private void getDataForNet() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("laoShiId", activity.laoshiID);
		LogUtil.i("huoQuLaoShiZhuYeKeChengXingXi>>>http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeKeChengXingXi?laoShiId="+activity.laoshiID);
		CommLinUtils.startHttp(mContext,"http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeKeChengXingXi", params, new CommLinUtils.HttpCallBackString() {
			
			@Override
			public void onOk(String result) {
				// Any exception thrown while parsing or binding is caught and ignored, so
				// execution still reaches dismissProgressDialog; views filled before the throw
				// keep their values.
				try {
					LogUtils.i("KeCheng_Ziliao返回老师课程数据:" + result);
					KeChengBean keChengBean = GsonUtils.json2Bean(result, KeChengBean.class);
						// Only the first entry of the response list is used.
						keChengZ = keChengBean.list.get(0);

						listChildren.add(keChengZ.laoShiShangMenList);
						listChildren.add(keChengZ.xueShengShangMenList);
						listChildren.add(keChengZ.xieShangDiZhiList);
						listChildren.add(keChengZ.shiPinList);
						listChildren.add(keChengZ.shouKeQuYuList);
						ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(listGroup, listChildren, mContext);
						expandableListView.setAdapter(expandableListAdapter);
						// Null and empty strings both skip the grid; for example, "a,b,c" yields
						// three items appended to teDianList, which setList then hands to the
						// adapter.
						if(keChengZ.shouKeTeDian!=null&&!keChengZ.shouKeTeDian.equals("")){
							String[] teDians = keChengZ.shouKeTeDian.split(",");
							for(String tedian:teDians){
								teDianList.add(tedian);
							}
							teDianAdapter.setList(teDianList);
						}
						
						// Only a null address shows the placeholder; a non-null one also needs
						// both coordinate strings to parse as floats before the marker is drawn.
						if(keChengZ.shouKeDiZhi==null){
							tv_address.setText("老师暂未设置常用授课地址");
						}else{
							tv_address.setText(keChengZ.shouKeDiZhi);
							// shouKeDiZhiWeiDu goes to la and shouKeDiZhiJingDu to lo, matching
							// the latitude-then-longitude order that LatLng takes.
							mapAddOverlay(Float.parseFloat(keChengZ.shouKeDiZhiWeiDu), Float.parseFloat(keChengZ.shouKeDiZhiJingDu), R.drawable.icon_location4);
						}
						
					}catch(Exception e){
						
					
				}
				
				
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		
		});
	}

/************************地图**********************************/
	public void initLocation() {
		// Zoom buttons are hidden, and mBaiduMap becomes the controller later used for markers and
		// camera moves.
		mMapView = (MapView) layout.findViewById(R.id.mp_view);
		mMapView.showZoomControls(false);
		//获得地图控制器
		mBaiduMap = mMapView.getMap();
	}
	/*锚点标记*/
	private void mapAddOverlay(float la,float lo,int resId) {
		//定义Maker坐标点
		LatLng point = new LatLng(la, lo);
		//构建Marker图标
		View view = View.inflate(mContext, R.layout.item_dingwei, null);
		// The marker icon is the item_dingwei layout rendered to a bitmap.
		Bitmap center_map = BitmapLinUtils.convertViewToBitmap(view);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(center_map);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		    .position(point)
		    .icon(bitmap);
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		// After the marker is added, the camera moves onto the same point.
		mapCenterPoint(la, lo);
	}
/*地图移动*/
	private void mapCenterPoint(float la,float lo) {
		LatLng latlng=new LatLng(la, lo);
		 // Centres the camera on the point at zoom level 18.
		 MapStatus mapStatus = new MapStatus.Builder()
	                .target(latlng)
	                .zoom(18)
	                .build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwards the fragment's destroy to the MapView so the map releases its resources; the
		// null check covers a destroy before initLocation ran.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	/**
	 * Grid adapter for the feature strings, whose list arrives through setList.
	 */
	class TeDianAdapter extends ListItemAdapter<String>{

		public TeDianAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			TextView tv;
			// A recycled row keeps its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (v==null) {
				v = View.inflate(context, R.layout.view_tedian_item_kecheng, null);
				tv = (TextView) v.findViewById(R.id.textView1);
				v.setTag(tv);
			}else{
				tv = (TextView) v.getTag();
			}
			tv.setText(myList.get(position));
			return v;
		}
		
	}
	
	
}
