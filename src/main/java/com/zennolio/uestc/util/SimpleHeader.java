/*
 * Its measured height is whatever show() last set, ignoring the parent's height spec, and it
 * paints a dot and centred text. show() requests layout only when the height changes and always
 * repaints.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * ZrcListView 的下拉刷新头：一个圆点加一行状态文字。高度由 ZrcListView 设置，为 0 时不显示。
 */
public class SimpleHeader extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTextColor = Color.GRAY;
	private int mCircleColor = Color.GRAY;
	private String mText = "";
	private int mShownHeight;

	public SimpleHeader(Context context) {
		super(context);
		// 14dp converted to pixels once, at construction.
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
		invalidate();
	}

	/** 显示文字 text，高度为 height 像素（0 为隐藏） */
	void show(String text, int height) {
		mText = text;
		if (mShownHeight != height) {
			mShownHeight = height;
			requestLayout();
		}
		invalidate();
	}

	int getShownHeight() {
		return mShownHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mShownHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShownHeight == 0) {
			return;
		}
		float radius = 5 * getResources().getDisplayMetrics().density;
		// Centres the text horizontally; the dot's right edge sits one radius left of where the
		// text starts.
		float textLeft = (getWidth() - mPaint.measureText(mText)) / 2;
		float centerY = getHeight() / 2f;
		// 圆点在文字左侧
		mPaint.setColor(mCircleColor);
		canvas.drawCircle(textLeft - radius * 2, centerY, radius, mPaint);
		mPaint.setColor(mTextColor);
		// Subtracting half of descent plus ascent puts the text's vertical middle on centerY,
		// since ascent is negative.
		canvas.drawText(mText, textLeft, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
