/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here):
 * the listener that receives fixes.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
