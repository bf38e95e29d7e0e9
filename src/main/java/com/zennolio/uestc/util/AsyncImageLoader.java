/*
 * Background work is handed to a ThreadHelper built on a main-looper Handler. Decoded bitmaps are
 * kept in a static map of soft references shared by every instance, so the VM may clear them under
 * memory pressure. downloadImage checks the map first; on a miss, loadBitmap tries the cache file
 * when cache2File is on, then the network. downloadImageUrl only makes sure the raw bytes are on
 * disk under an MD5-named file. Configure the setters before downloads start, because background
 * threads read those fields.
 */
package com.zennolio.uestc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片下载：后台线程下载，内存缓存（可选文件缓存），结果在主线程回调
 */
public class AsyncImageLoader {

	/** 所有实例共用的内存缓存，键为图片地址 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private final Context context;
	/**
	 * Posts made from any thread run on the UI thread; ThreadHelper is built on this same handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThreadHelper threadHelper = new ThreadHelper(handler);
	/**
	 * While this is false, loadBitmap neither reads nor writes files, but downloadImageUrl still
	 * uses files.
	 */
	private boolean cache2File = false;
	/**
	 * Null, or a directory that can't be created or written, makes getCacheFile use the app cache
	 * directory.
	 */
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * 是否把下载的图片保存到文件
	 */
	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	/**
	 * 图片文件的保存目录
	 */
	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * 下载图片，结果（失败时为 null）在主线程回调，缓存命中时也一样
	 * 
	 * @param useCache 是否先取内存缓存
	 */
	public void downloadImage(final String url, final boolean useCache, final ImageCallback callback) {
		// Even a hit is posted rather than called directly, so the callback never runs inside this
		// call and always runs on the main thread.
		final Bitmap cached = useCache ? getFromMemory(url) : null;
		if (cached != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onImageLoaded(cached, url);
				}
			});
			return;
		}
		// When useCache is false, a successful load still replaces the memory entry for this url;
		// a failed load gives the callback null.
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				return loadBitmap(url);
			}

			@Override
			public void result(Object obj) {
				callback.onImageLoaded((Bitmap) obj, url);
			}
		});
	}

	/**
	 * 下载图片到缓存文件，在主线程回调文件路径，失败时为 ""
	 * 
	 * @param useCache 文件已存在时是否直接使用
	 */
	public void downloadImageUrl(final String url, final boolean useCache, final ImageUrlCallback callback) {
		threadHelper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				// A null url or a failed digest yields an empty path, never null.
				File file = getCacheFile(url);
				if (file == null) {
					return "";
				}
				// With useCache false, an existing file is downloaded again and overwritten.
				if (useCache && file.exists()) {
					return file.getAbsolutePath();
				}
				byte[] data = download(url);
				// Bytes are written as received, without decoding; a failed download or write
				// gives an empty path.
				if (data != null && saveFile(file, data)) {
					return file.getAbsolutePath();
				}
				return "";
			}

			@Override
			public void result(Object obj) {
				callback.onImageLoaded((String) obj, url);
			}
		});
	}

	private Bitmap getFromMemory(String url) {
		// Locked because the HashMap is shared by all instances and written from background
		// threads in loadBitmap.
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(url);
			// A reference the VM has cleared returns null, which counts as a miss.
			return reference == null ? null : reference.get();
		}
	}

	/**
	 * 先读缓存文件（开启文件缓存时），否则从网络下载；解码成功后放入内存缓存
	 */
	private Bitmap loadBitmap(String url) {
		File file = cache2File ? getCacheFile(url) : null;
		Bitmap bitmap = null;
		// A cache file that fails to decode leaves bitmap null, so the code falls through to the
		// network.
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bitmap == null) {
			byte[] data = download(url);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The file is written only when file caching is on and the bytes decoded.
				if (bitmap != null && file != null) {
					saveFile(file, data);
				}
			}
		}
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Returns the whole body, or null on a non-200 status or any exception, with 15 s connect and
	 * 30 s read timeouts.
	 */
	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片地址对应的缓存文件；设置的目录不能写时用应用的缓存目录
	 */
	private File getCacheFile(String url) {
		if (url == null) {
			return null;
		}
		File dir = cachedDir == null ? null : new File(cachedDir);
		// Falls back when no directory is set, when it neither exists nor can be created, or when
		// it isn't writable.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
			dir = context.getCacheDir();
		}
		try {
			StringBuilder name = new StringBuilder();
			// The name is the 32-character hex MD5 of the url's UTF-8 bytes, so the same url
			// always maps to the same file; b & 0xff turns -1 into 255, which prints as ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean saveFile(File file, byte[] data) {
		try {
			// Replaces any existing file with the new bytes.
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 图片下载完成回调
	 */
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * 图片保存完成回调，cachedPath 为缓存文件路径
	 */
	public interface ImageUrlCallback {
		void onImageLoaded(String cachedPath, String imageUrl);
	}
}
