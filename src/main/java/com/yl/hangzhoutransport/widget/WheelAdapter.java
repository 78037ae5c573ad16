package com.yl.hangzhoutransport.widget;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    
    /** 
     * 获取项的个数
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 以索引获取项
     * @param index the item index 索引
     * @return the wheel item text
     */
	public String getItem(int index);
	
	/**
	 * 获取字符的最大长度
	 * @return the maximum length of item text
	 */
    public int getMaximumLength();
}
