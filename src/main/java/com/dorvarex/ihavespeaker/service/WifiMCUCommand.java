/*
 * Builds and parses the framed packets exchanged with the speaker's WiFi MCU. Each frame is a
 * 20-byte header of five little-endian ints (the magic 0x20189618, the payload length, a byte-sum
 * checksum and two flag words) followed by a UTF-8 payload. The String constructor and setCommand
 * wrap a command as "MCU+PAS+dat" + command + "&" and lay out the frame. The byte[] constructor
 * walks one or more concatenated frames, broadcasts replies for favourites, WiFi state, SSID and
 * volume, and queues any other payload for getCommandValue. The remaining methods convert between
 * bytes, numbers and strings.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.Intent;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WifiMCUCommand {
	/**
	 * Sizes the default buffer; the byte[] constructor copies at most this many received bytes
	 * into it.
	 */
	private static final int CommandLen = 2048;				//发送命令字长度
	private static final int IDLen = 4;						//命令ID长度					
	/**
	 * Replaced by an exactly sized array whenever a command is built.
	 */
	public byte[] byteArrayData = new byte[CommandLen];		//命令包数据 APP SEND
	private int header;										//命令ID
	private int len;										//命令字串长度
	private int[] recvied = new int[2];						//用作返回的时候状态标识
	/**
	 * Sum of the payload bytes as signed values, so bytes above 0x7F lower it. For example, "A&"
	 * sums to 65 + 38 = 103.
	 */
	private int checksum;									//校验和
	private byte[] commandByte;
	private String command;
	private String commandSendValue;
	private List<String> commandRecvValue = new ArrayList<String>(); 
	
	public WifiMCUCommand(){
	}
	
	//APP send command
	public WifiMCUCommand(String command){
		try {
			header = 0x20189618;									
			recvied[0] = 0;		//flag
			recvied[1] = 0;		//flag
			checksum = 0;
			String sendcommand = "MCU+PAS+dat" + command + "&";
			// Keeps the raw command without its prefix and trailing "&".
			commandSendValue = command;
			commandByte = sendcommand.getBytes("UTF-8");
			len = commandByte.length;
			for (int i = 0; i < len; i++) {
				checksum += commandByte[i];
			}
			this.command = sendcommand;
			// The layout is header at offset 0, length at 4, checksum at 8, the flags at 12 and
			// 16, and the payload from 20. IDbyte is always 4 bytes long, so the multiples of
			// IDbyte.length give these offsets.
			byteArrayData = new byte[len + 5 * IDLen];
			byte[] IDbyte = IntToByteArray(header);
			System.arraycopy(IDbyte, 0, byteArrayData, 0, IDbyte.length);
			IDbyte = IntToByteArray(len);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length, IDbyte.length);
			IDbyte = IntToByteArray(checksum);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 2, IDbyte.length);
			IDbyte = IntToByteArray(recvied[0]);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 3, IDbyte.length);
			IDbyte = IntToByteArray(recvied[1]);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 4, IDbyte.length);
			System.arraycopy(commandByte, 0, byteArrayData, IDbyte.length * 5, len);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
	}
	public byte[] getByteArrayData(){
		return byteArrayData;
	}
	
	public WifiMCUCommand(byte[] dataArray){
		System.arraycopy(dataArray, 0, byteArrayData, 0, Math.min(dataArray.length, byteArrayData.length));
		
		// Each frame advances i by 20 + len, and the loop stops when fewer than 20 bytes remain.
		// With two 13-byte payloads, i goes 0, 33, 66, and stops at 66 because 66 + 20 exceeds 66.
		for (int i = 0; i + 5 * IDLen <= dataArray.length; i=i+20+len) {
			//获取header
			byte[] forIntID = new byte[IDLen];
			System.arraycopy(dataArray, i+0, forIntID, 0, forIntID.length);
			header = ByteArrayToInt(forIntID);
			System.out.println("--------header=" + header + " bool=" + (header==0x20189618));
			
			//len
			System.arraycopy(dataArray, i+IDLen, forIntID, 0, forIntID.length);
			len = ByteArrayToInt(forIntID);
			System.out.println("--------len=" + len);
			// A negative length, or one longer than the bytes left, ends parsing, so a truncated
			// last frame is dropped.
			if (len < 0 || len > dataArray.length - i - 5 * IDLen) {
				break;
			}
			//checksum
			System.arraycopy(dataArray, i+IDLen*2, forIntID, 0, forIntID.length);
			checksum = ByteArrayToInt(forIntID);
			System.out.println("--------checksum=" + checksum);
			
			//recvied
			System.arraycopy(dataArray, i+IDLen*3, forIntID, 0, forIntID.length);
			recvied[0] = ByteArrayToInt(forIntID);
			
			System.arraycopy(dataArray, i+IDLen*4, forIntID, 0, forIntID.length);
			recvied[1] = ByteArrayToInt(forIntID);
			
			//command
			
			if (len > 0) {
				commandByte = new byte[len];
				System.arraycopy(dataArray, i+IDLen*5, commandByte, 0, commandByte.length);
				try {
					command = new String(commandByte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The code text is the payload without its first 8 characters and its last
				// character. Its first four characters choose the branch below, and for the state,
				// SSID and volume codes the hex data starts at payload character 12.
				System.out.println("------command=" + command.substring(8, command.length()-1));
				
				// Toggles the current song as a favourite. It is deleted if its data is a key in
				// the favourites map (broadcast 5), otherwise saved (broadcast 4). Nothing happens
				// if no song is current.
				if (command.substring(8, command.length()-1).startsWith("0801")) {
					MusicInfo musicInfo = Tools.getCurPlayMusic();
					System.out.println("----------wifi 收藏歌曲命令--------------------" + musicInfo);
					if (musicInfo != null) {
						if (MusicUtils.mFavoriteHashmap.containsKey(musicInfo.data)) {
							MusicUtils.mFavoriteDao.deleteByData(musicInfo.data);
							sendBroadCast(5);
						} else {
							MusicUtils.mFavoriteDao.saveMusicInfo(musicInfo);
							sendBroadCast(4);
						}
					}
				} else if (command.substring(8, command.length()-1).startsWith("0209")) {
					System.out.println("----------wifi state命令--------------------=" + command.substring(12, command.length()-1));
					// Only the first decoded byte is used, read as 0 to 255, so hex "03" gives 3
					// and "FF" gives 255.
					sendBroadCastWiFi(IhaveBTControl.hexStringToBytes(command.substring(12, command.length()-1))[0]&0xff);
				} else if (command.substring(8, command.length()-1).startsWith("020A")) {
					System.out.println("----------wifi ssid--------------------=" + command.substring(12, command.length()-1));
					// The SSID is hex twice over: the payload hex decodes to UTF-8 text that is
					// itself hex, which is decoded again and read as ISO-8859-1. A null or empty
					// first decode skips to the next frame, and the loop increment still runs.
					byte[] btdata = IhaveBTControl.hexStringToBytes(command.substring(12, command.length()-1));
					if (btdata == null) {
						continue;
					}
					String wifiSSIDHex = null;
					try {
						System.out.println("wifiSSIDbyte=" + IhaveBTControl.printHexString(btdata));
						wifiSSIDHex = new String(btdata, "UTF-8");
						System.out.println("wifiSSIDhex=" + wifiSSIDHex);
						if (wifiSSIDHex == null || wifiSSIDHex.equals("")) {
							continue;
						}
						
						String wifiSSID = new String(IhaveBTControl.hexStringToBytes(wifiSSIDHex), "ISO-8859-1");
						System.out.println("wifiSSID=" + wifiSSID);
						sendBroadCastWiFiSSID(wifiSSID);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				} else if(command.substring(8, command.length()-1).startsWith("0204")) {
					System.out.println("----------vol value=--------------------=" + command.substring(12, command.length()-1));
					// Volume is decoded like the state above, from the first byte as 0 to 255.
					sendBroadCastVOL(IhaveBTControl.hexStringToBytes(command.substring(12, command.length()-1))[0]&0xff);
				} else {
					// Any other code text is stored with its first 8 characters and last character
					// already removed.
					commandRecvValue.add(command.substring(8, command.length()-1));
				}
				
			}
		}
				
	}

	/**
	 * Returns the list itself, which holds every unhandled payload from all frames of the array
	 * given to the constructor.
	 */
	public List<String> getCommandValue(){
		return commandRecvValue; 
	}

	public String getCommand(){
		return command;
	}
	
	/**
	 * Builds the same frame as the String constructor, but leaves commandSendValue unchanged.
	 */
	public void setCommand(String command){
		try {
			header = 0x20189618;
			recvied[0] = 0;		//flag
			recvied[1] = 0;		//flag
			checksum = 0;
			String sendcommand = "MCU+PAS+dat" + command + "&";
			commandByte = sendcommand.getBytes("UTF-8");
			len = commandByte.length;
			for (int i = 0; i < len; i++) {
				checksum += commandByte[i];
			}
			this.command = sendcommand;
			byteArrayData = new byte[len + 5 * IDLen];
			byte[] IDbyte = IntToByteArray(header);
			System.arraycopy(IDbyte, 0, byteArrayData, 0, IDbyte.length);
			IDbyte = IntToByteArray(len);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length, IDbyte.length);
			IDbyte = IntToByteArray(checksum);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 2, IDbyte.length);
			IDbyte = IntToByteArray(recvied[0]);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 3, IDbyte.length);
			IDbyte = IntToByteArray(recvied[1]);
			System.arraycopy(IDbyte, 0, byteArrayData, IDbyte.length * 4, IDbyte.length);
			System.arraycopy(commandByte, 0, byteArrayData, IDbyte.length * 5, len);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/*************************************
	 * 将int转换为byte数据
	 *********************************/
	public byte[] IntToByteArray(int n) {
        byte[] b = new byte[4];
        // Little-endian, so 0x20189618 becomes the bytes 18 96 18 20.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
}
	 
	public int ByteArrayToInt(byte[] bArr) {
        // Inverse of IntToByteArray. Input that is not 4 bytes long returns -1, which cannot be
        // told apart from a decoded -1.
        if (bArr.length != 4) {
                return -1;
        }
        return ((((bArr[3] & 0xff) << 24)
                        | ((bArr[2] & 0xff) << 16)
                        | ((bArr[1] & 0xff) << 8) | ((bArr[0] & 0xff) << 0)));
}
	 
	//转换字节数据为int
	public int bytesToInt2(byte[] src) {
		// Big-endian, unlike ByteArrayToInt, so {0, 0, 1, 2} gives 258.
		int value;
		value = (((src[0] & 0xFF)<<24)
				|((src[1] & 0xFF)<<16)
				|((src[2] & 0xFF)<<8)
				|(src[3] & 0xFF));
		return value;
	}
 
	//转换字节数据为int
	public static int bytesToInt3(byte[] ary, int offset) {  
	    // Little-endian read of the 4 bytes starting at offset, which gives the same result as
	    // ByteArrayToInt when offset is 0.
	    int value;  
	    value = ((ary[offset] & 0xFF)   
	            | ((ary[offset+1] << 8) & 0xFF00)   
	            | ((ary[offset+2] << 16) & 0xFF0000)   
	            | ((ary[offset+3] << 24) & 0xFF000000));  
	    return value;  
	}  
	
	//将byte数组转换为JAVA字符串
	public String ByteArraytoString(byte[] valArr, int maxLen) {
		int index;
		String result = null;
		// Stops at the first zero byte, at maxLen, or at the array end, then decodes as GBK. For
		// example, {0x41, 0x42, 0, 0x43} with maxLen 10 gives "AB".
		for (index = 0; index < valArr.length && index < maxLen
				&& valArr[index] != '\0'; index++) {
		}
		byte[] temp = new byte[index];
		System.arraycopy(valArr, 0, temp, 0, index);
		try {
			result = new String(temp, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//将JAVA字符串转换为byte数组
	public byte[] StringToByteArray(String str) {
		byte[] temp = null;
		try {
			temp = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public byte[] longToByteArray(long s) {
		// Big-endian, so 1L gives seven zero bytes followed by 1; getLong reverses it.
		byte[] targets = new byte[8];
		for (int i = 0; i < 8; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xff);
		}
		return targets;
	}
	
	
	private byte[] getBytes (char[] chars) {
		Charset cs = Charset.forName ("UTF-8");
		CharBuffer cb = CharBuffer.allocate (chars.length);
		cb.put (chars);
		((Buffer) cb).flip ();
		ByteBuffer bb = cs.encode (cb);
		return bb.array();

	}
	private char[] getChars (byte[] bytes) {
		Charset cs = Charset.forName ("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate (bytes.length);
		bb.put (bytes);
		((Buffer) bb).flip ();
		CharBuffer cb = cs.decode (bb);
		return cb.array();
	}

	public long getLong(byte[] bb) {
		// Reads bb[0] to bb[7] as a big-endian long.
		return ((((long) bb[0] & 0xff) << 56)
				| (((long) bb[1] & 0xff) << 48)
				| (((long) bb[2] & 0xff) << 40)
				| (((long) bb[3] & 0xff) << 32)
				| (((long) bb[4] & 0xff) << 24)
				| (((long) bb[5] & 0xff) << 16)
				| (((long) bb[6] & 0xff) << 8) | (((long) bb[7] & 0xff) << 0));
	}
	
	//蓝牙开关和播放列表应用与广播调用
    public void sendBroadCast(int action){
		
		Intent intent = new Intent("com.dorvarex.music.broadcast");
		// From the parser, the action is 4 after a song is saved as a favourite and 5 after one is
		// removed.
		intent.putExtra("PLAY_STATE_NAME", action);
		MusicApp.instance.sendBroadcast(intent);
	}
    
    public void sendBroadCastWiFi(int state) {
    	Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
    	// BROADCAST_MODEL is 1 for the state and volume broadcasts and 2 for the SSID broadcast,
    	// and each carries its value under its own extra name.
    	intent.putExtra("BROADCAST_MODEL", 1);
		intent.putExtra("WIFI_STATE_INDEX", state);
		MusicApp.instance.sendBroadcast(intent);
    }
    
    public void sendBroadCastVOL(int vol) {
    	Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
    	intent.putExtra("BROADCAST_MODEL", 1);
		intent.putExtra("DEVICE_VOL", vol);
		MusicApp.instance.sendBroadcast(intent);
    }
    
    public void sendBroadCastWiFiSSID(String ssid) {
    	Intent intent = new Intent("com.dorvarex.wifistate.broadcast");
    	intent.putExtra("BROADCAST_MODEL", 2);
		intent.putExtra("WIFI_SSID", ssid);
		MusicApp.instance.sendBroadcast(intent);
    }
	 
}
