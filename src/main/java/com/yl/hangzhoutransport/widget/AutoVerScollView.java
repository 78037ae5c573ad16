/*
 * Single-line white text switcher that supplies its own TextView children, sized from a styled
 * attribute, and uses push-from-bottom in and out animations installed by next(). next() only sets
 * the animations and does not change any text.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;

public class AutoVerScollView extends TextSwitcher implements
		ViewSwitcher.ViewFactory {
	private Context mContext;

	private Animation mInUp;
	private Animation mOutUp;
	private float mHeight;

	public AutoVerScollView(Context context) {
		this(context, null);
	}

	public AutoVerScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arrary = context.obtainStyledAttributes(attrs,	R.styleable.translate);

		// getDimension returns pixels, defaulting to 16sp converted by the display metrics (32 px
		// at a scaled density of 2), which is why makeView sets the size in COMPLEX_UNIT_PX.
		mHeight = arrary.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, context.getResources().getDisplayMetrics()));

		arrary.recycle();
		
		// mContext and mHeight must both be set before init(), because setFactory calls makeView
		// straight away.
		mContext = context;
		init();
	}


	private void init() {
		setFactory(this);

		mInUp = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
		// Fill-after keeps each view where its animation ends instead of snapping back.
		mInUp.setFillAfter(true);
		mInUp.setInterpolator(new AccelerateInterpolator());

		mOutUp = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
		mOutUp.setFillAfter(true);
		mOutUp.setInterpolator(new AccelerateInterpolator());
	}

	public View makeView() {
		TextView t=new TextView(mContext);
		t.setGravity(Gravity.LEFT);
		t.setTextColor(Color.WHITE);
		Tools.Syso("height:"+mHeight);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight);  
		t.setMaxLines(1);  
		return t;
	}
	
	public void next(){
		setInAnimation(mInUp);
		setOutAnimation(mOutUp);
	}
}
