// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.MKGeneralListener: the listener
// handed to the engine's init. The stand-in engine calls none of its callbacks, so it has none.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
