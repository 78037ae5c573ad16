/*
 * Slides the content view sideways with an animated translationX to uncover a left or right menu,
 * driven by horizontal swipes. onInterceptTouchEvent takes over a gesture once it moves past the
 * touch slop, and onTouchEvent decides when the finger lifts. isLeftVisible and isRightVisible
 * record which menu is open, and the other menu is set INVISIBLE before a slide. setScrollEvent
 * must be called first; until then, swipes move nothing.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.yl.hangzhoutransport.R;

/**
 * 首页的左右滑动布局。子控件为左菜单 left_menu、右菜单 right_menu 和盖在两者之上的内容布局;
 * 内容布局向右滑开露出左菜单, 向左滑开露出右菜单。隐藏的菜单用 INVISIBLE, 保留宽度。
 */
public class SlideLeftRightLayout extends RelativeLayout {
	/** 滑动动画时长(毫秒) */
	private static final int DURATION = 300;

	private View content;
	private boolean enableLeftSlide = true;
	private boolean enableRightSlide = true;
	private boolean isLeftVisible = false;
	private boolean isRightVisible = false;
	private float downX;
	private int touchSlop;

	public SlideLeftRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The platform's minimum drag distance, scaled for the screen. It decides both when to
		// take over a gesture and whether a lift counts as a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableLeftSlide(boolean enable) {
		enableLeftSlide = enable;
	}

	public void setEnableRightSlide(boolean enable) {
		enableRightSlide = enable;
	}

	/** 设置随滑动移动的内容布局 */
	public void setScrollEvent(View view) {
		content = view;
	}

	public boolean isRightLayoutVisible() {
		return isRightVisible;
	}

	/** 显示右菜单前调用: 右菜单可见, 左菜单隐藏 */
	public void initShowRightState() {
		findViewById(R.id.left_menu).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_menu).setVisibility(View.VISIBLE);
	}

	public void scrollToRightMenu() {
		// A negative offset moves the content left by the menu's width; a 200 px menu gives -200.
		slideTo(-findViewById(R.id.right_menu).getWidth());
		isRightVisible = true;
	}

	public void scrollToContentFromRightMenu() {
		slideTo(0);
		isRightVisible = false;
	}

	private void showLeftMenu() {
		findViewById(R.id.right_menu).setVisibility(View.INVISIBLE);
		findViewById(R.id.left_menu).setVisibility(View.VISIBLE);
		slideTo(findViewById(R.id.left_menu).getWidth());
		isLeftVisible = true;
	}

	private void hideLeftMenu() {
		slideTo(0);
		isLeftVisible = false;
	}

	private void slideTo(int x) {
		// The animation starts by itself, so the callers update their flags right away, before it
		// finishes.
		content.animate().translationX(x).setDuration(DURATION);
	}

	/** 横向移动超过 touchSlop 时由本布局接管触摸, 不再交给内容中的控件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// When a child handles the press, this layout's onTouchEvent never gets ACTION_DOWN,
			// so the start point is recorded here.
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// With a touchSlop of 16, a 20 px sideways drag is taken over; vertical movement alone
			// never is.
			return content != null && Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	/** 手指抬起时按滑动方向打开或关闭菜单 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && content != null) {
			float dx = ev.getX() - downX;
			// A left swipe first closes an open left menu; only from the plain content does it
			// open the right one.
			if (dx < -touchSlop) {
				if (isLeftVisible) {
					hideLeftMenu();
				} else if (enableRightSlide && !isRightVisible) {
					initShowRightState();
					scrollToRightMenu();
				}
			} else if (dx > touchSlop) {
				if (isRightVisible) {
					scrollToContentFromRightMenu();
				} else if (enableLeftSlide && !isLeftVisible) {
					showLeftMenu();
				}
			}
		}
		// Returning true even for ACTION_DOWN keeps the rest of the gesture coming here when no
		// child took the press.
		return true;
	}
}
