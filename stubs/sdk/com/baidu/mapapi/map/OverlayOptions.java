/*
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): what an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay create(BaiduMap map);
}
