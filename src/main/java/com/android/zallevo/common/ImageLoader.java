package com.android.zallevo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures off the UI thread into the folder MyClass.makeDir gives (one file per url,
 * named by the url's hashCode) and shows them in an ImageView whose tag still equals the url.
 * An empty url or a failed load leaves the view as it is.
 */
public class ImageLoader {

	/**
	 * "downloading" while a picture is being downloaded, else the path of the last cached file
	 * (null before any).
	 */
	public static String filePath;

	private static String lastPath;
	private static int downloads = 0;

	// Decoded pictures shared by every loader, keyed by url, width and rounding; about 4 MB.
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	Context context;
	MyClass myClass;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		myClass = new MyClass();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, final int width, final boolean round) {
		if (url == null || url.trim().equals("") || imageView == null) {
			return;
		}
		final String key = url + "|" + width + "|" + round;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			show(url, cached, activity, imageView);
			return;
		}
		final File file = new File(myClass.makeDir(context), String.valueOf(url.hashCode()));
		final boolean download = !file.exists() || file.length() == 0;
		if (download) {
			startDownload();
		}
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					if (download) {
						fetch(url, file);
					}
					Bitmap bitmap = decode(file, width);
					if (bitmap != null) {
						if (round) {
							bitmap = myClass.getRoundBitmap(bitmap);
						}
						memoryCache.put(key, bitmap);
						ok = true;
						show(url, bitmap, activity, imageView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					memoryCache.evictAll();
				}
				if (!ok) {
					// Do not keep a broken file around; the next call tries again.
					file.delete();
				}
				endDownload(download, ok ? file.getAbsolutePath() : null);
			}
		}).start();
	}

	public void clearCache() {
		memoryCache.evictAll();
		myClass.clearCache(context);
	}

	private static synchronized void startDownload() {
		downloads++;
		filePath = "downloading";
	}

	private static synchronized void endDownload(boolean download, String path) {
		if (path != null) {
			lastPath = path;
		}
		if (download) {
			downloads--;
		}
		if (downloads <= 0) {
			downloads = 0;
			filePath = lastPath;
		}
	}

	private void show(final String url, final Bitmap bitmap, Activity activity, final ImageView imageView) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The row may have been recycled for another url meanwhile.
				if (imageView.getTag() != null && url.equals(imageView.getTag().toString())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void fetch(String url, File file) throws Exception {
		File temp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
			} finally {
				os.close();
				is.close();
			}
			if (!temp.renameTo(file)) {
				throw new Exception("cannot store " + file);
			}
		} finally {
			temp.delete();
			conn.disconnect();
		}
	}

	/**
	 * Decodes the file, sampled down by powers of two while it stays at least width wide (no
	 * sampling when width is 0 or less, e.g. a view not laid out yet).
	 */
	private Bitmap decode(File file, int width) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		if (width > 0 && bounds.outWidth > 0) {
			while (bounds.outWidth / (scale * 2) >= width) {
				scale *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
