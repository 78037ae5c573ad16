/*
 * List view with a pull-up-to-refresh footer that is active only after setRefreshListener. The
 * footer is measured once and hidden with a negative top padding equal to its height. Touch moves
 * near the end of the list drive the state through DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH,
 * and onFooterStateChange redraws the footer for each state. Lifting in RELEASE_TO_REFRESH enters
 * REFRESHING and calls pullUpRefresh. The caller must then call onPullupRefreshComplete, because
 * no gesture changes the state while it is REFRESHING.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyListViewPullDown extends ListView {

	// 刷新头的状态
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	
	private boolean refereshEnable; //是否启用刷新
    float  firstTempY = 0;//上一次触摸的Y坐标
    float  secondTempY = 0;//手指当前触摸的Y坐标
    float startY;//手指按下时的Y坐标
    boolean isRecorded;//是否记录刚开始触摸时的Y坐标
    private int state;//记录当前刷新头的状态
    int lastVisibleItemIndex;// 记录最后一个item下标
    /**
     * Static, so one flag is shared by every instance; it is set when a drag falls back from
     * release to pull and cleared once the arrow has turned back.
     */
    private static  boolean isBack=false;//是否改变刷新头的状态
    RefreshListener rListener; //刷新监听接口
    private int headerWidth,headerHeight;//刷新头的宽，高度
    private View footer;//刷新头
    private ProgressBar footerProgressBar;
    private TextView footerLastUpdated;
    private TextView footerTitle;
    private ImageView footerArrow;
    private Animation animation;//header移动动画
    private Animation reverseAnimation;//header移动动画

	public MyListViewPullDown(Context context) {
		super(context);
		init(context);
	}
	public MyListViewPullDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so both rotations turn the arrow about its
		// centre over 150 ms.
		animation = new RotateAnimation(-180, 0,   1 ,0.5f,  1 ,0.5f);//180角度
		animation.setDuration( 150);
		animation.setFillAfter( true);
		animation.setInterpolator( new LinearInterpolator());
		
		reverseAnimation = new RotateAnimation(0, -180,   1 ,0.5f,  1 ,0.5f);
		reverseAnimation.setDuration( 150);
		reverseAnimation.setFillAfter( true);
		reverseAnimation.setInterpolator( new LinearInterpolator());
		
		footer = LayoutInflater.from(context).inflate(R.layout.header, null);
		footerArrow = (ImageView) footer.findViewById(R.id.arrow);
		// With fill-after, the arrow rests at the end angle of reverseAnimation, -180 degrees.
		footerArrow.startAnimation( reverseAnimation);
	    footerProgressBar = (ProgressBar) footer.findViewById(R.id.progerssbar);
		footerTitle = (TextView) footer.findViewById(R.id.title);
		footerLastUpdated = (TextView) footer.findViewById(R.id.updated);
		footerTitle.setText("上拉刷新");
		footerLastUpdated.setText("上拉刷新");
		footerArrow.setMinimumWidth(70);
		footerArrow.setMaxHeight(50);
		
        // The freshly inflated footer has no layout yet, so it is measured here to get the height
        // used to hide it and to scale drags.
        measureView(footer);
        headerWidth = footer.getMeasuredWidth();
        headerHeight =footer.getMeasuredHeight();
        // A top padding of minus the height hides the footer; a 60 px footer gets -60.
        footer.setPadding(0, -1 * headerHeight, 0, 0);
        footer.invalidate();
        addFooterView(footer);
        state =DONE;
        refereshEnable=false;
	}
	
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so the width is not bounded by any parent size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly; MATCH_PARENT and WRAP_CONTENT are negative
		// constants and fall to UNSPECIFIED, letting the view report its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 
	 * @param listener
	 *            对外提供方法，方便主程以监听
	 */
	public void setRefreshListener(RefreshListener listener) {
		this.rListener = listener;
		// Refresh is enabled only together with a listener; until then onTouchEvent passes
		// everything straight to ListView.
		refereshEnable=true;
	}
	/**
	 * 
	 * 当界面分页数据刷新完成后调用
	 */
	public void onPullupRefreshComplete() {
        // Returning to DONE hides the footer again and lets the next drag start a new refresh.
        state =DONE;
        onFooterStateChange();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        footerLastUpdated.setText("最后刷新时间：" + sdf.format(new Date()));
	}
	/**
	 * 
	 * touch响应 内部使用
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastVisibleItemIndex = this.getLastVisiblePosition() - 1;//记录下标
		int totalItemCount=this.getCount();
		if(!refereshEnable) return super.onTouchEvent(event); //没有启用刷新
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstTempY = event.getY();
			isRecorded = false;
			// isRecorded was just cleared, so startY is recorded here only when the list is
			// scrolled to the top; otherwise the first qualifying move records it.
			if (getFirstVisiblePosition() == 0 && !isRecorded) {
				startY = event.getY();
				isRecorded = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			if(state != REFRESHING){
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					// The footer is the final item counted by getCount, so with 20 rows plus the
					// footer, a last visible position of 20 or 19 means the end is on screen.
					if(getLastVisiblePosition() == getCount()-1 || getLastVisiblePosition() == getCount()-2){
						onFooterStateChange();
					}
				}
				if (state == RELEASE_TO_REFRESH) {
					state = DONE;
					
					// A release away from the end of the list cancels the refresh and leaves the
					// state at DONE without redrawing the footer.
					if(getLastVisiblePosition() == getCount()-1 || getLastVisiblePosition() == getCount()-2){
						state = REFRESHING;
						onFooterStateChange();
						onPullUpRefresh();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(getLastVisiblePosition() == getCount()-2 || getLastVisiblePosition() == getCount()-1){
				
				// firstTempY keeps the previously recorded Y and secondTempY the current one, so
				// firstTempY - secondTempY is the upward step of this move.
				firstTempY = secondTempY;
				
				secondTempY = event.getY();
				

				if (!isRecorded) {
					startY = secondTempY;
					isRecorded = true;
				}
				if(state != REFRESHING){
					if (state == DONE) {
						Log.i("info", "touch_mv" + "state == DONE");
						// startY - secondTempY is the total upward drag; any positive amount
						// starts a pull.
						if ( startY - secondTempY>0) {
							state = PULL_TO_REFRESH;
							onFooterStateChange();
						}
					}
					if (state == PULL_TO_REFRESH) {
						Log.i("info", "touch_mv" + "state == PULL_TO_REFRESH");
						// The drag divided by 3 must exceed the footer height, and the last step
						// must go up at least 9 px: with a 60 px footer that means more than 180
						// px in total.
						if ((startY - secondTempY)/3> (headerHeight)
								&& firstTempY-secondTempY>=9) {
							Log.i("info", "touch_mv" + "state == RELEASE_TO_REFERESH");
							state = RELEASE_TO_REFRESH;
							onFooterStateChange();
						} else if (startY - secondTempY <= 0) {
							Log.i("info", "touch_mv" + "state == DONE1");
							state = DONE;
							onFooterStateChange();
						}
					}
					if (state == RELEASE_TO_REFRESH) {
						Log.i("info", "touch_mv" + "state == RELEASE_TO_REFERESH1");
						// A downward step of more than 5 px falls back to pulling; isBack makes
						// the arrow turn back.
						if (firstTempY-secondTempY<-5 ) {
							
							Log.i("info", "*touch_mv" + 
									" footer.getPaddingBottom()="+ footer.getPaddingBottom()
									+",,,headerHeight="
									+ headerHeight);
							state = PULL_TO_REFRESH;
							Log.i("info", "touch_mv" + "state == PULL_TO_REFRESH1");
							isBack = true;
							onFooterStateChange();
						} else if (secondTempY - startY>=0) {
							state = DONE;
							Log.i("info", "touch_mv" + "state == DONE2");
							onFooterStateChange();
						}
					}
					
					// Grows the footer's bottom padding with the drag and zeroes its top padding:
					// 240 px up with a 60 px footer gives 240/3 - 60 = 20 px.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						if(secondTempY < startY)
						footer.setPadding(0, 0, 0, (int) ((startY - secondTempY)/3 - (headerHeight)));	
					}
					
				}
			}
			break;
		}
		// The event always reaches ListView too, so normal scrolling continues while the footer
		// state changes.
		return super.onTouchEvent(event);

	}
	/**
	 * header修该状态
	 */
	private void onFooterStateChange() {	
		switch(state){
		case PULL_TO_REFRESH:	
			footerProgressBar.setVisibility( View.GONE);
			footerArrow.setVisibility( View.VISIBLE);
			footerTitle.setVisibility( View.VISIBLE);
			footerLastUpdated.setVisibility( View.VISIBLE);
			footerTitle.setText("上拉刷新");
			footerArrow.clearAnimation();
	        if( isBack) {
	        	footerArrow.startAnimation( reverseAnimation);
                isBack = false;
            }
			break;
		case RELEASE_TO_REFRESH:
			footerProgressBar.setVisibility( View.GONE);
			footerArrow.setVisibility( View.VISIBLE);
			footerTitle.setVisibility( View.VISIBLE);
			footerLastUpdated.setVisibility( View.VISIBLE);
			footerTitle.setText(" 松开刷新");
			footerArrow.clearAnimation();
			footerArrow.startAnimation( animation);
			break;
		case REFRESHING:
			footerProgressBar.setVisibility( View.VISIBLE);
			footerArrow.setVisibility( View.GONE);
			footerTitle.setVisibility( View.VISIBLE);
			footerLastUpdated.setVisibility( View.VISIBLE);
			footerTitle.setText("正在刷新");
			footerArrow.clearAnimation();
			// Zero padding shows the footer at its natural size while refreshing.
			footer.setPadding( 0, 0, 0, 0);
			break;
		case DONE:
			footerProgressBar.setVisibility( View.GONE);
			footerArrow.setVisibility( View.VISIBLE);
			footerTitle.setVisibility( View.VISIBLE);
			footerLastUpdated.setVisibility( View.VISIBLE);
			footerTitle.setText("上拉刷新");
			footerArrow.clearAnimation();
			// Restores the hidden position set up in init.
			footer.setPadding(0, -1 * headerHeight, 0, 0);
			break;
		}
	}
	
	private void onPullUpRefresh() {
		// Skipped when no listener is set.
		if(rListener!= null){
			rListener.pullUpRefresh();
		}
	}
	
	// 刷新监听接口
	public interface RefreshListener {
		/**
		 * Called once for each release that enters REFRESHING.
		 */
		public void pullUpRefresh();
	}
}
