/*
 * Shows the stop-by-stop timetable of one train number taken from the "input" extra. onCreate
 * binds the views, shows a LoadingDialog and starts a worker thread that runs getTrainDetail. That
 * method calls GetTrainsByNumber, fills code, firstStop, endStop and train_list, and posts a
 * result code to a Handler created on the main thread. The Handler shows the timetable on 0,
 * otherwise toasts and finishes, and closes the dialog in every case. Fields written on the worker
 * are read by show() only after the message has moved to the main thread.
 */
package com.yl.hangzhoutransport.model.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.adapter.MyTrainInfoAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.TrainStation;
import com.yl.hangzhoutransport.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainInfo extends Activity {
	private TextView train_info;
	private TextView train_name;
	String code;
	String firstStop;
	String endStop;
	private ListView train_detail;
	/**
	 * Built fresh on each successful parse, with one TrainStation per StationList entry in server
	 * order.
	 */
	private List<TrainStation> train_list;
	private Handler handler;
	private ImageView back;
	private LoadingDialog dialog;
	private String input;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_2_position);
		Intent intent=getIntent();
		train_detail=(ListView)findViewById(R.id.train_detail);
		train_name=(TextView)findViewById(R.id.train_info);
		train_info=(TextView)findViewById(R.id.train_type);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		input=intent.getStringExtra("input");
		// Held in a field so that dialogClose can dismiss it once and then null it, which makes a
		// second call harmless.
		dialog=new LoadingDialog(this);
		dialog.show();
		// Looper.prepare gives the worker thread a looper. It is quit before Looper.loop, so
		// the loop returns at once and the thread ends after getTrainDetail returns.
		Thread worker=new Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				getTrainDetail();
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		
		// The no-argument Handler binds to the main thread's looper, so show() and the toasts run
		// on the UI thread even though the worker sends the messages.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case -2:
					Tools.Syso("-2");
					Tools.toast(TrainInfo.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.Syso("-1");
					Tools.toast(TrainInfo.this, "访问服务器失败");
					finish();
					break;
				case 2:
					Tools.Syso("2");
					Tools.toast(TrainInfo.this, "查询到错误的数据");
					finish();
					break;
				case 1:
					Tools.Syso("1");
					Tools.toast(TrainInfo.this, "查询无结果");
					finish();
					break;
				case 0:
					Tools.Syso("0");
					show();
				}
			dialogClose();
			}
			
		};
		// Started only after handler is assigned, because the worker uses handler when it reports.
		worker.start();
	}
	public void getTrainDetail()
	{
		String params="";
		// The train number is URL-encoded into the single trainname parameter.
		params=params+"trainname="+Tools.getUrlCode(input);
		String url=HttpTools.httpGet("train/number/", "GetTrainsByNumber", params);
		// A null body is reported as -2, which shows SConfig.error rather than the server-failure
		// text.
		if(url==null)handler.sendEmptyMessage(-2);
		else
		{	
			try {
				JSONObject jsonobject=new JSONObject(url);
				JSONObject object=jsonobject.getJSONObject("Info");
				firstStop=object.getString("FirstStart");
				endStop=object.getString("LastStop");
				// The header fields are read before StationList, so a missing header key aborts
				// with code 2 even when stations exist.
				code=object.getString("TrainName");
				JSONArray jsonarray=object.getJSONArray("StationList");
				// With an empty StationList code 1 is sent, so the loading dialog closes.
				if(jsonarray.length()>0)
				{
					train_list=new ArrayList<TrainStation>();
					for(int i=0;i<jsonarray.length();i++)
					{
						TrainStation train_item=new TrainStation();
						JSONObject jsonobject2=jsonarray.getJSONObject(i);
						train_item.setArrive(jsonobject2.getString("StationName"));
						train_item.setArrive_time(jsonobject2.getString("ArrivalTime"));
						train_item.setState(jsonobject2.getString("StopType"));
						String start_time=jsonobject2.getString("ArrivalTime");
						String lev_time=jsonobject2.getString("DepartureTime");
						// Gives the stop length in minutes from arrival to departure; for example,
						// 08:10 to 08:14 gives 4.
						int min=waitTime(start_time,lev_time);
						train_item.setMinute(min);
						train_list.add(train_item);
					}
					handler.sendEmptyMessage(0);
				}
				else handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Expects both times as H:mm or HH:mm, splits each on ':' and parses only the first two parts.
	 * When the departure hour is below the arrival hour, the stop crosses midnight: 23:58 to 00:03
	 * gives 0*60+3+(24-23)*60-58 = 5. Otherwise the result is a plain difference, so 10:05 to
	 * 10:12 gives 7.
	 */
	public int waitTime(String S_arrive,String S_lev)
	{
		int stopMin=0;
		   // A string without ':' or with non-numeric parts throws a runtime exception here, which
		   // the JSONException catch in getTrainDetail does not handle.
		   String [] list1=S_arrive.split(":");
		   String [] list2=S_lev.split(":");
		   int Start_h=Integer.parseInt(list1[0]);
		   int Start_m=Integer.parseInt(list1[1]);
		   int lev_h=Integer.parseInt(list2[0]);
		   int lev_m=Integer.parseInt(list2[1]);
		   if(lev_h<Start_h)
		   {
			   stopMin=lev_h*60+lev_m+(24-Start_h)*60-Start_m;
		   }
		   else
		   {
			   stopMin=(lev_h-Start_h)*60+(lev_m-Start_m);
		   }
		return stopMin;
	}
	public void show()
	{
		// The two text views are bound to each other's ids in onCreate, so the train number goes
		// to R.id.train_type and the route to R.id.train_info.
		train_info.setText(code);
		train_name.setText(firstStop+" - "+endStop);
		MyTrainInfoAdapter adapter=new MyTrainInfoAdapter(TrainInfo.this,train_list);
		train_detail.setAdapter(adapter);
	}
	 private void dialogClose() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
   }
	  /**
	   * Pairs with onResume so that the analytics session covers only the time this screen is
	   * visible.
	   */
	  protected void onPause() {
		     super.onPause();
		     MobclickAgent.onPause(this);
	}
}
