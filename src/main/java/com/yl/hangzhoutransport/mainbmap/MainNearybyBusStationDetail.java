/*
 * Shows a bus station's lines and lets a signed-in user add the station as a favourite on the
 * server, remove it, or share it. Work runs through a QueryHandler: codes posted with
 * sendEmptyMessage come back to show(), which switches on handler.tag and either updates the UI or
 * starts the next step. On open, code 0 sends a signed-in user to GoToCollect, which fetches
 * favourites on a worker thread and then posts GetCollectResult; that sets mCollect if this
 * station is saved and builds the list. A favourite tap runs collectStation or delete on a new
 * thread, and their result codes bring show() back to refresh the list or icon.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边站点详情
 */
public class MainNearybyBusStationDetail extends TitleActivity {
	private LinearLayout busStaionDetail_llytShare,busStaionDetail_llytCollect;
	private Button btn_Back;
	private ListView listView;
	private TextView tvNameSe,tv_isCollect;//站点名称
	private ArrayList<Integer> lineIdList,lineDirecList;
	private ArrayList<String> lineNameList,lineSEList;
	private String strStationName;
	private double stationLat,stationLon;
	private int stationId;
	private ImageView img_isCollect;
	/**
	 * Set once in onCreate from LoginUser's current user; the favourite click checks the user
	 * field directly instead.
	 */
	private boolean isLogin=false;
	private User user =null;
	private LoginUser loginUser;
	private Collect mCollect;
	/**
	 * GoToCollect and GetCollectResult share show()'s code space with the literal codes 0, 1001,
	 * 1002, 1003 and 2 and with the two dialog view ids, so any new code must not collide with
	 * these values.
	 */
	public final int GoToCollect = 1004;
	public final int GetCollectResult = 1005;
	/**
	 * Holds the favourites fetched from the server; mCollect points to this station's entry in it,
	 * or is null while the station is not saved.
	 */
	private ArrayList<Collect> collectList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.main_nearby_busstation_detail);
		handler = new QueryHandler(this);
		initLoading("");
		dialog.dismiss();
		
		// A missing stationId reads as -1, and missing coordinates as -1.0; these values go
		// unchanged into the favourite record that collectStation posts.
		stationId = getIntent().getIntExtra("stationId", -1);
		stationLat = getIntent().getDoubleExtra("lat", -1);
		stationLon = getIntent().getDoubleExtra("lon", -1);
		strStationName = getIntent().getStringExtra("stationName");
		lineIdList =  getIntent().getIntegerArrayListExtra("lineIdList");
		lineDirecList = getIntent().getIntegerArrayListExtra("lineDirectList");
		lineNameList = getIntent().getStringArrayListExtra("lineNameList");
		lineSEList = getIntent().getStringArrayListExtra("lineSEList");
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		
		if(user!=null)
			isLogin = true;
		
		initUI();
		
		// Controls are disabled before code 0 is posted, and show re-enables them once the list is
		// built or a request ends with code 2 or 1003.
		setViewEnable(false);
		initLoading("数据加载中...");
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
	
	public void initUI(){
		//返回
		btn_Back = (Button) findViewById(R.id.busStationD_btnBack);
		btn_Back.setOnClickListener(this);
		//收藏结果
		tv_isCollect = (TextView) findViewById(R.id.tv_isCollect);
		img_isCollect = (ImageView) findViewById(R.id.img_isCollect);
	    //收藏监听
		busStaionDetail_llytCollect=(LinearLayout) findViewById(R.id.busStaionDetail_llytCollect);
		busStaionDetail_llytCollect.setOnClickListener(this);

		//分享监听
		busStaionDetail_llytShare=(LinearLayout) findViewById(R.id.busStaionDetail_llytShare);
		busStaionDetail_llytShare.setOnClickListener(this);
	    //名称
		tvNameSe = (TextView) findViewById(R.id.busStationD_tvNameSe);
		listView = (ListView) findViewById(R.id.busStationD_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// lineSE carries this station's name rather than the row's lineSEList entry; the
				// other three extras come from the parallel lists at the row position.
				Intent intent = new Intent(MainNearybyBusStationDetail.this, MainNearbyBusLineDetail2.class);
				intent.putExtra("lineId", lineIdList.get(position));
				intent.putExtra("lineDirect", lineDirecList.get(position));
				intent.putExtra("lineName", lineNameList.get(position));
				intent.putExtra("lineSE", strStationName);
				startActivity(intent);
				MainNearybyBusStationDetail.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		if(handler !=null){
			// The cases match the codes this class posts through handler, including two dialog
			// view ids used as codes for the login popup buttons.
			switch (handler.tag) {
			case 0:
				
				// Signed-in users fetch favourites first, so the collect icon is correct before
				// the list appears; other users get the list at once.
				if(isLogin){
					if (handler != null) {
						handler.sendEmptyMessage(GoToCollect);//获取收藏列表
					}
				}else{
					initListLine();//初始化列表
					setViewEnable(true);
				}
 				
				break;

			case GetCollectResult:
				
				//判断有无收藏该站点
				
				if(collectList!=null &&collectList.size()>0){
					
					for(int index=0;index<collectList.size();index++){
						if(Integer.valueOf(stationId).intValue() == collectList.get(index).getStationId()){
							mCollect = collectList.get(index);
							
							//设置收藏状态
							img_isCollect.setBackgroundResource(R.drawable.icon_collect_press);
							tv_isCollect.setTextColor(Color.BLUE);
							break;
						}
					}
					
				}
				
				// initListLine also redraws the icon from mCollect, so it repeats the state set
				// inside the loop.
				initListLine();//初始化列表
				setViewEnable(true);
				
				break;
				
			case GoToCollect://获取收藏列表
				
				getStationCollect();
				
				break;
				
			case 1001://访问收藏时 登录监听：跳转到登陆注册界面
				// Code 1001 comes from a favourite tap with no signed-in user and shows the login
				// popup centred over the list.
				getLoginPopInstance();
				popLogin.showAtLocation(listView,  Gravity.CENTER, 0, 0);
				break;
				
			case R.id.dialog_tvOk://分享活动登陆按钮事件
				Intent intent = new Intent(this,PersonalLoginRegister.class);
				startActivity(intent);
				this.finishActivity();
				popLogin.dismiss();
				break;
				
			case 1002://收藏、取消收藏返回结果
					// After a successful add, favourites are fetched again; GetCollectResult then
					// sets mCollect from the server's entry, whose Id a later delete needs.
					if (handler != null) {
						handler.sendEmptyMessage(GoToCollect);//重新获取收藏列表
					}
				break;
			// delete has already cleared mCollect and removed it from collectList, so only the
			// icon, the text colour and the enabled state are reset here.
			case 1003://取消收藏
				
				setViewEnable(true);
				img_isCollect.setBackgroundResource(R.drawable.icon_collect);
				tv_isCollect.setTextColor(Color.WHITE);
				
				break;
			// Code 2 is posted on any failed request or parse error, and it re-enables the
			// controls so the user can try again.
			case 2:
				Tools.toast(this,"无结果");
				setViewEnable(true);
				break;
			case R.id.dialog_tvCancel://取消登录
				popLogin.dismiss();
				break;
			default:
				break;
			}
		}
		// The loading dialog is dismissed after every dispatch, whatever the code.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	//并初始化界面显示
	public void initListLine(){
		// The format puts the station name and the label on separate lines, for example "X \n途径线路"
		// for a station named X.
		tvNameSe.setText(String.format("%s \n途径线路",strStationName));//设置站点名称
		BSDAdapter adapter = new BSDAdapter();
		listView.setAdapter(adapter);
		if(mCollect!=null){
			//设置收藏状态
			img_isCollect.setBackgroundResource(R.drawable.icon_collect_press);
			tv_isCollect.setTextColor(Color.BLUE);
		}else{
			//设置收藏状态
			img_isCollect.setBackgroundResource(R.drawable.icon_collect);
			tv_isCollect.setTextColor(Color.WHITE);
		}
		
	}
	
	/**
	 * 加载收藏列表
	 */
	public void getStationCollect(){
		// The fetch runs on a worker thread, and GetCollectResult is posted after getSC returns
		// even when getSC has already posted an error code, so show still builds the list.
		new Thread(){
			public void run() {
				Looper.prepare();
				getSC();
				if (handler != null) {
					handler.sendEmptyMessage(GetCollectResult);
				}  
		    }
		}.start();
	}
	
	public void getSC() {
		// Requests the favourites stored under the user's phone with Type=1, the same Type value
		// that collectStation writes.
		String params = "Phone=" + user.getPhone()+"&Type=1";
		String data = HttpTools.httpGet("collect/", "GetCollect", params);
		// A null response is reported through handleSendMessage(-1), and collectList is left as it
		// was.
		if (data == null) {
			handleSendMessage(-1); // 发送网络错误信息
		} else {
			Tools.Syso("Collect is : " + data);
			try {
				JSONObject mJsonObject = new JSONObject(data);
				JSONArray objList = mJsonObject.getJSONArray("List");
				int num = objList.length();
				// An empty "List" posts code 1, which show handles in its default branch, and
				// leaves collectList unchanged.
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					// A new list replaces the old one whenever the server returns entries, so
					// local entries added by collectStation give way to the server copies that
					// carry Ids.
					collectList = new ArrayList<Collect>();
					for (int i = 0; i < num; i++) {
						JSONObject objItem = objList.getJSONObject(i);
						Collect collect = new Collect();
						collect.setId(objItem.getInt("Id"));
						collect.setPhone(objItem.getString("Phone"));
						collect.setContent(objItem.getString("Content"));
						collect.setStationId(objItem.getInt("StationId"));
						collect.setStationType(objItem.getInt("StationType"));
						collect.setType(objItem.getInt("Type"));
						collectList.add(collect);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}

			}
		}

	}
	
	/**
	 * Runs on the worker thread started by onClick and posts this station as a favourite in a JSON
	 * body.
	 */
	public void collectStation(){
		try {
				StringBuffer stringBuffer = new StringBuffer();
				// The URL has the form baseUrl + "collect/?application=<app>&code=<code>", where
				// the code is the operation name "Collect" passed through Des2.encode and
				// Tools.getUrlCode.
				stringBuffer.append(HttpTools.baseUrl).append("collect/");
				stringBuffer.append("?" + "application=" + HttpTools.application);
				stringBuffer.append("&"+ "code=" + Tools.getUrlCode(Des2.encode("Collect")));
				
				String url = stringBuffer.toString();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Phone", user.getPhone()); // 设置phone 
				jsonObject.put("StationType", 1);
				jsonObject.put("Type", 1);
				jsonObject.put("StationId", stationId);
				JSONObject jsonCon = new JSONObject();
				jsonCon.put("id", stationId);
				jsonCon.put("name", strStationName);
				jsonCon.put("lat", stationLat);
				jsonCon.put("lon", stationLon);
				jsonCon.put("time", Tools.getNowDate());
				// Content is the nested station JSON stored as a string, holding id, name,
				// coordinates and the save time.
				jsonObject.put("Content", jsonCon.toString());
				
				String out = HttpTools.httpPost2(url, jsonObject.toString());
				
				// Only a response string exactly equal to "200" counts as success; a null response
				// throws here and the catch posts code 2.
				if (!out.equals("200")) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				} else {
					
					// This local entry gets no Id; the refetch that code 1002 triggers supplies
					// the server entry with one.
					Collect collect = new Collect();
					collect.setStationType(1);
					collect.setType(1);
					collect.setStationId(stationId);
					collect.setPhone(user.getPhone());
					collect.setContent(jsonCon.toString());
					if (collectList == null) {
						collectList = new ArrayList<Collect>();
					}
					collectList.add(collect); // 向收藏列表中添加新收藏
					
					if (handler != null) {
						handler.sendEmptyMessage(1002);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}

	/**
	 * 删除收藏功能实现
	 * @param id 收藏ID
	 */
	public void delete(int id) {
		// Sends an HTTP DELETE to collect/{id}/; for id 57 the URL is baseUrl +
		// "collect/57/?application=<app>&code=<code>", with the code built from "DeleteCollect".
		try {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(HttpTools.baseUrl).append("collect/");
				stringBuffer.append(id);
				stringBuffer.append("/?application="+HttpTools.application);
				stringBuffer.append("&code=" + Tools.getUrlCode(Des2.encode("DeleteCollect")));
				String url = stringBuffer.toString();
				
				String out = HttpTools.httpDelete2(url);
				if (!out.equals("200")) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				} else {
					
					// Clearing mCollect makes the next favourite tap add the station again rather
					// than delete it.
					collectList.remove(mCollect);
					mCollect=null;
					if (handler != null) {
						handler.sendEmptyMessage(1003);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.busStationD_btnBack://返回
			this.finishActivity();
			break;
		case R.id.busStaionDetail_llytCollect://收藏监听
			// Without a signed-in user the tap only posts 1001, which shows the login popup.
			if(user==null){
				if (handler != null) {
					handler.sendEmptyMessage(1001);
				}
			}else{
				// Controls stay disabled until the worker's result code reaches show.
				setViewEnable(false);
				new Thread(){
				public void run() {
					Looper.prepare();
					// mCollect decides the toggle: a saved station is deleted, and an unsaved one
					// is added.
					if(mCollect!=null){
						delete(mCollect.getId());
					}else{
						collectStation();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
		break;
		case R.id.busStaionDetail_llytShare:
			int[] location = new int[2];
			busStaionDetail_llytShare.getLocationOnScreen(location);
			// x is the screen width, and y is the share area's top minus its own height minus 5
			// dp: for a top at 1700 px, a height of 100 px and 5 dp = 10 px, y is 1590.
			popWindow.showAtLocation(busStaionDetail_llytShare,Gravity.NO_GRAVITY, SConfig.screen_width,location[1]-busStaionDetail_llytShare.getHeight()-Tools.dip2px(5));
			break;
		case R.id.dialog_tvOk://分享活动登陆按钮事件
			Intent intent = new Intent(this,PersonalLoginRegister.class);
			startActivity(intent);
			finishActivity();
			popLogin.dismiss();
			break;

		case R.id.dialog_tvCancel://取消登录
			popLogin.dismiss();
			break;
	}
	}
	/**
	 * 设置控件是否可用
	 * @param isEnable 是否可用
	 */
	public void setViewEnable(boolean isEnable){
		// The null checks let this run before initUI has looked up the views.
		if(busStaionDetail_llytShare!=null)
			busStaionDetail_llytShare.setEnabled(isEnable);
		if(busStaionDetail_llytCollect!=null)
			busStaionDetail_llytCollect.setEnabled(isEnable);
		if(btn_Back!=null)
			btn_Back.setEnabled(isEnable);
		if(listView!=null)
			listView.setEnabled(isEnable);
	}
	
	/**
	 * 填写各模式分享时的要分享的内容
	 * @param type 分享模式
	 */
	@Override
	protected void getShareContent(int type){
		super.getShareContent(type);
		content = String.format("[%s]站点途径车辆：%s.\n%s",strStationName,lineNameList.toString(),getString(R.string.share_moreinfo));
	}
	
	//适配器
	class BSDAdapter extends BaseAdapter {
		
		public BSDAdapter(){
			
		}
		
		@Override
		public int getCount() {
			return lineIdList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
	        // Rows are inflated once and recycled through the ViewHolder kept in the view's tag.
	        if (convertView == null) {
	        	getLayoutInflater();
				convertView = LayoutInflater.from(MainNearybyBusStationDetail.this).inflate(R.layout.item_main_busstation_detail, null);//实例化并获取布局对象
	            hold = new ViewHolder();
	            hold.tv1 = (TextView) convertView.findViewById(R.id.stationDetail_tvLineName);
	            hold.tv2 = (TextView) convertView.findViewById(R.id.stationDetail_tvLineSe);
	            convertView.setTag(hold);
	        } else {
	            hold = (ViewHolder) convertView.getTag();
	        }
	        hold.tv1.setText(lineNameList.get(position));//设置标注1
	        hold.tv2.setText(lineSEList.get(position));//设置标注2
			return convertView;
		}
		
		class ViewHolder {
            private TextView tv1;// 标注1
            private TextView tv2;// 标注2
        }
		
	}
}
