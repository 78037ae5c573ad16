// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKBusLineResult: the answer of
// a bus line search (never made here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
