/*
 * An ImageView whose measured height always equals its measured width, so it stays square whatever
 * height the layout asks for.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片：高度等于宽度。
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		super(context);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This runs after super.onMeasure, so the width already reflects the parent's limits. The
		// height spec is ignored.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
