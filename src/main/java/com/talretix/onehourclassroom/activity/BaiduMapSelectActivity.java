/*
 * Lets the user pick a venue's position and address. initView fills the latitude and longitude
 * fields and places one map marker, using the intent extras or the app's stored position. onClick
 * on the title bar's event button checks the typed fields and returns them as the activity result.
 * The map only shows the starting point: the returned values come from the text fields, and the
 * marker does not follow edits.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;

/**
 * 选择场地位置: the map at the position given (extras latitude/longitude), else where the device
 * is; the position and the address are typed. 确定 returns RESULT_OK with latitude, longitude
 * (double) and address.
 */
public class BaiduMapSelectActivity extends BaseActivity {
	private MapView mapView;
	private EditText et_latitude, et_longitude, et_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map_select);
		setTitleText("场地位置");
		setEventText("确定");
	}

	@Override
	protected void initView() {
		mapView = (MapView) findViewById(R.id.map_view);
		et_latitude = (EditText) findViewById(R.id.et_latitude);
		et_longitude = (EditText) findViewById(R.id.et_longitude);
		et_address = (EditText) findViewById(R.id.et_address);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// getDoubleExtra defaults to 0, so an exact (0, 0) is read as "no position given". A real
		// position at that point would also fall back to the stored app-wide position.
		if (latitude == 0 && longitude == 0) {
			latitude = MyApp.getInstance().weiDu;
			longitude = MyApp.getInstance().jingDu;
		}
		et_latitude.setText(String.valueOf(latitude));
		et_longitude.setText(String.valueOf(longitude));
		LatLng position = new LatLng(latitude, longitude);
		mapView.getMap().addOverlay(new MarkerOptions().position(position));
		// Centres the map on the same point as the marker, at zoom level 16.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(position).zoom(16).build()));
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's event button (the confirm text set in onCreate) is handled; any
		// other click is ignored.
		if (v.getId() != R.id.ll_Top_Event) {
			return;
		}
		double latitude, longitude;
		// If either field fails to parse, the screen shows the coordinate toast and stays open; an
		// empty field also fails, because parseDouble rejects "".
		try {
			latitude = Double.parseDouble(et_latitude.getText().toString().trim());
			longitude = Double.parseDouble(et_longitude.getText().toString().trim());
		} catch (NumberFormatException e) {
			showToast("请输入正确的经纬度");
			return;
		}
		// Bounds are inclusive: a latitude of 91 is rejected, while 90 and a longitude of -180
		// pass.
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
			showToast("请输入正确的经纬度");
			return;
		}
		String address = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			showToast("请输入场地地址");
			return;
		}
		Intent data = new Intent();
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		data.putExtra("address", address);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The map view is released before the activity's own teardown runs.
		mapView.onDestroy();
		super.onDestroy();
	}
}
