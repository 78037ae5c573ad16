/*
 * Fills SConfig with the device position from GPS and network updates, and with the newest
 * last-known fix on every start command. When address lookup is on, each position goes to a Baidu
 * reverse geocode first. The location broadcast then waits for the geocode result, and a found
 * address adds a second broadcast. Without lookup, the location broadcast goes out at once.
 */
package com.yl.hangzhoutransport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

/**
 * 定位服务（action thirdnet.yl.locations）：从系统 LocationManager（GPS、网络）取得位置，写入
 * SConfig.myLon/myLat/myLocationTime/getLot；openSearchAddress() 打开后再用地图搜索反查地址，写入
 * SConfig.myAddress 等。每次得到位置后广播 thirdnet.yl.updateLocation（打开反查地址时在地址查到后才广播，
 * 这时位置和地址一起更新），查到地址后再广播 thirdnet.yl.updateAddress。
 * 每次 startService 都会用最近一次已知位置再更新、广播一次。
 */
public class LocationService extends Service {

	private static final String ACTION_UPDATE_LOCATION = "thirdnet.yl.updateLocation";
	private static final String ACTION_UPDATE_ADDRESS = "thirdnet.yl.updateAddress";
	/**
	 * Order matters only for ties. In onStartCommand a later provider replaces the current best
	 * only with a strictly newer fix.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	/**
	 * Static, so it is shared by every service instance. The shown code only ever sets it to true,
	 * so once on it stays on for the process.
	 */
	private static boolean searchAddress = false; // 是否反查地址

	private LocationManager locationManager;
	private MKSearch mkSearch;
	/**
	 * Snapshot of the position sent to the geocoder, so the address is stored with the coordinates
	 * it was looked up for.
	 */
	private double addressLon, addressLat; // 正在反查地址的位置

	/** 打开地址反查（首页启动时调用） */
	public static void openSearchAddress() {
		searchAddress = true;
	}

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mkSearch = new MKSearch();
		// Relies on MyApplication.mBMapMan having already been created. Only the address callback
		// does work; the other search callbacks are ignored.
		mkSearch.init(MyApplication.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				updateAddress(res, error);
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
			}
		});
		for (String provider : PROVIDERS) {
			// Skips providers the device does not have. Updates come at most every 5000 ms and
			// only after 10 m of movement.
			if (locationManager.getProvider(provider) != null) {
				locationManager.requestLocationUpdates(provider, 5000, 10, listener);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 取 GPS 和网络两者中最新的已知位置
		Location last = null;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Providers that are off are skipped, and the newest fix by its own time wins. A
				// GPS fix at time 1000 loses to a network fix at 1200.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		}
		if (last != null) {
			updateLocation(last);
		}
		// Lets the system recreate the service after killing it. onCreate then registers the
		// listeners again.
		return START_STICKY;
	}

	private void updateLocation(Location location) {
		SConfig.myLon = location.getLongitude();
		SConfig.myLat = location.getLatitude();
		// Records when the app received the position, not the fix time inside the Location. A
		// stale last-known fix therefore looks fresh.
		SConfig.myLocationTime = System.currentTimeMillis();
		Tools.Syso("location:" + SConfig.myLon + "," + SConfig.myLat);
		if (searchAddress) {
			addressLon = SConfig.myLon;
			addressLat = SConfig.myLat;
			// GeoPoint takes microdegrees as int. Latitude 30.25 becomes 30250000, with any
			// further fraction truncated.
			mkSearch.reverseGeocode(new GeoPoint((int) (addressLat * 1E6), (int) (addressLon * 1E6)));
		} else {
			// The flag is set before the broadcast, so receivers already see getLot true.
			SConfig.getLot = true;
			sendBroadcast(new Intent(ACTION_UPDATE_LOCATION));
		}
	}

	/** 反查地址的结果；查不到地址时位置照样广播 */
	private void updateAddress(MKAddrInfo res, int error) {
		// Only error code 0 with a non-null result counts as found. Otherwise SConfig keeps its
		// previous address fields.
		boolean found = error == 0 && res != null;
		if (found) {
			SConfig.myAddress = res.strAddr;
			SConfig.myAddressTaxi = res.strAddr;
			SConfig.myAddressName = res.strAddr;
			if (res.addressComponents != null && res.addressComponents.street != null) {
				// Prefers street plus number, e.g. street "文三路" and number "12号" gives "文三路12号".
				// Without a street it keeps the full strAddr; a null number adds nothing.
				SConfig.myAddressName = res.addressComponents.street
						+ (res.addressComponents.streetNumber == null ? ""
								: res.addressComponents.streetNumber);
			}
			SConfig.myAddressLon = addressLon;
			SConfig.myAddressLat = addressLat;
			SConfig.myAddressTime = System.currentTimeMillis();
			SConfig.getAddress = true;
		}
		SConfig.getLot = true;
		// Sent even when the lookup failed, so a failed geocode never holds back the new position.
		// The address broadcast follows only on success.
		sendBroadcast(new Intent(ACTION_UPDATE_LOCATION));
		if (found) {
			sendBroadcast(new Intent(ACTION_UPDATE_ADDRESS));
		}
	}

	@Override
	public void onDestroy() {
		// Stops the GPS and network updates registered in onCreate.
		locationManager.removeUpdates(listener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
