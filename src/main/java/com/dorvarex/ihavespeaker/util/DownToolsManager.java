/*
 * Downloads one URL to a file on a background thread and reports progress, success and failure
 * through a Handler. startDownLoad runs downFile, which streams the HTTP body into
 * savePath/saveFileName, or into a temporary name if that file already exists. Status codes are
 * posted to mHandler, which renames the temporary file on success, deletes the partial file on
 * failure and calls the registered callback. The Handler binds to the Looper of the thread that
 * constructs this object, so construction must happen on a thread with a Looper, and the setters
 * should be called before startDownLoad.
 */
package com.dorvarex.ihavespeaker.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载文件工具<br>
 * 设置文件下载路径<br>
 * 设置SD卡中的保存路径<br>
 * 设置保存文件名
 * 
 */
public class DownToolsManager {
	private String mLog = "DownToolsManager";

	/** 下载地址 */
	private String downUrl = "";
	/** 保存路径 */
	private String savePath = "";
	/** 保存文件名 */
	private String saveFileName = "";
	/** 下载文件名 */
	private String downFileName = "";
	/** 下载进度（百分比） */
	private int progress;
	/** 是否使用下载的文件名称 */
	private boolean isUseDownFileName = false;
	/** 更新进度条 */
	private static final int DOWN_UPDATE = 1;
	/** 下载结束 */
	private static final int DOWN_OVER = 2;
	/** 下载取消 */
	private static final int DOWN_CANCLE = 0;
	/** 下载失败 */
	private static final int DOWN_EXCEPTION = -1;
	/** 下载终止标志 */
	private boolean interceptFlag = false;
	/** 连接超时时间 */
	private int connectionTimeout = 8;
	/** 读取超时时间 */
	private int soTimeout = 8;
	private IDownLoadsCallBack mIFinish;
	private IDownLoadsCallBack mIException;
	private long loadFileLength = 0;
	/** 本次下载是否已打开写入文件 */
	private boolean isFileOpened = false;

	/**
	 * 初始化下载工具
	 * 
	 * @param savePath
	 *            SD卡中的保存路径
	 * @param saveFileName
	 *            保存文件名
	 */
	public DownToolsManager(String savePath, String saveFileName) {
		this.mIException = null;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
		// This is the temporary name used when saveFileName already exists: song.mp3 at a current
		// time of 123 ms gives song.mp3123, kept in the same directory as the target.
		this.downFileName = saveFileName + System.currentTimeMillis();
	}

	/**
	 * 设置连接超时时间
	 * 
	 * @param time
	 *            超时时间（秒）
	 */
	public void setConnectionTimeout(int time) {
		this.connectionTimeout = time;
	}

	/**
	 * 设置读取超时时间
	 * 
	 * @param time
	 *            超时时间（秒）
	 */
	public void setSoTimeout(int time) {
		this.soTimeout = time;
	}

	/**
	 * 下载地址
	 * 
	 * @param downUrl
	 *            下载地址
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * 开始下载
	 */
	public void startDownLoad() {
		// Each call starts a new thread, but all such threads share this object's progress,
		// file-name and stop flags.
		Thread down = new Thread() {
			@Override
			public void run() {
				downFile(downUrl);
			}
		};
		down.start();
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            下载地址
	 */
	void downFile(String url) {
		Log.i(mLog, "开始下载文件");
		HttpParams parms = new BasicHttpParams();
		// Timeouts are stored in seconds and converted to milliseconds below, so the default 8
		// becomes 8000 ms for both connecting and reading.
		parms.setParameter("charset", "UTF-8");
		// 若连接不上、或连接超时抛出异常
		HttpConnectionParams.setConnectionTimeout(parms, connectionTimeout * 1000);
		// 若请求超时或读取超时，则抛出异常
		HttpConnectionParams.setSoTimeout(parms, soTimeout * 1000);
		// 初始化一个HTTP客户端
		HttpClient client = new DefaultHttpClient(parms);
		// 得到HTTP请求
		HttpGet get = new HttpGet(url);
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			// 得到HTTP响应
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status outside 2xx counts as failure before a file is opened, so isFileOpened
			// stays false; the finally block still shuts the client down after this return.
			if (statusCode < 200 || statusCode >= 300) {
				Log.e(mLog, "下载失败，状态码=" + statusCode);
				mHandler.sendEmptyMessage(DOWN_EXCEPTION);
				return;
			}
			// 设置返回数据实体内容
			HttpEntity entity = response.getEntity();
			// 文件总长度
			loadFileLength = entity.getContentLength();
			Log.i(mLog, "下载文件length=" + loadFileLength + "\n" + "下载地址=" + url);
			is = entity.getContent();
			if (is != null) {
				File path = new File(savePath);
				// 如果没有这个目录，则创建
				if (!path.exists()) {
					path.mkdirs();
				}
				File file = new File(savePath, saveFileName);
				// 如果存在同名的文件，先写入临时文件名
				if (file.exists()) {
					Log.i(mLog, "存在同名文件");
					// The existing file is left untouched while downloading; DOWN_OVER later
					// renames this temporary file to saveFileName.
					file = new File(savePath, downFileName);
					isUseDownFileName = true;
				} else {
					Log.i(mLog, "不存在同名文件");
				}
				// 写入到文件中
				fileOutputStream = new FileOutputStream(file);
				// From here on, a failure deletes the target file, since it now holds partial
				// data.
				isFileOpened = true;
				// 一次读取一部分
				byte[] buf = new byte[1024];
				// 从输入流中读取字符
				int ch = -1;
				int count = 0;
				// Reads up to 1024 bytes per pass and stops at end of stream or once the handler
				// sets interceptFlag; that flag is set on the handler's thread, so more buffers
				// may be written before the loop sees it.
				do {
					ch = is.read(buf);
					if (ch == -1) {
						// 文件全部都已经下载完成
						if (loadFileLength < 0 || loadFileLength == file.length()) {
							mHandler.sendEmptyMessage(DOWN_OVER);
						} else {
							mHandler.sendEmptyMessage(DOWN_EXCEPTION);
						}
						break;
					}
					count += ch;
					// 计算出下载进度
					if (loadFileLength > 0) {
						// Float division keeps the percentage from truncating to 0: 512000 of
						// 1024000 bytes gives 50.
						progress = (int) (((float) count / loadFileLength) * 100);
					}
					// 发送消息给进度条
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// 写入到文件中
					fileOutputStream.write(buf, 0, ch);
				} while (!interceptFlag);
			}
			fileOutputStream.flush();
			is.close();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (ClientProtocolException e) {
			// 发消息，下载失败
			mHandler.sendEmptyMessage(DOWN_EXCEPTION);
			Log.e(mLog, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			// 发消息，下载失败
			mHandler.sendEmptyMessage(DOWN_EXCEPTION);
			Log.e(mLog, e.toString());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(mLog, e.toString());
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e(mLog, e.toString());
				}
			}
			// Releases the client's connections on every path, including the early return for a
			// bad status.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 设置接口，完成后回调会回调方法
	 * 
	 * @param iFinish
	 */
	public void setOnFinish(IDownLoadsCallBack iFinish) {
		this.mIFinish = iFinish;
	}

	/**
	 * 设置接口，出现异常后回调该方法
	 * 
	 * @param iException
	 */
	public void setOnException(IDownLoadsCallBack iException) {
		this.mIException = iException;
	}

	/**
	 * 下载状态
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				Log.i(mLog, "当前进度=" + progress + "%");
				break;
			case DOWN_OVER:
				// 重命名文件
				if (isUseDownFileName) {
					Log.i(mLog, "开始执行重命名文件");
					File oleFile = new File(savePath, downFileName);
					File newFile = new File(savePath, saveFileName);
					boolean isTrue = oleFile.renameTo(newFile);
					if (isTrue) {
						Log.i(mLog, "重命名文件成功");
					} else {
						Log.i(mLog, "重命名文件失败");
					}
				}
				Log.i(mLog, "下载成功");
				// 回调方法，通知对方下载已成功
				if (mIFinish != null) {
					mIFinish.onCallBack();
				}
				break;
			case DOWN_CANCLE:
				Log.i(mLog, "取消下载");
				// 删除下载文件
				File oldFile;
				if (isUseDownFileName) {
					oldFile = new File(savePath, downFileName);
				} else {
					oldFile = new File(savePath, saveFileName);
				}
				if (oldFile.exists()) {
					oldFile.delete();
				}
				if (mIException != null) {
					mIException.onCallBack();
				}
				// Stops the read loop if it is still running.
				interceptFlag = true;
				break;
			case DOWN_EXCEPTION:
				Log.i(mLog, "下载失败");
				File deleteFile;
				if (isUseDownFileName) {
					deleteFile = new File(savePath, downFileName);
				} else {
					deleteFile = new File(savePath, saveFileName);
				}
				// Skips deletion when the failure came before the output file was opened, such as
				// a bad status or a connection error, so an earlier file with the same name
				// survives.
				if (isFileOpened && deleteFile.exists()) {
					deleteFile.delete();
				}
				if (mIException != null) {
					mIException.onCallBack();
				}
				// Stops the read loop if it is still running.
				interceptFlag = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves as both the finish and the exception callback; it takes no arguments, so a listener
	 * cannot tell which failure occurred.
	 */
	public interface IDownLoadsCallBack {
		/**
		 * 通过接口完成回调
		 */
		public abstract void onCallBack();
	}
}
