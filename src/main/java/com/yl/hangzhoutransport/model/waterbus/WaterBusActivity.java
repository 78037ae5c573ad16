/*
 * Base screen for the water bus pages. On creation it registers itself with ActivityContainer,
 * then wires a two-button radio menu to the shared WaterBusMenu pager. Subclasses override
 * initData to fetch data on a worker thread started by Data() and post a status to handler, and
 * override show to update views. initLoading and dialogClose put a spinner dialog around that
 * work, and finishActivity is the exit used by both Back paths.
 */
package com.yl.hangzhoutransport.model.waterbus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yl.hangzhoutransport.ActivityContainer;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;

/**
 * 水上公交页面的基类
 */
public class WaterBusActivity extends TitleActivity {

	/**
	 * Subclasses create this before calling Data(), because initData runs on the worker thread and
	 * reports through it; onDestroy clears it.
	 */
	protected Handler handler;
	private ProgressDialog dialog; // 进度栏
	/**
	 * Kept so onDestroy can interrupt the loader; each Data() call replaces it with a new thread.
	 */
	private Thread th; // 加载数据的线程
	private boolean hasDeleteActivity = false;

	private LinearLayout linearLayout; // 菜单栏目切换
	private RadioGroup radionGroupWaterBus;
	private RadioButton radioButtonLine;
	private RadioButton radioButtonStation;

	/**
	 * Set only when Back is pressed while this activity has focus, so a Back release alone does
	 * not finish it.
	 */
	private boolean hasKeyDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the container before asking it to close older ones.
		ActivityContainer.getInstance().addActivity(this);
		ActivityContainer.getInstance().closeOld();

		initMenu();

	}

	public void initMenu() {
		linearLayout = (LinearLayout) findViewById(R.id.radioGroupMenu);
		radionGroupWaterBus = (RadioGroup) linearLayout
				.findViewById(R.id.radioGroupWaterBus);
		radioButtonLine = (RadioButton) linearLayout
				.findViewById(R.id.radioButtonLeft);
		radioButtonStation = (RadioButton) linearLayout
				.findViewById(R.id.radioButtonRight);

		// 设置空间的监听事件
		radionGroupWaterBus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The left button moves the shared pager to page 0 and the right button to page 1.
				switch (checkedId) {
				case R.id.radioButtonLeft:
					setColor(0);
					WaterBusMenu.mViewPager.setCurrentItem(0);
					break;
				case R.id.radioButtonRight:
					setColor(1);
					WaterBusMenu.mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	public void setColor(int id) {
		switch (id) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}

	}

	@Override
	public void Data() {
		// initData runs here, off the UI thread; any exception it throws is only printed, so
		// subclasses must report failures through handler themselves.
		th = new Thread() {
			@Override
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		};
		th.start();
	}

	@Override
	public boolean initData() {
		return false;
	}

	@Override
	public void show() {

	}

	@Override
	public void initLoading(String title) {
		// The dialog is built once and reused until dialogClose nulls it, so the title is applied
		// only when it is created.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(title);
			dialog.setMessage("加载中...");
			// 添加返回键的监听
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back while the spinner is showing closes the whole activity; returning false
					// still lets the dialog handle the key.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finishActivity();
					}
					return false;
				}
			});
		}

		dialog.show();
	}

	// 关闭进度栏
	@Override
	public void dialogClose() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the activity; interrupt only sets
		// the loader's interrupt flag unless it is blocked in an interruptible call.
		dialogClose();
		if (th != null) {
			th.interrupt();
			th = null;
		}
		handler = null;
	}

	// 点击返回键的时候
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasKeyDown) {
				finishActivity();
			}
		}
		return false;// false:会发送到系统
	}

	// 点击返回键的时候
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hasKeyDown = true;
		}
		return false;// false:会发送到系统
	}

	@Override
	public synchronized void finishActivity() {
		// Called from both the loading dialog's Back listener and onKeyUp; it resets the container
		// flag, removes this activity from ActivityContainer, then finishes.
		if (!hasDeleteActivity) {
			Log.d("finishActivity", "finish");
			ActivityContainer.isDeleteActivity = false; // 重新进行设置
			ActivityContainer.getInstance().deleteActivity();
			finish();
		}
	}

}
