/*
 * Pictures are fetched, converted and reshaped here, and the methods chain into one another.
 * getDrawableFromUrl loads over HTTP on the calling thread. drawableToBitmap and bitmapToDrawable
 * convert between the two forms, and getRoundedCornerBitmap masks corners. compressImageByMaxSize
 * scales down until the JPEG from bitmapToByte fits.
 */
package cn.evmerix.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers. Every method hands null on when it is given null, so a picture that could not
 * be fetched just leaves the view without one.
 */
public class ImageUtils {

	/**
	 * Fetches a picture, giving up after timeout milliseconds to connect and as many to read;
	 * null when it cannot be had.
	 */
	public static Drawable getDrawableFromUrl(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Blocks until the response arrives or a timeout fires; a timeout of 0 waits without
			// limit.
			InputStream in = conn.getInputStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			System.out.println("图片加载失败 " + url + " " + e);
			return null;
		} finally {
			// Runs on success and failure alike; conn is still null only when the URL itself could
			// not be opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// The drawable's own bitmap is returned, not a copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size report -1, so each side is at least 1 pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 圆角图片，roundPx 为圆角半径（像素），0 为直角 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears to transparent; the round rect drawn next marks the pixels to keep.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the round rect was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	/** JPEG 字节（质量 100） */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Shrinks the picture, keeping its shape, until bitmapToByte gives at most maxSize KB (the
	 * share thumbnail limit).
	 */
	public static Bitmap compressImageByMaxSize(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = bitmap;
		// Each pass compresses the current picture again; a picture already under the limit is
		// returned as it is.
		while (bitmapToByte(result).length > maxSize * 1024 && result.getWidth() > 1
				&& result.getHeight() > 1) {
			// Each pass keeps three quarters of each side: 800x600 becomes 600x450, then 450x337;
			// the loop stops once a side reaches 1 pixel.
			result = Bitmap.createScaledBitmap(result, Math.max(result.getWidth() * 3 / 4, 1),
					Math.max(result.getHeight() * 3 / 4, 1), true);
		}
		return result;
	}
}
