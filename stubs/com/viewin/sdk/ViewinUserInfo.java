// Stand-in for Viewin's road-camera SDK class com.viewin.sdk.ViewinUserInfo: who uses the SDK.
package com.viewin.sdk;

public class ViewinUserInfo {
	public String CityCode;
	public String PhoneNum;
	public String Imsi;
}
