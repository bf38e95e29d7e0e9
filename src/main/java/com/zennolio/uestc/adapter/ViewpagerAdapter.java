/*
 * Pager adapter whose pages are a list of prebuilt views: creating a page attaches the view at
 * that index, and destroying one only detaches it, so the same view comes back later.
 */
package com.zennolio.uestc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以视图列表为页面的 PagerAdapter；列表改变后调用 notifyDataSetChanged。
 */
public class ViewpagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public ViewpagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
