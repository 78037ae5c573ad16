/*
 * Runs the home screen: a grid of feature tiles, a right slide-out settings menu, the clock,
 * weather and temperature, and a scrolling line about nearby bike stations. Worker threads in a
 * shared pool fetch data over HTTP and store it in fields, then post numbered messages to a
 * Handler that updates the views on the UI thread. Location broadcasts set the address text, and
 * the first one after create or resume starts the nearby-station request. The tile order lives in
 * SConfig.strSelectItemOrder: it is loaded from the database in onResume, edited by long-press
 * delete mode and saved back in onPause. onDestroy stops both services and, unless the screen is
 * being recreated, ends the whole process a second later.
 */
package com.yl.hangzhoutransport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.common.UpdateManager;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;
import com.yl.hangzhoutransport.model.bike.BikeStationQuery;
import com.yl.hangzhoutransport.model.bus.Bus;
import com.yl.hangzhoutransport.model.highwaycost.HighwayCostQuery;
import com.yl.hangzhoutransport.model.longdisbus.LongBusQuery;
import com.yl.hangzhoutransport.model.minbus.MinBus;
import com.yl.hangzhoutransport.model.orther.OrtherMenu;
import com.yl.hangzhoutransport.model.parklead.ParkQuery;
import com.yl.hangzhoutransport.model.plane.PlaneMain;
import com.yl.hangzhoutransport.model.road.detail.RoadQueryPosition;
import com.yl.hangzhoutransport.model.subway.SubwayWebActivity;
import com.yl.hangzhoutransport.model.taxi.BMapChooseSEInTaxi;
import com.yl.hangzhoutransport.model.train.TrainTicketSearch;
import com.yl.hangzhoutransport.model.waterbus.WaterbusWebActivity;
import com.yl.hangzhoutransport.more.About;
import com.yl.hangzhoutransport.more.Advice;
import com.yl.hangzhoutransport.more.OffMap;
import com.yl.hangzhoutransport.more.PushHistroy;
import com.yl.hangzhoutransport.personal.PersonalCollect;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;
import com.yl.hangzhoutransport.widget.AutoVerScollView;
import com.yl.hangzhoutransport.widget.SlideLeftRightLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {
	AnimationDrawable animationDrawable;
	private ImageView ivMap;
	/**
	 * Lines shown in the scrolling notice; GetNearbyStationInfo replaces it, and message 111 reads
	 * it by CurScrollIndex modulo its size.
	 */
	private List<String> scrollText;
	private int CurScrollIndex;
	private View vCycleSpeaker;
	private boolean isNotice;
	private SharedPreferences settings;
	private LoginUser loginUser;
	private Dialog mBtmDialog;// 底部弹出框
	private View mBtmView;
	private TextView tvOneItem, tvTwoItem;
	private TextView tvReportTime, tvdu, tvTempTemperature, tvWeather,
			tvMyAddress;
	private int TempTemperature;
	private String strReportTime, strCityWeahter;
	private ImageView swtich;
	private Handler handler;
	private LinearLayout changeRow, layoutContent;
	/**
	 * Tiles per grid row; used both for the tile width in initUi and for row breaks in
	 * CreateDynamicLayout.
	 */
	private int row_num = 4;
	private SlideLeftRightLayout SldingLayout;
	/**
	 * Tile numbers parsed from the comma-separated order string; each is a 1-based index into
	 * SConfig.selectAppName and selectAppIcon, and also the tile's click id.
	 */
	private String[] selectAppId;
	private ImageView ivRightSlide;
	/**
	 * Used when the database holds no order yet; nine tiles give grid rows of 4, 4 and 1.
	 */
	private String defaultItemOrder = "1,2,3,4,5,12,13,14,15";
	/**
	 * Volatile because pool threads read these flags in their loops while lifecycle methods on the
	 * UI thread clear them.
	 */
	private volatile boolean isTimeNeedUpdate = true, isWeatherNeedUpdate = true;
	/**
	 * Raised on each onResume so a weather loop started by an earlier resume sees a changed value
	 * and exits.
	 */
	private volatile int weatherGeneration;
	/**
	 * Keeps onResume from starting a second clock loop on the same instance; that loop runs until
	 * onDestroy clears isTimeNeedUpdate.
	 */
	private boolean isTimeLoopStarted = false;
	/**
	 * Set before a self-relaunch so onDestroy does not schedule the process kill.
	 */
	private boolean isRestarting = false;
	/**
	 * False between onPause and the next onResume; lets onResume know the speaker animation was
	 * stopped and must restart.
	 */
	private boolean mFlag = true;
	private AutoVerScollView vScorll;
	private MyBroadcastReceiver receiver = null;
	private List<String> actionList;

	/**
	 * Shared by the weather loop, the clock loop, the temperature fetch and the nearby-station
	 * request; the two loops can hold two of the five threads for a long time.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
	/**
	 * True while tiles are in delete mode: a long press sets it and a back press clears it; the
	 * shake animations keep looping while it is true.
	 */
	private boolean mNeedShake = false;
	private boolean isTvClickAble = true;
	private boolean isLogin;
	/**
	 * Set true on create and resume so only the first location broadcast afterwards starts a
	 * nearby-station request.
	 */
	private boolean isGetLoction = false;

	/**
	 * initUi must run before setOnClickListener and before message 110 is sent, because it assigns
	 * ivRightSlide and creates the handler. The login flag and saved phone number restore a
	 * minimal User into the LoginUser singleton when it is empty. The receiver is built before the
	 * location service starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		initUi();
		setOnClickListener();

		SldingLayout.setEnableLeftSlide(false);
		SldingLayout.setEnableRightSlide(true);
		LocationService.openSearchAddress();
		orderPush();
		// 检测软件更新
		handler.sendEmptyMessage(110);
		settings = getSharedPreferences("login_RememberPwd", 0);

		loginUser = LoginUser.getInstance();
		isLogin = settings.getBoolean("isLogin", false);

		if (isLogin && loginUser.getNowUser() == null) {
			User user = new User();
			user.setPhone(settings.getString("login_usn", ""));
			loginUser.setNowUser(user);
		}

		isGetLoction = true;
		initReceiver();
		startService(new Intent("thirdnet.yl.locations"));
		startService(new Intent("thirdnet.yl.hanghzoutraffic.network"));

		initExitToast();
	}

	/**
	 * Reloads the tile order and rebuilds the grid, then starts background work. A fresh weather
	 * loop is tied to the new generation, the clock loop starts only once per instance, and the
	 * temperature is fetched once per resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Tools.Syso("onResume is run in MainActivity");
		if (!mFlag) {
			// 判断是否需要重新开始播放滚动消息
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		}
		isGetLoction = true;
		mFlag = true;
		isWeatherNeedUpdate = true;
		DatabaseAdapter my = new DatabaseAdapter(this);
		SConfig.strSelectItemOrder = my.getMainItemOrder();
		my.close();

		// A null or empty stored order falls back to defaultItemOrder, so split always has tiles
		// to lay out.
		if (SConfig.strSelectItemOrder == null
				|| SConfig.strSelectItemOrder.equals(""))
			SConfig.strSelectItemOrder = defaultItemOrder;
		selectAppId = SConfig.strSelectItemOrder.split(",");
		CreateDynamicLayout();
		final int generation = ++weatherGeneration;
		// Runs repeatedly until onPause clears isWeatherNeedUpdate or a later onResume starts a new loop.
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				while (isWeatherNeedUpdate && generation == weatherGeneration) {
					try {
						GetcityWeather();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		if (!isTimeLoopStarted) {
			isTimeLoopStarted = true;
			fixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					while (isTimeNeedUpdate) {
						try {
							handler.sendEmptyMessage(104);
							Thread.sleep(15000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				GetTempTemperature();
			}
		});
		// 缓存数据被清除后重新获取参数并重启主界面
		if (SConfig.screen_width == 0) {
			Tools.Syso("缓存数据被清除，重新加载主界面");
			// 再次获取手机密度，屏幕宽高等参数
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			WebView webview = new WebView(this);
			LogoActivity.getWindowInfo(dm, mTelephonyManager, webview);
			webview.destroy();
			isRestarting = true;
			Tools.startActivity(this, MainActivity.class);
			finish();
		}

		MobclickAgent.onResume(this);

	}

	/**
	 * Saves the current tile order, which delete mode may have changed, and drops any pending
	 * scroll message 111. It stops the speaker animation and ends the weather loop through
	 * isWeatherNeedUpdate.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mFlag = false;
		DatabaseAdapter my = new DatabaseAdapter(this);
		my.setMainItemOrder(SConfig.strSelectItemOrder);
		my.close();
		handler.removeMessages(111);
		animationDrawable.stop();
		isWeatherNeedUpdate = false;
		Tools.Syso("onPause in MainActivity");

		MobclickAgent.onPause(this);
	}

	/**
	 * Unregisters the receiver built in initReceiver and stops both services, then ends both
	 * polling loops by clearing their flags.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		stopService(new Intent("thirdnet.yl.locations"));
		stopService(new Intent("thirdnet.yl.hanghzoutraffic.network"));

		isTimeNeedUpdate = false;
		isWeatherNeedUpdate = false;
		// The handler still runs after onDestroy. Unless the screen is being recreated, message
		// 10002 one second later kills background processes and exits the VM.
		if (!isRestarting && getChangingConfigurations() == 0) {
			handler.sendEmptyMessageDelayed(10002, 1 * 1000);
		}

	}

	/**
	 * Tile width is the screen width minus two side margins and (row_num - 1) inner gaps, divided
	 * by row_num. For example, with width 720, margin 16 and gap 8: (720 - 32 - 24) / 4 = 166 px.
	 */
	private void initUi() {
		SConfig.model_width = (int) ((SConfig.screen_width - 2 * getResources()
				.getDimension(R.dimen.activity_horizontal_margin) - (row_num - 1)
				* getResources().getDimension(R.dimen.inner_distance_padding)) / row_num);

		SldingLayout = (SlideLeftRightLayout) findViewById(R.id.bidir_sliding_layout);
		layoutContent = (LinearLayout) findViewById(R.id.MainLayout);
		changeRow = (LinearLayout) findViewById(R.id.changeRow);
		ivRightSlide = (ImageView) findViewById(R.id.ivRightSlide);
		tvTempTemperature = (TextView) findViewById(R.id.tvTemperature);
		tvWeather = (TextView) findViewById(R.id.tvWeather);
		tvReportTime = (TextView) findViewById(R.id.tvReportTime);
		tvdu = (TextView) findViewById(R.id.tvdu);
		vScorll = (AutoVerScollView) findViewById(R.id.vScoll);
		vCycleSpeaker = findViewById(R.id.vCycleSpeaker);
		animationDrawable = (AnimationDrawable) vCycleSpeaker.getBackground();
		swtich = (ImageView) findViewById(R.id.swtich);
		vScorll.setOnClickListener(this);
		tvMyAddress = (TextView) findViewById(R.id.tvMyAddress);
		SldingLayout.setScrollEvent(layoutContent);
		ivMap = (ImageView) findViewById(R.id.ivMap);
		ivMap.setOnClickListener(this);

		// Every UI update from the pool threads arrives here by message number. Number 101 has no
		// case, so an empty weatherinfo object leaves the screen unchanged.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					// Code 100 only toasts when SConfig.error holds non-blank text; otherwise the
					// failure is silent.
					if (SConfig.error == null || "".equals(SConfig.error.trim())) {
						break;
					}
					Tools.toast(MainActivity.this, SConfig.error);
					break;
				case 110:
					UpdateManager manager = new UpdateManager(MainActivity.this);
					// 检测软件更新
					manager.checkUpdate(false);
					break;
				case 102:
					tvTempTemperature.setText(String.valueOf(TempTemperature));
					tvdu.setVisibility(View.VISIBLE);
					break;
				case 103:
					tvWeather.setText(strCityWeahter);
					break;
				case 104:
					// The clock shows device time as HH:mm and is refreshed every 15 seconds by
					// the clock loop.
					SimpleDateFormat sformat = new SimpleDateFormat("HH:mm");
					String date = sformat.format(System.currentTimeMillis());
					tvReportTime.setText(date);
					break;

				// Advances the vertical scroller and shows the next line. With the single line
				// GetNearbyStationInfo builds, the index modulo size is always 0.
				case 111:
					vCycleSpeaker.setVisibility(View.VISIBLE);
					vScorll.next();
					CurScrollIndex++;
					vScorll.setText(scrollText.get(CurScrollIndex
							% scrollText.size()));
					break;
				case 10001:
					beforeShake();
					break;
				case 10002:
					Tools.Syso("kill process");
					stopApplication();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Kills this package's background processes, then exits the VM. It is reached only through
	 * message 10002 from onDestroy.
	 */
	private void stopApplication() {
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(getPackageName());

		System.exit(0);
	}

	/**
	 * Wires the slide-menu rows to this activity's onClick; it relies on initUi having assigned
	 * ivRightSlide.
	 */
	private void setOnClickListener() {
		ivRightSlide.setOnClickListener(this);
		findViewById(R.id.layoutPerson).setOnClickListener(this);
		findViewById(R.id.layoutUpdate).setOnClickListener(this);
		findViewById(R.id.layoutFeedBack).setOnClickListener(this);
		findViewById(R.id.layoutAboutUs).setOnClickListener(this);
		findViewById(R.id.layoutHistoryPush).setOnClickListener(this);
		findViewById(R.id.layoutNotification).setOnClickListener(this);
		findViewById(R.id.layoutOFFLineMap).setOnClickListener(this);
		findViewById(R.id.layoutExitLogin).setOnClickListener(this);

	}

	/**
	 * The switch image and the push state follow the stored notice flag; push is only resumed
	 * here, never stopped.
	 */
	private void orderPush() {
		Boolean isNotice = SConfig.getNotice(this);
		swtich.setImageDrawable(getResources().getDrawable(
				isNotice ? R.drawable.bg_ck_on : R.drawable.bg_ck_off));
		if (isNotice) {
			// resumePush()会将推送服务重新启动起来。
			JPushInterface.resumePush(getApplicationContext());
		}
	}

	/**
	 * Two actions are handled: a location update shows SConfig.myAddressTaxi when SConfig.getLot
	 * is set, and an address update shows SConfig.myAddress only when getLot is false and the text
	 * is not blank.
	 */
	private void initReceiver() {
		actionList = new ArrayList<String>();
		actionList.add("thirdnet.yl.updateLocation");
		actionList.add("thirdnet.yl.updateAddress");
		receiver = new MyBroadcastReceiver(this, actionList) {

			@Override
			public void onReceive(Context context, Intent intent) {
				// mainActivity 位置更新后显示
				final String action = intent.getAction();
				if (action.equals("thirdnet.yl.updateLocation")) {
					if (SConfig.getLot) {
						tvMyAddress.setText(SConfig.myAddressTaxi);
					}
					Tools.Syso("mainActivity initReceiver address："
							+ SConfig.myAddressTaxi);
					// Clearing isGetLoction first means later location broadcasts neither repeat
					// the station request nor restart the animation until the next onResume sets
					// it again.
					if (isGetLoction) {
						isGetLoction = false;
						// 当首先获取到了位置，开始向服务器请求获得附近公共自行车信息
						fixedThreadPool.execute(new Runnable() {

							@Override
							public void run() {
								GetNearbyStationInfo();
							}
						});
						animationDrawable.start();
					}
				} else if (action.equals("thirdnet.yl.updateAddress")) {
					if (SConfig.getLot == false) {
						if (SConfig.myAddress == null
								|| SConfig.myAddress.trim().length() <= 0) {
							// 不进行更新
						} else {
							tvMyAddress.setText(SConfig.myAddress);
							Tools.Syso("address:" + SConfig.myAddress);
						}
					}

				}
			}
		};
	}

	/**
	 * Runs on a pool thread. It sends the current coordinates and search distance without details,
	 * then turns BikeStationCount into one notice line. A null response posts 100; a JSON error is
	 * only logged, and nothing is shown.
	 */
	private void GetNearbyStationInfo() {

		String data = "longitude=" + SConfig.myLon + "&latitude="
				+ SConfig.myLat + "&distance=" + SConfig.NearByStationDistance
				+ "&details=false";

		String result = HttpTools.httpGet("station/nearby/",
				"FindNearbyStation", data);

		if (result == null) {
			sendMessage(100);
		} else {
			try {

				JSONObject job = new JSONObject(result);
				scrollText = new ArrayList<String>();
				scrollText.add(String.format("附近有%d个自行车点",
						job.getInt("BikeStationCount")));
				sendMessage(111);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a pool thread and reads temp and time from the weatherinfo object. Message 102 shows
	 * only the temperature; strReportTime is stored but not displayed.
	 */
	private void GetTempTemperature() {
		String result = HttpTools
				.httpGetUrl("http://www.weather.com.cn/data/sk/101210101.html");
		if (result == null) {
			sendMessage(100);
		} else {
			try {
				JSONObject job = new JSONObject(result);
				JSONObject weatherinfor = job.getJSONObject("weatherinfo");
				if (weatherinfor.length() == 0) {
					sendMessage(101);
				} else {
					TempTemperature = weatherinfor.getInt("temp");
					strReportTime = weatherinfor.getString("time");
					sendMessage(102);
				}
			} catch (JSONException e) {
				Tools.Syso("Json_analyse_exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called over and over by the weather loop from onResume; each success stores the weather text
	 * and posts 103.
	 */
	private void GetcityWeather() {
		String result = HttpTools
				.httpGetUrl("http://www.weather.com.cn/data/cityinfo/101210101.html");
		if (result == null) {
			sendMessage(100);
		} else {
			try {
				JSONObject job = new JSONObject(result);
				JSONObject weatherinfor = job.getJSONObject("weatherinfo");
				if (weatherinfor.length() == 0) {
					sendMessage(101);
				} else {
					strCityWeahter = weatherinfor.getString("weather");
					sendMessage(103);

				}
			} catch (JSONException e) {
				Tools.Syso("Json_analyse_exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the grid from selectAppId: every row_num-th tile starts a new row layout. For
	 * example, with order 1,2,3,4,5 the first row gets tiles 1 to 4 and a second row gets 5.
	 */
	private void CreateDynamicLayout() {
		LinearLayout mlayout = null;
		if (changeRow.getChildCount() > 0)
			changeRow.removeAllViews();
		for (int i = 0; i < selectAppId.length; i++) {
			// 每行 row_num 个，一行开始时新建一个布局
			if (i % row_num == 0) {
				mlayout = new LinearLayout(this);
				RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				relativeParam.setMargins(0, Tools.dip2px(10), 0, 0);
				mlayout.setLayoutParams(relativeParam);
				changeRow.addView(mlayout);
				AddDynamicView(mlayout,
						SConfig.selectAppName[Integer.valueOf(selectAppId[i]) - 1],
						Integer.valueOf(selectAppId[i]),
						SConfig.selectAppIcon[Integer.valueOf(selectAppId[i]) - 1]);

			} else {
				AddDynamicView(mlayout,
						SConfig.selectAppName[Integer.valueOf(selectAppId[i]) - 1],
						Integer.valueOf(selectAppId[i]),
						SConfig.selectAppIcon[Integer.valueOf(selectAppId[i]) - 1]);
			}
		}
		changeRow.refreshDrawableState();
	}

	/**
	 * Inflates one tile and numbers its views from the tile number n: the text view gets n, the
	 * tile root n+100, the vDelete view n+200 and the cover view n+300. beforeShake and
	 * shakeAnimation find views by these offsets.
	 */
	@SuppressWarnings("deprecation")
	private void AddDynamicView(LinearLayout layout, String modelName,
			int UiId, int picId) {
		View vModel = LayoutInflater.from(this).inflate(R.layout.main_model,
				null);
		vModel.setId(UiId + 100);

		TextView tv = (TextView) vModel.findViewById(R.id.tv);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SConfig.model_width, Tools.dip2px(60));
		params.setMargins(
				(int) getResources().getDimension(R.dimen.inner_distance_padding),
				0, 0, 0);

		tv.setLayoutParams(params);

		tv.setId(UiId);
		tv.setText(modelName);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setGravity(Gravity.CENTER);
		Drawable topDrawable = getResources().getDrawable(picId);
		topDrawable.setBounds(0, 0, Tools.dip2px(35), Tools.dip2px(35));
		tv.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while delete mode has set isTvClickAble to false.
				if (isTvClickAble) {
					switch (v.getId()) {
					case 1:
						Intent vScollIntent = new Intent(MainActivity.this,
								MainNearbyInfoDetail.class);
						startActivity(vScollIntent);
						overridePendingTransition(R.anim.in_from_bottom,
								R.anim.out_to_top);
						break;
					case 2:
						Tools.start_activity(MainActivity.this,
								BikeStationQuery.class);
						break;
					case 3:
						Tools.startActivity(MainActivity.this, Bus.class);
						break;
					case 4:
						Tools.startActivity(MainActivity.this,
								SubwayWebActivity.class);
						break;
					case 5:
						Tools.startActivity(MainActivity.this,
								BMapChooseSEInTaxi.class);
						break;
					case 6:
						Tools.startActivity(MainActivity.this, ParkQuery.class);
						break;
					case 7:
						Tools.startActivity(MainActivity.this,
								RoadQueryPosition.class);
						break;
					case 8:
						Tools.startActivity(MainActivity.this,
								TrainTicketSearch.class);
						break;
					case 9:
						Tools.startActivity(MainActivity.this,
								HighwayCostQuery.class);
						break;
					case 10:
						Tools.startActivity(MainActivity.this,
								LongBusQuery.class);
						break;
					case 11:
						Tools.startActivity(MainActivity.this,
								OrtherMenu.class);
						break;
					case 12:
						Tools.startActivity(MainActivity.this,
								PlaneMain.class);
						break;
					case 13:
						Tools.startActivity(MainActivity.this,
								WaterbusWebActivity.class);
						break;
					case 14:
						 Tools.startActivity(MainActivity.this,MinBus.class);
						break;
					case 15:
						startActivity(new Intent(MainActivity.this,
								MainOrderAPP.class));
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
						break;

					default:
						break;
					}
				}
			}
		});
		// A long press on any tile puts all tiles into delete mode and starts them shaking.
		tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mNeedShake = true;
				isTvClickAble = false;
				beforeShake();
				return true;

			}
		});
		View vDelete = vModel.findViewById(R.id.vDelete);
		View view_cover=vModel.findViewById(R.id.view_cover);
		vDelete.setId(UiId + 200);
		view_cover.setId(UiId+300);
		// A tile whose name is empty keeps its place in the row but is not drawn.
		if (modelName.equals(""))
			vModel.setVisibility(View.INVISIBLE);
		layout.setPadding(0, Tools.dip2px(5), 0, Tools.dip2px(5));
		layout.addView(vModel);

	}

	/**
	 * Finds every tile root by tile number plus 100 and starts its shake.
	 */
	private void beforeShake() {
		for (int i = 0; i < selectAppId.length; i++) {
			shakeAnimation(findViewById(Integer.valueOf(selectAppId[i]) + 100));
		}

	}

	/**
	 * Pivot for the shake, measured once from the first tile shaken; tiles share one width and
	 * height, so one pivot fits all.
	 */
	private int rotateCenterX;
	private int rotateCenterY;

	/**
	 * v is a tile root with id n+100, so id+100 finds vDelete and id+200 finds the cover view.
	 * Tile 15, whose root is 115, gets neither shown.
	 */
	private void shakeAnimation(final View v) {
		if (v.getId() == 115) {

		} else {
			View v1 = v.findViewById(v.getId() + 100);
			v1.setVisibility(View.VISIBLE);

			View v2 = v.findViewById(v.getId() + 200);

			v2.setVisibility(View.VISIBLE);
		}

		// Tapping the cover view (id n+300) removes tile n from the order. For example, order
		// 1,2,3 with tile 2's cover tapped builds "1,3," and trims it to "1,3". The grid is then
		// rebuilt, and the new tiles are shaken again if delete mode is still on.
		v.findViewById(v.getId() + 200).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				StringBuilder sb = new StringBuilder();
				for (String str : selectAppId) {
					if (!str.equals((v.getId() - 300) + ""))
						sb.append(str + ",");
				}
				selectAppId = sb.toString()
						.substring(0, sb.length() - 1).split(",");
				SConfig.strSelectItemOrder = sb.toString().substring(0,
						sb.length() - 1);
				CreateDynamicLayout();
				if (mNeedShake) {
					beforeShake();
				}
			}
		});
		if (rotateCenterX == 0 && rotateCenterY == 0) {
			rotateCenterX = v.getWidth() / 2;
			rotateCenterY = v.getHeight() / 2;
		}
		// Two 80 ms rotations of ±1.8 degrees call each other from onAnimationEnd, giving a
		// back-and-forth wobble. Once mNeedShake is false, whichever ends next hides the delete
		// and cover views instead.
		final RotateAnimation mra = new RotateAnimation(1.8f, -1.8f,
				rotateCenterX, rotateCenterY);

		final RotateAnimation mrb = new RotateAnimation(-1.8f, 1.8f,
				rotateCenterX, rotateCenterY);
		mra.setDuration(80);
		mrb.setDuration(80);
		mra.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if (mNeedShake) {
					mra.reset();
					v.startAnimation(mrb);
				} else {
					v.findViewById(v.getId() + 100).setVisibility(View.GONE);

					v.findViewById(v.getId() + 200)
							.setVisibility(View.GONE);
				}
			}
		});
		mrb.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if (mNeedShake) {
					mrb.reset();
					v.startAnimation(mra);
				} else {
					v.findViewById(v.getId() + 100).setVisibility(View.GONE);
					v.findViewById(v.getId() + 200).setVisibility(View.GONE);
				}
			}
		});
		v.startAnimation(mra);
	}

	/**
	 * In delete mode, back only ends the mode and re-enables tile clicks; the shake listeners then
	 * stop and hide the extra views on their own.
	 */
	@Override
	public void onBackPressed() {
		if (!mNeedShake) {
			super.onBackPressed();
		} else {
			mNeedShake = false;
			isTvClickAble = true;
		}
	}

	/**
	 * Handles the map and notice areas, the slide menu rows and the two bottom-dialog items; tile
	 * clicks go through their own listeners in AddDynamicView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMap:// 地图
			MobclickAgent.onEvent(MainActivity.this, "首页地图");
			Tools.startActivity(this, MainBMapInfo.class);

			break;
		case R.id.ivRightSlide:
			if (SldingLayout.isRightLayoutVisible()) {
				SldingLayout.scrollToContentFromRightMenu();
			} else {
				SldingLayout.initShowRightState();
				SldingLayout.scrollToRightMenu();
			}

			break;
		case R.id.vScoll:
			Intent vScollIntent = new Intent(this, MainNearbyInfoDetail.class);
			startActivity(vScollIntent);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			break;
		case R.id.mdialog_tvItemOne:
			// The flag is re-read from preferences because another screen may have changed it.
			// When logged in, it is cleared and the singleton user is dropped before the login
			// screen opens, so both branches end on that screen.
			isLogin = settings.getBoolean("isLogin", false);
			if (isLogin) {
				// 拿到Editor
				Editor editor = settings.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
				loginUser.setNowUser(null);

				Tools.startActivity(this, PersonalLoginRegister.class);
			} else {
				Tools.startActivity(this, PersonalLoginRegister.class);
			}
			mBtmDialog.dismiss();
			break;
		case R.id.mdialog_tvItemTwo:
			mBtmDialog.dismiss();
			break;
		case R.id.layoutPerson:
			isLogin = settings.getBoolean("isLogin", false);
			if (isLogin) {
				Tools.startActivity(this, PersonalCollect.class);
			} else {
				Tools.startActivity(this, PersonalLoginRegister.class);
			}
			break;
		case R.id.layoutUpdate:
			UpdateManager manager = new UpdateManager(this);
			// 检测软件更新
			manager.checkUpdate(true);
			break;
		case R.id.layoutFeedBack:
			Intent fedBack = new Intent(this, Advice.class);
			startActivity(fedBack);
			break;
		case R.id.layoutAboutUs:
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			break;
		case R.id.layoutHistoryPush:
			Intent push = new Intent(this, PushHistroy.class);
			startActivity(push);
			break;
		case R.id.layoutNotification:

			// Toggles the stored notice flag and keeps the switch image and the push state in step
			// with it.
			isNotice = SConfig.getNotice(this);
			if (isNotice) {
				swtich.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_ck_off));
				// stopPush()会停止推送服务。
				JPushInterface.stopPush(getApplicationContext());
				SConfig.putNotice(MainActivity.this, false);
			} else {
				swtich.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_ck_on));
				// resumePush()再次使用的会将其启动起来。
				JPushInterface.resumePush(getApplicationContext());
				SConfig.putNotice(MainActivity.this, true);

			}
			break;
		case R.id.layoutOFFLineMap:
			MobclickAgent.onEvent(MainActivity.this, "离线地图");
			Tools.startActivity(this, OffMap.class);
			break;
		case R.id.layoutExitLogin:
			getBtmDlgInstance();
			mBtmDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Guard used by pool threads; handler is only assigned in initUi.
	 */
	private void sendMessage(int MsgWhat) {
		if (handler != null) {
			handler.sendEmptyMessage(MsgWhat);
		}
	}

	// 添加底部对话框
	public void getBtmDlgInstance() {
		// The dialog is built lazily on first use; on later calls an open instance is dismissed,
		// and the caller shows it again.
		if (mBtmDialog != null) {
			mBtmDialog.dismiss();
		} else {
			initBottomDialog();
		}
	}

	/**
	 * The dialog's two items route back to this activity's onClick, and its window is anchored to
	 * the bottom with its own animation style.
	 */
	public void initBottomDialog() {
		mBtmDialog = new Dialog(this, R.style.mdialog_style);
		mBtmDialog.setCanceledOnTouchOutside(true);
		mBtmView = getLayoutInflater().inflate(R.layout.mdialog_layout, null);
		mBtmDialog.setContentView(mBtmView);

		tvOneItem = (TextView) mBtmView.findViewById(R.id.mdialog_tvItemOne);
		tvTwoItem = (TextView) mBtmView.findViewById(R.id.mdialog_tvItemTwo);
		tvOneItem.setOnClickListener(this);
		tvTwoItem.setOnClickListener(this);

		Window mWindow = mBtmDialog.getWindow();
		mWindow.setGravity(Gravity.BOTTOM); // 底部显示
		mWindow.setWindowAnimations(R.style.mdialog_window_style);
	}

	private static Toast mExitToast;
	private long exitTime = 0;

	/**
	 * A static toast with a custom layout, built once per onCreate with a short duration.
	 */
	private void initExitToast() {
		mExitToast = new Toast(this);
		mExitToast.setView(LayoutInflater.from(MainActivity.this).inflate(
				R.layout.toast, null));
		mExitToast.setDuration(Toast.LENGTH_SHORT);
	}
}
