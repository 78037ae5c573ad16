/*
 * Confirmation dialog built from the confirm_dialog layout in the MyDialog style. Cancel dismisses
 * the dialog. The confirm view runs whatever listener setOnPositiveListener was given, and no
 * dismiss follows it here, so that listener has to close the dialog itself if needed.
 */
package com.yl.hangzhoutransport.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.SConfig;

public class SimpleConfirmDialog extends Dialog {
	Context context;
	
	private TextView tvMsg;
	private TextView tvConfirm;
	private TextView tvCancle;
	private TextView tvTitle;
	
	private View mView;

	
	public SimpleConfirmDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context=context;
		initUi();
	}
	
	private void initUi(){
		mView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		
		tvMsg=(TextView) mView.findViewById(R.id.tvMsg);
		tvTitle=(TextView) mView.findViewById(R.id.tvTitle);
		tvConfirm=(TextView) mView.findViewById(R.id.tvConfirm);
		tvCancle=(TextView) mView.findViewById(R.id.tvCancle);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	
		setContentView(mView);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The integer division runs first: a 1000 px screen gives 333 * 2 = 666 px, not 667.
		lp.width =SConfig.screen_width/3*2;
		lp.gravity=Gravity.CENTER;
		window.setAttributes(lp);
	}
	
	public void setMessage(String text){
		tvMsg.setText(text);
	}
	
	public void setOnPositiveListener(android.view.View.OnClickListener listener){
		// Replaces any earlier confirm listener; until this is called, the confirm view has no
		// listener from this class.
		tvConfirm.setOnClickListener(listener);
	}
}
