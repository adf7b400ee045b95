// Stand-in for the Baidu map SDK: the controller of a MapView. It keeps the markers added and the
// map status, and has the view redrawn when they change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private MapStatus status = new MapStatus.Builder().build();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			markers.add((MarkerOptions) options);
			view.invalidate();
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null) {
			status = update.status;
			view.invalidate();
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** The markers on the map, in the order they were added. */
	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	void clear() {
		markers.clear();
		view.invalidate();
	}
}
