// Stand-in for the afinal library (net.tsz.afinal, no registry serves it): image loading into views.
package net.tsz.afinal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dorvarex.ihavespeaker.util.HostSetting;

/**
 * Shows the loading image at once, downloads the picture on a background thread and puts it into
 * the view on the main thread, unless the view has been given another URL meanwhile (list rows
 * are reused). Pictures stay in a memory cache until clearCache.
 */
public class FinalBitmap {
	private static final int TIMEOUT = 10000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService loaders = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private int loadingImage;

	private FinalBitmap() {
	}

	/**
	 * The context is ignored, and pictures are kept in memory only; afinal's create uses the
	 * context for its disk cache, which this stub does not have.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(final ImageView imageView, final String uri) {
		wanted.put(imageView, uri);
		Bitmap cached = uri == null ? null : cache.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		if (uri == null || uri.length() == 0) {
			return;
		}
		loaders.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(uri);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						cache.put(uri, bitmap);
						if (uri.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.evictAll();
	}

	private static Bitmap download(String uri) {
		try {
			// The URL is passed through the app's HostSetting.url before connecting, whereas
			// afinal opens the URL it was given.
			HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.url(uri)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w("FinalBitmap", "HTTP " + conn.getResponseCode() + " for " + uri);
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.w("FinalBitmap", "Cannot load " + uri + ": " + e);
			return null;
		}
	}
}
