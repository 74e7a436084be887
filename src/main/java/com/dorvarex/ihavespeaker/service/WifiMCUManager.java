/*
 * Keeps one TCP connection to a device at SERVER_IP:SERVER_PORT, exchanges command strings over
 * it, and sends player commands to a given IP over HTTP. connect() closes any old socket and
 * starts a ConnectThread, which opens the socket, publishes its streams under this object's lock
 * and starts a ReadDataThread. That reader turns each received chunk into strings through
 * WifiMCUCommand and appends them to recv_data_list via getDataByRecvList. Setter methods send a
 * prefixed command and report success at once; getter methods send a query, then poll
 * recv_data_list every 500 ms for the matching reply, blocking the calling thread up to about 5.5
 * s. The WIFIAudio methods each start their own HTTP worker thread, and every callback runs on the
 * thread that did the work.
 */
package com.dorvarex.ihavespeaker.service;

import android.util.Log;

import com.dorvarex.ihavespeaker.interfaces.IWiFiAudioCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiMCUManager {
	/**
	 * Current connection; only the ConnectThread that is still the latest attempt stores it, and
	 * disConnect nulls it together with both streams.
	 */
	private Socket socket;
	/**
	 * Callback from the latest connect(); ConnectThread reports success(-200, null) after
	 * connecting or fail(-1, message) when the socket cannot be opened.
	 */
	private IWiFiMCUCallback mIWiFiMCUCallback;
	/**
	 * The reader loop compares itself to this field on every pass, so assigning a new reader makes
	 * the old one leave its loop; volatile makes that write visible to the old thread. Getters
	 * treat non-null as "a connection was made", and nothing in this class sets it back to null.
	 */
	private volatile ReadDataThread readDataThread;
	/**
	 * Marks the latest connection attempt; an older ConnectThread that finishes after being
	 * replaced sees it no longer matches and closes its own socket.
	 */
	private ConnectThread connectThread;
	private String SERVER_IP;
	/**
	 * Used when setServerPort is never called; read by each ConnectThread when it opens its
	 * socket.
	 */
	private int SERVER_PORT = 8899;
	private DataOutputStream mOutStream;
	private DataInputStream mInStream;
	/**
	 * True only from the moment a ConnectThread has published its streams until disConnect; the
	 * reader reads only while it is true.
	 */
	private boolean bConnect = false;
	/**
	 * Holds reply strings from the reader until a getter takes them; touched only inside the
	 * synchronized getDataByRecvList, and entries no getter asks for stay here.
	 */
	private List<String> recv_data_list = new ArrayList<String>();
	/**
	 * Extra polls after the first look: 10 polls of 500 ms each, plus the first 500 ms wait, give
	 * a getter at most about 5.5 s.
	 */
	private int repeatQueryNum=10;//查询次数
	
	public void setServerPort(int port) {
		this.SERVER_PORT = port;
	}
	
	public void setServerIP(String ip) {
		this.SERVER_IP = ip;
	}
	
	public String getServerIP() {
		return this.SERVER_IP;
	}
	
	public boolean getConnectState() {
		return bConnect;
	}
	/**
	 * 连接到服务端
	 */
	public synchronized void connect(IWiFiMCUCallback iWiFiMCUCallback) {
		
		System.out.println("----------connect wifi-------------");
		// Closing the previous socket here makes any earlier reader's blocked read fail, and
		// because connect, disConnect and the publish step in ConnectThread all hold this object's
		// lock, a new socket is never published in the middle of this teardown.
		disConnect();
		// Stored before the thread starts, so the new attempt reports to this callback.
		mIWiFiMCUCallback = iWiFiMCUCallback;
		
		if (connectThread != null) {
			connectThread = null;
		}
		// Replacing the field is what makes any older attempt still blocked in its Socket
		// constructor give up its socket later.
		connectThread = new ConnectThread();
		connectThread.start();
		
		
	}


	public synchronized void disConnect() {
		// Cleared first so the reader stops reading and falls back to its one-second polling.
		bConnect = false;
		// If any close throws, the remaining closes and the nulling below are skipped and the
		// exception is only printed.
		try {
			if(socket!=null){
				if(mOutStream!=null)
					mOutStream.close();
				if(mInStream!=null)
					mInStream.close();
				socket.close();
				mInStream = null;
				mOutStream = null;
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接线程
	 * 
	 */
	private class ConnectThread extends Thread {
		@Override
		public void run() {
			// Readers see false while the blocking connect below is in progress.
			bConnect = false;
			try {
				// The constructor blocks until the TCP connection is made or throws an
				// IOException, which goes to the fail path below.
				Socket newSocket = new Socket(SERVER_IP,SERVER_PORT);// 创建连接到服务端的socket对象
				System.out.println("---------连接成功----------");
				// Checking that this thread is still the latest attempt and publishing the streams
				// happen under one lock, so a connect() that ran meanwhile cannot have its fresh
				// state overwritten by this stale socket.
				synchronized (WifiMCUManager.this) {
					if (connectThread != this) {
						try {
							newSocket.close();
						} catch (IOException ignored) {
						}
						return;
					}
					socket = newSocket;
					mInStream = new DataInputStream(socket.getInputStream());//获取输入数据流
					mOutStream = new DataOutputStream(socket.getOutputStream());//获取输出数据流
				}
				// Set only after both streams are in place, so the reader finds them when it
				// starts reading.
				bConnect = true;
				if (readDataThread != null) {
		    		readDataThread = null;
				}
				// Starting a new reader retires the previous one, which exits its loop on its next
				// check of readDataThread.
				readDataThread = new ReadDataThread();
				readDataThread.start();
				
				// -200 is the code this class uses for a successful connect.
				if(mIWiFiMCUCallback!=null)
					mIWiFiMCUCallback.success(-200, null);
				
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("-----------error="+e.toString());
				//关闭socket
				if(mIWiFiMCUCallback!=null)
					mIWiFiMCUCallback.fail(-1, e.toString());
				// Called after fail(), so the callback runs before the partial state is cleared.
				disConnect();
			}
		}
	}

	/**
	 * Carries a reply prefix into getDataByRecvList and the payload after that prefix back out;
	 * the value stays null until a matching entry is found.
	 */
	private class OpWiFiCmd {
		private String cmd;
		private String value;

		void setCmd(String cmd) {
			this.cmd = cmd;
		}

		String getCmd() {
			return this.cmd;
		}

		void setValue(String value) {
			this.value = value;
		}

		String getValue() {
			return this.value;
		}
	}
	
	

	/**
	 * This thread runs until another reader replaces it. It reads while bConnect is true, and
	 * otherwise polls the flag once a second.
	 */
	private class ReadDataThread extends Thread {
		@Override
		public void run() {
			// A message longer than 1024 bytes arrives over several reads, and each chunk is
			// parsed on its own.
			byte[] buffer = new byte[1024];
			while (readDataThread == this) {
				if (bConnect) {
					//读取数据
					DataInputStream in = mInStream;
					try {
						if (in == null)
							continue;
						// Blocks until data arrives, and returns -1 once the peer has closed the
						// connection.
						int len = in.read(buffer);
						if(len>0){
							// Copied so WifiMCUCommand receives exactly len bytes rather than the
							// whole buffer with leftovers from earlier reads.
							byte[] recv = new byte[len];
							for(int i=0;i<len;i++)
								recv[i] = buffer[i];
							System.out.println("Server Received:["+IhaveBTControl.printHexString(recv)+"]");
							
							// Each string in the parsed command list is appended through
							// getDataByRecvList with mode 0, where a getter polling for that
							// prefix can take it.
							WifiMCUCommand wifiMCUCommand = new WifiMCUCommand(recv);
							if(wifiMCUCommand.getCommandValue()!=null&&!wifiMCUCommand.getCommandValue().equals("")){
								for(int i=0;i<wifiMCUCommand.getCommandValue().size();i++)
									getDataByRecvList(0,null,wifiMCUCommand.getCommandValue().get(i));
							}
						}
						else if(len==0){//为长连接
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
						else{//失去连接，断开连接
							System.out.println("disconnected");
							// After this bConnect is false, so the loop only sleeps in one-second
							// steps until a new connection sets it again.
							disConnect();
						}
					} catch (IOException e) {
						System.out.println("disconnected"+e.toString());
						// A stream that connect() closed to open a new connection ends only this
						// read; the new connection stays.
						if (in == mInStream) {
							bConnect = false;
							disConnect();
						}
					}
				}
				else{
					try {
						// Idle wait between checks of bConnect and of whether this reader has been
						// replaced.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	
	
	
	/**
	 * 从数据列表中获取指定指令的数据
	 * 
	 * @param obtainData
	 *            获取数据类型 1:获取指定类型数据 否则添加
	 * @param opWiFiCmd
	 * @param strvalue
	 */
	public synchronized void getDataByRecvList(int obtainData, OpWiFiCmd opWiFiCmd,
			String strvalue) {
		// Synchronized because the reader thread appends while getter threads scan and remove.
		// With mode 1 opWiFiCmd must be non-null; any other mode appends strvalue if it is
		// non-null.
		String commandValue;
		if (obtainData == 1) {
			// Scans the whole list, so when several entries match, every one is removed and the
			// value ends up holding the last one.
			for (int i = 0; i < recv_data_list.size(); i++) {

				commandValue = recv_data_list.get(i);
				if (commandValue.startsWith(opWiFiCmd.getCmd())) {
					// 从数据列表中获取
					System.out.println("----------------get cmd="
							+ opWiFiCmd.getCmd() + " value="
							+ commandValue.substring(opWiFiCmd.getCmd()
									.length()));
					// 获取后从列表中删除
					recv_data_list.remove(i);
					// Steps back after the removal so the element that shifted into slot i is
					// checked too. Example: list ["0203AB", "0204CD"] with cmd "0204": at i=1
					// "0204CD" is removed, value becomes "CD", i goes back to 0, then the loop
					// ends at size 1.
					i--;
					// An entry that equals the prefix exactly gives an empty value, which the
					// getters' polling loops treat as still missing.
					opWiFiCmd.setValue(commandValue.substring(opWiFiCmd.getCmd().length()));
				}
			}
		} else {
			// 添加
			if (strvalue != null) {
				recv_data_list.add(strvalue);
			}
		}
		return;
	}

	/**
	 * 发送命令
	 */
	private boolean sendCommand(String Command) {
		boolean bSend = false;
		try {
			byte[] commandByte=null;
			
			// With no stream this reports failure without writing anything.
			if(mOutStream==null)
				bSend = false;
			else{
				System.out.println("Send:"+Command);
				
				// WifiMCUCommand turns the command string into the bytes written to the socket.
				WifiMCUCommand wifiMCUCommand = new WifiMCUCommand(Command);
				commandByte = wifiMCUCommand.getByteArrayData();
				System.out.println("send:["+IhaveBTControl.printHexString(commandByte)+"]");
				mOutStream.write(commandByte);
				bSend = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", " SendWifiMCUCommand IOException==="+e.toString());
		}
		// Any failure, including a send before connecting, runs disConnect, and the caller still
		// gets false.
		if(bSend==false)//发送指令失败的话，断开连接
			disConnect();
		return bSend;
	}
	
	
	/**
	 * 设置eq
	 * @param eqInfoByte
	 * @param iWiFiMCUCallback
	 */
	public void setEq(byte[]eqInfoByte,IWiFiMCUCallback iWiFiMCUCallback ){
		// The command is the prefix "0603" followed by IhaveBTControl.printHexString of the given
		// bytes.
		StringBuffer sb = new StringBuffer("0603");
		sb.append(IhaveBTControl.printHexString(eqInfoByte));
		sendCommand(sb.toString());
		// success(101) is reported without looking at the result of sendCommand, so it does not
		// confirm that the command was written; the map holds the prefix mapped to "1".
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("0603", "1");
			iWiFiMCUCallback.success(101, commandMap);
		}

	}
	
	
	/**
	 * 设置音量
	 * @param volValue
	 * @param iWiFiMCUCallback
	 */
	public void setVol(byte[]volValue,IWiFiMCUCallback iWiFiMCUCallback ){
		// Built like setEq, with prefix "0604"; success is reported as code 102 regardless of the
		// send result.
		StringBuffer sb = new StringBuffer("0604");
		sb.append(IhaveBTControl.printHexString(volValue));
		sendCommand(sb.toString());
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("0604", "1");
			iWiFiMCUCallback.success(102, commandMap);
		}
	}
	

	/**
	 * 设置 设备名称
	 * @param deviceNameByte
	 * @param iWiFiMCUCallback
	 */
	public void setDeviceName(byte[]deviceNameByte,IWiFiMCUCallback iWiFiMCUCallback ){
		// Prefix "0607"; success is reported as code 103 regardless of the send result.
		StringBuffer sb = new StringBuffer("0607");
		sb.append(IhaveBTControl.printHexString(deviceNameByte));
		sendCommand(sb.toString());
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("0607", "1");
			iWiFiMCUCallback.success(103, commandMap);
		}
	}
	
	/**
	 * 设置 音效
	 * @param effectByte
	 * @param iWiFiMCUCallback
	 */
	public void setEffect(byte[]effectByte,IWiFiMCUCallback iWiFiMCUCallback ){
		// Prefix "0609"; success is reported as code 106 regardless of the send result.
		StringBuffer sb = new StringBuffer("0609");
		sb.append(IhaveBTControl.printHexString(effectByte));
		sendCommand(sb.toString());
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("0609", "1");
			iWiFiMCUCallback.success(106, commandMap);
		}

	}
	
	
	

	/**
	 * 获取闹钟信息 列表
	 * @param begin
	 * @param end
	 * @param iWiFiMCUCallback
	 */
	public void getAllAlarmInfo( String begin,String end,IWiFiMCUCallback iWiFiMCUCallback ){
		// begin and end are appended as given, with no length or format check.
		String cmd = "010B" + begin + end;
		sendCommand(cmd);
		// Null only before the first successful connection; then the call fails at once with code
		// 11, after sendCommand has already failed and disconnected.
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("020B");//设备返回指令
			try {
				// Gives the device time to answer before the first look in the reply list.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
			
			int i=0;
			// Stops at the first non-empty value or after repeatQueryNum more polls. A reply
			// arriving after this method gives up stays in the list and is returned to the next
			// call of this getter.
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// A valid reply must be exactly 2*130 = 260 characters long; any other length
					// is reported as fail code 11.
					if(returnValue.length()!=2*130){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(11, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						// The map is keyed by the request code "010B", not by the reply prefix
						// "020B".
						commandMap.put("010B", returnValue);
						iWiFiMCUCallback.success(11, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(11, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(11, "设备未返回数据");
			}
		}
	}

	
	/**
	 * 设置设备闹钟
	 * @param alarmInfoByte
	 */
	public void setAlarm(byte[]alarmInfoByte,IWiFiMCUCallback iWiFiMCUCallback ){
		// Unlike the other setters this uses the two-character prefix "07"; success is reported as
		// code 105 regardless of the send result.
		StringBuffer sb = new StringBuffer("07");
		sb.append(IhaveBTControl.printHexString(alarmInfoByte));
		sendCommand(sb.toString());
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("07", "1");
			iWiFiMCUCallback.success(105, commandMap);
		}

	}
	

	/**
	 * 设置设备 睡眠信息
	 * @param timeCloseInfoByte
	 */
	public void setTimeClose(byte[]timeCloseInfoByte,IWiFiMCUCallback iWiFiMCUCallback ){
		// Prefix "0606"; success is reported as code 100 regardless of the send result.
		StringBuffer sb = new StringBuffer("0606");
		sb.append(IhaveBTControl.printHexString(timeCloseInfoByte));
		sendCommand(sb.toString());
		if (iWiFiMCUCallback != null) {
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("0606", "1");
			iWiFiMCUCallback.success(100, commandMap);
		}

	}
	
	
	
	
	/**
	 * 获取电池
	 * @param iWiFiMCUCallback
	 */
	public void getBattery(IWiFiMCUCallback iWiFiMCUCallback ){
		// Same poll-and-check pattern as getAllAlarmInfo: request "0102", reply prefix "0202",
		// status code 1.
		String cmd = "0102" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0202");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// Accepts only a 2-character value; an empty value left after the timeout also
					// fails here.
					if(returnValue.length()!=1*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(1, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0102", returnValue);
						iWiFiMCUCallback.success(1, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(1, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(1, "设备未返回数据");
			}
		}
	}
	
	
	/**
	 * 获取eq
	 * @param iWiFiMCUCallback
	 */
	public void getEq(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0103", reply prefix "0203", status code 0 for both success and failure.
		String cmd = "0103" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0203");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 8*2 = 16 characters long.
					if(returnValue.length()!=8*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(0, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0103", returnValue);
						iWiFiMCUCallback.success(0, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(0, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(0, "设备未返回数据");
			}
		}
	}
	
	/**
	 * 获取音量
	 * @param iWiFiMCUCallback
	 */
	public void getVOL(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0104", reply prefix "0204", status code 2.
		String cmd = "0104" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0204");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 1*2 = 2 characters long.
					if(returnValue.length()!=1*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(2, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0104", returnValue);
						iWiFiMCUCallback.success(2, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(2, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(2, "设备未返回数据");
			}
		}
	}
	

	/**
	 * 获取设备闹钟
	 * 
	 * @param iWiFiMCUCallback
	 */
	public void getAlarm(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0105", reply prefix "0205", status code 3.
		String cmd = "0105" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0205");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			// No length check here, so any non-null value, even an empty one left after the
			// timeout, is passed to success.
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					Map<String, String> commandMap = new HashMap<String, String>();
					commandMap.put("0105", returnValue);
					iWiFiMCUCallback.success(3, commandMap);
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(3, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(3, "设备未返回数据");
			}
		}
	}
	
	
	/**
	 * 获取睡眠设置的信息
	 * @param iWiFiMCUCallback
	 */
	public void getTimeClose(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0106", reply prefix "0206", status code 5.
		String cmd = "0106" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0206");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 4*2 = 8 characters long.
					if(returnValue.length()!=4*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(5, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0106", returnValue);
						iWiFiMCUCallback.success(5, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(5, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(5, "设备未返回数据");
			}
		}
	}
	
	
	/**
	 * 获取设备的版本信息
	 * @param iWiFiMCUCallback
	 */
	public void getVersion(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0108", reply prefix "0208", status code 6.
		String cmd = "0108" ;
		sendCommand(cmd);
		
		
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0208");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 11*2 = 22 characters long.
					if(returnValue.length()!=11*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(6, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0108", returnValue);
						iWiFiMCUCallback.success(6, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(6, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(6, "设备未返回数据");
			}
		}
	}
	
	/**
	 * 获取设备连接网络的状态 
	 * @param iWiFiMCUCallback
	 */
	public void getWiFiState(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0109", reply prefix "0209", status code 8.
		String cmd = "0109" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0209");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 1*2 = 2 characters long.
					if(returnValue.length()!=1*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(8, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("0109", returnValue);
						iWiFiMCUCallback.success(8, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(8, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(8, "设备未返回数据");
			}
		}
	}
	
	/**
	 * 获取 设备的 wifi连接名
	 * @param iWiFiMCUCallback
	 */
	public void getWiFiSSID(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "010A", reply prefix "020A", status code 13, the same code getWifiInfo uses; on
		// success only the map key ("010A" here) tells the two apart.
		String cmd = "010A" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("020A");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			// No length check; any non-null value is reported as success.
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					Map<String, String> commandMap = new HashMap<String, String>();
					commandMap.put("010A", returnValue);
					iWiFiMCUCallback.success(13, commandMap);
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(13, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(13, "设备未返回数据");
			}
		}
	}
	
	
	

	/**
	 * 获取设备名称
	 * @param iWiFiMCUCallback
	 */
	public void getDevicename(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "0107", reply prefix "0207", status code 7, with no length check on the value.
		String cmd = "0107" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("0207");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					Map<String, String> commandMap = new HashMap<String, String>();
					commandMap.put("0107", returnValue);
					iWiFiMCUCallback.success(7, commandMap);
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(7, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(7, "设备未返回数据");
			}
		}
	}
	

	/**
	 * 获取 音效 设置信息
	 * @param iWiFiMCUCallback
	 */
	public void getEffect(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "010C", reply prefix "020C", status code 12.
		String cmd = "010C" ;
		sendCommand(cmd);
		
		
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("020C");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 4*2 = 8 characters long.
					if(returnValue.length()!=4*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(12, "设备返回数据异常");
					}
					else{
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("010C", returnValue);
						iWiFiMCUCallback.success(12, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(12, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(12, "设备未返回数据");
			}
		}
	}
	

	/**
	 * 获取Wifi信息
	 * @param iWiFiMCUCallback
	 */
	public void getWifiInfo(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "010D", reply prefix "020D", status code 13, shared with getWiFiSSID; its
		// failures carry the same code and message.
		String cmd = "010D" ;
		sendCommand(cmd);
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("020D");//设备返回指令
		
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			// No length check; any non-null value is reported as success under key "010D".
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					Map<String, String> commandMap = new HashMap<String, String>();
					commandMap.put("010D", returnValue);
					iWiFiMCUCallback.success(13, commandMap);
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(13, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(13, "设备未返回数据");
			}
		}
	}
	

	
	/**
	 * 获取设备全部信息
	 * @param iWiFiMCUCallback
	 */
	public void getDeviceAll(IWiFiMCUCallback iWiFiMCUCallback ){
		// Request "010E", reply prefix "020E", status code 14.
		String cmd = "010E" ;
		sendCommand(cmd);
		
		
		if (readDataThread != null) {
			OpWiFiCmd opWiFiCmd = new OpWiFiCmd();
			opWiFiCmd.setCmd("020E");//设备返回指令
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getDataByRecvList(1, opWiFiCmd, null);
			
		
			
			int i=0;
			while(i<repeatQueryNum &&(opWiFiCmd.getValue()==null||opWiFiCmd.getValue().equals(""))){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDataByRecvList(1, opWiFiCmd, null);
				i++;
			}
			String returnValue = opWiFiCmd.getValue();
			
			if (returnValue != null) {
				if (iWiFiMCUCallback != null) {
					// The value must be 25*2 = 50 characters long.
					if(returnValue.length()!=25*2){//设备返回数据异常
						System.out.println("设备返回数据异常="+returnValue);
						iWiFiMCUCallback.fail(14, "设备返回数据异常");
					}
					else{
						System.out.println("device all 设备返回数据="+returnValue);
						Map<String, String> commandMap = new HashMap<String, String>();
						commandMap.put("010E", returnValue);
						iWiFiMCUCallback.success(14, commandMap);
					}
				}
			} else {
				if (iWiFiMCUCallback != null) {
					iWiFiMCUCallback.fail(14, "设备未返回数据");
				}
			}

		} else {
			if (iWiFiMCUCallback != null) {
				iWiFiMCUCallback.fail(14, "设备未返回数据");
			}
		}
	}
	

	
	/**
	 * 播放 控制
	 * @param ip
	 */
	public void WIFIAudioPlay(String ip,IWiFiAudioCallback iWiFiAudioCallback){
		// Each call starts its own thread with type 1, so calls run independently and their
		// callbacks can arrive in any order.
		WiFiAudioWorkThread wiFiAudioPrevWorkThread = new WiFiAudioWorkThread(1,ip);
		wiFiAudioPrevWorkThread.setIWiFiAudioCallback( iWiFiAudioCallback);
		wiFiAudioPrevWorkThread.start();
	}
	
	/**
	 * 暂停
	 * @param ip
	 */
	public void WIFIAudioPause(String ip,IWiFiAudioCallback iWiFiAudioCallback){
		// Type 2 selects the pause request in WiFiAudioWorkThread.
		WiFiAudioWorkThread wiFiAudioPrevWorkThread = new WiFiAudioWorkThread(2,ip);
		wiFiAudioPrevWorkThread.setIWiFiAudioCallback( iWiFiAudioCallback);
		wiFiAudioPrevWorkThread.start();
	}
	
	/**
	 * 下一首
	 * @param ip
	 */
	public void WIFIAudioNext(String ip,IWiFiAudioCallback iWiFiAudioCallback){
		// Type 3 selects the next-track request.
		WiFiAudioWorkThread wiFiAudioPrevWorkThread = new WiFiAudioWorkThread(3,ip);
		wiFiAudioPrevWorkThread.setIWiFiAudioCallback( iWiFiAudioCallback);
		wiFiAudioPrevWorkThread.start();
	}
	

	/**
	 * 获取设备信息
	 * @param ip
	 */
	public void WIFIAudioInfo(String ip,IWiFiAudioCallback iWiFiAudioCallback){
		// Type 5 selects the status request whose JSON fields come back in a map.
		WiFiAudioWorkThread wiFiAudioPrevWorkThread = new WiFiAudioWorkThread(5,ip);
		wiFiAudioPrevWorkThread.setIWiFiAudioCallback( iWiFiAudioCallback);
		wiFiAudioPrevWorkThread.start();
	}

	
	/**
	 * 获取播放器状态
	 * @param ip
	 */
	public void WIFIAudioPlayerStatus(String ip,IWiFiAudioCallback iWiFiAudioCallback){
		// Type 6 selects the player-status request.
		WiFiAudioWorkThread wiFiAudioPrevWorkThread = new WiFiAudioWorkThread(6,ip);
		wiFiAudioPrevWorkThread.setIWiFiAudioCallback( iWiFiAudioCallback);
		wiFiAudioPrevWorkThread.start();
	}
	
	

	/**
	 * Runs one HTTP request chosen by type against the given IP and reports the outcome through
	 * the callback, using the type number as the status code.
	 */
	private class WiFiAudioWorkThread extends Thread
	{
		private int type;
		private String ip;
		private IWiFiAudioCallback iWiFiAudioCallback;
		 /**
		  * Must be given a non-null callback before start(), since every reporting branch calls it
		  * without a null check.
		  */
		 public void setIWiFiAudioCallback(IWiFiAudioCallback iWiFiAudioCallback)
		    {
		        this.iWiFiAudioCallback = iWiFiAudioCallback;
		    }
		
		WiFiAudioWorkThread(int type,String ip){
			this.type = type;
			this.ip = ip;
		}	
		String result;
		@Override
		public void run() {
			switch(type){
			case 1:
				//播放
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=setPlayerCmd:play");
				System.out.println("---------result="+result);
				// Success only when the body is exactly "OK"; a null result or any other body is
				// reported as fail(1, null).
				if(result!=null&&result.equals("OK")){
					iWiFiAudioCallback.success(1, null);
				}
				else{
					iWiFiAudioCallback.fail(1, null);
				}
				break;
			case 2:
				//暂停
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=setPlayerCmd:pause");
				System.out.println("---------result="+result);
				if(result!=null&&result.equals("OK")){
					iWiFiAudioCallback.success(2, null);
				}
				else{
					iWiFiAudioCallback.fail(2, null);
				}
				break;
			case 3:
				//下一首
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=setPlayerCmd:next");
				System.out.println("---------result="+result);
				if(result!=null&&result.equals("OK")){
					iWiFiAudioCallback.success(3, null);
				}
				else{
					iWiFiAudioCallback.fail(3, null);
				}
				break;
			case 4:
				//上一首
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=setPlayerCmd:prev");
				System.out.println("---------result="+result);
				break;
			case 5:
				//获取设备信息
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=getStatusEx");
				System.out.println("---------result="+result);
				// A body that is not valid JSON is reported as fail.
				if(result!=null){
					try {
						JSONObject jsonresult = new JSONObject(result);
						Map<String, String> map = new HashMap<String, String>();
						
						// Keys that are missing or hold JSON null are left out of the map, so
						// success(5, map) can carry an empty map.
						if(!jsonresult.isNull("DeviceName")){
							map.put("DeviceName", jsonresult.getString("DeviceName"));
						}
						
						if(!jsonresult.isNull("firmware")){
							map.put("firmware", jsonresult.getString("firmware"));
						}
						
						iWiFiAudioCallback.success(5, map);
					} catch (JSONException e) {
						e.printStackTrace();
						iWiFiAudioCallback.fail(5, null);
					}
				}
				else{
					iWiFiAudioCallback.fail(5, null);
				}
				break;
			case 6:
				//获取播放器状态
				result = Tools.HttpGet("http://"+ip+"/httpapi.asp?command=getPlayerStatus");
				System.out.println("---------result="+result);
				if(result!=null){
					try {
						JSONObject jsonresult = new JSONObject(result);
						Map<String, String> map = new HashMap<String, String>();
						
						// Same rule as type 5: only non-null "sw" and "status" values are copied
						// into the map.
						if(!jsonresult.isNull("sw")){
							map.put("sw", jsonresult.getString("sw"));
						}
						
						if(!jsonresult.isNull("status")){
							map.put("status", jsonresult.getString("status"));
						}
						
						iWiFiAudioCallback.success(6, map);
					} catch (JSONException e) {
						e.printStackTrace();
						iWiFiAudioCallback.fail(6, null);
					}
				}
				else{
					iWiFiAudioCallback.fail(6, null);
				}
				break;
			// Any type other than 1 to 6 does nothing and calls no callback.
			default:
				break;
			}
		}
	}
	
	
	
	
	
}
