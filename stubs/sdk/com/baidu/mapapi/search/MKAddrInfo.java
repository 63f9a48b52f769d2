// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocoding search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	/** type of an answer to reverseGeocode */
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public String strAddr = "";
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
