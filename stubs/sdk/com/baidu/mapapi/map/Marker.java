/*
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): a marker at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		super(map);
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}
}
