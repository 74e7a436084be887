package com.dorvarex.ihavespeaker.service;

import android.util.Log;

import com.dorvarex.ihavespeaker.interfaces.ISoftUpdateCallback;
import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pushes a downloaded firmware file to the speaker over its httpapi.asp, the same HTTP side that
 * WifiMCUManager plays with and VersionHardware reboots through. The file goes as the body of a
 * POST to "httpapi.asp?command=upgradeWifi" (the Wi-Fi module's firmware) or
 * "httpapi.asp?command=upgradeMCU" (the MCU's; the speaker burns it and restarts); an answer 200
 * means the speaker took it. While the Wi-Fi module burns its firmware,
 * "httpapi.asp?command=getUpgradeProgress" answers the percent done.
 * The callback's id is 1 for the Wi-Fi firmware and 2 for the MCU's: sendwifiprogresstext(id,
 * percent) while the file is sent, then success(id, answer) or fail(id, reason), on the sending
 * thread.
 */
public class WifiMCUUpdateManager {
	private static final String TAG = "WifiMCUUpdateManager";
	private static final int WIFI = 1;
	private static final int MCU = 2;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 60000;

	public void UpdateWifi(String ip, String filePath, ISoftUpdateCallback callback) {
		new UploadThread(WIFI, "http://" + ip + "/httpapi.asp?command=upgradeWifi", filePath, callback).start();
	}

	public void UpdateMCU(String ip, String filePath, ISoftUpdateCallback callback) {
		new UploadThread(MCU, "http://" + ip + "/httpapi.asp?command=upgradeMCU", filePath, callback).start();
	}

	/**
	 * The percent of the Wi-Fi firmware that the speaker has burnt, as digits, or null when the
	 * speaker gives no number. Blocks: call it off the main thread.
	 */
	public String getWifiBackMessage(String ip) {
		String answer = Tools.HttpGet("http://" + ip + "/httpapi.asp?command=getUpgradeProgress");
		if (answer == null) {
			return null;
		}
		answer = answer.trim();
		try {
			Integer.parseInt(answer);
			return answer;
		} catch (NumberFormatException e) {
			Log.e(TAG, "progress answer=" + answer);
			return null;
		}
	}

	private static class UploadThread extends Thread {
		private int id;
		private String url;
		private String filePath;
		private ISoftUpdateCallback callback;

		UploadThread(int id, String url, String filePath, ISoftUpdateCallback callback) {
			this.id = id;
			this.url = url;
			this.filePath = filePath;
			this.callback = callback;
		}

		@Override
		public void run() {
			File file = filePath == null ? null : new File(filePath);
			if (file == null || !file.isFile()) {
				callback.fail(id, "no firmware file: " + filePath);
				return;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				long total = file.length();
				conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode((int) total);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = conn.getOutputStream();
				in = new FileInputStream(file);
				byte[] buffer = new byte[4 * 1024];
				long sent = 0;
				int percent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					int now = total == 0 ? 100 : (int) (sent * 100 / total);
					if (now != percent) {
						percent = now;
						callback.sendwifiprogresstext(id, String.valueOf(percent));
					}
				}
				out.close();
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					callback.success(id, readAnswer(conn.getInputStream()));
				} else {
					callback.fail(id, "HTTP " + code);
				}
			} catch (IOException e) {
				Log.e(TAG, "upload failed: " + e);
				callback.fail(id, e.toString());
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

		private static String readAnswer(InputStream in) throws IOException {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				answer.write(buffer, 0, len);
			}
			in.close();
			return answer.toString("UTF-8").trim();
		}
	}
}
