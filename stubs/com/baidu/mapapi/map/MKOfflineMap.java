// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MKOfflineMap: offline city maps.
// Nothing is fetched: the one city known here, Hangzhou (id 179), "downloads" by 10% steps
// reported to the listener on the looper init ran on. The records stay for the process, as the
// SDK keeps its maps on the device. status: 1 downloading, 3 paused, 4 finished.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKOfflineMap {
	private static final int HANGZHOU = 179;
	private static final int HANGZHOU_SIZE = 11576279; // bytes
	private static final ArrayList<MKOLUpdateElement> local = new ArrayList<MKOLUpdateElement>();
	private MKOfflineMapListener listener;
	private Handler handler;

	private final Runnable step = new Runnable() {
		public void run() {
			boolean more = false;
			for (MKOLUpdateElement e : new ArrayList<MKOLUpdateElement>(local)) {
				if (e.status == 1) {
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio == 100) {
						e.status = 4;
					}
					listener.onGetOfflineMapState(0, e.cityID);
					more |= e.status == 1;
				}
			}
			if (more) {
				handler.postDelayed(this, 200);
			}
		}
	};

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		return true;
	}

	/** The cities downloaded or downloading, null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return local.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(local);
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		MKOLSearchRecord hangzhou = new MKOLSearchRecord();
		hangzhou.cityID = HANGZHOU;
		hangzhou.size = HANGZHOU_SIZE;
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		list.add(hangzhou);
		return list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		for (MKOLUpdateElement e : local) {
			if (e.cityID == cityID) {
				return e;
			}
		}
		return null;
	}

	public boolean start(int cityID) {
		if (cityID != HANGZHOU) {
			return false;
		}
		MKOLUpdateElement e = getUpdateInfo(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			local.add(e);
		}
		if (e.status != 4) {
			e.status = 1;
			handler.removeCallbacks(step);
			handler.postDelayed(step, 200);
		}
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = getUpdateInfo(cityID);
		if (e == null || e.status != 1) {
			return false;
		}
		e.status = 3;
		return true;
	}

	public boolean remove(int cityID) {
		return local.remove(getUpdateInfo(cityID));
	}

	public void destroy() {
		handler.removeCallbacks(step);
	}
}
