/*
 * Shows live road cameras as map markers. A tap centers the map on that camera, toasts its name
 * and queues a job on a single-thread executor; the job fetches a snapshot through ViewinSDK,
 * saves it under a hangzhouTransport folder and decodes it. The job then posts to the activity's
 * UI thread, which shows a popup with the snapshot, or with a placeholder image when decoding gave
 * null. Each lookup uses the tapped index, so marker i must be arrayList entry i. Tapping the map
 * or the popup hides the popup.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.viewin.sdk.ViewinSDK;
import com.viewin.sdk.ViewinUserInfo;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.LiveRoad;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NearbyLive extends ItemizedOverlay<OverlayItem>{
	
	private MapView mMapView;
	private ArrayList<LiveRoad> arrayList=null;
	
	private PopupOverlay mPopupOverlay = null;
	
	private Context context=null;
	
	/**
	 * Static, so all instances share it. bitmap() sets it from the tapped entry's video id, and it
	 * forms the file name: video id 12 gives cameras12.jpg.
	 */
	static int camerasid=0;
	
	private String api_key="YOUR_VIEWIN_API_KEY";
	
	/**
	 * Static cache directory. It is set only once the camera list is fetched, and then reused for
	 * the download target and the decode.
	 */
	static String path="";
	
	private MainBMapInfo mMInfo=null;
	
	private getBitampThread bitampThread=null;
	
	/**
	 * One worker thread runs the snapshot jobs one at a time, in tap order.
	 */
	private ExecutorService pool=Executors.newSingleThreadExecutor();
	
	/**
	 * Holds the most recently decoded snapshot, or null.
	 */
	Bitmap bmp=null;
	
	
	public NearbyLive(MainBMapInfo bMapInfo, Context context,
			Drawable marker, MapView mapView,ArrayList<LiveRoad> arrayList) {
		super(marker, mapView);
		
		this.mMapView=mapView;
		this.arrayList=arrayList;
		this.context=context;
		this.mMInfo=bMapInfo;
		
		//创建一个popupoverlay
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
        	mPopupOverlay.hidePop();
	        }
	    });

		
	}
	
	
	@Override
	protected boolean onTap(int index) {
		// The download blocks, so it runs off the UI thread. The popup appears only when the job
		// finishes.
		bitampThread=new getBitampThread( index);
		pool.execute(bitampThread);

        // Degrees become integer microdegrees. For example, 30.25 * 1E6 = 30250000, and the cast
        // truncates any fraction.
        mMInfo.showLiveRoadCenter(new GeoPoint((int) (arrayList.get(index).getLatitude()*1E6), (int) (arrayList.get(index).getLongitude()*1E6)));
        Tools.toast(context, arrayList.get(index).getName());
		
        
        Log.i("TAG", arrayList.get(index).getId()+"  "+arrayList.get(index).getVideoId());
		return super.onTap(index);
	}


	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// A tap anywhere on the map hides the popup, and the base class decides the return value.
		mPopupOverlay.hidePop();
		return super.onTap(p, mapView);
	}

	public void showPopTip(GeoPoint ggeGeoPoint){
		View view = LayoutInflater.from(context).inflate(R.layout.pop_nearby_live_road, null);
		ImageView imgv=(ImageView)view.findViewById(R.id.popLive_imgv);
		Resources res = mMInfo.getResources();
		// Without a snapshot, the placeholder drawable is set as the image view's background.
		Drawable background = res.getDrawable(R.drawable.live_road_no_img);
		imgv.setBackgroundDrawable(background);
		// The third argument, 50, is the popup's vertical offset from the point.
		mPopupOverlay.showPopup(getBitmapFromView(view),ggeGeoPoint,50);
	}

	public void showPopTip(GeoPoint ggeGeoPoint,Bitmap bit) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_nearby_live_road, null);
		ImageView imgv=(ImageView)view.findViewById(R.id.popLive_imgv);
		imgv.setImageBitmap(bit);
		mPopupOverlay.showPopup(getBitmapFromView(view),ggeGeoPoint,50);
	}
	
	
	//由View拿到bitmap
	public static Bitmap getBitmapFromView(View view) {
		// The view is never attached to a window. An UNSPECIFIED measure lets it take its natural
		// size, and layout gives it bounds, which it needs before the drawing cache can be built.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The bitmap is created before destroyDrawingCache frees the cache.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}
	
	/**
	 * Captures the tapped position, then loads that marker's snapshot and shows the popup for it.
	 */
	class getBitampThread extends Thread{
		private int position=0;
		public getBitampThread(int position) {
			this.position=position;
		}
		@Override
		public void run() {
			// Runs on the pool thread and may block on the network and on disk.
			final Bitmap mBitmap=bitmap(position);
			// Popups and views may only be touched on the UI thread, so the result is posted back
			// to the activity.
			mMInfo.runOnUiThread(new Runnable() {
				public void run() {
					if (mBitmap==null) {
						showPopTip(new GeoPoint( (int) (arrayList.get(position).getLatitude()*1E6),
								(int) (arrayList.get(position).getLongitude()*1E6)));
					}else {
						showPopTip(new GeoPoint( (int) (arrayList.get(position).getLatitude()*1E6),
								(int) (arrayList.get(position).getLongitude()*1E6)),mBitmap);
					}
				}
			});	
		}
	}
	
	/**
	 * Creates the SDK, refreshes the camera list, downloads the snapshot for the marker at
	 * position and decodes it. camerasid is set from the tapped marker first. If a step fails, path
	 * keeps the value from an earlier call ("" before any), and the decode reads that file or
	 * returns null.
	 */
	public Bitmap bitmap( int position) {
		
		 ViewinSDK mViewinSDK = new ViewinSDK();
		 // Set before the download, so the name written by downloadPic and the name read by
		 // decodeFile match.
		 camerasid=arrayList.get(position).getVideoId();

		 ViewinUserInfo userinfo;
       
          boolean success = false;
          String Msg = "";

          userinfo = new ViewinUserInfo();
          userinfo.CityCode = "0571"; 
          userinfo.PhoneNum = "13800000000";
          userinfo.Imsi = "123456";

          // create must succeed before updateCameraList, and updateCameraList before getCameras.
          // Each failure skips the later steps and records a message.
          success = mViewinSDK.create(context, api_key, userinfo);

         if (!success) {
             Msg = "SDK初始化失败！";
         } else {
             //刷新摄像头列表，必须调用
             if (!mViewinSDK.updateCameraList()) {
                 Msg = "刷新摄像头列表失败！";
             } else {
                 // The refreshed cameras go into a separate list, so the marker list read by the
                 // UI thread is not changed here; the camera is looked up in the marker list.
                 ArrayList<LiveRoad> cameras=new ArrayList<LiveRoad>();
                 if (mViewinSDK.getCameras(cameras)) {
                     Msg = "获取到" + cameras.size() + "个摄像头";
                     Log.d("jv-debug", "size:"+cameras.size());

                     if(ExistSDCard()){
  					     // File normalizes the doubled separator.
  					     // "/storage/emulated/0//hangzhouTransport" becomes
  					     // "/storage/emulated/0/hangzhouTransport", and path is set to that.
  					     path=Environment.getExternalStorageDirectory().getPath()+"//";
  					     final File cacheDir=new File(path+"hangzhouTransport");
  					     path=cacheDir.getPath();
  					     if (!cacheDir.exists()) {
  						   cacheDir.mkdirs();
  					     }
  				    }else{
  					     // Without mounted external storage, the folder goes under the app's
  					     // private files directory.
  					     final File cacheDir=new File(context.getFilesDir().getPath()+"/hangzhouTransport");
  					     path=cacheDir.getPath();
  					     if (!cacheDir.exists()) {
  						  cacheDir.mkdirs();
  					     }
  				}
                     
                     // The target is path + "/cameras" + id + ".jpg". Both ids come from the same
                     // entry, so the names agree.
                     if (!mViewinSDK.downloadPic(arrayList.get(position).getVideoId(), path+"/cameras"+camerasid+".jpg")) {
						Msg += "，测试下载失败！";

					} else {
						Msg += "，测试下载成功，请检查是否生成图片 \"/sdcard/test.jpg\"！";
					}
                 }
                 else{
					Msg = "获取摄像头列表失败！";
                 }
             }
         }
        System.out.println("储存的路径："+path);
     
         Log.i("TAG",Msg);
         // decodeFile gives null for a missing or undecodable file, which sends the UI to the
         // placeholder branch. A file saved by an earlier download of the same camera still
         // decodes even if this download failed.
         bmp= BitmapFactory.decodeFile(path+"/cameras"+camerasid+".jpg");
		return bmp;
		
	}
	
	
	 /**
	  * True only when the state is exactly MEDIA_MOUNTED, so read-only or absent storage falls
	  * back to internal storage.
	  */
	 public boolean ExistSDCard() {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				return true;
			} else
				return false;
	}
	
}
