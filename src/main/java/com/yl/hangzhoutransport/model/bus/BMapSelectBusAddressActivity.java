/*
 * Lets the user pick a point by long-pressing the map, then returns that point and its
 * reverse-geocoded address as this activity's result. The touch listener records where and when a
 * press began and starts a thread that polls the clock. Once the threshold passes, that thread
 * posts message 100, and QueryHandler dispatches it to show(). Case 100 converts the touch pixel
 * to coordinates and, on the first long press, creates the search and popup. It then clears old
 * overlays, starts a reverse geocode and schedules case 101. Case 101 adds the marker overlay and
 * taps it, and a click on the popup builds the result intent, keyed as start or end by the "info"
 * extra.
 */
package com.yl.hangzhoutransport.model.bus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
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
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleMapActivity;
import com.yl.hangzhoutransport.common.SConfig;

public class BMapSelectBusAddressActivity extends TitleMapActivity {
	private String info;
	private TextView textInfo;
	private Drawable selectDraw;
	/**
	 * recording is written both by the touch listener and by the polling thread, so it is
	 * volatile.
	 */
	private volatile boolean recording, isStart;
	private long record_Time;
	/**
	 * x and y hold the latest touch position, and record_x and record_y hold where the press
	 * began.
	 */
	private int x, y, record_x, record_y, icon_point_width, icon_point_height;
	/**
	 * This is the pixel drift allowed on either axis before a press stops counting as long. A
	 * press that starts at (100,100) and moves to (111,100) is cancelled, because 11 > 10.
	 */
	private final int dx = 10;
	/**
	 * Milliseconds a press must be held before message 100 is sent.
	 */
	private int time = 800;
	private PopupOverlay pop = null;
	/**
	 * onDestroy clears this so show() stops scheduling follow-up messages.
	 */
	boolean mFlag = true;
	private View mPopView = null;
	private TextView mPopTitle = null;
	private TextView mPopAddress = null;
	private MapView mMapView = null;
	private String select_address;
	private double select_lon, select_lat;
	private boolean hasInitSelect;
	/**
	 * Static and created on the first long press. show() reaches the search through this field,
	 * and onDestroy sets it back to null.
	 */
	public static MKSearch mkSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bmap_select_address);
		initTitle("地图选址", false);
		handler = new QueryHandler(this);
		info = this.getIntent().getStringExtra("info");
		textInfo = (TextView) findViewById(R.id.hintInfo);
		textInfo.setText("长按地图2秒选择地点为" + info);
		initMap();

	}

	/**
	 * The only active callback is onGetAddrResult. On success it stores the address and writes it
	 * into the popup, so mPopAddress must already exist; show() guarantees this by calling
	 * initSelect before starting the geocode. On error, select_address stays null and the popup
	 * click uses a placeholder.
	 */
	private void initAddress() {
		MyApplication app = (MyApplication) this.getApplication();
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

				if (error != 0) {
					String str = String.format("错误号：%d", error);
					System.out.println("error num-->" + str);
				} else {
					select_address = res.strAddr;
					System.out.println("strinfo-->" + select_address);
					mPopAddress.setText(select_address);
				}

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

		});
	}

	/**
	 * Runs once, guarded by hasInitSelect. It builds the popup view, both click paths and the
	 * marker drawable, and fixes isStart from info.
	 */
	public void initSelect() {
		/**
		 * 创建弹出泡泡图layout
		 */
		mPopView = getLayoutInflater().inflate(R.layout.view_select_point, null);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText("选择该点为" + info);
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A placeholder name is used when the geocode has not answered yet or has failed,
				// since show() resets the address to null on each new press.
				if (select_address == null || select_address.equals("")) {
					select_address = "选定的地址";
				}
				Intent intent = new Intent();
				// A start pick sets stopSearchStart to true and stopSearchEnd to false, and an end
				// pick sets the opposite, so the caller gets both flags in every case.
				if (isStart) {
					intent.putExtra("startName", select_address);
					intent.putExtra("startLon", select_lon);
					intent.putExtra("startLat", select_lat);
					intent.putExtra("stopSearchStart", true);
					intent.putExtra("stopSearchEnd", false);
				} else {
					intent.putExtra("endName", select_address);
					intent.putExtra("endLon", select_lon);
					intent.putExtra("endLat", select_lat);
					intent.putExtra("stopSearchStart", false);
					intent.putExtra("stopSearchEnd", true);
				}
				setResult(Activity.RESULT_OK, intent);
				finishActivity();
			}
		});
		// Builds the same result as the view click, but through the popup overlay's callback, and
		// hides the popup first.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
				if (select_address == null || select_address.equals("")) {
					select_address = "选定的地址";
				}
				Intent intent = new Intent();
				if (isStart) {
					intent.putExtra("startName", select_address);
					intent.putExtra("startLon", select_lon);
					intent.putExtra("startLat", select_lat);
					intent.putExtra("stopSearchStart", true);
					intent.putExtra("stopSearchEnd", false);
				} else {
					intent.putExtra("endName", select_address);
					intent.putExtra("endLon", select_lon);
					intent.putExtra("endLat", select_lat);
					intent.putExtra("stopSearchStart", false);
					intent.putExtra("stopSearchEnd", true);
				}
				setResult(Activity.RESULT_OK, intent);
				finishActivity();
			}
		};
		pop = new PopupOverlay(mMapView, popListener);

		// isStart is true only when info exactly equals the start-point label. Any other text is
		// treated as an end pick.
		isStart = info.equals("起点");
		int iconId = R.drawable.icon_select_point;
		selectDraw = getResources().getDrawable(iconId);
		icon_point_width = selectDraw.getIntrinsicWidth();
		icon_point_height = selectDraw.getIntrinsicHeight();
		// Bounds are set explicitly so the marker draws at its intrinsic size.
		selectDraw.setBounds(0, 0, icon_point_width, icon_point_height);
		hasInitSelect = true;
	}

	public void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		GeoPoint Point = new GeoPoint((int) (SConfig.myLat * 1e6),
				(int) (SConfig.myLon * 1e6));
		mMapView.getController().setCenter(Point);
		mMapView.getController().setZoom(16);

		// Returning false lets the map still pan and zoom during the press.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				x = (int) event.getX();
				y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					System.out.println("ACTION_DOWN");
					record_Time = System.currentTimeMillis();
					recording = true;
					record_x = x;
					record_y = y;
					// Each ACTION_DOWN starts a new thread that busy-polls until the threshold
					// passes or recording is cleared by a lift or a large move.
					new Thread() {
						public void run() {
							while (recording) {
								// For example, with a press at t=1000, the check at t=1801 gives
								// 801 > 800 and sends 100. The message is sent once, because
								// recording is cleared first.
								if ((System.currentTimeMillis() - record_Time) > time) {
									recording = false;
									if (handler != null) {
										handler.sendEmptyMessage(100);
									}

								}
							}
						}
					}.start();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("ACTION_UP");
					recording = false;
				}
				// A move past dx on either axis cancels the pending long press.
				if (recording) {
					if (x - record_x > dx || x - record_x < -dx
							|| y - record_y > dx || y - record_y < -dx) {
						recording = false;
						System.out.println("false");
					}
				}
				return false;
			}
		});
	}

	@Override
	public void show() {
		if (handler != null)
			switch (handler.tag) {
			case 100:
				System.out.println("长按事件");
				System.out.println("x = " + x + "  y = " + y);
				// The latest touch pixel is converted, and it lies within dx of the press start
				// because larger moves cancel the press.
				GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
				select_lon = pt.getLongitudeE6() / 1E6;
				select_lat = pt.getLatitudeE6() / 1E6;
				System.out.println("lon = " + select_lon + " lat = "
						+ select_lat);
				if (!hasInitSelect) {
					initAddress();
					initSelect();
				}
				// Clearing the overlays, hiding the popup and resetting the address leaves only
				// the new selection, so an earlier address is never returned for the new point.
				this.mMapView.getOverlays().clear();
				pop.hidePop();
				select_address = null;
				BMapSelectBusAddressActivity.mkSearch.reverseGeocode(pt);

				if (mFlag && handler != null) {
					// The marker is placed 800 ms later, in case 101.
					handler.sendEmptyMessageDelayed(101, 800);
				}
				break;
			case 101:
				// Builds a one-item overlay at the chosen point, holding the popup view and
				// overlay, then calls onTap(0) for that only item.
				SelectPointItem selectPointItem = new SelectPointItem(
						selectDraw, mMapView, mPopView, pop);
				OverlayItem item = new OverlayItem(new GeoPoint(
						(int) (select_lat * 1E6), (int) (select_lon * 1E6)),
						"选择该点为" + info, "");
				selectPointItem.addItem(item);
				mMapView.getOverlays().add(selectPointItem);
				mMapView.refresh();
				selectPointItem.onTap(0);
				if (mFlag && handler != null) {
					handler.sendEmptyMessageDelayed(102, 100);
				}
				break;
			}

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing mFlag and removing messages 101 and 102 stops pending delayed steps from
		// reaching the map after it is destroyed.
		mFlag = false;
		if (handler != null) {
			handler.removeMessages(101);
			handler.removeMessages(102);
		}
		mkSearch = null;
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's own state is saved and restored with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
