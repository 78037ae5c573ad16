/*
 * An activity base class that adds a title bar, a progress spinner, a shared finish path and text
 * sharing to a map screen. onCreate registers the activity with ActivityContainer, closes older
 * ones, and creates the application-wide map manager the first time. A subclass must call one of
 * the initTitle overloads before ShowDialog, because the bar's views, including progress, are only
 * looked up there. The back key and the left button both end in finishActivity. Each share click
 * first asks getShareContent to fill content, then dismisses the popup and sends content to the
 * chosen platform, with results reported through handler.
 */
package com.yl.hangzhoutransport;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.BMapManager;

public class TitleMapActivity extends QueryMapActivity implements View.OnClickListener{

	RelativeLayout topLayout = null;
	Button buttonLeft = null;
	Button buttonRight = null;
	ProgressBar progress = null;
	public TextView textTitle = null;
	TextView textBottomLeft = null;
	TextView textBottomMiddle = null;
	TextView textBottomRight = null;
	
	/**
	 * Gates finishActivity. It is private and nothing in this class clears it.
	 */
	private boolean needDeleteActivity= true;
	
	/**
	 * Set on a back key-down, so onKeyUp finishes the activity only after a back press that this
	 * activity saw begin.
	 */
	private boolean hasKeyDown= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContainer.getInstance().addActivity(this);
		ActivityContainer.getInstance().closeOld();
		
		MyApplication app = (MyApplication) this.getApplication();
		// The manager is kept on MyApplication, so it is built once and later activities reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplicationContext());
			app.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		
		if(isNeedInitPopwindow()){
			initPopView();
		}
		
	}
	
	/**
	 * Builds the bar first, so that textTitle exists, then styles it as a centred, single-line,
	 * white 24sp title that fills the bar.
	 */
	public void initTitle(String title, boolean isSHowMap) {
		initTitle(isSHowMap);
		textTitle.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textTitle.setTextSize(24.f);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setSingleLine();
		textTitle.setText(title);
	}

	/**
	 * Inflates view_title into the R.id.top container. Calling this twice adds a second bar. When
	 * the flag is false the right button is hidden and made unclickable, but its listener is still
	 * attached.
	 */
	public void initTitle(boolean isShowRightBtn) {
		topLayout = (RelativeLayout) findViewById(R.id.top);
		View top = getLayoutInflater().inflate(R.layout.view_title, null);
		topLayout.addView(top);
		textTitle = (TextView) top.findViewById(R.id.textInfo);

		buttonLeft = (Button) top.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});
		progress = (ProgressBar) top.findViewById(R.id.progressBar);
		
		buttonRight = (Button) top.findViewById(R.id.buttonRight);
		if(!isShowRightBtn){
			buttonRight.setVisibility(View.GONE);
			buttonRight.setClickable(false);
		}else{
			buttonRight.setClickable(true);
		}
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleRightOnclick();
			}
		});

	}
	
	private void HandleRightOnclick(){
		
	}

	/**
	 * Requires initTitle to have run first, since progress is only assigned there.
	 */
	public void ShowDialog() {
		progress.setVisibility(View.VISIBLE);;
	}

	@Override
	public void dialogClose() {
		// The null check lets this run before the title bar has been built.
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("finishActivity", "KeyUp");
			if(this.hasKeyDown){
				this.finishActivity(); 
			}
		}
		// Returning false leaves the event unconsumed, so the default key handling still sees it.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("finishActivity", "KeyDown");
			this.hasKeyDown = true;
		}
		return false;
	}
	
	/**
	 * Clears ActivityContainer.isDeleteActivity before removing the entry from the container, then
	 * finishes. The method is synchronized, so the back key and the left button cannot interleave
	 * these steps.
	 */
	public synchronized void finishActivity(){
		if(needDeleteActivity){
			Log.d("finishActivity", "finish");
			ActivityContainer.isDeleteActivity = false;
			ActivityContainer.getInstance().deleteActivity();
			this.finish();
		}
	}
	
	protected String content;
	protected PopupWindow popWindow = null;
	private View popView = null;
	private LayoutInflater inflater = null;
	
	private void initPopView() {
	}
	
	/**
	 * Subclasses return true here to have onCreate call initPopView.
	 */
	protected boolean isNeedInitPopwindow(){
		return false;
	};

	@Override
	public void onClick(View v) {
		// In each share branch, getShareContent runs before the share so that content is filled
		// before it is read. The popup is dismissed before the share starts.
		switch (v.getId()) {
		case R.id.traffic_status_index_share_pop_sina:
			getShareContent();
			popWindow.dismiss();
			showShare(true, SinaWeibo.NAME);
			break;
		case R.id.traffic_status_index_share_pop_tencent:
			getShareContent();
			popWindow.dismiss();
			shareWeichat();
			break;
		case R.id.traffic_status_index_share_pop_tencent_friend:
			getShareContent();
			popWindow.dismiss();
			shareWeichatMoments();
			break;
		default:
			break;
		}
	}

	protected void getShareContent() {
		
	}
	
	/**
	 * silent and platform are passed straight to OnekeyShare, and the platform is set only when it
	 * is non-null. The text sent is the current content.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "notification");
		oks.setTitle("title");
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText(content);
		oks.setComment(" ");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		oks.setCallback(new OneKeyShareCallback(handler));
		
		oks.show(TitleMapActivity.this);
	}
	
	/**
	 * Shares directly through the WeChat platform, without the OnekeyShare interface. The listener
	 * reports back through handler.
	 */
	private void shareWeichat(){
				String name = Wechat.NAME;
				Platform plat = ShareSDK.getPlatform(this, name);
				plat.setPlatformActionListener(new OneKeyShareCallback(handler));
				Platform.ShareParams sp = getWechatShareParams();
				plat.share(sp);
	}
	
	private void shareWeichatMoments() {
		String name = WechatMoments.NAME;
		Platform plat = ShareSDK.getPlatform(this, name);
		plat.setPlatformActionListener(new OneKeyShareCallback(handler));
		Platform.ShareParams sp = getWechatMomentsShareParams();
		plat.share(sp);
	}
	
	/**
	 * Uses a text-only share type, so only content is sent. The WeChat friends builder below is
	 * identical apart from its params class.
	 */
	private Platform.ShareParams getWechatMomentsShareParams() {
		cn.sharesdk.wechat.moments.WechatMoments.ShareParams sp = new cn.sharesdk.wechat.moments.WechatMoments.ShareParams();
		sp.text = content;
		sp.shareType = Platform.SHARE_TEXT;
		return sp;
	}
	
	private Platform.ShareParams getWechatShareParams() {
		cn.sharesdk.wechat.friends.Wechat.ShareParams sp = new cn.sharesdk.wechat.friends.Wechat.ShareParams();
		sp.text = content;
		sp.shareType = Platform.SHARE_TEXT;
		return sp;
	}
	
	/**
	 * Does nothing when handler is null.
	 */
	public void handleSendMessage(int msgWhat){
		if(handler!=null){
			handler.sendEmptyMessage(msgWhat);
		}
	}
	
}
