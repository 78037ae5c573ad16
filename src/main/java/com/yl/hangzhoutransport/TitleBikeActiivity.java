/*
 * Base activity for bike screens that shares TitleActivity's loading dialog, share popup and
 * back-key closing, but builds no title bar. onCreate registers the activity with
 * ActivityContainer. The share popup is built only when a subclass overrides isNeedInitPopView to
 * return true, because the default here is false. Popup buttons route through onClick to send
 * methods that call the getShareContent hook, dismiss the popup and pass content to ShareSDK. The
 * loading dialog's back key and onKeyUp both close the screen through finishActivity.
 */
package com.yl.hangzhoutransport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yl.hangzhoutransport.common.SConfig;

public class TitleBikeActiivity extends QueryActivity implements OnClickListener {

	RelativeLayout topLayout = null;

	Button buttonLeft = null;
	Button buttonRight = null;

	ProgressBar progress = null;
	TextView textTitle = null;
	TextView textBottomLeft = null;
	TextView textBottomMiddle = null;
	TextView textBottomRight = null;

	private boolean hasDeleteActivity = false;
	/**
	 * Set on a back key-down here; onKeyUp closes the screen only after one has been seen.
	 */
	private boolean hasKeyDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContainer.getInstance().addActivity(this);
		// With the default false, popWindow stays null; the send methods all dismiss popWindow, so
		// they rely on an override that returns true.
		if (isNeedInitPopView()) {
			initPopView();
		}

	}

	/**
	 * super.dialogClose is not called, so the dialog and the progress bar are both handled here.
	 */
	public void dialogClose() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initLoading(String title) {
		// The dialog is built once, so a later call keeps the first title. Unlike TitleActivity,
		// show is called even when the dialog is already showing.
		if (dialog == null) {
			dialog = new ProgressDialog(this);

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(title);
			dialog.setMessage("加载中…");

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back on the dialog closes the whole screen; returning false lets the
					// dialog's own key handling continue.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						System.out.println("keyback");
						finishActivity();
					}
					return false;
				}
			});
		}
		dialog.show();
	}

	protected PopupWindow popWindow = null;
	protected View popView = null;
	protected LayoutInflater inflater = null;

	// 默认不显示分享界面,当某一个主界面需要显示分享时，请自己重写该方法
	protected boolean isNeedInitPopView() {
		return false;
	}

	private void initPopView() {
		inflater = getLayoutInflater();
		popView = inflater.inflate(R.layout.map_share_red, null);
		// Width is SConfig.screen_width pixels and height is 80 dp converted to pixels; at density
		// 1.5 that gives 80 × 1.5 = 120 px.
		popWindow = new PopupWindow(popView, SConfig.screen_width,
				(int) (80 * this.getResources().getDisplayMetrics().density), true);
		Drawable drawable = getResources().getDrawable(R.drawable.share);// 背景图片
		popWindow.setBackgroundDrawable(drawable);
		popWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches dismiss the popup and are consumed; all other touches reach its
				// buttons.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		ImageButton sina = (ImageButton) popView
				.findViewById(R.id.traffic_status_index_share_pop_sina);
		ImageButton tencent = (ImageButton) popView
				.findViewById(R.id.traffic_status_index_share_pop_tencent);
		ImageButton friend = (ImageButton) popView
				.findViewById(R.id.traffic_status_index_share_pop_tencent_friend);
		ImageButton tencentWeibo = (ImageButton) popView
				.findViewById(R.id.traffic_status_index_share_pop_tencent_weibo);
		ImageButton qZone = (ImageButton) popView
				.findViewById(R.id.traffic_status_index_share_pop_QZone);
		// Uses the same button ids as TitleActivity's popup; all of them land in onClick below.
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		tencentWeibo.setOnClickListener(this);
		friend.setOnClickListener(this);
		qZone.setOnClickListener(this);
	}

	/** 获得分享的内容 */
	protected void getShareContent(int type) {

	}

	/**
	 * Filled by getShareContent overrides and read by showShare and the WeChat param builders. The
	 * codes passed are 1 Sina Weibo, 2 Wechat, 3 WechatMoments, 4 QZone and 5 Tencent Weibo.
	 */
	protected String content;

	// 一键分享
	private void showShare(boolean silent, String platform) {
		// All callers pass silent true and a platform name, so OnekeyShare posts to that one
		// platform; results reach handler through OneKeyShareCallback.
		final OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, "notification");
		// title标题
		oks.setTitle("title");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(content);
		// comment是对这条分享的评论
		oks.setComment(" ");

		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 执行分享的回调函数
		oks.setCallback(new OneKeyShareCallback(handler));
		oks.show(TitleBikeActiivity.this);
	}

	protected void sendSinaWeibo() {
		getShareContent(1);
		popWindow.dismiss();
		showShare(true, SinaWeibo.NAME);

	}

	protected void sendTc() {
		getShareContent(5);
		popWindow.dismiss();
		showShare(true, TencentWeibo.NAME);
	}

	protected void sendTencentFriend() {
		getShareContent(3);
		popWindow.dismiss();

		// 默认使用微信朋友圈
		shareWeichatMoments();
	}

	protected void sendTencent() {
		getShareContent(2);
		popWindow.dismiss();
		shareWeichat();
	}

	private void shareWeichat() {
		// 默认使用微信好友
		String name = Wechat.NAME;

		// WeChat shares bypass OnekeyShare and call Platform.share with params built from content;
		// the result still arrives on handler.
		Platform plat = ShareSDK.getPlatform(TitleBikeActiivity.this, name);
		plat.setPlatformActionListener(new OneKeyShareCallback(handler));
		ShareParams sp = getWechatShareParams();
		plat.share(sp);
	}

	private void shareWeichatMoments() {
		String name = WechatMoments.NAME;

		Platform plat = ShareSDK.getPlatform(TitleBikeActiivity.this, name);
		plat.setPlatformActionListener(new OneKeyShareCallback(handler));
		ShareParams sp = getWechatMomentsShareParams();
		plat.share(sp);
	}

	private void shareQzone() {
		getShareContent(4);
		popWindow.dismiss();
		showShare(true, QZone.NAME);
	}

	private ShareParams getWechatMomentsShareParams() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.text = content;
		sp.shareType = 1;
		return sp;
	}

	private ShareParams getWechatShareParams() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.text = content;
		sp.shareType = 1;
		return sp;
	}

	@Override
	public void onClick(View v) {
		// Unknown ids do nothing; unlike TitleActivity, no case logs.
		switch (v.getId()) {
		case R.id.traffic_status_index_share_pop_QZone:
			shareQzone();
			break;
		case R.id.traffic_status_index_share_pop_tencent_friend:
			sendTencentFriend();
			break;
		case R.id.traffic_status_index_share_pop_tencent:
			sendTencent();
			break;
		case R.id.traffic_status_index_share_pop_sina:
			this.sendSinaWeibo();
			break;
		case R.id.traffic_status_index_share_pop_tencent_weibo:
			this.sendTc();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closes on key-up only when a back key-down reached this activity, and returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("finishActivity", "KeyUp");
			if (hasKeyDown) {
				finishActivity();
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("finishActivity", "KeyDown");
			hasKeyDown = true;
		}
		return false;
	}

	@Override
	public synchronized void finishActivity() {
		// synchronized serialises callers such as the dialog's key listener and onKeyUp. The
		// static isDeleteActivity flag is cleared before the container's deleteActivity and
		// finish().
		if (!hasDeleteActivity) {
			Log.d("finishActivity", "finish");
			ActivityContainer.isDeleteActivity = false;
			ActivityContainer.getInstance().deleteActivity();
			finish();
		}
	}
}
