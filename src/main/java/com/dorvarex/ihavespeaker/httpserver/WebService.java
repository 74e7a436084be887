package com.dorvarex.ihavespeaker.httpserver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Serves the phone's files over HTTP while the player runs, so that the Wi-Fi speaker can play a
 * song of the phone: the app gives the speaker "http://" + the phone's Wi-Fi address + ":7766"
 * followed by the song's file path (MusicApp.createWifiMusicQueue, WiFiMusicThread,
 * AlarmMusicContext). The path of a GET or HEAD, percent-decoded and without its query, is the
 * file's absolute path; the whole file is sent, or 404 when there is no such file or it is not
 * one of the phone's songs that the app lists (MusicInfoDao).
 */
public class WebService extends Service {
	public static final int PORT = 7766;
	private static final String TAG = "WebService";

	private RequestListenerThread listenerThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			listenerThread = new RequestListenerThread(PORT);
			listenerThread.setDaemon(true);
			listenerThread.start();
		} catch (IOException e) {
			Log.e(TAG, "port " + PORT + " can't be opened: " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listenerThread != null) {
			listenerThread.close();
			listenerThread = null;
		}
	}

	/** Accepts the connections; each one is served by a WorkerThread. */
	private static class RequestListenerThread extends Thread {
		private final ServerSocket serversocket;
		private final HttpService httpService;

		RequestListenerThread(int port) throws IOException {
			serversocket = new ServerSocket(port);
			HttpProcessor httpproc = HttpProcessorBuilder.create()
					.add(new ResponseDate())
					.add(new ResponseServer("ihave"))
					.add(new ResponseContent())
					.add(new ResponseConnControl())
					.build();
			UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
			registry.register("*", new FileRequestHandler());
			httpService = new HttpService(httpproc, registry);
		}

		void close() {
			interrupt();
			try {
				serversocket.close();
			} catch (IOException ignore) {
			}
		}

		@Override
		public void run() {
			while (!Thread.interrupted()) {
				try {
					Socket socket = serversocket.accept();
					DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
					conn.bind(socket);
					Thread t = new WorkerThread(httpService, conn);
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// close() ends the wait in accept() this way.
					break;
				}
			}
		}
	}

	/** Answers with the song file that the request's path names. */
	private static class FileRequestHandler implements HttpRequestHandler {

		@Override
		public void handle(HttpRequest request, HttpResponse response, HttpContext context)
				throws HttpException, IOException {
			String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
			if (!method.equals("GET") && !method.equals("HEAD")) {
				throw new MethodNotSupportedException(method + " method not supported");
			}
			String target = request.getRequestLine().getUri();
			int query = target.indexOf('?');
			if (query >= 0) {
				target = target.substring(0, query);
			}
			File file = new File(Uri.decode(target));
			if (!file.isFile() || !file.canRead() || !isSong(file)) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				response.setEntity(new StringEntity("File " + file.getPath() + " not found",
						ContentType.create("text/plain", "UTF-8")));
				return;
			}
			response.setStatusCode(HttpStatus.SC_OK);
			response.setEntity(new FileEntity(file, ContentType.create(mimeType(file.getName()))));
		}

		/** Whether the file is one of the phone's songs that the app lists; no other file is served. */
		private static boolean isSong(File file) {
			for (MusicInfo music : MusicUtils.mMusicInfoDao.getMusicInfo()) {
				if (file.getPath().equals(music.data)) {
					return true;
				}
			}
			return false;
		}

		private static String mimeType(String name) {
			int dot = name.lastIndexOf('.');
			String type = null;
			if (dot >= 0) {
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
			}
			return type == null ? "application/octet-stream" : type;
		}
	}
}
