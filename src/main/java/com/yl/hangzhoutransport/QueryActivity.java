package com.yl.hangzhoutransport;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 查询页面的基类：Data() 在后台线程执行 initData()，initData() 通过 handler 发送结果码，
 * QueryHandler 在 UI 线程记下结果码（handler.tag）并调用 show()。
 * 结果码约定：-2 超时/SConfig.error，-1 服务器无响应，0 成功，1 无结果，2 解析失败。
 */
public class QueryActivity extends Activity {

	protected QueryHandler handler;
	protected ProgressDialog dialog; // 加载对话框

	/** 在新线程中执行 initData()，异常只打印 */
	public void Data() {
		new Thread() {
			@Override
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}.start();
	}

	/** 与 Data() 相同，执行的是 initDataRoad() */
	public void DataRoad() {
		new Thread() {
			@Override
			public void run() {
				try {
					initDataRoad();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}.start();
	}

	/** 后台线程中加载数据，结果通过 handler 发送 */
	public boolean initData() {
		return false;
	}

	public boolean initDataRoad() {
		return false;
	}

	/** UI 线程中按 handler.tag 显示结果 */
	public void show() {

	}

	// 显示加载对话框；对话框只创建一次
	public void initLoading(String title) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(title);
			dialog.setMessage("加载中…");
		}
		dialog.show();
	}

	// 关闭加载对话框
	public void dialogClose() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** QueryHandler 每次调用 show() 之后调用；默认不关闭加载对话框，需要关闭的页面重写 */
	public void doLoadingNoClose() {

	}

	public void handleSendMessage(int msgWhat) {
		if (handler != null) {
			handler.sendEmptyMessage(msgWhat);
		}
	}

	public void finishActivity() {
		finish();
	}
}
