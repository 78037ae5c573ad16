// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKShareUrlResult: the answer of
// a share-URL request (never made here).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
