/*
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): something shown on the map.
 */
package com.baidu.mapapi.map;

public class Overlay {

	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
