/*
 * Shows a full-screen pager of the image URLs passed in the images extra, starting at the position
 * extra, loaded through Universal Image Loader. Just before the first draw, the pager is scaled
 * and moved onto the thumbnail's screen rectangle given by the extras, then animated to full size
 * over 300 ms. Tapping any page finishes the activity with no exit transition.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览 "images" 中的图片，从第 "position" 张开始。打开时从缩略图在屏幕上的位置和大小
 * （"locationX"、"locationY"、"width"、"height"）放大到全屏，点击图片关闭。
 */
public class SpaceWlImageDetailActivity extends Activity {
	private ArrayList<String> images;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The images extra must be present, because getCount reads its size.
		images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new ImagesPagerAdapter());
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(viewPager);
		zoomFromThumbnail(viewPager);
	}

	/**
	 * 第一次绘制前把界面缩放、平移到缩略图的位置，再动画放大到全屏
	 */
	private void zoomFromThumbnail(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed at once so the zoom runs only once.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				Intent intent = getIntent();
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// A top-left pivot lines up the scaled view's corner with the translation target.
				view.setPivotX(0);
				view.setPivotY(0);
				// The scale is the thumbnail width divided by the view width, for example 216 /
				// 1080 = 0.2. A missing extra defaults to the view's own size, which gives 1 and
				// so no zoom.
				view.setScaleX((float) intent.getIntExtra("width", view.getWidth()) / view.getWidth());
				view.setScaleY((float) intent.getIntExtra("height", view.getHeight()) / view.getHeight());
				// The translation is the thumbnail's screen x minus the view's screen x; a missing
				// extra gives 0.
				view.setTranslationX(intent.getIntExtra("locationX", location[0]) - location[0]);
				view.setTranslationY(intent.getIntExtra("locationY", location[1]) - location[1]);
				view.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300);
				// Returning true lets the first frame draw with the starting transform, and the
				// animation takes it from there.
				return true;
			}
		});
	}

	private class ImagesPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(SpaceWlImageDetailActivity.this);
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, 0);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This removes the same view that instantiateItem returned, which is why
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}
	}
}
