// Stand-in for the Baidu map SDK's map view, as a renderer: a plain View that keeps its markers
// (getMap().getMarkers()) and draws them around the map centre in Web Mercator pixels at the
// map's zoom level, on a plain background (no map tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the SDK's map view, this one handles no touch, so the map cannot be dragged or pinched,
 * and its zoom controls are only a text label of the zoom level, not buttons.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
		invalidate();
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		MapStatus status = map.getMapStatus();
		LatLng centre = status.target;
		if (centre == null) {
			centre = map.getMarkers().isEmpty() ? new LatLng(0, 0) : map.getMarkers().get(0).getPosition();
		}
		double cx = worldX(centre.longitude, status.zoom);
		double cy = worldY(centre.latitude, status.zoom);
		for (MarkerOptions marker : map.getMarkers()) {
			LatLng p = marker.getPosition();
			if (p == null) {
				continue;
			}
			float x = (float) (getWidth() / 2.0 + worldX(p.longitude, status.zoom) - cx);
			float y = (float) (getHeight() / 2.0 + worldY(p.latitude, status.zoom) - cy);
			Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			if (icon != null) {
				// The image's bottom centre points at the position.
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
			}
		}
		if (zoomControlsShown) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(14 * getResources().getDisplayMetrics().density);
			canvas.drawText("zoom " + status.zoom, 8, getHeight() - 8, paint);
		}
	}

	private static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double worldX(double longitude, float zoom) {
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	private static double worldY(double latitude, float zoom) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}
}
