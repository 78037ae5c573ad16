/*
 * Lets the user pick a map point by long-pressing it, then returns its address and coordinates to
 * the caller. On ACTION_DOWN the touch listener starts a polling thread. If the finger stays
 * within 10 px for more than 800 ms, the thread sends message 100, and show() handles it. It
 * converts the last touch pixel to a GeoPoint, creates the reverse geocoder and popup the first
 * time, requests the address and schedules message 101. Message 101 places a SelectPointItem
 * marker and opens its popup. Tapping the popup returns address, lat and lon with RESULT_OK.
 */
package com.yl.hangzhoutransport.map;

import android.content.Intent;
import android.content.res.Resources;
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
import com.yl.hangzhoutransport.common.Tools;

/**
 * 百度地图地址选择
 *
 */
public class BMapSelectAddress  extends TitleMapActivity
{
	/**
	 * Static. It is created on the first long press in initAddress and set to null in onDestroy.
	 */
	public static MKSearch mkSearch = null;
	
	private View mPopView = null;			// 弹出层View对象
	private TextView mPopTitle = null;			// 弹出层标题View对象
	private TextView mPopAddress = null;	// 弹出层内容View对象
	
	private MapView mMapView = null;
	/**
	 * Movement tolerance in pixels: more than 10 on either axis cancels a pending long press.
	 */
	private final int dx = 10;
	private int x,y,record_x,record_y;
	private long record_Time;
	/**
	 * Press duration in milliseconds that counts as a long press.
	 */
	private int time = 800;
	/**
	 * volatile because the polling thread reads recording while the UI thread clears it.
	 * isLongTouch is set in show() and cleared by the geocode callback.
	 */
	private volatile boolean recording,isLongTouch;
	private double select_lon,select_lat;	//选中点的经度纬度
	private String select_address;	//选中的地址
	private TextView textInfo;
	
	private PopupOverlay pop = null;
	/**
	 * Guards the lazy setup, so the geocoder and popup are built once, on the first long press.
	 */
	private boolean hasInit;
	private Drawable selectDraw;
	private int icon_point_width,icon_point_height;
	private String info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap_select_address);
		this.initTitle("地图选址", false);
		handler = new QueryHandler(this);
		// The caller's "type" text is appended to the popup title, as in "选择该点为" + info.
		info = this.getIntent().getStringExtra("type");
		textInfo = (TextView) this.findViewById(R.id.hintInfo);
		
		textInfo.setText("长按地图2秒选择地点");
		this.initMap();
	}
	private void initAddress()
	{
		MyApplication app = (MyApplication) this.getApplication();
		mkSearch = new MKSearch();
		mkSearch.init(MyApplication.mBMapMan, new MKSearchListener(){

			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				// On failure the address and popup text are cleared, so a tap on the popup shows
				// the toast instead of returning a stale address.
				if (error != 0) 
				{
					String str = String.format("错误号：%d", error);
					Tools.Syso("error num-->" + str);
					select_address = null;
					mPopAddress.setText("");
				}
				else
				{
					// The address is applied once per long press, because show() sets isLongTouch
					// before the request. A non-zero error clears select_address, so no address
					// from an earlier press is returned.
					if(isLongTouch){
						select_address = result.strAddr;
						Tools.Syso("strinfo-->" +select_address);
						mPopAddress.setText(select_address);
						isLongTouch = false;
					}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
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
	public void initSelect()
	{
		// Inflated without a parent and kept GONE; SelectPointItem uses this view only to render
		// the popup bitmap.
		mPopView = getLayoutInflater().inflate(R.layout.view_select_point, null);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText("选择该点为"+this.info);
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
		PopupClickListener popListener = new PopupClickListener() 
		{
			@Override
			public void onClickedPopup(int index)
			{
				pop.hidePop();
				// A null or empty address keeps the page open with a toast; only a non-empty
				// address produces a result.
				if (select_address != null && !select_address.equals("")) {
					Intent intent = new Intent();
					intent.putExtra("address", select_address);
					intent.putExtra("lat", select_lat);
					intent.putExtra("lon", select_lon);
					Tools.Syso("address in pop :" + select_address);
					setResult(RESULT_OK, intent);
					finishActivity();
				}
				else{
					Tools.toast(BMapSelectAddress.this, "无法获取当前地址信息,建议手动输入");
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		int iconId = R.drawable.icon_select_point;
		Resources res = getResources();
		selectDraw = res.getDrawable(iconId);
		icon_point_width = selectDraw.getIntrinsicWidth();
		icon_point_height = selectDraw.getIntrinsicHeight();
		// The bounds are anchored at (0,0) at the icon's intrinsic size before the drawable is
		// handed to the marker overlay.
		selectDraw.setBounds(0, 0, icon_point_width, icon_point_height);
		hasInit = true;
	}
	public void initMap(){
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		// Starts centred on the stored current location (SConfig.myLat/myLon) at zoom 16.
		GeoPoint p = new GeoPoint((int) (SConfig.myLat * 1E6), (int) (SConfig.myLon * 1E6));
		mMapView.getController().setCenter(p);
		mMapView.getController().setZoom(16);
		mMapView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Updated on every event, so show() uses the last reported position. Because
				// larger moves cancel, that position is within 10 px of the press point.
				x = (int) event.getX();
				y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Tools.Syso("ACTION_DOWN");
					record_Time = System.currentTimeMillis();
					recording = true;
					record_x = x;
					record_y = y;
					//开启线程判断是否长按
					new Thread(){
						public void run(){
							while(recording){
								if ((System.currentTimeMillis() - record_Time) > time) {
									recording = false;
									handler.sendEmptyMessage(100);
								}
							}
						}
					}.start();
					
				} 
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Tools.Syso("ACTION_UP");
					recording = false;
				} 
				// Cancels when the finger drifts, e.g. record_x=100 and x=111 gives 11 > 10. The
				// press then ends without a selection.
				if (recording &&(
						(x - record_x >dx)||(x - record_x <-dx)||
						(y - record_y >dx)||(y - record_y <-dx))
					) {
					recording = false;
					Tools.Syso("false");
				} 
				// Returning false leaves the event to the MapView, so panning and zooming still
				// work during a press.
				return false;
			}
			
		});
	}
	
	@Override
	public void show()
	{
		switch(handler.tag){
		case 100:
			Tools.Syso("长按事件");
			Tools.Syso("x = "+ x + "  y = " + y);
			isLongTouch = true;
			//地址解析
			GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
			select_lon = pt.getLongitudeE6() / 1E6;
			select_lat = pt.getLatitudeE6() / 1E6;
			Tools.Syso("lon = "+select_lon + " lat = " + select_lat);
			if (!hasInit)
			{
				this.initAddress();	//初始化地址解析
				this.initSelect();
			}
			// Removes the previous marker and popup before the new reverse-geocode request, so
			// only the newest point is shown.
			mMapView.getOverlays().clear();
			pop.hidePop();
			mkSearch.reverseGeocode(pt);
			
			// The 800 ms delay gives the geocode reply time to fill mPopAddress before the popup
			// is rendered in case 101.
			handler.sendEmptyMessageDelayed(101, 800);
			break;
		case 101:
			
			SelectPointItem selectPointItem = new SelectPointItem(selectDraw, mMapView, mPopView, pop);
			// The point is rebuilt from the stored degrees, converting back to microdegrees.
			OverlayItem item = new OverlayItem(new GeoPoint((int) (select_lat * 1E6), (int) (select_lon * 1E6)), "选定的点", "");
			selectPointItem.addItem(item);
			mMapView.getOverlays().add(selectPointItem);
			mMapView.refresh();
			// 处理点击事件,显示项的popview
			selectPointItem.onTap(0);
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
	protected void onDestroy()
	{
		// Drops a pending step-101 message so it cannot add an overlay to a MapView that is being
		// destroyed.
		handler.removeMessages(101);
		handler.removeMessages(102);
		mkSearch = null;
		mMapView.destroy();
		super.onDestroy();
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
