/*
 * A custom-drawn on/off switch: onDraw paints a rounded track green or gray, with a white knob on
 * the right or left according to mState. A click either flips the state itself or, when a listener
 * is set, only reports the requested direction; the listener then calls toggleSwitch or setState
 * to commit it. The default size is 48 × 28 dp unless the layout limits it.
 */
package com.zennolio.uestc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：绿色底、圆钮在右为开，灰色底、圆钮在左为关。
 * 点击时按当前状态回调 toggleToOn()/toggleToOff()，由监听者调用 toggleSwitch 切换；没有监听时自己切换。
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mState;
	private OnStateChangedListener mListener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setState(boolean on) {
		mState = on;
		// invalidate redraws the track and knob. Setting the state never calls the listener.
		invalidate();
	}

	public void toggleSwitch(boolean on) {
		setState(on);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// Without a listener the click flips the state at once. With one, mState stays the same
		// until the listener calls toggleSwitch.
		if (mListener == null) {
			toggleSwitch(!mState);
		} else if (mState) {
			mListener.toggleToOff();
		} else {
			mListener.toggleToOn();
		}
		// Always reports the click as handled.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		// The radius is half the height, so the track ends are semicircles, and the knob is inset
		// by a tenth of the height. Example: a height of 84 px gives radius 42 and a knob radius
		// of 33.6, centered 42 px from the nearer end.
		float radius = height / 2;
		mRect.set(0, 0, getWidth(), height);
		mPaint.setColor(mState ? Color.parseColor("#4cd964") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		float knobX = mState ? getWidth() - radius : radius;
		canvas.drawCircle(knobX, radius, radius - height / 10, mPaint);
	}
}
