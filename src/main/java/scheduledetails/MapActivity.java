/*
 * Shows one hotel's location on a Baidu map. The coordinates come from the launching intent, a
 * single marker is placed there, and the map is centred on it at a fixed zoom. The title comes
 * from the KEY_SNAME extra. The MapView's resume, pause and destroy calls are forwarded from the
 * activity's matching lifecycle callbacks, which the Baidu MapView needs in order to manage its
 * rendering.
 */
package scheduledetails;

import android.os.Bundle;

import base.BaseActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import commons.MyLog;

import xlk.hotel.helper.beijing.R;

public class MapActivity extends BaseActivity {
	
	private static final String TAG = MapActivity.class.getSimpleName();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	//经度 
	public static String KEY_LONGITUDE="KEY_LONGITUDE";
	//纬度 
	public static String KEY_LATITUDE="KEY_LATITUDE";

	private double mLongitude;//经度 X轴
	private double mLatitude;//纬度  Y轴
	
	private Marker mPointMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setView(R.layout.activity_map);
		setTitle(getIntent().getStringExtra("KEY_SNAME"));
		mMapView = (MapView) findViewById(R.id.bmap);
		mBaiduMap = mMapView.getMap();

        //标注缩放级别
        MapStatusUpdate _Zoom= MapStatusUpdateFactory.zoomTo(13.5f);
		// The later centring in setOverLay changes only the map centre, so this zoom level stays.
		mBaiduMap.setMapStatus(_Zoom);
		
		//获取酒店经纬度,默认在天安门
		mLongitude= getIntent().getDoubleExtra(KEY_LONGITUDE,
				116.391596);
		// Each coordinate falls back on its own, so an intent carrying only one of them gives a
		// point that mixes the hotel's value with the default.
		mLatitude=getIntent().getDoubleExtra(KEY_LATITUDE,
				39.905841);
		
		MyLog.i(TAG, ">>mLongitude"+mLongitude);
		MyLog.i(TAG, ">>mLatitude"+mLatitude);
		
		
		// Latitude comes first, then longitude, matching the parameter order of setOverLay and
		// LatLng.
		setOverLay(mLatitude,mLongitude);
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker pMarker) {
				// Returning true for every marker reports the click as handled, so tapping the
				// marker does nothing else.
				return true;
			}
		});
    }
    
    public void setOverLay(double latitude, double longitude){
        // Removing the previous marker keeps at most one marker on the map if setOverLay is called
        // again.
        if(mPointMarker!=null){
            mPointMarker.remove();
        }
        //定义Maker坐标点
        LatLng _Point = new LatLng(latitude, longitude);
        //构建Marker图标
        BitmapDescriptor _Bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_map_location);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(_Point)
            .icon(_Bitmap);
        //在地图上添加Marker，并显示
        mPointMarker=(Marker)mBaiduMap.addOverlay(option);
        //地图中心移到标注点
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(_Point);
		mBaiduMap.setMapStatus(u);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}   
}
