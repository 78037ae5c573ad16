/*
 * Builds a dialog in the MyDialog style whose only content is one ProgressBar, created in code.
 */
package com.yl.hangzhoutransport.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.yl.hangzhoutransport.R;

/**
 * 加载中对话框: 居中显示一个转动的进度圈, 点对话框外不会关闭。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
