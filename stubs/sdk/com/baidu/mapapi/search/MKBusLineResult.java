// Stand-in for the Baidu map SDK's MKBusLineResult: a search result type MKSearchListener names (this stand-in only does reverse geocoding).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
