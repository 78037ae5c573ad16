// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.Overlay: the common type of what a
// MapView's overlay list holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
