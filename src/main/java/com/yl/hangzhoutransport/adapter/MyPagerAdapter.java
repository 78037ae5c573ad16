/*
 * ViewPager adapter whose pages are ready-made views from a fixed list.
 */
package com.yl.hangzhoutransport.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager 适配器: 每页是列表中的一个 View。
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> mList;

	public MyPagerAdapter(List<View> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mList.get(position));
		// Returns the view itself as the page key, so the identity check in isViewFromObject
		// matches it.
		return mList.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mList.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
