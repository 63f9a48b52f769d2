// Stand-in for the Baidu map SDK's MKPoiResult: a search result type MKSearchListener names (this stand-in only does reverse geocoding).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
