// Stand-in for the Baidu map SDK's ItemizedOverlay: draws its marker, bottom centre on each item's point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final MapView mapView;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		if (mapView != null) {
			mapView.refresh();
		}
	}

	@Override
	void draw(Canvas canvas, MapView map) {
		if (marker == null) {
			return;
		}
		int w = Math.max(marker.getIntrinsicWidth(), 1);
		int h = Math.max(marker.getIntrinsicHeight(), 1);
		for (Item item : items) {
			Point p = map.toPixels(item.getPoint());
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
			marker.draw(canvas);
		}
	}
}
