/*
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): what a marker is made from.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		return new Marker(map, position, icon);
	}
}
