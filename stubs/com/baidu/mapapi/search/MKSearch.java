// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKSearch, in place of Baidu's
// search server: it answers from the Hangzhou places in places.txt (beside this class on the class
// path; tab-separated name, address, district, street, street number, lat, lon). POI search gives
// the places whose name or address holds the key, reverse geocoding the nearest place, and a route
// search one straight plan from start to end (a node's pt, or the first place whose name holds the
// node's name), with a Hangzhou taxi fare for its length: 11 yuan up to 3 km, then 2.5 yuan a km.
// Answers are posted to the listener on the looper init ran on (the main looper if it had none);
// nothing found is error 100 with a null result.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MKSearch {
	private static final int NOT_FOUND = 100;
	private static final String CITY = "杭州市";
	private static ArrayList<String[]> places;
	private MKSearchListener listener;
	private Handler handler;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		return true;
	}

	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (key != null && key.trim().length() > 0 && (city == null || CITY.startsWith(city))) {
			for (String[] p : places()) {
				if (p[0].contains(key.trim()) || p[1].contains(key.trim())) {
					MKPoiInfo info = new MKPoiInfo();
					info.name = p[0];
					info.address = p[1];
					info.pt = point(p);
					found.add(info);
				}
			}
		}
		final MKPoiResult res = found.isEmpty() ? null : new MKPoiResult(found);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(res, 0, res == null ? NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int reverseGeocode(GeoPoint pt) {
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] p : pt == null ? new ArrayList<String[]>() : places()) {
			double d = distance(pt, point(p));
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		final MKAddrInfo res = nearest == null ? null : new MKAddrInfo();
		if (res != null) {
			res.strAddr = nearest[1];
			res.addressComponents = new MKGeocoderAddressComponent();
			res.addressComponents.district = nearest[2];
			res.addressComponents.street = nearest[3];
			res.addressComponents.streetNumber = nearest[4];
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(res, res == null ? NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKPlanNode from = locate(start);
		final MKPlanNode to = locate(end);
		handler.post(new Runnable() {
			public void run() {
				if (from == null || to == null) {
					listener.onGetWalkingRouteResult(null, NOT_FOUND);
				} else {
					listener.onGetWalkingRouteResult(new MKWalkingRouteResult(from, new MKRoute(from.pt, to.pt)), 0);
				}
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKPlanNode from = locate(start);
		final MKPlanNode to = locate(end);
		handler.post(new Runnable() {
			public void run() {
				if (from == null || to == null) {
					listener.onGetDrivingRouteResult(null, NOT_FOUND);
				} else {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(from, new MKRoute(from.pt, to.pt)), 0);
				}
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKPlanNode from = locate(start);
		final MKPlanNode to = locate(end);
		handler.post(new Runnable() {
			public void run() {
				if (from == null || to == null) {
					listener.onGetTransitRouteResult(null, NOT_FOUND);
				} else {
					double km = distance(from.pt, to.pt) / 1000;
					int taxi = (int) Math.round(km <= 3 ? 11 : 11 + (km - 3) * 2.5);
					listener.onGetTransitRouteResult(new MKTransitRouteResult(from, new MKTransitRoutePlan(from.pt, to.pt), taxi), 0);
				}
			}
		});
		return 0;
	}

	/** The node with its point: its own pt, else the first place whose name holds its name; null if neither. */
	private static MKPlanNode locate(MKPlanNode node) {
		if (node == null || node.pt != null) {
			return node;
		}
		for (String[] p : node.name == null || node.name.length() == 0 ? new ArrayList<String[]>() : places()) {
			if (p[0].contains(node.name)) {
				MKPlanNode found = new MKPlanNode();
				found.name = node.name;
				found.pt = point(p);
				return found;
			}
		}
		return null;
	}

	private static GeoPoint point(String[] place) {
		return new GeoPoint((int) (Double.parseDouble(place[5]) * 1E6), (int) (Double.parseDouble(place[6]) * 1E6));
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6), lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized ArrayList<String[]> places() {
		if (places == null) {
			InputStream in = MKSearch.class.getResourceAsStream("places.txt");
			if (in == null) {
				throw new IllegalStateException("places.txt is not on the class path");
			}
			ArrayList<String[]> list = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.length() > 0 && !line.startsWith("#")) {
						list.add(line.split("\t"));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			places = list;
		}
		return places;
	}
}
