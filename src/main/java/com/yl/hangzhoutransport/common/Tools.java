/*
 * Static helpers shared by the screens, none of which keep state. The one constant, EARTH_RADIUS,
 * serves the distance calculation. dip2px reads the screen density stored in SConfig and falls
 * back to the system density when none is stored. The methods cover user feedback, URL encoding,
 * screen and view measurement, launching activities, checking input, hashing, sorting names in
 * Chinese order, and registering the JPush alias.
 */
package com.yl.hangzhoutransport.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.yl.hangzhoutransport.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具方法
 */
public class Tools {

	/**
	 * Equatorial radius in metres, so distanceByLngLat returns its result in metres.
	 */
	private static final double EARTH_RADIUS = 6378137; // 地球半径（米）

	/** 调试输出 */
	public static void Syso(String msg) {
		System.out.println(msg);
	}

	public static void showLog(String msg) {
		Log.i("Tools", msg);
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastNoInternet(Context context) {
		toast(context, "网络异常，请检查您的网络连接");
	}

	/**
	 * URL 编码（UTF-8）。null 得到 ""：没有 DES 密钥时 Des2.encode 返回 null，请求照常发出。
	 */
	public static String getUrlCode(String str) {
		// A null input is encoded as an empty parameter, and an encoding failure gives the same
		// result.
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** dp 转像素，按 LogoActivity 记下的屏幕密度 */
	public static int dip2px(float dpValue) {
		double scale = SConfig.screen_scaledDensity;
		// A value of zero or less means LogoActivity has not stored a density yet, so the system
		// display density is used instead.
		if (scale <= 0) {
			scale = Resources.getSystem().getDisplayMetrics().density;
		}
		// Adding 0.5 before the cast rounds to the nearest pixel, for example 7dp at density 1.5
		// gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 打开页面（从左侧滑入） */
	public static void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		// The transition must be set right after startActivity to apply to this launch.
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/** 打开页面（无切换动画） */
	public static void start_activity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/** 当天日期，如 2014-01-20 */
	public static String getNowDate() {
		// A new formatter is built on each call, so calls from different threads share nothing.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 关闭软键盘 */
	public static void closeInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 输入框为空时提示 msg 并返回 true */
	public static boolean checkEditIsEmpty(Context context, EditText edit, String msg) {
		// trim() makes input that is only spaces count as empty.
		if (edit.getText().toString().trim().length() == 0) {
			toast(context, msg);
			return true;
		}
		return false;
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		// After trimming, only ASCII digits 0-9 match, so "", "12a" and "-5" give false and null
		// also gives false.
		return str != null && str.trim().matches("[0-9]+");
	}

	/** 32 位小写 MD5 */
	public static String md5(String str) {
		try {
			// A null str throws inside the try, which makes the method return null.
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// The mask 0xff stops negative bytes from being sign-extended, and %02x keeps
				// leading zeros, so 16 digest bytes give exactly 32 characters.
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把未显示的 View 画成 Bitmap（地图弹出框用） */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view size itself to its content, and layout() must run before
		// draw() or the children have no positions.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap rejects a width or height of 0, so an empty view still yields a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 两点间球面距离（米，取整） */
	public static double distanceByLngLat(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle between the points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Math.round gives whole metres as a long, which is widened to double. For example, a
		// latitude difference of 0.001 degrees is about 1.745e-5 rad, times 6378137, which rounds
		// to 111.
		return Math.round(s * EARTH_RADIUS);
	}

	/** 按中文（拼音）顺序排序，返回排好序的新数组 */
	public static String[] getSortOfChinese(String[] names) {
		// The input is cloned so the caller's array keeps its order.
		String[] sorted = names.clone();
		// Collator for Locale.CHINA orders Chinese strings by its locale rules instead of by
		// UTF-16 code unit.
		Arrays.sort(sorted, Collator.getInstance(Locale.CHINA));
		return sorted;
	}

	public static void setSpinner(Context context, Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public static String getUUid() {
		return UUID.randomUUID().toString();
	}

	/** 设置推送别名 */
	public static void setAlias(String alias, Context context) {
		// The application context is used so the call holds no reference to an activity.
		JPushInterface.setAlias(context.getApplicationContext(), alias, null);
	}
}
