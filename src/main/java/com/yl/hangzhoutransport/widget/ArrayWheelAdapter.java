/*
 * Serves a String array to a wheel: the item at an index, the item count and the longest item's
 * length for sizing.
 */
package com.yl.hangzhoutransport.widget;

/**
 * 以字符串数组为项的滚轮适配器。
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index gives null instead of throwing.
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		// An empty array gives 0.
		int maxLength = 0;
		for (String item : items) {
			maxLength = Math.max(maxLength, item.length());
		}
		return maxLength;
	}
}
