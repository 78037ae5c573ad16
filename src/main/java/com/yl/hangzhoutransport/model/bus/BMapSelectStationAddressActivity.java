/*
 * Lets the user pick a spot on the map by long-pressing it, looks up that spot's address, and
 * opens BusArroundStations with its name, longitude and latitude. The touch listener records where
 * a press started, and a background thread polls the elapsed time and sends message 100 through
 * the handler once the press has been held long enough without moving. show() then turns the last
 * touch pixel into a GeoPoint and starts the reverse-geocode, then schedules message 101, which
 * draws a marker and opens its popup. The x, y and recording fields are shared between the UI
 * thread and that polling thread. initAddress and initSelect run lazily on the first long press,
 * guarded by hasInitSelect, and must run before mkSearch, pop or mPopAddress are used.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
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
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 地图选址，选定后跳转到周边站点
 * 
 */
public class BMapSelectStationAddressActivity extends TitleMapActivity {
	
	/**
	 * Written by the touch listener on the UI thread and read by the polling thread, so it is
	 * volatile. Clearing it on ACTION_UP, on moving too far, or when the timer fires ends the
	 * polling loop.
	 */
	private volatile boolean recording;//开始计时
	private long record_Time;
	/**
	 * Last touch position in pixels, relative to the map view's top-left corner. show() reads
	 * these values to find the picked point.
	 */
	private int x, y;
	private int record_x, record_y;
	/**
	 * For example, a press at (100,200) that moves to (111,200) differs by 11 on x, which is more
	 * than 10, so the long press is cancelled.
	 */
	private final int dx = 10;//移动距离小于此内，均认为点击不移动
	/**
	 * Hold time in milliseconds that must pass before a press counts as a long press.
	 */
	private int time = 800;
	
	/**
	 * Picked point in degrees, derived from the GeoPoint's microdegree values.
	 */
	private double select_lon, select_lat;
	private String select_address;
	private Drawable selectDraw;
	private int icon_point_width, icon_point_height;
	private boolean hasInitSelect;
	
	private TextView textInfo;
	/**
	 * Cleared in onDestroy so that show() stops scheduling follow-up messages.
	 */
	boolean mFlag = true;
	private View mPopView = null;
	private TextView mPopTitle = null;
	private TextView mPopAddress = null;
	private MapView mMapView = null;
	private PopupOverlay pop = null;
	/**
	 * Static. It is created in initAddress and set to null in onDestroy.
	 */
	public static MKSearch mkSearch = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap_select_address);
		initTitle("地图选址", false);
		
		handler = new QueryHandler(this);
		getIntent();
		textInfo = (TextView) findViewById(R.id.hintInfo);
		textInfo.setText("长按地图2秒选择地点");
		initMap();
		
	}

	/**
	 * 初始化地址反查
	 */
	private void initAddress() {
		MyApplication app = (MyApplication) this.getApplication();
		mkSearch = new MKSearch();
		// Of all the listener callbacks, only onGetAddrResult does any work.
		mkSearch.init(MyApplication.mBMapMan, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// A nonzero error is only logged. select_address stays null, so the click handlers
				// fall back to the placeholder name.
				if (iError != 0) {
					String str = String.format("错误号：%d", iError);
					Tools.Syso("error num-->"+ str);
				} else {
					// Stored for the outgoing intent and shown in the popup's address line.
					select_address = result.strAddr;
					Tools.Syso("strinfo-->"+select_address);
					mPopAddress.setText(select_address);
					
				}
			}
		});
	}

	
	
	/**
	 * 初始化搜索的气泡
	 */
	public void initSelect() {
		
		/*  选择相应的地点弹出的气泡   popview  ,  pop 选择地点下面的小气泡  */
		mPopView = getLayoutInflater().inflate(R.layout.view_select_point, null);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText("选择该点");
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		mPopView.setVisibility(View.GONE);

		// 使用mPopView可以构造一个按钮，在mPop弹出的界面可以点击
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Covers the cases where the geocode failed or has not returned yet.
				if(select_address == null || select_address.equals("")) {
					select_address = "选定的地址";
				}
				
				Intent intent = new Intent();
				intent.putExtra("name", select_address);
				intent.putExtra("lon", select_lon);
				intent.putExtra("lat", select_lat);
				intent.setClass(BMapSelectStationAddressActivity.this, BusArroundStations.class);
				startActivity(intent);
				finishActivity();
				
			}
		});
		
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// The popup is hidden before the next screen is opened.
				pop.hidePop();
				if(select_address == null || select_address.equals("")) {
					select_address = "选定的地址";
				}
				Intent intent = new Intent();
				intent.putExtra("name", select_address);
				intent.putExtra("lon", select_lon);
				intent.putExtra("lat", select_lat);
				intent.setClass(BMapSelectStationAddressActivity.this, BusArroundStations.class);
				startActivity(intent);
				finishActivity();
			}
		};
		// The popup is bound to mMapView, so initMap must already have run.
		pop = new PopupOverlay(mMapView, popListener);
		
		
		int iReImpl = R.drawable.icon_select_point;
		selectDraw = getResources().getDrawable(iReImpl);
		icon_point_width = selectDraw.getIntrinsicWidth();
		icon_point_height = selectDraw.getIntrinsicHeight();
		// The bounds are set to the drawable's natural size so the marker is drawn unscaled.
		selectDraw.setBounds(0, 0, icon_point_width, icon_point_height);
		
		hasInitSelect = true;
		
	}
	
	


	public void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);

		// Degrees are converted to microdegrees, so a latitude of 30.25 becomes 30250000.
		GeoPoint p = new GeoPoint((int) (SConfig.myLat * 1E6), (int) (SConfig.myLon * 1E6));
		mMapView.getController().setCenter(p);
		mMapView.getController().setZoom(16);
		
		// 获取到当前个点击坐标 地图的左上角为原点
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = (int) event.getX();
				y = (int) event.getY();

				// Each ACTION_DOWN starts a new polling thread that runs until recording is
				// cleared.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					Tools.Syso("ACTION_DOWN");
					
					record_Time = System.currentTimeMillis();
					recording = true;
					record_x = x;
					record_y = y;
					new Thread() {

						@Override
						public void run() {
							while(recording) {

								// If the press started at t=1000 ms, the first check after t=1800
								// ms fires, provided the finger stayed within dx.
								if(System.currentTimeMillis() - record_Time > time) {
									recording = false;
									if(handler != null) {

										// Code 100, which show() treats as the long press.
										handler.sendEmptyMessage(100);
									}
								}

							}
						};
					}.start();
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					Tools.Syso("ACTION_UP");
					recording = false;
				}

				// Cancels the long press if the finger moves more than dx pixels from the start
				// point on either axis.
				if(recording) {
					if((x - record_x) > dx || (x - record_x) < -dx 
							|| (y - record_y) > dx || (y - record_y) < -dx) {
						recording = false;
						Tools.Syso("false");
					}
				}

				// Returns false so the MapView still receives the events for panning and zooming.
				return false;
			}
		});
	}
	
	
	
	@Override
	public void show() {
		if(handler != null) {
			
			switch(handler.tag) {
			case 100://长按事件
				Tools.Syso("长按事件");
				Tools.Syso("x = " + x + "  y = " + y);
				// Uses the last recorded touch pixel, which is the place where the long press was
				// held.
				GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
				select_lon = pt.getLongitudeE6() / 1e6;
				select_lat = pt.getLatitudeE6() / 1e6;
				Tools.Syso("lon = " + select_lon + " lat = " + select_lat);
				
				if(!hasInitSelect) {
					initAddress();
					initSelect();
				}
				
				// Removes the previous marker so that only one picked point is shown.
				mMapView.getOverlays().clear();
				pop.hidePop();
				// Resets the address so a stale result from the previous pick cannot carry over.
				select_address = null;
				mPopAddress.setText("");
				mkSearch.reverseGeocode(pt); //获得当前点的地址
				
				if(mFlag && handler != null) {
					
					// The 800 ms delay comes before message 101 draws the marker.
					handler.sendEmptyMessageDelayed(101, 800);
				}
				
				
				break;
				// 画选中的点
			case 101:
				// A new overlay with a single item is built for each pick.
				SelectPointItem selectPointItem = new SelectPointItem(selectDraw, mMapView, mPopView,pop);
				OverlayItem item = new OverlayItem(new GeoPoint(
						(int)(select_lat*1e6), (int)(select_lon*1e6)), 
						"选择该点为", "");
			
				selectPointItem.addItem(item);
				mMapView.getOverlays().add(selectPointItem);
				mMapView.refresh();
				
				// Index 0 is used because the overlay holds only this one item.
				selectPointItem.onTap(0);// 主动触发事件，主要是为了显示气泡
				
				if(mFlag && handler != null) {

					handler.sendEmptyMessageDelayed(102, 100);
				}
				break;
			}
		}
	}
	

	// 选中点的覆盖物，点击时弹出气泡
	class SelectPointItem extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		private MapView mMapView;
		private PopupOverlay mPop;
		private View mPopView;
		private TextView mPopTitle = null;
		private TextView mPopAddress = null;
		
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public SelectPointItem(Drawable marker, MapView mapView, View popView, PopupOverlay pop) {
			super(marker, mapView);
			mMapView = mapView;
			mPop = pop;
			mPopView = popView;
		}

		/**
		 * Copies the item's title into the popup view, then pans the map to the point and shows
		 * the popup there as a bitmap.
		 */
		protected boolean onTap(int index) {

			OverlayItem item = getItem(index);
			
			mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
			mPopTitle.setText(item.getTitle());
			mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);

			Bitmap[] bitMaps = { Tools.getBitmapFromView(mPopView) };
			mMapView.getController().animateTo(item.getPoint());
			mPop.showPopup(bitMaps, item.getPoint(), 0);
			
			return true;
		}

		/**
		 * A tap elsewhere on the map hides the popup. Returning false leaves the tap for other
		 * handlers.
		 */
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (mPop != null) {
				mPop.hidePop();
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is forwarded the activity's lifecycle calls, here and in the overrides
		// below.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the show() chain and drops pending 101 and 102 messages so none run against the
		// destroyed map.
		mFlag = false;
		if(handler != null) {

			handler.removeMessages(101);
			handler.removeMessages(102);
		}
		mkSearch = null;
		mMapView.destroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
