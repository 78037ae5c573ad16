// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKSuggestionResult: the answer of
// a suggestion search (never made here).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
