/*
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): a plain view that draws a plain background and each marker's icon where it lies
 * from the map's centre at the current zoom (256 px for the whole world at zoom 0).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		MapStatus status = map.getMapStatus();
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		for (Overlay overlay : map.overlays) {
			if (!(overlay instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlay;
			Drawable icon = getResources().getDrawable(marker.icon.resourceId);
			int x = getWidth() / 2 + (int) ((marker.getPosition().longitude - status.target.longitude) * pixelsPerDegree);
			int y = getHeight() / 2 - (int) ((marker.getPosition().latitude - status.target.latitude) * pixelsPerDegree);
			int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
			icon.setBounds(x - w / 2, y - h, x + w / 2, y);
			icon.draw(canvas);
		}
	}
}
