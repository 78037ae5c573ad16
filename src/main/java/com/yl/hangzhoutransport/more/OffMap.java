/*
 * Manages one offline map package through the Baidu MKOfflineMap module, using city ID 179
 * throughout. onCreate builds an off-screen MapView only to get the controller that init needs,
 * and registers this activity as the download listener. findViews shows the package size and saved
 * progress. The button starts or pauses the download depending on isMapLoading, and the delete
 * view asks for confirmation before removing the package. Progress arrives through
 * onGetOfflineMapState, which updates the percentage text and stretches vDownLoaded across the
 * screen width in proportion.
 */
package com.yl.hangzhoutransport.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.widget.SimpleConfirmDialog;

import java.util.ArrayList;

public class OffMap extends TitleActivity implements View.OnClickListener,
		MKOfflineMapListener {

	private MKOfflineMap mOffline = null;
	private MapView mMapView = null;
	private MapController mMapController = null;

	private ArrayList<MKOLUpdateElement> localMapList = null;
	private Button btnDownState;
	private View vDownLoaded;
	private TextView tvMapSize;
	private View vDelete;
	private TextView txvDownload;

	private boolean isMapLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.offmap);
		typeRightOnclick = 2;
		initTitle("离线地图", false);

		// This MapView is never added to the layout. It exists so that mOffline.init has a
		// controller, and the lifecycle methods forward onPause, onResume and destroy to it.
		mMapView = new MapView(this);

		mMapController = mMapView.getController();

		mOffline = new MKOfflineMap();
		this.mOffline.init(this.mMapController, OffMap.this);

		ArrayList<MKOLUpdateElement> elements = mOffline.getAllUpdateInfo(); // 获取正在下载或等待下载的离线地图更新信息。
		if (elements != null && !elements.isEmpty()) {
			int status = elements.get(0).status;
		}

		findViews();
	}

	public void findViews() {
		btnDownState = (Button) findViewById(R.id.btnDownState);
		btnDownState.setOnClickListener(this);
		txvDownload = (TextView) findViewById(R.id.txv_download);
		vDownLoaded = (View) findViewById(R.id.vDownLoaded);
		tvMapSize = (TextView) findViewById(R.id.map_size);
		vDelete = findViewById(R.id.vDeleteMap);
		vDelete.setOnClickListener(this);

		// 获取地址对应的离线地图信息。
		ArrayList<MKOLSearchRecord> amkolSearchRecord = mOffline
				.getHotCityList();
		if (amkolSearchRecord != null) {
			for (MKOLSearchRecord e : amkolSearchRecord) {
				// 通过cityID获取指定城市的离线地图的信息
				if (e.cityID == 179) {
					// size is in bytes and is shown in megabytes with two decimals: 5242880 / 1024
					// / 1024 gives "大小:5.00M". If the list has no matching entry, the label keeps
					// its layout text; only a null list gets the fixed fallback text.
					tvMapSize.setText(String.format("大小:%1$.2fM", e.size / 1024f
							/ 1024f));
				}
			}
		} else {
			tvMapSize.setText(String.format("大小:11.04M"));
		}

		// 获取所有已下载或者正在下载的离线地图信息。
		localMapList = mOffline.getAllUpdateInfo();

		// A null result is replaced by an empty list so that the size check below cannot throw.
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		if (localMapList.size() == 0)
			return;
		else
			for (int i = 0; i < localMapList.size(); i++) {
				if (localMapList.get(i).cityID == 179) {
					int p = localMapList.get(i).ratio;
					txvDownload.setText(String.format("%d%%", p));

					if (p == 100) {
						btnDownState
								.setBackgroundResource(R.drawable.off_map_complete);
					}
 
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The width is the screen width scaled by the percentage. Multiplying before
					// dividing keeps integer precision, so 720 * 45 / 100 gives 324 pixels.
					layoutParams.width = SConfig.screen_width * p / 100;

					vDownLoaded.setLayoutParams(layoutParams);
				}
			}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownState:
			// isMapLoading decides whether a press starts or pauses the download. It is set to
			// true only here, and it is cleared by pause, delete, a callback reporting 100 and
			// onPause.
			if (!isMapLoading) { // 开始下载
				// Completion is detected from the displayed text, so a finished package is not
				// restarted. "--" is shown until the first progress callback overwrites it.
				if (txvDownload.getText().toString().trim().equals("100%")) {
					Toast.makeText(this, "已下载", Toast.LENGTH_SHORT).show();
				} else {
					// 传入离线地图信息
					mOffline.start(179);
					Toast.makeText(this, "开始下载离线地图，请稍等 ", Toast.LENGTH_SHORT)
							.show();
					txvDownload.setText("--");
					btnDownState.setBackgroundResource(R.drawable.off_map_stop);
					isMapLoading = true;
				}
			} else {
				mOffline.pause(179); // 暂停下载
				btnDownState
						.setBackgroundResource(R.drawable.off_map_begin);
				isMapLoading = false;
			}
			break;
		case R.id.vDeleteMap:
			showConfirmDialog();
			break;
		default:
			break;
		}
	}

	public void showConfirmDialog() {
		final SimpleConfirmDialog dialog = new SimpleConfirmDialog(this);
		dialog.setMessage(getResources().getString(R.string.deletemapTip));
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除从指定城市ID下载的离线地图
				mOffline.remove(179);
				// The text, bar width, flag and button are reset to the not-downloaded state so
				// the view matches the removed package.
				txvDownload.setText("未下载");
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.width = 0;
				vDownLoaded.setLayoutParams(layoutParams);
				isMapLoading = false;
				btnDownState
						.setBackgroundResource(R.drawable.off_map_begin);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses the download and clears the flag, so the first press after
		// returning starts it again.
		mOffline.pause(179); // 暂停下载
		isMapLoading = false;
		mMapView.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOffline.destroy(); // 退出时，销毁离线地图模块
		mMapView.destroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Type 0 is handled as a progress event: state goes to getUpdateInfo to fetch that
		// element, and a null result leaves the view unchanged. Type 6 is only logged.
		switch (type) {
		case 0: {
			// 获取指定城市的离线地图更新信息。
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				txvDownload.setText(String.format("%d%%", update.ratio));

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.width = SConfig.screen_width * update.ratio / 100;
				vDownLoaded.setLayoutParams(layoutParams);

				// At 100 the flag is cleared and the button shows the complete image, the same
				// state that findViews restores on the next launch.
				if (update.ratio == 100) {
					isMapLoading = false;
					btnDownState
							.setBackgroundResource(R.drawable.off_map_complete);
				}
			}
		}
			break;
		case 6:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}

	}
}
