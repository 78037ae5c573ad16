package com.yl.hangzhoutransport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.data.User;

import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The app's host for the tests and the start: it runs the replacement server on port 80 of this
 * machine (the hosts file in stubs/ points the outside hosts the app names there), points
 * HttpTools.baseUrl at it, gives the device a position in Hangzhou, and does Android's part that
 * Robolectric only records: it builds each activity and service that the app starts.
 */
public class AppHost {
	/** 龙翔桥, Hangzhou. */
	public static final double LAT = 30.259, LON = 120.165;
	private static Backend backend;

	public static void startServer() {
		System.setProperty("backend.time", "08:20");
		if (backend == null) {
			try {
				backend = Backend.start(80);
			} catch (RuntimeException e) {
				// another sandbox of this run already serves port 80
				if (!(e.getCause() instanceof BindException)) {
					throw e;
				}
			}
		}
		HttpTools.baseUrl = "http://127.0.0.1:80/";
	}

	public static void setPosition(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Application.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** Starts the app from its launcher, as a user does, and gives the home screen. */
	public static MainActivity launch() {
		startServer();
		setPosition(LAT, LON);
		Robolectric.buildActivity(LogoActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		return (MainActivity) next();
	}

	/**
	 * Opens a job's entry screen as the app does (an Intent for its class), with the position and
	 * address that the location service finds, as the home screen would have them.
	 */
	public static <T extends Activity> T open(Class<T> cls) {
		startServer();
		setPosition(LAT, LON);
		Application app = RuntimeEnvironment.getApplication();
		if (!SConfig.getAddress) {
			LocationService.openSearchAddress();
			app.startService(new Intent("thirdnet.yl.locations"));
			startServices();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return SConfig.getAddress;
				}
			});
		}
		T a = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
		idle();
		return a;
	}

	/**
	 * Builds the newest activity that the app has started since the last call, then the services
	 * started, and gives that activity (null if none).
	 */
	public static Activity next() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent, last = null;
		while ((intent = app.getNextStartedActivity()) != null) {
			last = intent;
		}
		Activity a = null;
		if (last != null) {
			try {
				Class<? extends Activity> cls = Class.forName(last.getComponent().getClassName()).asSubclass(
						Activity.class);
				a = Robolectric.buildActivity(cls, last).setup().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		startServices();
		idle();
		return a;
	}

	/** Builds the services that the app has started, each by the class the manifest maps its action to. */
	public static void startServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service;
		while ((service = app.getNextStartedService()) != null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
			try {
				Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads and the main thread run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a view of the activity by its id. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	/** Waits until the list has an adapter, and gives the list. */
	public static ListView waitAdapter(final ListView list) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	/** Waits until the list shows rows. */
	public static void waitRows(final ListView list) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	/** Waits until the screen's loading cover (view_cover) is gone. */
	public static void waitLoaded(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.view_cover).getVisibility() == View.GONE;
			}
		});
	}

	/** Waits until the screen closes itself. */
	public static void waitFinishing(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits until the latest toast says the text. */
	public static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the text view says the text. */
	public static void waitText(final TextView v, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getText().toString().equals(text);
			}
		});
	}

	/** The text of the view with the id under v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of a row of the list, as its adapter makes it. */
	public static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}

	public static String text(ListView list, int row, int id) {
		return text(row(list, row), id);
	}

	/** A value of the map that is a row's item. */
	public static String item(ListView list, int row, String key) {
		return String.valueOf(((HashMap<?, ?>) list.getAdapter().getItem(row)).get(key));
	}

	/** Taps a row of the list. */
	public static void tap(ListView list, int row) {
		list.performItemClick(row(list, row), row, row);
		idle();
	}

	/** Logs in as the login screen leaves it: the preferences it writes and the user it sets. */
	public static void loggedIn(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("login_RememberPwd", 0).edit()
				.putBoolean("isLogin", true).putString("login_usn", phone).commit();
		User user = new User();
		user.setPhone(phone);
		LoginUser.getInstance().setNowUser(user);
	}

	/** The overlay of exactly that class on the screen's map (main_bmapview), null if none. */
	public static <T extends Overlay> T overlay(Activity a, Class<T> cls) {
		for (Overlay o : ((MapView) a.findViewById(R.id.main_bmapview)).getOverlays()) {
			if (o.getClass() == cls) {
				return cls.cast(o);
			}
		}
		return null;
	}
}
