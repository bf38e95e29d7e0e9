/*
 * Draws the image as a circle filling the padded content area. onDraw gets a bitmap from the
 * drawable, scales it to cover the inner circle, and paints that circle through a BitmapShader. It
 * then strokes the border ring outside that circle. Drawables that are not bitmaps are rendered
 * once and reused until a different drawable is set.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennolio.uestc.activity.R;

/**
 * 圆形图片：图片居中裁剪成圆形，外圈可有边框（border_width、border_color）。
 */
public class CircleImageView extends ImageView {

	private final int mBorderWidth;
	private final int mBorderColor;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/** 由非位图 Drawable 画出的位图及其来源 */
	private Drawable mConvertedDrawable;
	private Bitmap mConvertedBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Width defaults to 0, which means no border is drawn; color defaults to black.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The radius fits the smaller side; for example, a 200×120 content area gives radius 60,
		// centred in that area.
		float radius = Math.min(width, height) / 2f;
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;
		Bitmap bitmap = getBitmap(getDrawable(), width, height);
		// When the border is as wide as the radius, no image is painted, only the border.
		if (bitmap != null && radius > mBorderWidth) {
			float imageRadius = radius - mBorderWidth;
			// Taking the larger ratio makes the bitmap cover the circle on both axes. A 400×200
			// bitmap in an inner diameter of 100 scales by max(0.25, 0.5) = 0.5 to 200×100, and
			// the circle cuts off the overflow.
			float scale = Math.max(imageRadius * 2 / bitmap.getWidth(), imageRadius * 2 / bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2, centerY - bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(centerX, centerY, imageRadius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so pulling the radius in by half the width keeps
			// the whole ring inside the view.
			canvas.drawCircle(centerX, centerY, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Converts only when the drawable object differs from the last one converted; the same
		// object is served from mConvertedBitmap.
		if (drawable != mConvertedDrawable) {
			// Drawables without an intrinsic size, such as plain colors, take the content size; if
			// that is 0 too, as before layout, nothing is drawn.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
			if (w <= 0 || h <= 0) {
				return null;
			}
			mConvertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mConvertedBitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			mConvertedDrawable = drawable;
		}
		return mConvertedBitmap;
	}
}
