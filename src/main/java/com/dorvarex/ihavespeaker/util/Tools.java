package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.interfaces.HttpCallbackListener;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.view.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: HTTP to the app's server, the music services and the speaker's httpapi.asp
 * (every address goes through HostSetting), network state, the speaker's queue XML, the track
 * now playing, and small view and file jobs.
 */
public class Tools {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/** The most tracks one queue sent to the Wi-Fi speaker holds. */
	public static final int MAX_PLAY_MUSIC_NUM = 100;

	/** Keys of the map that getPlayMusicList returns. */
	public enum PlayMusicListEnum {
		MUSICLIST, PLAYPOS
	}

	/** Whether a Bluetooth name is one of the app's speakers (any case). */
	public static boolean isRockBT(String name) {
		return name != null && name.toLowerCase(Locale.ENGLISH).contains("rock");
	}

	/**
	 * The track playing now: with a Wi-Fi speaker (and no Bluetooth one in use) the entry of its
	 * play list at mDeviceMusicIndex, otherwise the local player's; null when there is none.
	 */
	public static MusicInfo getCurPlayMusic() {
		if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null && MusicApp.mDeviceMusicIndex > -1
				&& MusicApp.mDeviceMusicIndex < MusicApp.devicePlaylist.size()) {
			return MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex);
		}
		if (MusicApp.mServiceManager == null) {
			return null;
		}
		return MusicApp.mServiceManager.getCurMusic();
	}

	/** The date and time now, as it ends the name of an alarm's music list. */
	public static String getCurData() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** Whether the phone is on Wi-Fi now (the "load only on Wi-Fi" setting asks this). */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** The body of a GET, its lines joined, or null when the request fails. */
	public static String HttpGet(String url) {
		StringBuilder body = sendHttpRequest(url);
		return body == null ? null : body.toString();
	}

	/** The body of a GET, its lines joined, or null when the request fails. */
	public static StringBuilder sendHttpRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET");
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Runs the GET on the calling thread and hands its body or its failure to the listener. */
	public static void sendHttpRequest(String url, HttpCallbackListener listener) {
		StringBuilder body = null;
		Exception error = null;
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET");
			body = readBody(conn);
			if (body == null) {
				error = new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
		} catch (IOException e) {
			error = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			if (error == null) {
				listener.onFinish(body);
			} else {
				listener.onError(error);
			}
		}
	}

	/** Posts param as a JSON body; the server's JSON answer, or null when it can't be had. */
	public static JSONObject HttpPost(String url, JSONObject param) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			byte[] data = (param == null ? "{}" : param.toString()).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			StringBuilder body = readBody(conn);
			return body == null ? null : new JSONObject(body.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the file at filePath with the userId as a multipart form (fields "userId" and
	 * "file"); the server's JSON answer, or null when it can't be had.
	 */
	public static JSONObject uploadFile(String url, int userId, String filePath) throws UnsupportedEncodingException {
		String boundary = "----ihave" + System.currentTimeMillis();
		File file = new File(filePath);
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"userId\"\r\n\r\n");
			head.append(userId).append("\r\n");
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName())
					.append("\"\r\n");
			head.append("Content-Type: image/png\r\n\r\n");
			OutputStream out = conn.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			StringBuilder body = readBody(conn);
			return body == null ? null : new JSONObject(body.toString());
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** The body of a 200 answer with its lines joined (no line breaks), else null. */
	private static StringBuilder readBody(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try {
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			return response;
		} finally {
			reader.close();
		}
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				String h = Integer.toHexString(digest[i] & 0xFF);
				if (h.length() == 1) {
					hex.append('0');
				}
				hex.append(h);
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isInArr(String[] arr, String value) {
		if (arr == null) {
			return false;
		}
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** Decodes the picture resource itself and makes it the view's background. */
	public static void setDrawResource(Context context, View view, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
		}
		if (bitmap == null) {
			view.setBackgroundResource(resId);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** Takes off the background that setDrawResource set and frees its picture. */
	public static void setDrawRecycle(View view) {
		if (view == null) {
			return;
		}
		Drawable drawable = view.getBackground();
		view.setBackgroundDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** A share dialog, centred and closed by a touch outside; the caller sets the song and shows it. */
	public static ShareDialog showShareDialog(Context context) {
		ShareDialog dialog = new ShareDialog(context, R.style.ShareDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	/** Writes the picture to path as a PNG, making its folder; false when it can't. */
	public static boolean saveBitmap2file(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Songs of a list of stations or feed entries, with the given source type. Never null. */
	public static List<MusicInfo> getMusicInfo(List<RadioInfo> radioList, int type) {
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		if (radioList == null) {
			return musicList;
		}
		for (int i = 0; i < radioList.size(); i++) {
			RadioInfo radio = radioList.get(i);
			MusicInfo music = new MusicInfo();
			music._id = i;
			music.musicName = radio.radioname;
			music.data = radio.radiourl;
			music.artist = radio.radiodesc;
			music.albumUrl = radio.radioimg;
			music.type = type;
			musicList.add(music);
		}
		return musicList;
	}

	/** Songs of a list of radio stations (type 2). Never null. */
	public static List<MusicInfo> getDianTaiMusicInfo(List<RadioInfo> radioList) {
		return getMusicInfo(radioList, 2);
	}

	/**
	 * Keeps the stations' own source (the number that WiFiMusicThread writes as SourceName of the
	 * queue); a queue of another kind (an alarm list, another app) gives 0.
	 */
	public static void setSourceName(String sourceName) {
		int source = 0;
		if (sourceName != null) {
			try {
				source = Integer.parseInt(sourceName.trim());
			} catch (NumberFormatException e) {
				source = 0;
			}
		}
		MusicApp.mDeviceMusicSourceName = source;
	}

	/**
	 * The tracks of the speaker's queue XML as songs of the given source type: title, artist and
	 * cover from each track's metadata, its URL as data. Never null.
	 */
	public static List<MusicInfo> getMusicList(String queueXml, int sourceName) {
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		if (queueXml == null) {
			return musicList;
		}
		List<String> tracks = getTracks(queueXml);
		for (int i = 0; i < tracks.size(); i++) {
			String track = tracks.get(i);
			String metadata = StringHelper.getMatchString(track, "<Metadata>", "</Metadata>", true);
			MusicInfo music = new MusicInfo();
			music._id = i;
			music.musicName = StringHelper.getMatchString(metadata, "<dc:title>", "</dc:title>", true);
			music.artist = StringHelper.getMatchString(metadata, "<upnp:artist>", "</upnp:artist>", true);
			music.albumUrl = StringHelper.getMatchString(metadata, "<upnp:albumArtURI>", "</upnp:albumArtURI>", true);
			music.albumId = -1;
			music.data = StringHelper.getMatchString(track, "<URL>", "</URL>", true);
			music.type = sourceName;
			musicList.add(music);
		}
		return musicList;
	}

	/**
	 * The metadata (DIDL-Lite, entities resolved once) of each track of the speaker's queue XML,
	 * in order; null when the text is no play list.
	 */
	public static List<StringBuffer> readXML(String queueXml) {
		if (queueXml == null || queueXml.indexOf("<PlayList") < 0) {
			return null;
		}
		List<StringBuffer> list = new ArrayList<StringBuffer>();
		List<String> tracks = getTracks(queueXml);
		for (int i = 0; i < tracks.size(); i++) {
			list.add(new StringBuffer(StringHelper.getMatchString(tracks.get(i), "<Metadata>", "</Metadata>", true)));
		}
		return list;
	}

	/** The inner text of Track1, Track2 … in the Tracks element, until one is missing. */
	private static List<String> getTracks(String queueXml) {
		List<String> tracks = new ArrayList<String>();
		int from = queueXml.indexOf("<Tracks>");
		if (from < 0) {
			return tracks;
		}
		for (int n = 1;; n++) {
			String startTag = "<Track" + n + ">";
			String endTag = "</Track" + n + ">";
			int start = queueXml.indexOf(startTag, from);
			if (start < 0) {
				break;
			}
			int end = queueXml.indexOf(endTag, start);
			if (end < 0) {
				break;
			}
			tracks.add(queueXml.substring(start + startTag.length(), end));
			from = end + endTag.length();
		}
		return tracks;
	}

	/**
	 * The part of musicList that goes to the speaker's queue and the 1-based position in it of the
	 * track at the given 1-based position: the whole list when it fits in MAX_PLAY_MUSIC_NUM,
	 * otherwise that many tracks around the chosen one. A position below 1 (Douban's lists hand
	 * on 0) is the first track.
	 */
	public static EnumMap<PlayMusicListEnum, Object> getPlayMusicList(List<MusicInfo> musicList, int position) {
		position = Math.max(1, position);
		EnumMap<PlayMusicListEnum, Object> map = new EnumMap<PlayMusicListEnum, Object>(PlayMusicListEnum.class);
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		int start = 0;
		if (musicList != null) {
			int size = musicList.size();
			if (size > MAX_PLAY_MUSIC_NUM) {
				start = Math.max(0, Math.min(position - 1 - MAX_PLAY_MUSIC_NUM / 2, size - MAX_PLAY_MUSIC_NUM));
				list.addAll(musicList.subList(start, start + MAX_PLAY_MUSIC_NUM));
			} else {
				list.addAll(musicList);
			}
		}
		map.put(PlayMusicListEnum.MUSICLIST, list);
		map.put(PlayMusicListEnum.PLAYPOS, Integer.valueOf(position - start));
		return map;
	}
}
