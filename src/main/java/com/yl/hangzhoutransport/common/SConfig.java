/*
 * Holds app-wide mutable state as public static fields: the last request outcome written by
 * HttpTools, other values shared between screens, and fixed display tables. Two methods store and
 * read a notice flag in the AuthoSharePreference preferences file. Nothing is synchronized, so a
 * reader sees whatever the most recent writer stored.
 */
package com.yl.hangzhoutransport.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.BusChange;
import com.yl.hangzhoutransport.data.BusLine;

import java.util.List;

public class SConfig {
	/**
	 * Last HTTP status from HttpTools.httpGet(String) only. The other request helpers do not
	 * update it.
	 */
	public static int code;
	/**
	 * Holds the error body from a non-200 HttpTools.httpPost2(String, String). It is not cleared
	 * on success, so it can still hold an older failure.
	 */
	public static String codeInfo;
	/**
	 * User-facing message set by the GET and PUT helpers in HttpTools. It is not reset on success,
	 * so read it only after a null result.
	 */
	public static String error = "";
	public static String ua;//useragent
	public static String IMEI;
	public static String Simimei; // IMEI替代
	public static int sdkVersion;
	public static int model_width;
	public static String imsi;
	public static int busArriveDistance = 100;
	public static double myLon;
	public static double myLat;
	/*Notice*/
	public static Boolean noticeYes = false;
	public static long myLocationTime;
	public static boolean getLot;
	public static String myAddress;
	public static double myAddressLon;
	public static double myAddressLat;
	public static String myAddressName;
	public static boolean getAddress;
	public static long myAddressTime;
	public static String myAddressTaxi;

	//筛选主界面的按钮顺序
	public static String strMainOrder = "123450";// 序列
	public static String[] title = { "公交", "自行车", "地铁", "水上巴士", "出租车", "长途客运", "其它" };
	// 公交站
	public static int NearByCount = 10;
	public static int NearByStationDistance = 500;
	public static int MapSetZoom = 15;
	// 屏幕信息
	public static double screen_scaledDensity;
	public static int screen_densityDpi;
	public static int screen_width;
	public static int screen_height;
	public static double screen_aspectRatio; // 屏幕长宽比
	// 主页面应用标题
	public static String[] selectAppName = { "春运动态", "自行车", "公交", "地铁", "出租车", "停车诱导", "实时路况", "火车查询", "公路费用", "长途班车", "综合查询", "航班查询",
			"水上巴士", "微公交", "更多" };
	// 主页面应用图标
	public static int[] selectAppIcon = { R.drawable.icon_main_spring, R.drawable.icon_main_bike,
			R.drawable.icon_main_bus, R.drawable.icon_main_subway, R.drawable.icon_main_taxi, R.drawable.icon_main_stop,
			R.drawable.icon_main_road, R.drawable.icon_main_train, R.drawable.icon_main_highway,
			R.drawable.icon_main_longbus, R.drawable.icon_main_query, R.drawable.icon_main_fly,
			R.drawable.icon_main_waterbus, R.drawable.icon_main_microbus, R.drawable.icon_main_more };

	/**
	 * parkState and parkState2 run in step: each has five entries, and index 0 is the unknown
	 * level in both, so they must be edited together.
	 */
	public static final String[] parkState = { "泊位信息不详", "泊位已基本停满", "有极少量泊位可以停车", "有部分泊位可以停车",
			"还有较多泊位可以停车" };
	public static final String[] parkState2 = { "不详", "已满", "较满", "较空", "很空" };

	// 微博消息类型
	public static String[] weiboInfoType = { "铁路（火车） ", "民航（航班查询）", "客运（长途班车）", "高速（长途出行）", "公交", "地铁", "其他" };

	public static String city = "杭州";

	public static BusLine busLine = null;
	public static int busQueryId = 0;
	
	public static int stationIndex = 0;
	public static String stationName = null;
	public static int stationId = 0;
	
	public static BusChange busChange = null;
	
	public static int trainTimes = 0;
	public static int btnChoose;
	public static String btnName;
	public static List<String> trainTypes;
	
	public static String subwayType;
	public static String subwayTitle = null;
	public static String APP_ID="YOUR_WECHAT_APP_ID";
	
	public static String strSelectItemOrder;
	
	/**
	 * Stores the flag under isnotice and returns commit's result, which is true when the write
	 * reached storage. A null isnotice throws on unboxing.
	 */
	public static boolean putNotice(Context context,Boolean isnotice){
		SharedPreferences SharePreferences = context.getSharedPreferences("AuthoSharePreference", 0);
		SharedPreferences.Editor editor = SharePreferences.edit();
		editor.putBoolean("isnotice",isnotice);
		return editor.commit();
	}
	
	public static Boolean getNotice(Context context){
		SharedPreferences SharePreferences = context.getSharedPreferences("AuthoSharePreference", 0);
		// Defaults to true when nothing has been stored, so the flag reads true until putNotice
		// stores false.
		return SharePreferences.getBoolean("isnotice", true);
		
	}
}
