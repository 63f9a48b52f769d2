// Stand-in for the Baidu map SDK's Overlay: something drawn on the MapView's map surface.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
	/** Draws this overlay on the map surface; positions come from map.toPixels. */
	void draw(Canvas canvas, MapView map) {
	}
}
