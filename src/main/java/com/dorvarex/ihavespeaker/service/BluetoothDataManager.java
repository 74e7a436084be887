/*
 * Runs a serial-port Bluetooth link to one device and a small request/reply protocol on top of it.
 * Connect opens an RFCOMM socket and starts ReadDataThread, which drains the input stream every
 * half second and passes each chunk through the synchronized getBytesByRecvList to decodeRecv.
 * decodeRecv splits the bytes into frames, broadcasts some device events, acknowledges device
 * frames and queues them with their arrival time. Each getter writes a request built by
 * IhaveBTControl, then polls the same queue until a frame matching its OpCmd appears or about 5.5
 * seconds pass, and returns that frame or null. The reader and the getters both reach the queue
 * through getBytesByRecvList; nothing is sent or matched until Connect has succeeded, because
 * write does nothing while connectFlag is false.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * This class sets up and manages the Bluetooth data connection with a
 * device. It has a thread that reads incoming data while connected and
 * methods that send commands and wait for the matching replies.
 */
public class BluetoothDataManager {
	// Debugging
	private static final String TAG = "BluetoothDataManager";

	// Member fields
	private final Handler mHandler;
	private BluetoothDevice mmDevice;
	/**
	 * Read and written only through the synchronized setState and getState, so other threads see
	 * the latest value.
	 */
	private int mState;
	private Context mContext;
	private BluetoothSocket mmSocket;

	/**
	 * Volatile because ReadDataThread reads it on every pass while Connect and stop replace or
	 * null it on other threads.
	 */
	private volatile InputStream mmInStream;
	private OutputStream mmOutStream;

	/**
	 * Static, so it is one flag for every instance. It is set true only at the very end of a
	 * successful Connect and cleared by stop, write or read failures, and it gates both write and
	 * the reader loop.
	 */
	public static volatile boolean connectFlag = false;
	/**
	 * Number sent in each outgoing request. decodeRecv adds one after it acknowledges a device
	 * frame, so a byte past 127 wraps to -128.
	 */
	public byte sequenceNumber = 0;

	/**
	 * Frames waiting for a getter, oldest first. Every add and remove is paired with
	 * recv_time_list, so both lists always have the same length.
	 */
	private List<byte[]> recv_byte_list = new ArrayList<byte[]>();
	/** When each frame of recv_byte_list came (System.nanoTime), in the same order. */
	private List<Long> recv_time_list = new ArrayList<Long>();

	/**
	 * The start of a frame whose end byte has not arrived yet, joined with the next read.
	 */
	private byte[] recv_pending = null;

	/**
	 * Extra polls after the first lookup. With the 500 ms sleeps, a getter waits at most 500 + 10
	 * × 500 = 5500 ms before giving up.
	 */
	private int repeatQueryNum = 10;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device

	// Well known SPP UUID
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The UI Activity Context
	 * @param handler
	 *            A Handler to send messages back to the UI Activity
	 */
	public BluetoothDataManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mState = STATE_NONE;
	}

	/**
	 * 连接设备
	 * 
	 * @param device
	 * @return
	 */
	public boolean Connect(BluetoothDevice device) {
		// 关闭当前连接
		stop();
		// stop() has already closed any earlier link and reset the state. If creating the socket
		// fails, mmSocket stays null, the connect step is skipped and false is returned with the
		// state left at STATE_CONNECTING.
		mmDevice = device;
		try {
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException e) {
			Log.e(TAG, "create() 失败", e);
			mmSocket = null;

		}
		// Cleared before connecting so write and the reader thread stay idle until both streams
		// exist.
		connectFlag = false;
		// 连接
		setState(STATE_CONNECTING);
		try {
			// 连接设备
			if (mmSocket != null) {
				// Blocks until the device accepts or the attempt fails with IOException.
				mmSocket.connect();

				// mmSocket is read again because stop(), which another thread can call during the
				// blocking connect, sets it to null.
				if (mmSocket != null) {
					mmInStream = mmSocket.getInputStream();
					if (mmSocket != null) {
						mmOutStream = mmSocket.getOutputStream();
						// 设备连接
						setState(STATE_CONNECTED);
						// Frames and a partial frame left from an earlier link are dropped so they
						// cannot answer requests on the new one.
						recv_byte_list.clear();
						recv_time_list.clear();
						recv_pending = null;
						// The reader is started when none exists or the previous one has ended.
						if (readDataThread == null || !readDataThread.isAlive()) {
							readDataThread = new ReadDataThread();
							readDataThread.start();
						}
						// Set last, after the streams and the reader exist, so that nothing writes
						// or reads through a half-built link.
						connectFlag = true;
					}
				}
				System.out.println("----------bluetooth data connect ok----------");
			}
		} catch (IOException e2) {

			// Any failure while connecting or opening streams closes the socket; connectFlag is
			// still false here, so the method reports failure.
			stop();
			return connectFlag;
		}

		return connectFlag;

	}

	/**
	 * 发送
	 * 
	 * @param buffer
	 */
	@SuppressLint("NewApi")
	public boolean write(byte[] buffer) {
		boolean result = false;
		try {
			// While not connected the buffer is silently not sent and false is returned; getters
			// still go on to wait for a reply.
			if (connectFlag) {
				if (buffer != null && buffer.length > 0) {
					mmOutStream.write(buffer);
					result = true;
				} else {
					Log.e(TAG, "Exception write buffer is null");
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception during write", e);
			result = false;
			// A failed write tears the whole link down, so the reader loop also stops pulling data
			// until the next Connect.
			stop();
			connectFlag = false;
		}
		return result;
	}

	/**
	 * read-recv
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public byte[] read() {
		// Blocks on the stream for up to 2048 bytes and returns a copy trimmed to the count read.
		// It returns null when not connected, when the read gives 0 or -1, or after an
		// IOException, which also closes the link.
		try {

			if (connectFlag) {
				byte[] buf = new byte[2048];
				int bytes = mmInStream.read(buf);
				System.out.println(" read len=" + bytes);
				if (bytes > 0) {
					byte[] recv = new byte[bytes];
					for (int i = 0; i < bytes; i++) {
						recv[i] = buf[i];
					}
					System.out.println("send(recv)=" + IhaveBTControl.printHexString(recv));
					return recv;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			stop();
			connectFlag = false;
		}
		return null;
	}

	/**
	 * Indicate that the connection attempt failed.
	 */
	private void connectionFailed() {
		setState(STATE_LISTEN);

	}

	/**
	 * Called when the connection was lost.
	 */
	private void connectionLost() {

	}

	/**
	 * Set the current state of the connection
	 * 
	 * @param state
	 *            An integer defining the current connection state
	 */
	private synchronized void setState(int state) {
		mState = state;
	}

	/**
	 * Return the current connection state.
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * Close the streams and the socket
	 */
	public synchronized void stop() {

		// Clears the flag first, so the reader loop and write stop using the streams before they
		// are closed.
		mmDevice = null;
		connectFlag = false;

		setState(STATE_NONE);

		if (mmSocket != null) {
			// If any close throws, the remaining steps are skipped and the fields keep their old
			// values; the next Connect calls stop again before replacing them.
			try {
				if (mmInStream != null) {
					mmInStream.close();
				}
				if (mmOutStream != null) {
					mmOutStream.close();
				}
				mmInStream = null;
				mmOutStream = null;
				mmSocket.close();
				mmSocket = null;
			} catch (IOException e) {
				Log.e(TAG, "关闭连接失败", e);
			}
		}
	}

	/**
	 * eqalizer
	 * 
	 * @return
	 */
	public byte[] getEq() {
		// The query getters all follow this pattern: send a request stamped with the current
		// sequenceNumber, sleep 500 ms, then look up the queue up to 11 times, 500 ms apart, for a
		// frame whose bytes 7 and 8 equal the cmd and value set below.
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getEQ(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		// readDataThread stays non-null once the first Connect has started it, so this check only
		// skips the wait when no link has ever been made.
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 3);// ST ALL EQ
			// Query replies are matched on bytes 7 and 8 only; the sequence number recorded here
			// is not read by the type 1 match.
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			// Stops at the first non-null match, so the reply is removed from the queue and
			// returned as soon as it is found.
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get equalizer effect
	 * 
	 * @return
	 */
	public byte[] getEqEffect() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// Same request and poll as getEq, but its reply is matched with value 12 in byte 8 instead
		// of 3.
		byte[] send = ihaveBTControl.getEQEffect(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 12);// ST ALL EQ effect
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * battery
	 * 
	 * @return
	 */
	public byte[] getBattery() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 2.
		byte[] send = ihaveBTControl.getBattery(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 2);// ST ALL BATTERY
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * VOLUME
	 * 
	 * @return
	 */
	public byte[] getVOL() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 4; the same cmd and value in an unrequested
		// frame also trigger a volume broadcast in decodeRecv.
		byte[] send = ihaveBTControl.getVOL(sequenceNumber);
		System.out.println("------getVol---------");
		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			System.out.println("----get vol-----");
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 4);// ST SINGLE VOLUME
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * ALARM
	 * 
	 * @return
	 */
	public byte[] getAlarm() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getAlarm(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			// Alarm replies use cmd 5, with value 0 here and the alarm index in getAlarmInfo.
			optCmd.setCmd((byte) 5);
			optCmd.setValue((byte) 0);// ST 0
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * ALARM SEQ
	 * 
	 * @return
	 */
	public byte[] getAlarmInfo(byte alarm_index) {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getAlarmInfo(sequenceNumber, alarm_index);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 5);
			// The requested index doubles as the expected byte 8, so a reply for a different alarm
			// index is left in the queue.
			optCmd.setValue(alarm_index);// ST alarm index
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * GET All ALARM
	 * 
	 * @return
	 */
	public byte[] getAllAlarmInfo(byte begin, byte end) {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// begin and end only go into the request; the reply is matched by cmd 2 and value 11
		// whatever range was asked for.
		byte[] send = ihaveBTControl.getAllAlarmInfo(sequenceNumber, begin, end);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 11);// ST all alarm
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * time close
	 * 
	 * @return
	 */
	public byte[] getTimeClose() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 6.
		byte[] send = ihaveBTControl.getTimeClose(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 6);// ST time close
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get device name
	 * 
	 * @return
	 */
	public byte[] getDeviceName() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 7.
		byte[] send = ihaveBTControl.getDeviceName(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 7);// ST device name
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get wi-fi info
	 * 
	 * @return
	 */
	public byte[] getWiFiInfo() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 13.
		byte[] send = ihaveBTControl.getWiFiInfo(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 13);// ST WiFi info
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get Version
	 * 
	 * @return
	 */
	public byte[] getVersion() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 8.
		byte[] send = ihaveBTControl.getVersion(sequenceNumber);
		write(send);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 8);// ST version
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get wifi state
	 * 
	 * @return
	 */
	public byte[] getWiFiState() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 9; decodeRecv also broadcasts the state byte of
		// such a frame.
		byte[] send = ihaveBTControl.getWiFiState(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 9);// ST WiFi state
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get wifi ssid
	 * 
	 * @return
	 */
	public byte[] getWiFiSSID() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 10; decodeRecv also decodes and broadcasts the
		// SSID from such a frame.
		byte[] send = ihaveBTControl.getWiFiSSID(sequenceNumber);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 10);// ST WiFi ssid
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set close time
	 * 
	 * @return
	 */
	public byte[] getTimeCloseSet(byte flag, byte h, byte s, byte m) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getTimeCloseSet(sequenceNumber, flag, h, s, m);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			// Type 2 leaves cmd and value at 0, so a queued frame with 0 in bytes 7 and 8 also
			// matches, besides a reply whose byte 1 is 0 and byte 2 equals the snapshot.
			optCmd.setType(2);// DO positive processing
			// Set commands match their reply by the sequence number sent with the request, which
			// was taken before sending, so a frame acknowledged during the wait does not change it.
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set equalizer info
	 * 
	 * @return
	 */
	public byte[] getEqSet(byte[] eqvalue) {
		// Same snapshot, send and poll as getTimeCloseSet; only the request payload differs.
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getEqSet(sequenceNumber, eqvalue);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set equalizer effect
	 * 
	 * @return
	 */
	public byte[] getEqEffectSet(byte modelvalue, byte lowvalue, byte threeddvalue, byte defaultvalue) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getEqEffectSet(sequenceNumber, modelvalue, lowvalue, threeddvalue, defaultvalue);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set VOLUME
	 * 
	 * @return
	 */
	public byte[] getVOLSet(byte value) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getVOLSet(sequenceNumber, value);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set alarm info
	 * 
	 * @return
	 */
	public byte[] getAlarmInfoSet(byte[] alarmInfo) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] send = ihaveBTControl.getAlarmInfoSet(sequenceNumber, alarmInfo);

		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("--------set alarm send=" + IhaveBTControl.printHexString(send));
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set device name
	 * 
	 * @return
	 */
	public byte[] getDeviceNameSet(String deviceName) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		byte[] deviceNameByte;
		try {
			// ISO-8859-1 gives one byte per character; characters outside it are replaced by the
			// encoder's substitute byte. If the encoding throws, nothing is sent but the method
			// still sleeps and polls.
			deviceNameByte = deviceName.getBytes("ISO-8859-1");
			byte[] send = ihaveBTControl.getDeviceNameSet(sequenceNumber, deviceNameByte);
			write(send);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set device name
	 * 
	 * @return
	 */
	public byte[] getDeviceNameSet(byte[] deviceNameByte) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// Takes bytes already encoded by the caller, so no character conversion happens here.
		byte[] send = ihaveBTControl.getDeviceNameSet(sequenceNumber, deviceNameByte);
		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set wifi info
	 * 
	 * @return
	 */
	public byte[] getWiFiSet(String wifiInfo) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		try {
			// The text is turned into bytes and then into the text form printHexString gives, so
			// the device receives that text rather than the raw bytes; decodeRecv reverses this
			// for the SSID it receives.
			byte[] data = wifiInfo.getBytes("ISO8859-1");
			byte[] hex_data = IhaveBTControl.printHexString(data).getBytes("ISO8859-1");

			byte[] send = ihaveBTControl.getWiFiSet(sequenceNumber, hex_data);
			write(send);
		} catch (UnsupportedEncodingException e1) {
			// On an encoding error nothing is written, yet the poll below still runs for the full
			// wait unless a matching frame is queued.
			e1.printStackTrace();
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set wifi info
	 * 
	 * @param wifiInfo
	 * @return
	 */
	public byte[] getWiFiSet(byte[] wifiInfo) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// Sends the caller's bytes as they are, without the hex step used by the String overload.
		byte[] send = ihaveBTControl.getWiFiSet(sequenceNumber, wifiInfo);
		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * set wifi state
	 * 
	 * @param flag
	 * @return
	 */
	public byte[] getWiFiStateSet(byte flag) {
		byte sequenceNumber = this.sequenceNumber;// the number sent with this request
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// Same snapshot, send and poll as the other set getters.
		byte[] send = ihaveBTControl.getWiFiStateSet(sequenceNumber, flag);
		write(send);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {
			OpCmd optCmd = new OpCmd();
			optCmd.setType(2);// do positive processing
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		}
		return bytes;

	}

	/**
	 * get device All
	 * 
	 * @return
	 */
	public byte[] getDeviceAll() {
		IhaveBTControl ihaveBTControl = new IhaveBTControl();
		// The reply is matched by cmd 2 and value 14.
		byte[] send = ihaveBTControl.getDeviceAll(sequenceNumber);
		System.out.println("------get device all info---------send=" + IhaveBTControl.printHexString(send));
		write(send);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		if (readDataThread != null) {

			System.out.println("----get device all info-----");
			OpCmd optCmd = new OpCmd();
			optCmd.setType(1);// app
			optCmd.setCmd((byte) 2);// RT
			optCmd.setValue((byte) 14);// ST device all
			optCmd.setSequenceNumber(sequenceNumber);
			bytes = getBytesByRecvList(optCmd);
			int queryNum = 0;
			while (queryNum < repeatQueryNum && bytes == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bytes = getBytesByRecvList(optCmd);
				queryNum++;
			}
		} else {
			System.out.println("----get device all info null-----");
		}
		return bytes;

	}

	/**
	 * Serves two callers under one lock: the reader passes type 0 data to be decoded and queued,
	 * and getters pass type 1 or 2 to take one matching frame. For type 0 it returns a copy of the
	 * input; otherwise the first matching frame, removed from the queue, or null.
	 */
	public synchronized byte[] getBytesByRecvList(OpCmd opCmd) {
		// A frame queued longer than a getter waits (with half a second to spare) has no getter
		// left that asked for it: it would only answer a later query with old data, and frames
		// that nobody takes would pile up.
		long now = System.nanoTime();
		// The limit is (10 + 2) × 500 ms = 6 s in nanoseconds. Entries are in arrival order, so
		// removing from the front until the first young one is enough.
		while (!recv_time_list.isEmpty() && now - recv_time_list.get(0) > (repeatQueryNum + 2) * 500 * 1000000L) {
			recv_byte_list.remove(0);
			recv_time_list.remove(0);
		}
		byte[] data_byte = null;
		// Decoding runs here rather than in the reader so that all queue changes made by
		// decodeRecv happen under this method's lock.
		if (opCmd.getType() == 0) {
			data_byte = new byte[opCmd.getRecvBytes().length];
			for (int i = 0; i < data_byte.length; i++) {
				data_byte[i] = opCmd.getRecvBytes()[i];
			}
			decodeRecv(data_byte);
		} else {
			// Searches oldest first and takes only one frame per call; removing at i and breaking
			// keeps the loop index valid.
			for (int i = 0; i < recv_byte_list.size(); i++) {
				byte[] bytes = recv_byte_list.get(i);

				// Every queued frame has at least three bytes, but only frames longer than eight
				// carry the cmd and value bytes checked here.
				if (bytes.length > 8 && bytes[7] == opCmd.getCmd() && bytes[8] == opCmd.getValue()) {
					data_byte = new byte[bytes.length];
					for (int j = 0; j < bytes.length; j++) {
						data_byte[j] = bytes[j];
					}
					recv_byte_list.remove(i);
					recv_time_list.remove(i);
					break;
				}
				// Byte 1 being 0 marks a reply from the device, and byte 2 carries the sequence
				// number of the request it answers; only set getters use this rule.
				if (bytes[1] == 0 && bytes[2] == opCmd.getSequenceNumber() && opCmd.getType() == 2) {
					System.out.println("-------data--------");
					data_byte = new byte[bytes.length];
					for (int j = 0; j < bytes.length; j++) {
						data_byte[j] = bytes[j];
					}
					recv_byte_list.remove(i);
					recv_time_list.remove(i);
					break;
				}
			}
		}

		return data_byte;
	}

	/**
	 * Splits one raw read into frames that start with 0xE5 and end with 0xEA. A second 0xE5 before
	 * an end byte restarts the frame, and bytes outside a start/end pair are dropped. A frame
	 * whose end byte has not arrived yet is kept and joined with the next read.
	 */
	private void decodeRecv(byte[] recv) {
		// The partial frame from the last read comes first, so a frame split across two reads is
		// rebuilt in order.
		if (recv_pending != null) {
			byte[] joined = new byte[recv_pending.length + recv.length];
			System.arraycopy(recv_pending, 0, joined, 0, recv_pending.length);
			System.arraycopy(recv, 0, joined, recv_pending.length, recv.length);
			recv = joined;
			recv_pending = null;
		}
		int recv_begin = -1;
		for (int i = 0; i < recv.length; i++) {
			// A new start byte replaces any earlier unfinished one, so bytes from an earlier start
			// up to here are dropped.
			if (recv[i] == (byte) 0xE5) {
				recv_begin = i;
			} else if (recv[i] == (byte) 0xEA) {
				// An end byte with no open start is ignored, along with anything between frames.
				if (recv_begin != -1) {
					// Length includes both the start and end bytes; for example start at 2 and end
					// at 10 gives a 9-byte frame.
					byte[] recv_item = new byte[i - recv_begin + 1];
					for (int j = recv_begin; j < i; j++) {
						recv_item[j - recv_begin] = recv[j];
					}
					recv_item[i - recv_begin] = recv[i];
					recv_begin = -1;

					System.out.println("decode(recv)=" + IhaveBTControl.printHexString(recv_item));

					// start decode one command

					System.out.println("----------命令-----------" + recv_item[0] + " " + recv_item[1]);

					// Replies are queued for set getters but not acknowledged and do not raise the
					// sequence number.
					if (recv_item[0] == (byte) 0xE5 && recv_item[1] == (byte) 0x00) {// reply
						System.out.println("----------回复信息-----------");

						recv_byte_list.add(recv_item);
						recv_time_list.add(System.nanoTime());
					} else if (recv_item.length > 2) {
						// collections
						if (recv_item.length > 8 && recv_item[7] == 8) {
							if (recv_item[8] == 1) {
								System.out.println("----------收藏命令-----------");
								// A frame with 8 and 1 in bytes 7 and 8 toggles the current
								// track's favourite: present removes it and broadcasts 5, absent
								// saves it and broadcasts 4.
								MusicInfo musicInfo = Tools.getCurPlayMusic();// 获取当前播放的音乐
								if (musicInfo != null) {
									if (MusicUtils.mFavoriteHashmap.containsKey(musicInfo.data)) {// 该歌曲已经被收藏，则删除收藏
										MusicUtils.mFavoriteDao.deleteByData(musicInfo.data);// 删除数据库中的数据
										sendBroadCast(5);
									} else {// 该歌曲未被收藏，则将歌曲信息保存到数据库
										System.out.println("----------收藏命令-----------" + musicInfo.data);
										MusicUtils.mFavoriteDao.saveMusicInfo(musicInfo);// 保存数据库
										sendBroadCast(4);
									}
								}

								// This frame is neither queued nor acknowledged, even when no
								// track is playing.
								continue;
							}
						}

						// if vol changed
						if (recv_item.length > 9 && recv_item[7] == 2) {
							// Byte 9 is read unsigned, so 0xFF is sent as 255 rather than -1.
							if (recv_item[8] == 4) {// single vol
								System.out.println("----------vol value=" + (recv_item[9] & 0XFF));
								sendBroadCastVOL(recv_item[9] & 0XFF);
							}
						}

						// wifi state
						if (recv_item.length > 9 && recv_item[7] == 2) {
							// Same unsigned read as the volume case, for a frame with value 9.
							if (recv_item[8] == 9) {// wifi state
								System.out.println("----------wifi state-----------=" + (recv_item[9] & 0XFF));
								sendBroadCastWiFi(recv_item[9] & 0XFF);
							}
						}

						// wifi ssid
						if (recv_item.length > 9 && recv_item[7] == 2) {
							if (recv_item[8] == 10) {// wifi ssid

								System.out.println("----------wifi ssid-----------=" + (recv_item[9] & 0XFF));

								// The length field at offset 3 counts the payload plus two bytes,
								// so the text occupies dataLen - 2 bytes from index 9.
								int dataLen = IhaveBTControl.bytesToInt2(recv_item, 3);// 参数的长度

								// Guards the copy: dataLen below 2 or a payload past the frame end
								// skips the SSID broadcast but the frame is still queued and
								// acknowledged.
								if (dataLen >= 2 && dataLen - 2 <= recv_item.length - 9) {
									byte[] btdata = new byte[dataLen - 2];
									for (int k = 0; k < dataLen - 2; k++) {
										btdata[k] = recv_item[9 + k];
									}
									String wifiSSIDHex = null;
									try {
										System.out.println("wifiSSIDbyte=" + IhaveBTControl.printHexString(btdata));

										// The payload is hex digit text; turning it back into
										// bytes and reading those as ISO-8859-1 undoes the
										// encoding used by getWiFiSet(String).
										wifiSSIDHex = new String(btdata, "UTF-8");

										System.out.println("wifiSSIDhex=" + wifiSSIDHex);

										if (wifiSSIDHex != null && !wifiSSIDHex.equals("")) {
											String wifiSSID = new String(IhaveBTControl.hexStringToBytes(wifiSSIDHex), "ISO-8859-1");
											System.out.println("wifiSSID=" + wifiSSID);
											sendBroadCastWiFiSSID(wifiSSID);
										}

									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
						}

						// Device frames are queued even when handled above, so a waiting query
						// getter can still take them.
						recv_byte_list.add(recv_item);
						recv_time_list.add(System.nanoTime());
						System.out.println(" data  recv result=" + IhaveBTControl.printHexString(recv_item));
						// acknowledge the received command
						byte[] sendrecv = new byte[9];
						// The acknowledgement echoes the frame's sequence byte with 0 in byte 1,
						// the form this code itself treats as a reply.
						sendrecv[0] = (byte) 0xE5;
						sendrecv[1] = (byte) 0x00;
						sendrecv[2] = recv_item[2];
						sendrecv[3] = (byte) 0x00;
						sendrecv[4] = (byte) 0x00;
						sendrecv[5] = (byte) 0x00;
						sendrecv[6] = (byte) 0x00;
						// The check byte is byte 1 plus byte 2; with byte 1 always 0 it equals the
						// echoed sequence, for example 0x12 gives E5 00 12 00 00 00 00 12 EA.
						sendrecv[7] = (byte) (sendrecv[1] + sendrecv[2]);
						sendrecv[8] = (byte) 0xEA;
						write(sendrecv);
						// Raised after each acknowledged device frame, which is why set getters
						// snapshot the number before sending.
						sequenceNumber++;
					}

				}
			}

		}
		// Only an unfinished frame is kept; bytes after the last end byte with no start are
		// dropped.
		if (recv_begin != -1) {
			recv_pending = Arrays.copyOfRange(recv, recv_begin, recv.length);
		}

	}

	/**
	 * 读数据线程
	 */
	private ReadDataThread readDataThread;

	/**
	 * One request to getBytesByRecvList. type 0 carries raw bytes to decode, type 1 matches a
	 * reply by cmd and value, type 2 by the sequence number in a reply frame.
	 */
	class OpCmd {
		int type;
		byte cmd;
		byte value;
		byte sequenceNumber;
		byte[] recvBytes;

		void setType(int type) {
			this.type = type;
		}

		int getType() {
			return this.type;
		}

		void setCmd(byte cmd) {
			this.cmd = cmd;
		}

		byte getCmd() {
			return this.cmd;
		}

		void setValue(byte value) {
			this.value = value;
		}

		byte getValue() {
			return this.value;
		}

		void setSequenceNumber(byte sequenceNumber) {
			this.sequenceNumber = sequenceNumber;
		}

		byte getSequenceNumber() {
			return this.sequenceNumber;
		}

		/**
		 * Keeps its own copy, so the caller's buffer can be reused after the call.
		 */
		void setRecvBytes(byte[] recvBytes) {
			this.recvBytes = new byte[recvBytes.length];
			for (int i = 0; i < recvBytes.length; i++) {
				this.recvBytes[i] = recvBytes[i];
			}
		}

		byte[] getRecvBytes() {
			return this.recvBytes;
		}

	}

	/**
	 * One reader outlives link changes: while not connected it keeps sleeping in half-second
	 * steps, and it reads mmInStream afresh each pass so it picks up the stream of a later
	 * Connect.
	 */
	private class ReadDataThread extends Thread {
		public ReadDataThread() {
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectedThread");

			System.out.println("-------read begin----------");
			// Keep listening to the InputStream while connected
			while (true) {
				try {
					// A local copy, so stop() nulling the field in the middle of a pass cannot
					// cause a null dereference here.
					InputStream inStream = mmInStream;
					// available() keeps the read from blocking, so the loop only reads what has
					// already arrived and then sleeps.
					while (connectFlag && inStream != null && inStream.available() > 0) {
						System.out.println("-------connectFlag=" + connectFlag);
						// Read from the InputStream
						byte[] buffer = new byte[1024];
						int bytes = inStream.read(buffer);
						System.out.println(" read len=" + bytes);
						if (bytes > 0) {
							byte[] recv = new byte[bytes];
							for (int i = 0; i < bytes; i++) {
								recv[i] = buffer[i];
							}
							OpCmd optCmd = new OpCmd();
							optCmd.setType(0);// data
							// Type 0 only decodes; the sequence number and the returned copy are
							// not used by this caller.
							optCmd.setSequenceNumber(sequenceNumber);
							optCmd.setRecvBytes(recv);
							getBytesByRecvList(optCmd);

						} else {
							// disconnect
							Log.e(TAG, "disconnected");
							// A read of -1 or 0 ends the thread without calling stop, so
							// connectFlag stays true; a later Connect sees the dead thread and
							// starts a new one.
							connectionLost();
							return;
						}
					}
					// Polling interval; new data waits up to half a second before it is decoded.
					Thread.sleep(500);
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);

					// disconnect
					stop();

					// An IOException closes the link and ends the thread; the next Connect then
					// starts a fresh reader.
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt closes the link but the loop goes on, so the thread stays alive
					// and idles until the next Connect.
					stop();
				}
			}
		}

		public void cancel() {

		}
	}

	/**
	 * 发送广播
	 */
	public void sendBroadCast(int action) {
		// Sent through the application instance, with the action code 4 or 5 from decodeRecv as
		// the extra.
		Intent intent = new Intent("com.dorvarex.music.broadcast");
		intent.putExtra("PLAY_STATE_NAME", action);
		MusicApp.instance.sendBroadcast(intent);
	}


	public void sendBroadCastWiFi(int state){
		// Wi-Fi state and volume share one action and BROADCAST_MODEL 1; receivers tell them apart
		// by which extra is present.
		Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
		intent.putExtra("BROADCAST_MODEL", 1);
		intent.putExtra("WIFI_STATE_INDEX", state);
		MusicApp.instance.sendBroadcast(intent);
	}
	public void sendBroadCastVOL(int vol){
		Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
		intent.putExtra("BROADCAST_MODEL", 1);
		intent.putExtra("DEVICE_VOL", vol);
		MusicApp.instance.sendBroadcast(intent);
	}

	public void sendBroadCastWiFiSSID(String ssid){
		Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
		// BROADCAST_MODEL 2 marks the SSID message on the same action as state and volume.
		intent.putExtra("BROADCAST_MODEL", 2);
		intent.putExtra("WIFI_SSID", ssid);

		MusicApp.instance.sendBroadcast(intent);
	}

}
