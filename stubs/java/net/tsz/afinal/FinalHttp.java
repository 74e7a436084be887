// Stand-in for the afinal library (net.tsz.afinal, no registry serves it): HTTP GET with callbacks.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

import android.os.Handler;
import android.os.Looper;

import com.dorvarex.ihavespeaker.util.HostSetting;

/**
 * Fetches a URL on a background thread and hands the body, as text, to the callback on the main
 * thread. A failed connection is tried again up to the retry count; an HTTP error status is not.
 */
public class FinalHttp {
	private int retryCount = 0;
	private int timeout = 10000;

	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	public void configTimeout(int timeoutMillis) {
		timeout = timeoutMillis;
	}

	public void get(final String url, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("FinalHttp") {
			@Override
			public void run() {
				IOException failure = null;
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						final String body = fetch(url);
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(body);
							}
						});
						return;
					} catch (HttpStatusException e) {
						fail(main, callBack, e, e.status);
						return;
					} catch (IOException e) {
						failure = e;
					}
				}
				fail(main, callBack, failure, 0);
			}
		}.start();
	}

	private static void fail(Handler main, final AjaxCallBack<String> callBack, final Throwable t,
			final int errorNo) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, String.valueOf(t.getMessage()));
			}
		});
	}

	private String fetch(String url) throws IOException {
		// The URL is passed through the app's HostSetting.url before connecting, whereas afinal
		// requests the URL it was given.
		HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpStatusException(status, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString(charset(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String message) {
			super("HTTP " + status + (message == null ? "" : " " + message));
			this.status = status;
		}
	}
}
