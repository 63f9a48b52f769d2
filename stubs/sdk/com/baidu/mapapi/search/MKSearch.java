// Stand-in for the Baidu map SDK's MKSearch (a server: reverse geocoding). reverseGeocode answers
// through the listener's onGetAddrResult, posted on the main looper, with the nearest place of the
// small table of Guangdong districts below (great-circle distance). A point farther than
// MAX_DISTANCE_M from every place gets error NOT_FOUND and an empty address.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	static final int NOT_FOUND = 100;
	static final double MAX_DISTANCE_M = 100000;

	/** province, city, district, street, latitude, longitude of the district's centre */
	static final String[][] PLACES = {
			{ "广东省", "广州市", "越秀区", "中山五路", "23.1290", "113.2668" },
			{ "广东省", "广州市", "荔湾区", "中山八路", "23.1259", "113.2442" },
			{ "广东省", "广州市", "海珠区", "江南大道中", "23.0839", "113.3172" },
			{ "广东省", "广州市", "天河区", "天河路", "23.1247", "113.3612" },
			{ "广东省", "广州市", "白云区", "白云大道南", "23.1573", "113.2731" },
			{ "广东省", "广州市", "番禺区", "清河东路", "22.9377", "113.3842" },
			{ "广东省", "深圳市", "福田区", "深南大道", "22.5410", "114.0550" },
			{ "广东省", "深圳市", "南山区", "南海大道", "22.5333", "113.9305" },
			{ "广东省", "深圳市", "罗湖区", "人民南路", "22.5484", "114.1315" },
			{ "广东省", "佛山市", "禅城区", "汾江中路", "23.0218", "113.1219" },
			{ "广东省", "佛山市", "南海区", "南海大道北", "23.0288", "113.1431" },
			{ "广东省", "珠海市", "香洲区", "凤凰北路", "22.2710", "113.5767" },
			{ "广东省", "惠州市", "惠城区", "江北路", "23.1115", "114.4158" } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return listener != null;
	}

	/** Returns 0 when the search is under way, -1 without a listener or point. */
	public int reverseGeocode(final GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		final MKSearchListener target = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.type = MKAddrInfo.MK_REVERSEGEOCODE;
				info.geoPt = point;
				String[] place = nearest(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
				if (place == null) {
					target.onGetAddrResult(info, NOT_FOUND);
					return;
				}
				info.addressComponents.province = place[0];
				info.addressComponents.city = place[1];
				info.addressComponents.district = place[2];
				info.addressComponents.street = place[3];
				info.strAddr = place[0] + place[1] + place[2] + place[3];
				target.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	static String[] nearest(double lat, double lon) {
		String[] best = null;
		double bestDistance = MAX_DISTANCE_M;
		for (String[] p : PLACES) {
			double d = distance(lat, lon, Double.parseDouble(p[4]), Double.parseDouble(p[5]));
			if (d <= bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
