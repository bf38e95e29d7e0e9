/*
 * Encodes the text as CODE_128 with ZXing and turns the bit matrix into a black-and-white bitmap
 * pixel by pixel. When displayText is set, it copies the bars onto a taller white bitmap with the
 * text centred below.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * 条形码生成工具
 */
public class ECodeUtil {

	/**
	 * 生成 CODE_128 条形码
	 * 
	 * @param contents 条码内容
	 * @param width 图片宽度
	 * @param height 图片高度（含文字）
	 * @param displayText 是否在条码下方显示内容文字
	 * @return 条码图片，内容无法编码时为 null
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height,
			boolean displayText) {
		// 16sp in pixels, with a band twice that size; for example, scaledDensity 3 gives 48 px
		// text and a 96 px band.
		int textSize = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
		int textHeight = displayText ? textSize * 2 : 0;
		// The bars get the remaining height, at least 1 px, so encode is never asked for a zero or
		// negative height.
		int codeHeight = Math.max(height - textHeight, 1);
		BitMatrix matrix;
		try {
			matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, codeHeight);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The bitmap follows the matrix size rather than the requested width and height.
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeight];
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap code = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
		code.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
		if (!displayText) {
			return code;
		}
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight + textHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(code, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits 1.4 text sizes below the bars, inside the two-size band.
		canvas.drawText(contents, matrixWidth / 2f, matrixHeight + textSize * 1.4f, paint);
		// The bar-only bitmap has been copied onto the result, so it is freed here; it is left
		// alone when returned directly.
		code.recycle();
		return bitmap;
	}
}
