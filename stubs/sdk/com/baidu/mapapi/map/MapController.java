// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView map;
	private boolean zoomGestures = true;
	private boolean rotationGestures = true;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(float zoom) {
		map.setZoom(zoom, false);
	}

	public void setCenter(GeoPoint point) {
		map.setCenter(point, false);
	}

	/** Moves the centre to the point; the listener hears onMapMoveFinish and onMapAnimationFinish. */
	public void animateTo(GeoPoint point) {
		map.setCenter(point, true);
	}

	/**
	 * Only stored; this MapView has no gestures, though Baidu's has pinch zoom.
	 */
	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setRotationGesturesEnabled(boolean enabled) {
		rotationGestures = enabled;
	}
}
