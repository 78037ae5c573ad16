/*
 * List that reveals a per-row delete button when a touch is lifted more than 100 px horizontally
 * from where it went down. A new touch first hides the button shown last, held in curDel_btn.
 * Tapping a revealed button calls the listener from setRemoveListener and then hides it. All other
 * touch handling falls through to ListView.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import com.yl.hangzhoutransport.R;

public class DelListView extends ListView{

	private Context mContext;
	public DelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	    
	}
	
	public DelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		
	}
	
	public DelListView(Context context) {
		super(context);
		mContext=context;
	}
	
	private OnClickListener removeListener;
	/**
     * 设置点击删除按钮时的回调
     * @param onClickListener
     */
    public void setRemoveListener(OnClickListener onClickListener) {
        removeListener = onClickListener;
    }
	private int pointX;
	private int pointY;
	private int position;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		int newpos = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointX = (int) ev.getX();
			pointY = (int) ev.getY();
			
			// Gives INVALID_POSITION (-1) when the touch is not over a row.
			position = pointToPosition(pointX, pointY);
			if (curDel_btn != null&&curDel_btn.getVisibility()==View.VISIBLE) {
				//隐藏删除按钮
				curDel_btn.setVisibility(View.INVISIBLE);
				curDel_btn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_right));
			}
			
			// Converts the adapter position to a child index: with first visible 10 and position
			// 12 the child is 2, while -1 or an off-screen position gives null.
			if(getChildAt((position-getFirstVisiblePosition()))==null){
				//未点中列表项时允许父控件拦截touch事件
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			//禁止父控件拦截touch事件
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) ev.getX();
			endY = (int) ev.getY();
			newpos = pointToPosition(endX, endY);
			// 水平滑动距离超过100时显示删除按钮
			if (Math.abs((endX - pointX))>100) {
				int firstViewPosition = getFirstVisiblePosition();
				int offset = position - firstViewPosition;
				// Uses the row touched on ACTION_DOWN, not the row where the finger was lifted.
				View view = getChildAt(offset);
				if (view != null) {
					// Each row layout must contain a Button with id delbutton.
					Button btn = (Button) view.findViewById(R.id.delbutton);
					btn.setVisibility(View.VISIBLE);
					btn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
					curDel_btn = btn;
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (removeListener != null) {
                                removeListener.onClick(v);//实现相应的删除功能
								
							}
							//隐藏删除按钮
							curDel_btn.setVisibility(View.INVISIBLE);
							curDel_btn.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_right));
							
						}
					});
				} else{
					// When the swiped row is no longer on screen, returns false without passing
					// the UP to ListView.
					return result;
				}
			}
			break;
		default:
			break;
		}
		// result stays false on every path above, so ListView always gets the event unless the
		// early return was taken.
		if (!result) {
			result = super.onTouchEvent(ev);
		}
		return result;
	}
	private int endX;
	private int endY;
	
	
	private Button curDel_btn;
}
