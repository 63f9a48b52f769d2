// Stand-in for the Baidu map SDK's MyLocationOverlay: draws the user's position as a blue dot.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		if (mapView != null) {
			mapView.refresh();
		}
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		if (data == null) {
			return;
		}
		Point p = map.toPixels(new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)));
		float r = 8 * map.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(p.x, p.y, r + 3, paint);
		paint.setColor(0xFF2F7DE1);
		canvas.drawCircle(p.x, p.y, r, paint);
	}
}
