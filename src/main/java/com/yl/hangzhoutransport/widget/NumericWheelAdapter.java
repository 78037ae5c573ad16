/*
 * Produces the integers from minValue through maxValue as wheel items, passed through a
 * String.format pattern when one is given.
 */
package com.yl.hangzhoutransport.widget;

/**
 * 从 minValue 到 maxValue 的整数滚轮适配器, 第 index 项为 minValue + index。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	/** String.format 的格式, 如 "%02d"; 为 null 时直接显示数字 */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return format(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0 to 23 gives 24 items. If maxValue is below minValue, the
		// count is zero or negative and getItem returns null for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are formatted; with "%02d" and 0 to 59, both give 2.
		return Math.max(format(minValue).length(), format(maxValue).length());
	}

	private String format(int value) {
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
