/*
 * A ListView with pull-to-refresh at the top, automatic load-more at the bottom, and optional
 * entry animations for rows that scroll into view. dispatchTouchEvent resets the gesture on each
 * down. onTouchEvent turns a downward drag at the top into header height and, on release past
 * mHeaderHeight, calls refresh(). A private scroll listener feeds both animateNewItems and
 * checkLoadMore; checkLoadMore posts one load and then waits for setLoadMoreSuccess or
 * stopLoadMore. Pulling needs a header set with setHeadable; the footer is optional and only shows
 * the loading text.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 带下拉刷新和加载更多的 ListView。
 * 刷新：refresh() 或在列表顶部下拉超过刷新头高度后松手，显示刷新头并回调刷新监听；
 * setRefreshSuccess(msg) 显示结果文字，片刻后收起刷新头。
 * 加载更多：startLoadMore() 开启后，每次布局或滚动时若最后一个数据项已显示，就回调一次加载更多监听，
 * 直到 setLoadMoreSuccess() 允许下一次；stopLoadMore() 关闭。
 */
public class ZrcListView extends ListView {

	/** 刷新、加载更多开始时的回调 */
	public static interface OnStartListener {
		void onStart();
	}

	/** 数据项点击回调，position 是数据在 adapter 中的位置（不含刷新头） */
	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	/** 刷新结果文字显示的时长 */
	private static final long RESULT_SHOW_TIME = 800;

	/**
	 * Fixed at 50 dp and 40 dp, converted to pixels once. At density 3 the header is 150 px and
	 * the footer 120 px.
	 */
	private final int mHeaderHeight;
	private final int mFooterHeight;
	private SimpleHeader mHeader;
	private SimpleFooter mFooter;
	private OnStartListener mOnRefreshStartListener;
	private OnStartListener mOnLoadMoreStartListener;
	private int mItemAnimForTopIn;
	private int mItemAnimForBottomIn;

	/**
	 * While mRefreshing is true, new pulls and load-more are blocked. mLoadingMore is set when a
	 * load is posted and cleared only by setLoadMoreSuccess or stopLoadMore, so each time the end
	 * is reached at most one load starts.
	 */
	private boolean mRefreshing;
	private boolean mLoadMoreEnabled;
	private boolean mLoadingMore;

	/**
	 * Pull gesture state: mLastY is the previous event's y, mPullStartY is the y where the pull
	 * began, and mPulling tells whether the current gesture has become a pull.
	 */
	private boolean mPulling;
	private float mLastY;
	private float mPullStartY;

	/**
	 * The last scroll state and visible range, compared in animateNewItems to find newly shown
	 * rows. -1 means no range has been seen yet.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int mLastFirstVisible = -1;
	private int mLastLastVisible = -1;

	/**
	 * Collapses the header to zero height after a refresh result. It is posted on and removed from
	 * this view, so it runs on the UI thread.
	 */
	private final Runnable mHideHeader = new Runnable() {
		@Override
		public void run() {
			mHeader.show("", 0);
		}
	};

	/**
	 * Posted by checkLoadMore so that the listener runs outside layout and scroll callbacks.
	 */
	private final Runnable mStartLoadMore = new Runnable() {
		@Override
		public void run() {
			// 期间调用了 stopLoadMore() 则不再加载
			if (!mLoadingMore) {
				return;
			}
			if (mFooter != null) {
				mFooter.show("正在加载...", mFooterHeight);
			}
			mOnLoadMoreStartListener.onStart();
		}
	};

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (50 * density);
		mFooterHeight = (int) (40 * density);
		// Calls super directly so this listener is the one ListView holds. Any later
		// setOnScrollListener call replaces it, which stops the row animations and load-more.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Both indexes count header views. Example: first 3 with 5 visible gives
				// lastVisible 7.
				int lastVisible = firstVisibleItem + visibleItemCount - 1;
				animateNewItems(firstVisibleItem, lastVisible);
				checkLoadMore();
			}
		});
	}

	public void setHeadable(SimpleHeader header) {
		// The old header is removed first so that only one header row exists. It is added as not
		// selectable.
		if (mHeader != null) {
			removeHeaderView(mHeader);
		}
		mHeader = header;
		addHeaderView(header, null, false);
	}

	public void setFootable(SimpleFooter footer) {
		if (mFooter != null) {
			removeFooterView(mFooter);
		}
		mFooter = footer;
		addFooterView(footer, null, false);
	}

	/** 列表内容距顶部的距离（像素） */
	public void setFirstTopOffset(int offset) {
		setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
	}

	/** 向上滚动时从顶部出现的数据项的动画 */
	public void setItemAnimForTopIn(int animResId) {
		mItemAnimForTopIn = animResId;
	}

	/** 向下滚动时从底部出现的数据项的动画 */
	public void setItemAnimForBottomIn(int animResId) {
		mItemAnimForBottomIn = animResId;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		mOnRefreshStartListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		mOnLoadMoreStartListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts a list position to an adapter position. With one header view, list
				// position 1 becomes 0.
				int adapterPosition = position - getHeaderViewsCount();
				// 刷新头和加载尾之外的页脚（如调用方加的按钮）不回调
				if (adapterPosition >= 0 && adapterPosition < getDataCount()) {
					listener.onItemClick(ZrcListView.this, view, adapterPosition, id);
				}
			}
		});
	}

	/** 显示刷新头并回调刷新监听；没有刷新头或监听时不做事 */
	public void refresh() {
		if (mHeader == null || mOnRefreshStartListener == null) {
			return;
		}
		// Cancels a pending hide, so the result of an earlier refresh cannot collapse the header
		// this refresh has just opened.
		removeCallbacks(mHideHeader);
		mRefreshing = true;
		mHeader.show("正在刷新...", mHeaderHeight);
		mOnRefreshStartListener.onStart();
	}

	/** 刷新结束：刷新头显示 message，片刻后收起 */
	public void setRefreshSuccess(String message) {
		// Ignored when no refresh is running, so a second call, or a call made without refresh(),
		// changes nothing.
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		mHeader.show(message, mHeaderHeight);
		// The header collapses RESULT_SHOW_TIME (800 ms) later, unless a new refresh or pull
		// cancels the hide.
		postDelayed(mHideHeader, RESULT_SHOW_TIME);
	}

	/** 开启加载更多 */
	public void startLoadMore() {
		mLoadMoreEnabled = true;
		// 重新布局时检查最后一项是否已显示
		requestLayout();
	}

	/** 一次加载更多结束，可以开始下一次 */
	public void setLoadMoreSuccess() {
		// The footer hides. A later scroll callback may start another load if the last data row is
		// still visible.
		mLoadingMore = false;
		if (mFooter != null) {
			mFooter.show("", 0);
		}
	}

	/** 关闭加载更多 */
	public void stopLoadMore() {
		mLoadMoreEnabled = false;
		mLoadingMore = false;
		if (mFooter != null) {
			mFooter.show("", 0);
		}
	}

	/** adapter 中的数据项数，不含页头页脚 */
	private int getDataCount() {
		// Example: 20 rows plus one header and one footer give getCount 22 and 20 data items.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/** 最后一个数据项已显示时开始加载更多（回调放到下一次消息循环，不在布局中调用） */
	private void checkLoadMore() {
		int dataCount = getDataCount();
		// Starts only when load-more is on, no load is pending, no refresh is running, and the
		// last data row is visible. With one header and 20 rows, that means a last visible
		// position of 20 or more. mLoadingMore is set before posting, so repeated scroll callbacks
		// do not post again.
		if (mLoadMoreEnabled && !mLoadingMore && !mRefreshing && mOnLoadMoreStartListener != null
				&& dataCount > 0 && getLastVisiblePosition() >= getHeaderViewsCount() + dataCount - 1) {
			mLoadingMore = true;
			post(mStartLoadMore);
		}
	}

	/** 手指滚动时给新出现在顶部或底部的数据项播放动画 */
	private void animateNewItems(int firstVisible, int lastVisible) {
		// Animates only during touch scrolling or a fling. onScroll calls in the idle state, such
		// as those from layout, just record the range.
		if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE && getChildCount() > 0) {
			// A smaller first index than last time means a row appeared at the top, and child 0 is
			// that row's view. The bottom check mirrors this with the last child.
			if (mItemAnimForTopIn != 0 && firstVisible < mLastFirstVisible) {
				getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), mItemAnimForTopIn));
			}
			if (mItemAnimForBottomIn != 0 && lastVisible > mLastLastVisible) {
				getChildAt(getChildCount() - 1)
						.startAnimation(AnimationUtils.loadAnimation(getContext(), mItemAnimForBottomIn));
			}
		}
		// Always records the range, so the next call compares against the latest one.
		mLastFirstVisible = firstVisible;
		mLastLastVisible = lastVisible;
	}

	private boolean isAtTop() {
		// The list is at the top when position 0 is first and its top has not scrolled above the
		// top padding. An empty list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each gesture starts from its own down y and does not count as a pull until onTouchEvent
		// decides it does.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			mPulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 在顶部下拉时拉出刷新头，拉过刷新头高度松手即刷新 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// A pull starts on the first downward move made at the top, with a header and a
			// refresh listener and no refresh running.
			if (!mPulling && !mRefreshing && mHeader != null && mOnRefreshStartListener != null
					&& ev.getY() > mLastY && isAtTop()) {
				mPulling = true;
				mPullStartY = mLastY;
				removeCallbacks(mHideHeader);
				// 这次手势余下的部分只用于下拉，列表本身不再滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				// The header height is half the finger distance, clamped to 0..2×header height.
				// With a 150 px header, a 120 px drag gives 60 px. The release text appears from a
				// 300 px drag, and the height stops growing at 600 px.
				int distance = Math.max(0, Math.min((int) ((ev.getY() - mPullStartY) / 2), mHeaderHeight * 2));
				mHeader.show(distance >= mHeaderHeight ? "松开刷新" : "下拉刷新", distance);
				mLastY = ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the pull: it refreshes if the shown height reached the header height and
			// collapses the header otherwise. The event is consumed, so ListView does not treat it
			// as a click.
			if (mPulling) {
				mPulling = false;
				if (mHeader.getShownHeight() >= mHeaderHeight) {
					refresh();
				} else {
					mHeader.show("", 0);
				}
				return true;
			}
			break;
		}
		// Events that are not part of a pull still update mLastY, so the next move compares
		// against the latest position.
		mLastY = ev.getY();
		return super.onTouchEvent(ev);
	}
}
