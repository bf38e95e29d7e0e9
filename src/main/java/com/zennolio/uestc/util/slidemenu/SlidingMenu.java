/*
 * A FrameLayout that holds two full-size frames: the menu underneath and the content on top.
 * attachToActivity moves the activity's content views into the top frame and puts this view in
 * their place. showMenu slides the content right by the view width minus mBehindOffset and fades
 * the menu in from alpha 1 - mFadeDegree. showContent slides the content back and hides the menu
 * when the slide ends. mMenuShowing drives toggle and isMenuShowing and is set at the start of
 * each animation.
 */
package com.zennolio.uestc.util.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑出菜单：菜单在下层，界面内容在上层；显示菜单时内容向右滑开，右侧留出 behindOffset 宽的内容。
 * 只有左侧菜单（LEFT）、不能用手势拖出（TOUCHMODE_NONE），由 toggle()/showContent() 控制。
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 内容不响应拖动手势 */
	public static final int TOUCHMODE_NONE = 2;
	/** 滑动的是 Activity 的内容区（标题栏以下） */
	public static final int SLIDING_CONTENT = 1;

	private static final long SLIDE_DURATION = 250;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		// The menu frame is added first, so it lies below the content frame, and it stays
		// invisible until showMenu.
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 只支持 LEFT */
	public void setMode(int mode) {
	}

	/** 只支持 TOUCHMODE_NONE：内容不能拖动，菜单只由代码打开和关闭 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		// Stored in pixels. requestLayout makes onMeasure resize the menu frame to match.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** 菜单滑出时由 1 - fadeDegree 的不透明度渐显到不透明 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/** 把 Activity 内容区的视图移到本控件上层，本控件放回内容区（只支持 SLIDING_CONTENT） */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always takes index 0, so every child moves and they keep their order.
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContentFrame.addView(content);
		}
		// 内容层用窗口背景，遮住下层的菜单
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// The resource id is 0 when the theme defines no window background, which leaves the
		// content frame without a background.
		mContentFrame.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		// Added after the children have moved, so this view becomes the content area's only child.
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		// Example: a fade degree of 0.35 starts the menu at alpha 0.65 and animates it to 1 over
		// 250 ms.
		mMenuFrame.setAlpha(1 - mFadeDegree);
		mMenuFrame.animate().alpha(1).setDuration(SLIDE_DURATION);
		// Example: a width of 1080 px and an offset of 200 px move the content 880 px right.
		// Before the first layout the width is 0, so the max clamps the shift to 0.
		mContentFrame.animate().translationX(Math.max(0, getWidth() - mBehindOffset)).setDuration(SLIDE_DURATION);
	}

	public void showContent() {
		mMenuShowing = false;
		mContentFrame.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Checks the flag because showMenu may have run during the slide back; in that
				// case the menu must stay visible.
				if (!mMenuShowing) {
					mMenuFrame.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 菜单宽度为总宽度减去 behindOffset
		mMenuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
