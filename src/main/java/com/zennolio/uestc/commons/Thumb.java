/*
 * Puts preview bitmaps into an ImageView. Video thumbnails come from the platform's
 * ThumbnailUtils, either as they are or with a second bitmap centred on top. Image thumbnails are
 * cropped and scaled from a decoded file. Each method is static and sets the view's bitmap
 * directly.
 */
package com.zennolio.uestc.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Thumb {

	/**
	 * 设置视频的预览图
	 * 
	 * @param imgThumb
	 * @param filePath
	 */
	public static void setVideoThumbToView(ImageView imgThumb, String filePath) {

		//设置缩略图  
		Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
		imgThumb.setImageBitmap(videoThumb);

	}

	public static void setVideoThumbToView(ImageView imgThumb, Bitmap bitmap, String filePath) {

		Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MICRO_KIND);
		// A video that cannot be decoded has no thumbnail to draw on: the view is left empty.
		if (videoThumb == null) {
			imgThumb.setImageBitmap(null);
			return;
		}

		Bitmap newb = Bitmap.createBitmap(videoThumb.getWidth(), videoThumb.getHeight(), videoThumb.getConfig());
		Canvas cv = new Canvas(newb);
		// 在 0，0坐标开始画入个bitmap
		cv.drawBitmap(videoThumb, 0, 0, null);
		//将第二个图片画到指定的位置  
		cv.drawBitmap(bitmap, (videoThumb.getWidth() - bitmap.getWidth()) / 2, (videoThumb.getHeight() - bitmap.getHeight())/2, null);

        imgThumb.setImageBitmap(newb);
	}

	/**
	 * 设置图片的预览图
	 * 
	 * @param imgThumb
	 * @param filePath
	 */
	public static void setImageThumbToView(ImageView imgThumb, String filePath) {

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Scales and centre-crops to exactly 150 by 120 pixels, whatever the source's aspect
		// ratio.
		Bitmap imgIcon = ThumbnailUtils.extractThumbnail(bitmap, 150, 120); //设置缩略图 
		imgThumb.setImageBitmap(imgIcon);

	}
}
