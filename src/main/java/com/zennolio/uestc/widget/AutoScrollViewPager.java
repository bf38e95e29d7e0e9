/*
 * A ViewPager that advances one page every mInterval milliseconds through a Runnable that reposts
 * itself, wrapping from the last page to the first. startAutoScroll arms it; detaching from the
 * window pauses it, and reattaching resumes it.
 */
package com.zennolio.uestc.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager：startAutoScroll() 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 1500;
	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter, or with a single page, nothing moves, but the task still reposts
			// and checks again next time.
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// Example: with 3 pages, page 2 wraps to page 0, using a smooth scroll.
				setCurrentItem(next < adapter.getCount() ? next : 0, true);
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒） */
	public void setInterval(long interval) {
		// Applies from the next scheduled run; the run already pending keeps its old delay.
		mInterval = interval;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing before posting keeps a single pending task, so repeated calls do not make
		// paging faster.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			removeCallbacks(mScrollTask);
			postDelayed(mScrollTask, mInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口后停止翻页，重新显示时继续
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
