package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直显示适配器的项, 中间一行是当前项, 上下各两行。
 * 上下拖动时每拖过一行的高度切换一项; 循环模式下首尾相接。
 */
public class WheelView extends View {
	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小(像素), 在测量和绘制时读取 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/** 显示在当前项后面的单位, 如 "点" */
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The current item must stay an index of the new adapter.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item. Out of range, a cyclic wheel wraps round and any other wheel stops at its
	 * first or last item. The changing listeners hear of every change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each character is given one text size of width, which also fits Chinese characters.
		int chars = (adapter == null ? 0 : adapter.getMaximumLength())
				+ (label == null ? 0 : label.length()) + 2;
		setMeasuredDimension(resolveSize(chars * TEXT_SIZE, widthMeasureSpec),
				resolveSize(TEXT_SIZE * 2 * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		int middle = VISIBLE_ITEMS / 2;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 当前项上下的分隔线
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, itemHeight * middle, getWidth(), itemHeight * middle, paint);
		canvas.drawLine(0, itemHeight * (middle + 1), getWidth(), itemHeight * (middle + 1), paint);
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = currentItem + i - middle;
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			if (i == middle) {
				paint.setColor(Color.BLACK);
				if (label != null) {
					text += label;
				}
			} else {
				paint.setColor(Color.GRAY);
			}
			float baseline = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (itemHeight > 0) {
				// Dragging down by one row brings the previous item to the middle.
				int steps = (int) ((event.getY() - lastY) / itemHeight);
				if (steps != 0) {
					lastY += steps * itemHeight;
					setCurrentItem(currentItem - steps);
				}
			}
			break;
		}
		return true;
	}
}
