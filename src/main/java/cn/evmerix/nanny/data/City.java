/*
 * Keeps one app-wide list of AreaId in a static field; getCityList hands back that same shared
 * list, not a copy.
 */
package cn.evmerix.nanny.data;

import cn.evmerix.common.AreaId;

import java.util.ArrayList;

public class City {
	private static ArrayList<AreaId> cityList;

	static {
		cityList = new ArrayList<AreaId>();
	}

	public static ArrayList<AreaId> getCityList() {
		return cityList;
	}

	public static void setCityList(ArrayList<AreaId> cityList) {
		City.cityList = cityList;
	}

}
