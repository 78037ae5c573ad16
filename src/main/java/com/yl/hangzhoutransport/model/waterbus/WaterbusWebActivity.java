/*
 * Shows a water bus map from a bundled HTML page in a WebView. When a station is chosen, it
 * queries the server for the lines passing that station and shows them in a bottom panel. A
 * station can be chosen by the page script through pointInfo, or by an intent carrying name, lat,
 * lon and id extras. Each choice stores the station fields, builds the panel once, shows the
 * dialog and calls Data(); the results come back as handler tags that show() dispatches on. For a
 * logged-in user, show() then loads the saved stations to decide the collect button state, and the
 * collect button adds or deletes that station on the server.
 */
package com.yl.hangzhoutransport.model.waterbus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.WaterBusAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.data.WaterBusStationList;
import com.yl.hangzhoutransport.widget.FastWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterbusWebActivity extends TitleActivity {

    /**
     * The main layout, the web area, the bottom station panel and the share row inside it; the
     * panel views are looked up lazily in initPop, so they stay null until the first station is
     * chosen.
     */
    private RelativeLayout rl_waterbusmain, rl_waterbus_web,
            rl_waterbus_station, rl_waterbus_share;
    /**
     * isFirst makes initPop run only once; firstLocation makes initMyLocation schedule its
     * position push only on the first resume.
     */
    private boolean isFirst = true, firstLocation = true;

    /**
     * Layout params are rebuilt on each resize of the web area or panel; this field only holds the
     * latest set.
     */
    private RelativeLayout.LayoutParams rl;
    private TextView tvStationName, tvStationNumber;
    private ListView lvWaterBusStations;

    private Button btnWaterBusCollect, btnWaterBusShare;

    /**
     * height is the screen height minus the title bar, computed in initPop; number is the count of
     * outer entries in the last station response.
     */
    private int height, number;

    /**
     * Flattened line data for the current station, rebuilt by each initData call and read by
     * showStations and initList.
     */
    private WaterBusStationList stations = null;

    private WaterBusAdapter mySimpleAdapter;

    /**
     * webview有关
     */
    private FastWebView myWebView;

    private ImageView imageView;

    private boolean firstIn = true;

    /**
     * Share text built in initList and appended to in getShareContent.
     */
    StringBuffer info = null;
    private LoginUser loginUser;
    /**
     * isLogin is decided only once, in onCreate; isCollect tracks whether the current station is
     * in the user's saved list.
     */
    private boolean isLogin = false, isCollect = false;
    private User user = null;
    private ArrayList<Collect> collectList;
    /**
     * dbId is the server record id of the saved entry for this station, or -1 when that id is not
     * known; touchCollect deletes only with a real id and adds only when it is -1.
     */
    private int dbId = -1, stationId;
    private String stationName;
    private Double stationLat, stationLon;

    /**
     * True from the start of a query until the panel is first filled, so the later collection
     * refreshes do not rebuild the list again.
     */
    private boolean firstShow;

    private TextView tv_share, tv_collect;

    /**
     * Message tags for the collect flow, kept apart from the query tags 0, 1, 2 and -1 that
     * initData sends.
     */
    public final int
            GoToCollect = 1001,
            GetCollectResult = 1002,
            CollectSucceed = 1003,
            NOLogin = 1004,
            DelSucceed = 1005,
            NoCollect = 1006;

    /**
     * Used only to post runnables; the callback declines every plain message. It is built with the
     * activity on the main thread, so its runnables run there.
     */
    private Handler webHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Setup order matters: initUi must assign myWebView before the page is loaded, and handler is
     * assigned last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waterbuswebview);

        initTitle("水上巴士", false);

        ShowDialog();

        loginUser = LoginUser.getInstance();
        user = loginUser.getNowUser();
        // A user found here marks the session as logged in for the whole life of the activity,
        // which makes show() load the saved stations.
        if (user != null) {
            isLogin = true;
        }

        initUi();

        myWebView.loadUrl("file:///android_asset/waterbus.html");

        handler = new QueryHandler(this);
    }

    public void initUi() {
        rl_waterbusmain = (RelativeLayout) findViewById(R.id.rl_waterbusmain);

        imageView = (ImageView) findViewById(R.id.image_background);
        rl_waterbus_web = (RelativeLayout) findViewById(R.id.rl_web);
        myWebView = (FastWebView) findViewById(R.id.webview_waterbus);

        // JavaScript is needed because station picks and the position push go through script calls
        // into and out of the page.
        WebSettings ws = myWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
        // High density screens get FAR, low density screens get CLOSE, and any other density keeps
        // the MEDIUM default.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoom = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoom = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoom = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        ws.setDefaultZoom(zoom);
        ws.setSupportZoom(true); // 设置出现缩放工具
        ws.setBuiltInZoomControls(true);

        // A wide viewport with overview mode fits the page width to the screen; the initial scale
        // of 80 is a percentage.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        myWebView.setInitialScale(80);

        myWebView.setWebViewClient(new WebViewClient() {

        });
        myWebView.setWebChromeClient(new WebChromeClient() {
        });

        // Registers this activity as the "demo" object that the page script can reach.
        myWebView.addJavascriptInterface(this, "demo");// to js can easily
        // call this class's
        // methods.
    }

    /**
     * Sets the WebView touch listener on each dispatched event. Touching the map while the station
     * panel is open closes the panel; the listener returns false so the WebView still gets the
     * touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        myWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rl_waterbus_station != null && rl_waterbus_station.getVisibility() == View.VISIBLE) {
                    backToBefore();
                }
                return false;
            }

        });
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds the bottom panel once. Its height is four ninths of the space under the title bar,
     * and the web area gets five ninths in show(); for example, with height 1000, 1000/9 = 111, so
     * the panel is 444 and the web area is 555.
     */
    public void initPop() {
        height = SConfig.screen_height - topLayout.getHeight();
        //webView
        topLayout.setId(1);
        rl_waterbus_station = (RelativeLayout) findViewById(R.id.rl_waterbus_showDetails);

        rl = new RelativeLayout.LayoutParams(SConfig.screen_width, height / 9 * 4);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_waterbus_station.setLayoutParams(rl);
        rl_waterbus_station.setFocusableInTouchMode(true);
        tvStationName = (TextView) rl_waterbus_station
                .findViewById(R.id.tv_stationName);
        tvStationNumber = (TextView) rl_waterbus_station
                .findViewById(R.id.tv_stationNumber);

        lvWaterBusStations = (ListView) rl_waterbus_station
                .findViewById(R.id.list_waterbus_station);

        rl_waterbus_share = (RelativeLayout) rl_waterbus_station.findViewById(R.id.rl_waterbus_share);
        btnWaterBusShare = (Button) rl_waterbus_station.findViewById(R.id.btnShareWaterBus);
        // The button and its label both lead to the same onClick cases, so either one can be
        // tapped.
        btnWaterBusShare.setOnClickListener(this);
        tv_share = (TextView) rl_waterbus_station.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);

        btnWaterBusCollect = (Button) rl_waterbus_station.findViewById(R.id.btnCollectWaterBus);
        btnWaterBusCollect.setOnClickListener(this);
        tv_collect = (TextView) rl_waterbus_station.findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
    }

    /**
     * Posts to webHandler so the WebView and the panel views are changed on the main thread. lat
     * and lon must be numeric strings, because Double.valueOf throws otherwise. The page is told
     * which point to highlight, and then the same query path as onNewIntent runs.
     */
    public void pointInfo(final int id, final int stationid,
                          final String name, final String lon, final String lat) {
        webHandler.post(new Runnable() {

            @Override
            public void run() {
                myWebView.loadUrl("javascript:showInfo(" + id + ")");

                stationName = name;
                stationLat = Double.valueOf(lat);
                stationLon = Double.valueOf(lon);
                stationId = stationid;

                if (isFirst) {
                    initPop();
                }
                isFirst = false;
                ShowDialog();
                Data();
            }
        });
    }

    // 查看该线路的站点
    public void detail(int lineId, String lineName) {
        Intent intent = new Intent();
        intent.putExtra("id", lineId);
        intent.putExtra("name", lineName);
        intent.setClass(this, WaterBusLineStations.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Fetches the lines serving stationName and flattens every inner "List" into the parallel
     * lists of stations. It reports through handler tags: -1 when nothing came back, 1 when the
     * outer list or any inner list is empty, 2 on a parse error, and 0 on success.
     */
    @Override
    public boolean initData() {
        // Resetting dbId and firstShow here means every new station starts as not saved until the
        // collection check finds it.
        dbId = -1;
        firstShow = true;
        String regStation = "waterbus/station/";
        String nameStation = "QueryWaterBusStation";
        String paramsStation = "name=" + Tools.getUrlCode(stationName);
        JSONObject jsonStations;

        String dataStation = HttpTools.httpGet(regStation, nameStation,
                paramsStation);

        if (dataStation == null) {
            handler.sendEmptyMessage(-1);
            return false;
        } else {
            try {
                jsonStations = new JSONObject(dataStation);
                JSONArray jsonStationsList = jsonStations.getJSONArray("stationlist");

                // Old results are dropped before parsing, so stations is null when the loop
                // reaches the first entry.
                if (stations != null) {
                    stations.clear();
                    stations = null;
                }

                number = jsonStationsList.length();

                int cumulative = 0;

                if (number == 0) {
                    handler.sendEmptyMessage(1);
                    return false;
                }

                // Each outer entry adds its inner rows to the same lists. searchNumber ends as the
                // total; for example, inner lists of 3 and 2 give searchNumber 5.
                for (int i = 0; i < number; i++) {
                    JSONArray jsonInsideList = jsonStationsList.getJSONObject(i)
                            .getJSONArray("List");
                    int insideTimes = jsonInsideList.length();
                    if (insideTimes == 0) {
                        handler.sendEmptyMessage(1);
                        return false;
                    }
                    // The first entry creates the lists and starts the running total; the later
                    // entries in the else branch only append to them.
                    if (stations == null) {
                        cumulative = insideTimes;
                        stations = new WaterBusStationList();
                        stations.name = new ArrayList<String>();
                        stations.seName = new ArrayList<String>();
                        stations.seTime = new ArrayList<String>();

                        for (int j = 0; j < insideTimes; j++) {
                            JSONObject json = jsonInsideList.getJSONObject(j);
                            stations.name.add(json.getString("Name"));
                            stations.seName
                                    .add(json.getString("StartStationName")
                                            + "-"
                                            + json.getString("EndStationName"));
                            String time = json.getString("StartTime");
                            // A start time made of several space-separated parts keeps only its
                            // first and last parts, joined by a colon; for example, "06 30"
                            // becomes "06:30", while a value with no space is kept as it is.
                            String[] split = time.split(" ");
                            if (split.length > 1) {
                                stations.seTime.add(split[0] + ":"
                                        + split[split.length - 1]);
                            } else {
                                stations.seTime.add(split[0]);
                            }
                        }
                    } else {
                        cumulative += insideTimes;
                        for (int j = 0; j < insideTimes; j++) {
                            JSONObject json = jsonInsideList.getJSONObject(j);
                            stations.name.add(json.getString("Name"));
                            stations.seName
                                    .add(json.getString("StartStationName")
                                            + "-"
                                            + json.getString("EndStationName"));
                            String time = json.getString("StartTime");
                            String[] split = time.split(" ");
                            if (split.length > 1) {
                                stations.seTime.add(split[0] + ":"
                                        + split[split.length - 1]);
                            } else {
                                stations.seTime.add(split[0]);
                            }
                        }
                    }
                    // Updated after each outer entry, so it always equals the number of rows added
                    // to the three lists.
                    stations.searchNumber = cumulative;
                }
                handler.sendEmptyMessage(0);
                return true;
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
                return false;
            }
        }
    }

    @Override
    protected boolean isNeedInitPopView() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_share:
            case R.id.btnShareWaterBus:
                int[] location = new int[2];
                // The share pop-up is placed at the screen width on x, and on y at the button's
                // top minus its own height minus 18dp, so it opens above the button.
                btnWaterBusShare.getLocationOnScreen(location);//获取在屏幕上的绝对坐标

                popWindow.showAtLocation(btnWaterBusShare, Gravity.NO_GRAVITY, SConfig.screen_width, location[1] - btnWaterBusShare.getHeight() - Tools.dip2px(18));
                break;
            case R.id.tv_collect:
            case R.id.btnCollectWaterBus:
                touchCollect();
                break;
        }
    }

    /**
     * Reads the user again on each tap, so a login made through the pop-up counts here. A saved
     * station is deleted only once its record id is known. An unsaved one is added only when dbId
     * is -1, so a tap between a successful add and the refresh that fills dbId does nothing.
     */
    public void touchCollect() {
        try {
            user = loginUser.getNowUser();
            if (user == null) {
                handler.sendEmptyMessage(NOLogin);
            } else {
                if (isCollect) {
                    if (dbId != -1) {

                        // isCollect is flipped before the request; delete and collectStation set
                        // it back when the server call fails.
                        isCollect = false;
                        delete(dbId);
                    }
                } else {
                    if (dbId == -1) {
                        isCollect = true;
                        collectStation();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * The share text is the line summary built by initList plus a fixed closing string.
     */
    @Override
    protected void getShareContent(int which) {
        super.getShareContent(which);
        content = info + getString(R.string.share_moreinfo);
    }

    /**
     * Fills the panel for the current query and clears firstShow, so later GetCollectResult or
     * NoCollect messages leave the list as it is. It needs stations to be filled by a successful
     * initData and initPop to have run.
     */
    public void showStations() {
        firstShow = false;

        Tools.Syso("showStations");

        tvStationName.setText(stationName);
        tvStationNumber.setText("共有" + stations.searchNumber + "条线路经过"
                + stationName);

        // Blue text and the pressed icon mark a saved station; white text and the normal icon mark
        // an unsaved one.
        if (isCollect) {
            btnWaterBusCollect.setBackgroundResource(R.drawable.icon_collect_station_p);
            tv_collect.setTextColor(Color.BLUE);
        } else {
            btnWaterBusCollect.setBackgroundResource(R.drawable.icon_collect_station_n);
            tv_collect.setTextColor(Color.WHITE);
        }

        initList();

        // The share row is shown only once there is data to share; backToBefore hides it again.
        rl_waterbus_share.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one list row per line, with the line name as the title and "start-end time" as the
     * subtitle. Every row is also added to the share text in info.
     */
    public void initList() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        info = new StringBuffer();
        info.append("[" + stationName + "]共有" + stations.searchNumber + "条线路经过;");
        // searchNumber equals the size of each parallel list, so get(i) stays in range.
        for (int i = 0; i < stations.searchNumber; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("textName", stations.name.get(i));
            map.put("textAddress", stations.seName.get(i) + " " + stations.seTime.get(i));
            info.append("[" + stations.name.get(i) + "]是从[" + stations.seName.get(i) + "];");
            listItem.add(map);
        }

        mySimpleAdapter = new WaterBusAdapter(this, listItem);

        lvWaterBusStations.setAdapter(mySimpleAdapter);

        lvWaterBusStations
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                    }
                });
    }

    /**
     * Undoes the panel layout from show(): it restores the title, slides the panel out and hides
     * the background image and share row. The web area goes back to wrap-content height (-2) under
     * the title bar, whose id is 1.
     */
    public void backToBefore() {
        textTitle.setText("水上巴士");
        rl_waterbus_station.startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.out_to_bottom));
        imageView.setVisibility(View.GONE);
        rl_waterbus_station.setVisibility(View.GONE);
        rl_waterbus_share.setVisibility(View.INVISIBLE);
        rl = new RelativeLayout.LayoutParams(SConfig.screen_width, -2);
        rl.addRule(RelativeLayout.BELOW, 1);
        rl_waterbus_web.setLayoutParams(rl);
    }

    // 收藏站点
    public void collectStation() {
        try {
            String url;
            String baseUrl = HttpTools.baseUrl;
            String application = "?application=" + HttpTools.application;
            // The request code is the DES-encoded method name, URL-encoded, the same scheme that
            // delete uses with its own method name.
            String code = "&code=" + Tools.getUrlCode(Des2.encode("Collect"));
            url = baseUrl + "collect/" + application + code;

            JSONObject jsonObject = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("name", stationName);
            json.put("id", stationId);
            json.put("lat", stationLat);
            json.put("lon", stationLon);
            json.put("time", Tools.getNowDate());
            jsonObject.put("Content", json.toString());
            jsonObject.put("Phone", user.getPhone());
            jsonObject.put("Type", 1);
            jsonObject.put("StationId", stationId);
            jsonObject.put("StationType", 3);

            String httpPost2 = HttpTools.httpPost2(url, jsonObject.toString());
            if (httpPost2.equals("200")) {
                handler.sendEmptyMessage(CollectSucceed);
            } else {
                // Any failure sets isCollect back to false, because touchCollect set it to true
                // before this call.
                isCollect = false;
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isCollect = false;
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Loads the user's saved items on a new thread and keeps only StationType 3 entries in
     * collectList. It ends with GetCollectResult, or with NoCollect when nothing was returned or
     * the list is empty, so show() can still fill the panel. It needs user to be non-null.
     */
    public void getStationCollect() {
        new Thread() {
            @Override
            public void run() {
                String regCollect = "collect/";
                String paramsCollect = "Phone=" + user.getPhone() + "&Type=1";
                String nameCollect = "GetCollect";
                String dataCollect = HttpTools.httpGet(regCollect, nameCollect,
                        paramsCollect);

                if (dataCollect == null) {
                    handleSendMessage(NoCollect);
                } else {
                    Tools.Syso("Collect is : " + dataCollect);
                    try {
                        JSONObject jsonObject = new JSONObject(dataCollect);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");

                        int num = jsonArray.length();
                        if (num == 0) {
                            handler.sendEmptyMessage(NoCollect);
                            return;
                        }

                        if (collectList != null) {
                            collectList.clear();
                            collectList = null;
                        }

                        collectList = new ArrayList<Collect>();

                        for (int i = 0; i < num; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Collect collect = new Collect();
                            collect.setId(json.getInt("Id"));
                            collect.setPhone(json.getString("Phone"));
                            collect.setStationId(json.getInt("StationId"));
                            collect.setStationType(json.getInt("StationType"));
                            collect.setType(json.getInt("Type"));
                            // Content holds the JSON string that collectStation wrote; name, lat
                            // and lon are read back out of it.
                            JSONObject j_c = new JSONObject(
                                    json.getString("Content"));
                            if (collect.getStationType() == 3) {
                                HashMap<String, String> collectContent = new HashMap<String, String>();
                                collectContent.put("name", j_c.getString("name"));
                                collectContent.put("lat", j_c.getString("lat"));
                                collectContent.put("lon", j_c.getString("lon"));
                                collect.setMap(collectContent);

                                collectList.add(collect);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse error, the error toast tag comes first and then NoCollect, so
                        // the panel is still shown on the first display.
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(NoCollect);
                        return;
                    }
                    handler.sendEmptyMessage(GetCollectResult);
                }
            }
        }.start();
    }

    /**
     * 删除
     *
     * @param id 数据库id
     */
    public void delete(int id) {
        try {
            String url;
            String baseUrl = HttpTools.baseUrl;
            String method = "collect/" + id;
            String application = "/?application=" + HttpTools.application;
            String code = "&code=" + Tools.getUrlCode(Des2.encode("DeleteCollect"));
            url = baseUrl + method + application + code;

            String httpPost = HttpTools.httpDelete2(url);
            if (!httpPost.equals("200")) {
                isCollect = true;
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(DelSucceed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isCollect = true;
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Replaces the stored intent, so a station passed in while the activity already exists is read
     * here and again by onResume. Missing coordinates or id default to -1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Intent intent2 = getIntent();
        if (intent2.getStringExtra("name") != null) {
            stationName = intent2.getStringExtra("name");
            stationLat = intent2.getDoubleExtra("lat", -1);
            stationLon = intent2.getDoubleExtra("lon", -1);
            stationId = intent2.getIntExtra("id", -1);

            if (isFirst) {
                initPop();
            }
            isFirst = false;
            ShowDialog();
            Data();
        }
    }

    /**
     * Runs for each handler tag and always closes the dialog at the end.
     */
    @Override
    public void show() {
        switch (handler.tag) {
            case 0:
                // Success: the web area shrinks to five ninths of the space below the title bar
                // and the station panel slides in beneath it. A logged-in user first gets the
                // saved-station check, so the collect button state is known before showStations
                // runs.
                textTitle.setText(stationName);
                rl = new RelativeLayout.LayoutParams(SConfig.screen_width,
                        height / 9 * 5);
                rl.addRule(RelativeLayout.BELOW, 1);
                rl_waterbus_web.setLayoutParams(rl);
                rl_waterbus_station.setVisibility(View.VISIBLE);
                rl_waterbus_station.startAnimation(AnimationUtils
                        .loadAnimation(WaterbusWebActivity.this,
                                R.anim.in_from_bottom));
                imageView.setVisibility(View.VISIBLE);

                if (isLogin) {
                    handler.sendEmptyMessage(GoToCollect);
                } else {
                    showStations();
                }
                break;
            case 1:
                Tools.toast(this, "查询无结果");
                break;
            case 2:
                Tools.toast(this, "获取的数据不正确，解析失败");
                break;
            case -1:
                Tools.toast(this, "访问服务器失败");
                break;
            case GoToCollect:
                getStationCollect();
                break;
            case GetCollectResult:
                isCollect = false;
                // Marks the station as saved when any saved entry has the same station id, and
                // remembers that entry's record id so a later tap can delete it.
                for (int i = 0; i < collectList.size(); i++) {
                    int id = collectList.get(i).getStationId();

                    Integer stationId2 = Integer.valueOf(stationId);
                    if (stationId2.intValue() == id) {
                        isCollect = true;
                        dbId = collectList.get(i).getId();
                        break;
                    }
                }

                if (firstShow) {
                    showStations();
                }
                break;
            // Opens the login pop-up centred over the main layout.
            case NOLogin:
                getLoginPopInstance();

                popLogin.showAtLocation(rl_waterbusmain, Gravity.CENTER, 0, 0);

                break;
            // The list is refreshed after an add so that GetCollectResult can fill dbId with the
            // new record id; firstShow is false by then, so the list is not rebuilt.
            case CollectSucceed:
                getStationCollect();
                isCollect = true;
                btnWaterBusCollect.setBackgroundResource(R.drawable.icon_collect_station_p);
                tv_collect.setTextColor(Color.BLUE);
                break;
            case DelSucceed:
                dbId = -1;
                isCollect = false;
                btnWaterBusCollect
                        .setBackgroundResource(R.drawable.icon_collect_station_n);
                tv_collect.setTextColor(Color.WHITE);
                break;
            case NoCollect:
                if (firstShow) {
                    showStations();
                }
                break;
        }
        dialogClose();
    }

    /**
     * On the first resume only, waits 3 seconds and then polls every second until a location fix
     * exists, then passes it to the page's getPosition. The dialog is closed on every run.
     */
    public void initMyLocation() {
        if (firstLocation) {
            webHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SConfig.getLot) {
                        String lon = "" + SConfig.myLon;
                        String lat = "" + SConfig.myLat;

                        Tools.Syso("lon" + lon + "," + lat);

                        if (myWebView == null) {
                            return;
                        }

                        //lat lon 调换顺序
                        myWebView.loadUrl("javascript:getPosition('"
                                + lat + "','" + lon + "')");
                    } else {
                        webHandler.postDelayed(this, 1000);
                    }

                    dialogClose();
                }
            }, 3000);
        }
        firstLocation = false;
    }

    /**
     * While the station panel is open, the back key closes the panel and is consumed; otherwise
     * back works as normal.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Tools.Syso("event");

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (rl_waterbus_station != null
                        && rl_waterbus_station.getVisibility() == View.VISIBLE) {
                    backToBefore();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Starts the one-time position push and, when the intent names a station, runs the same query
     * path as pointInfo. Missing coordinates or id default to -1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initMyLocation();

        Intent intent = getIntent();

        if (intent.getStringExtra("name") != null) {
            stationName = intent.getStringExtra("name");
            stationLat = intent.getDoubleExtra("lat", -1);
            stationLon = intent.getDoubleExtra("lon", -1);
            stationId = intent.getIntExtra("id", -1);

            if (isFirst) {
                initPop();
            }
            isFirst = false;
            ShowDialog();
            Data();
        }
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Removes pending webHandler runnables so the location polling stops after the activity is
     * destroyed, and drops the cached lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webHandler.removeCallbacksAndMessages(null);

        if (stations != null) {
            stations.clear();
            stations = null;
        }
        if (collectList != null) {
            collectList.clear();
            collectList = null;
        }
        if (myWebView != null) {
            myWebView = null;
        }
    }
}
