/*
 * Base pager adapter that keeps every page view it removes and hands one back to getView when the
 * next page is created, so a subclass can rebind an old view instead of inflating. Subclasses
 * still supply getCount and getView.
 */
package com.zennolio.uestc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 复用页面视图的 PagerAdapter：移出的页面视图作为 convertView 交给下一次 getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final LinkedList<View> mRecycledViews = new LinkedList<View>();

	/** 返回 position 页的视图，convertView 为可复用的旧视图，可能为 null */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll returns null when the pool is empty, which is why getView's convertView may be
		// null.
		View view = getView(position, mRecycledViews.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mRecycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
