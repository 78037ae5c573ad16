package com.yl.hangzhoutransport.data;

/**
 * Element of NearByStationInfo.transportlist. No caller reads or writes any member yet.
 */
public class WeiboInfo {
}
