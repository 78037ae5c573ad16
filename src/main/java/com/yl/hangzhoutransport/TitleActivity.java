/*
 * Base activity that gives its subclasses a shared title bar, a loading spinner, a social-share
 * popup and a login prompt popup. onCreate registers the activity with ActivityContainer. Unless
 * isNeedInitPopView is overridden to return false, onCreate also builds the share popup. The
 * popup's buttons route through onClick to per-platform send methods, and each one first calls the
 * getShareContent hook so a subclass can fill content before it goes to ShareSDK. Subclasses must
 * set a content view with an R.id.top container before calling an initTitle variant. The title
 * buttons, the loading dialog and the back key all close the screen through finishActivity.
 */
package com.yl.hangzhoutransport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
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

import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;

public class TitleActivity extends QueryActivity implements OnClickListener {

	protected PopupWindow popLogin;
	private View view;
	protected TextView tvInfo;
	protected TextView tvCancel;
	protected TextView tvOk;
	/**
	 * Chooses what the right title button and the topRight area do: 0, the default, closes the
	 * screen through finishActivity; 1 calls HandleRightOnclick; any other value makes taps do
	 * nothing.
	 */
	protected int typeRightOnclick;

	public RelativeLayout topLayout = null;

	protected Button buttonLeft = null;
	Button buttonRight = null;

	ProgressBar progress = null;
	public TextView textTitle = null;
	TextView textBottomLeft = null;
	TextView textBottomMiddle = null;
	TextView textBottomRight = null;
	public RelativeLayout topRight; // 右上角区域

	public Mylayout mylayout;

	private boolean hasDeleteActivity = false;
	/**
	 * Set on a back key-down in this activity; onKeyUp only closes the screen once this is true,
	 * so a back key-up whose key-down was not delivered here is ignored.
	 */
	private boolean hasKeyDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContainer.getInstance().addActivity(this);
		mylayout = new Mylayout(this);
		// isNeedInitPopView is consulted only here; when it returns false popWindow stays null,
		// and the send methods, which all dismiss popWindow, rely on it being built.
		if (isNeedInitPopView()) {
			initPopView();
		}

	}

	/**
	 * Takes its context from mylayout, which is created in onCreate, so this must not run before
	 * onCreate.
	 */
	public void start() {
		Tools.Syso("跳转");
		startActivity(new Intent(mylayout.getContext(), MainActivity.class));
	}

	public void setBackground(int id) {
		this.getWindow().setBackgroundDrawableResource(id);
	}

	/**
	 * Needs a content view holding a RelativeLayout with id top, otherwise topLayout is null and
	 * addView throws. Each call inflates and adds another title view and rebinds textTitle, the
	 * buttons and progress to the newest one.
	 */
	public void initTitle(boolean isShowRightBtn) {

		topLayout = (RelativeLayout) findViewById(R.id.top);
		View top = this.getLayoutInflater().inflate(R.layout.view_title, null);
		topLayout.addView(top);

		textTitle = (TextView) top.findViewById(R.id.textInfo);
		buttonLeft = (Button) top.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		progress = (ProgressBar) top.findViewById(R.id.progressBar);

		buttonRight = (Button) top.findViewById(R.id.buttonRight);
		// A hidden right button is also made unclickable; a shown one gets its action from
		// typeRightOnclick.
		if (!isShowRightBtn) {
			buttonRight.setClickable(false);
			buttonRight.setVisibility(View.GONE);
		} else {
			buttonRight.setClickable(true);
		}

		buttonRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (typeRightOnclick == 0) {
					finishActivity();
				} else if (typeRightOnclick == 1) {
					HandleRightOnclick();
				}
			}
		});

	}

	/**
	 * 显示标题栏的进度条
	 */
	public void ShowDialog() {
		// progress stays null until an initTitle variant has run, so before that this does
		// nothing.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void dialogClose() {
		// super.dialogClose handles QueryActivity's dialog; the title-bar spinner is then hidden
		// with INVISIBLE, so the title layout keeps its space.
		super.dialogClose();
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}

	}

	public void initTitle(String title, boolean isShowRightBtn) {
		initTitle(isShowRightBtn);
		// Replaces the inflated layout params so the title fills the whole bar, and forces 24sp
		// white, centred, single-line text whatever view_title declares.
		textTitle.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textTitle.setTextSize(24);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setSingleLine();
		textTitle.setText(title);
	}

	/**
	 * Same styling as initTitle(String, boolean) but built on the icon variant, so the topRight
	 * area is wired too.
	 */
	public void initTitle(String title, boolean isShowRightBtn, int id) {
		initTitle(isShowRightBtn, id);
		textTitle.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textTitle.setTextSize(24);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setSingleLine();
		textTitle.setText(title);
	}

	/**
	 * 顶部条 带图标（右上）
	 * 
	 * @param isShowRightBtn
	 * @param rigehtIconId
	 */
	public void initTitle(boolean isShowRightBtn, int rigehtIconId) {

		topLayout = (RelativeLayout) findViewById(R.id.top);
		View top = this.getLayoutInflater().inflate(R.layout.view_title, null);
		topLayout.addView(top);

		textTitle = (TextView) top.findViewById(R.id.textInfo);
		buttonLeft = (Button) top.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		progress = (ProgressBar) top.findViewById(R.id.progressBar);

		buttonRight = (Button) top.findViewById(R.id.buttonRight);
		// The icon becomes the button background whether or not the button is shown; unlike
		// initTitle(boolean), a hidden button here is not made unclickable.
		buttonRight.setBackgroundResource(rigehtIconId);
		if (!isShowRightBtn) {
			buttonRight.setVisibility(View.GONE);
		}

		buttonRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (typeRightOnclick == 0) {
					finishActivity();
				} else if (typeRightOnclick == 1) {
					HandleRightOnclick();
				}
			}
		});
		topRight = (RelativeLayout) top.findViewById(R.id.topRight);
		// topRight gets the same typeRightOnclick dispatch as the button and is wired even when
		// isShowRightBtn is false.
		topRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeRightOnclick == 0) {
					finishActivity();
				} else if (typeRightOnclick == 1) {
					HandleRightOnclick();
				}
			}
		});
	}

	public void initTitle(int resId, boolean isShowRightBtn) {
		initTitle(isShowRightBtn);
		// Shows a drawable instead of text: only the title view's background is set and no text is
		// written.
		textTitle.setBackgroundResource(resId);
	}

	@Override
	public void initLoading(String title) {
		// The dialog is built only once, so a title passed on a later call is ignored; for
		// example, initLoading("A") followed by initLoading("B") still shows title A.
		if (dialog == null) {
			dialog = new ProgressDialog(this);

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(title);
			dialog.setMessage("加载中…");

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back while the dialog is up closes the whole screen; returning false lets
					// the dialog's own key handling run as well.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Tools.Syso("keyback");
						finishActivity();
					}
					return false;
				}
			});
		}
		// Overlapping loads reuse the one dialog without calling show on it again while it is on
		// screen.
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * Runs when typeRightOnclick is 1; it is empty here, so in that case the right button does
	 * nothing unless a subclass overrides it.
	 */
	protected void HandleRightOnclick() {

	}

	protected PopupWindow popWindow = null;
	protected View popView = null;
	protected LayoutInflater inflater = null;

	// 默认是显示分享界面,当某一个主界面不需要显示分享时，请自己重写该方法
	protected boolean isNeedInitPopView() {
		return true;
	}

	private void initPopView() {
		inflater = getLayoutInflater();
		popView = inflater.inflate(R.layout.traffic_status_index_share_pop2,
				null);
		// Focusable popup sized to its content; the translucent background drawable goes on before
		// the outside-touch interceptor below.
		popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		Drawable drawable = getResources().getDrawable(R.drawable.alpha);
		popWindow.setBackgroundDrawable(drawable);
		popWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it and is consumed; every other touch goes
				// on to the popup's buttons.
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
		// All five buttons are handled by this activity's onClick, which switches on the view id.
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
	 * Read by showShare and both WeChat param builders right after getShareContent runs, so an
	 * override of getShareContent is where it gets filled. The codes passed are 1 Sina Weibo, 2
	 * Wechat, 3 WechatMoments, 4 QZone and 5 Tencent Weibo.
	 */
	protected String content;

	// 一键分享
	private void showShare(boolean silent, String platform) {
		// Every caller passes silent true and a platform name, so OnekeyShare goes straight to
		// that one platform. Results reach handler through OneKeyShareCallback.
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
		oks.show(TitleActivity.this);
	}

	protected void sendSinaWeibo() {
		// Content is fetched before the popup is dismissed and the share starts, so showShare
		// reads the freshly set value.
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

		// The WeChat paths skip OnekeyShare and call Platform.share directly with params built
		// from content. The result still arrives on handler via OneKeyShareCallback.
		Platform plat = ShareSDK.getPlatform(TitleActivity.this, name);
		plat.setPlatformActionListener(new OneKeyShareCallback(handler));
		ShareParams sp = getWechatShareParams();
		plat.share(sp);
	}

	private void shareWeichatMoments() {
		String name = WechatMoments.NAME;

		Platform plat = ShareSDK.getPlatform(TitleActivity.this, name);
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
		// Ids not listed fall through with no action; the QZone case is the only one that logs.
		switch (v.getId()) {
		case R.id.traffic_status_index_share_pop_QZone:
			Tools.Syso("share");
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
		// Closing happens on key-up rather than key-down, and only after a matching key-down;
		// false is returned for every key.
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
		// synchronized serialises callers such as the title buttons, the loading dialog's key
		// listener and onKeyUp. The static ActivityContainer flag is cleared before the
		// container's deleteActivity and finish().
		if (!hasDeleteActivity) {
			Log.d("finishActivity", "finish");
			ActivityContainer.isDeleteActivity = false;
			ActivityContainer.getInstance().deleteActivity();
			finish();
		}
	}

	/**
	 * Builds the login popup on the first call; once it is built, later calls only dismiss it.
	 * Neither branch shows popLogin, so showing it and filling tvInfo are left to the caller.
	 */
	public void getLoginPopInstance() {
		if (popLogin != null) {
			popLogin.dismiss();
		} else {
			initLoginDialog();
		}

	}

	/**
	 * popLogin is shared with the no-argument variant, so whichever variant runs first decides the
	 * OK action; a listener passed after that is not used.
	 */
	public void getLoginPopInstance(OnClickListener listener) {
		if (popLogin != null) {
			popLogin.dismiss();
		} else {
			initLoginDialog(listener);
		}

	}

	private void initLoginDialog() {
		view = this.getLayoutInflater().inflate(R.layout.mdialog_alter, null);
		popLogin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popLogin.setBackgroundDrawable(new BitmapDrawable());
		tvInfo = (TextView) view.findViewById(R.id.dialog_tvInfo);

		tvOk = (TextView) view.findViewById(R.id.dialog_tvOk);
		tvOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.Syso("ok");
				// OK opens PersonalLoginRegister, closes this screen through finishActivity, then
				// dismisses the popup.
				Intent intent = new Intent(TitleActivity.this
						.getApplicationContext(),
						PersonalLoginRegister.class);
				TitleActivity.this.startActivity(intent);
				TitleActivity.this.finishActivity();
				popLogin.dismiss();
			}
		});
		tvCancel = (TextView) view.findViewById(R.id.dialog_tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popLogin.dismiss();
			}
		});
	}

	private void initLoginDialog(OnClickListener listener) {
		view = this.getLayoutInflater().inflate(R.layout.mdialog_alter, null);
		popLogin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popLogin.setBackgroundDrawable(new BitmapDrawable());
		tvInfo = (TextView) view.findViewById(R.id.dialog_tvInfo);

		tvOk = (TextView) view.findViewById(R.id.dialog_tvOk);
		// The caller's listener replaces the default OK action entirely, so dismissing popLogin on
		// OK is up to that listener.
		tvOk.setOnClickListener(listener);
		tvCancel = (TextView) view.findViewById(R.id.dialog_tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popLogin.dismiss();
			}
		});
	}
}
