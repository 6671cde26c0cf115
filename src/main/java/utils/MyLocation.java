/*
 * Starts and stops location updates through the Baidu LocationClient. Each result is turned into a
 * BdLocalItem, saved through BizData and handed to an ILocationFinish. startLocation builds a
 * fresh client and listener on every call, and stopLocation unregisters and releases them, so the
 * two can be called in turn.
 */
package utils;

import Interface.ILocationFinish;

import android.app.Activity;
import android.text.TextUtils;

import bean.BdLocalItem;
import bean.FilterDetailItem;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import commons.BizData;
import commons.Value;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class MyLocation {
	
	private ILocationFinish iLocationFinish;
	private Activity activity;
	public LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	
	public MyLocation(Activity activity, ILocationFinish iLocationFinish){
		this.activity = activity;
		this.iLocationFinish = iLocationFinish;
	}
	
	private void initBaiduLocation() {
		
		mMyLocationListener = new MyLocationListener();
		/**
		 * @注释 声明LocationClient类
		 */
		mLocationClient = new LocationClient(activity);
		/**
		 * @注释 注册监听函数
		 */
		mLocationClient.registerLocationListener(mMyLocationListener);
		/**
		 * @注释 设置定位SDK参数
		 */
		LocationClientOption option = new LocationClientOption();
		// Uses battery-saving mode with bd09ll coordinates, a 3000 ms scan span, a 5000 ms timeout
		// and address lookup; the address lookup supplies the city and the address string read by
		// the listener.
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setNeedDeviceDirect(true);
		option.setIsNeedAddress(true);
		option.setTimeOut(5000);
		mLocationClient.setLocOption(option);
	}
	
	public void startLocation(){
		initBaiduLocation();
		/**
		 * @注释 启动定位
		 */
		mLocationClient.start();
	}
	
	/**
	 * Does nothing when no client exists, e.g. before startLocation or after an earlier stop.
	 */
	public void stopLocation(){
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
			mMyLocationListener = null;
		}
	}
	
	private class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			BdLocalItem item = new BdLocalItem();
			
			if (location != null) {
				item.Longitude = location.getLongitude() + "";
				item.Latitude = location.getLatitude() + "";
				String city = location.getCity();
				if (!TextUtils.isEmpty(city)) {
					// Value.isBeijing is only ever cleared here, never set back to true.
					if (!city.contains(activity.getString(R.string.beijing))) {
						Value.isBeijing = false;
					}
					// A trailing 市 is dropped from the city name before it is stored.
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					item.city_name = city;
				}

				ArrayList<FilterDetailItem> tempList = CityUtils
						.initCityDetailList(activity);
				// The first city-detail entry whose title appears in the address string wins; with
				// no address string, no entry is set.
				for (int i = 0; i < tempList.size(); i++) {
					if (location.getAddrStr() != null
							&& location.getAddrStr().contains(
									tempList.get(i).title)) {
						item.city_detail_name = tempList.get(i).title;
						item.city_detail_code = tempList.get(i).id;
						break;
					}
				}

				BizData.setBdLocalItem(activity, item);
			}

			// The callback runs even for a null location; in that case it gets an empty item that
			// was never saved.
			iLocationFinish.onReceiveLocation(location,item);
		}
		
	}

}
