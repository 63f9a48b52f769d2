// Stand-in for the Baidu map SDK's LocationData: the user's position (degrees) for MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	/** Heading in degrees. */
	public float direction;
}
