/*
 * Builds byte frames for a command-and-reply link and converts between ints, byte arrays and hex
 * text. Each frame has a 0xE5 start byte, a type byte, a command number, a four-byte big-endian
 * length, a payload, a one-byte additive checksum and a 0xEA end byte. Each builder that takes a
 * command number allocates a fresh frame, writes fixed code bytes at the start of the payload,
 * appends any caller bytes, sets dataType to 1, and stores the frame in the shared control_byte
 * field before returning it. getControlData() frames whatever setData or setDataByte stored, so
 * one of them must run first.
 */
package com.dorvarex.ihavespeaker.util;

import java.io.UnsupportedEncodingException;

public class IhaveBTControl {
	/**
	 * Start marker written at [0] of every frame; no method here changes it.
	 */
	private byte head = (byte) 0xE5;
	/**
	 * Length bytes from the most recent build, overwritten by every builder and by
	 * getControlData(), so they describe only the last frame.
	 */
	private byte[] dataLength;
	/**
	 * Written at [1] and used as the first checksum term. Starts at 0, but every builder sets it
	 * to 1 and nothing sets it back.
	 */
	private byte dataType = 0x00;
	/**
	 * No method here assigns this, so getControlData() always writes 0 at [2] and adds 0 to the
	 * checksum; the builders put their cmdnum argument at [2] instead.
	 */
	private byte sequenceNumber = 0x00;
	private byte checkSum;
	/**
	 * End marker written as the last byte of every frame.
	 */
	private byte tail = (byte) 0xEA;
	/**
	 * Payload for getControlData(), filled by setData or setDataByte; it stays null until one of
	 * them stores bytes.
	 */
	private byte[] data_byte;
	/**
	 * Most recently built frame. Every build allocates a new array here, so an array returned
	 * earlier keeps its contents after later builds, while getControlData(byte) hands back this
	 * same reference.
	 */
	private byte[] control_byte;
	private String data;

	/**
	 * ISO-8859-1 gives one byte per char: U+0000 to U+00FF keep their code values and other
	 * characters become '?'. data is set before encoding, so if getBytes throws, getData() returns
	 * the new string while data_byte keeps its previous bytes and false is returned.
	 */
	public boolean setData(String string) {
		boolean isok = false;
		this.data = string;
		try {
			 data_byte =string.getBytes("ISO-8859-1");
			isok = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return isok;
	}

	public String getData() {
		return this.data;
	}

	/**
	 * Copies element by element, so later changes to the caller's array do not alter the payload.
	 * A null argument throws NullPointerException, and an empty array makes getControlData() build
	 * a 9-byte frame with length 0.
	 */
	public void setDataByte(byte[] _databyte) {
		this.data_byte = new byte[_databyte.length];
		for (int i = 0; i < _databyte.length; i++) {
			this.data_byte[i] = _databyte[i];
		}
	}

	/**
	 * Example after setData("AB") on a new object, where dataType is still 0: the checksum is
	 * 0x41+0x42+0x02 = 0x85, giving E5 00 00 00 00 00 02 41 42 85 EA. Once any builder has run,
	 * [1] becomes 01 and the checksum rises by 1 to 0x86.
	 */
	public byte[] getControlData() {
		// Frame size is payload length + 9: head, type, sequence, four length bytes, payload from
		// [7], checksum, tail, whatever the type. Throws NullPointerException if neither setData
		// nor setDataByte has stored bytes.
		control_byte = new byte[data_byte.length + 9];

		control_byte[0] = head;
		control_byte[1] = dataType;
		control_byte[2] = sequenceNumber;
		// Like the builders, this length is big-endian via intToBytes2; a 3-byte payload
		// writes 00 00 00 03.
		dataLength = intToBytes2(data_byte.length);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		// The checksum slot is seeded with dataType, and the loop adds each payload byte as it
		// copies it. byte += wraps modulo 256, so 0xFF plus 0x02 leaves 0x01.
		control_byte[data_byte.length + 7] = dataType;
		for (int i = 0; i < data_byte.length; i++) {
			control_byte[data_byte.length + 7] += data_byte[i];
			control_byte[i + 7] = data_byte[i];
		}
		// The sequence number and length bytes are added afterwards, so the checksum covers
		// [1] through the last payload byte, as in the builders.
		control_byte[data_byte.length + 7] += (byte) (sequenceNumber + dataLength[0] + dataLength[1] + dataLength[2] + dataLength[3]);
		control_byte[data_byte.length + 8] = tail;
		printHexString(control_byte);
		return this.control_byte;
	}
	// Returns the last built frame for the known commands 1..6, otherwise null.
	public byte[] getControlData(byte num){
		byte[] result;
		// num only decides between the stored frame and null. The frame returned is the same for
		// every value from 1 to 6, and it is null if nothing has been built yet.
		switch(num){
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			result = control_byte;
			break;
		default:
			result = null;
			break;
		}
		return result;
		
	}
	/**
	 * Fixed 11-byte frame. The length 2 covers the code bytes 01 01 at [7] and [8], and [9] is the
	 * sum of [1] through [8] truncated to 8 bits. With cmdnum 0x05 the sum is
	 * 01+05+00+00+00+02+01+01 = 0x0A, so the frame is E5 01 05 00 00 00 02 01 01 0A EA.
	 */
	public  byte[] getWifiList( byte cmdnum) {
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		// Assigning the field is a side effect: after any builder runs, getControlData() frames its
		// payload as type 1.
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x01;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[7] + control_byte[8] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Same layout as getWifiList with code 01 02. The other fixed 11-byte builders below differ
	 * only in the second code byte: 03, 0C, 04, 06, 07, 0D, 08, 09, 0E and 0A. In some of them the
	 * checksum terms are listed in a different order, which does not change the sum.
	 */
	public byte[] getBattery(byte cmdmum){
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdmum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x02;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[7] + control_byte[8] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * With cmdnum 0 the checksum here is 01+02+01+03 = 0x07.
	 */
	public byte[] getEQ(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x03;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;

		return control_byte;
	}

	public byte[] getEQEffect(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x0C;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		
		return control_byte;
	}
	public byte[] getVOL(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x04;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Three-byte payload 01 05 00, so the length is 3 and the frame is 12 bytes. The result is
	 * identical to getAlarmInfo(cmdnum, (byte) 0).
	 */
	public byte[] getAlarm(byte cmdnum) {
		
		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x05;
		control_byte[9] = 0x00;
		control_byte[10] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[7] + control_byte[8] + control_byte[9]+control_byte[2]);
		control_byte[11] = tail;		
		printHexString(control_byte);
		return control_byte;
	}

	/**
	 * Payload is 01 0B followed by begin and end, so the length is 4 and the frame is 13 bytes.
	 * The checksum sums [1] through [10]. Both bounds are written as given, whatever their order
	 * or value.
	 */
	public byte[] getAllAlarmInfo(byte cmdnum,byte begin,byte end) {

		control_byte = new byte[1+9+2+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x0B;
		control_byte[9] = begin;
		control_byte[10] = end;
		control_byte[11] = (byte) (control_byte[2] + dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[7] + control_byte[8] + control_byte[9]+control_byte[10]);
		control_byte[12] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Shares code 01 05 with getAlarm but puts alarmindex at [9]. With cmdnum 0 and index 2 the
	 * checksum is 01+03+01+05+02 = 0x0C.
	 */
	public byte[] getAlarmInfo(byte cmdnum,byte alarmindex) {
		
		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x05;
		control_byte[9] = alarmindex;
		control_byte[10] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[7] + control_byte[8] + control_byte[9]+control_byte[2]);
		control_byte[11] = tail;
		printHexString(control_byte);
		return control_byte;
	}

	/**
	 * Fixed 11-byte frame with code 01 06, sharing its second code byte with getTimeCloseSet,
	 * whose code is 06 06.
	 */
	public byte[] getTimeClose(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x06;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}

	/**
	 * Fixed 11-byte frame with code 01 07, sharing its second code byte with getDeviceNameSet,
	 * whose code is 06 07.
	 */
	public byte[] getDeviceName(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x07;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}

	public byte[] getWiFiInfo(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x0D;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	public byte[] getVersion(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x08;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	public byte[] getWiFiState(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x09;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	public byte[] getDeviceAll(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x0E;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}

	public byte[] getWiFiSSID(byte cmdnum) {
		
		control_byte = new byte[1+9+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x01;
		control_byte[8] = 0x0A;
		control_byte[9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[2]);
		control_byte[10] = tail;
		printHexString(control_byte);
		return control_byte;
	}


	/**
	 * Payload is code 06 06 followed by enable, hour, min and sec, so the length is 1+5 = 6 and
	 * the frame is 15 bytes. Values are written unchanged. With cmdnum 0, enable 1 and 0h 30m 0s,
	 * the checksum is 1+6+6+6+1+0x1E = 0x32.
	 */
	public byte[] getTimeCloseSet(byte cmdnum,byte enable,byte hour, byte min, byte sec) {
		
		control_byte = new byte[1+9+4+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+5);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x06;
		control_byte[9] = enable;
		control_byte[10] = hour;
		control_byte[11] = min;
		control_byte[12] = sec;

		control_byte[13] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[9]+control_byte[10]+control_byte[11]+control_byte[12]+control_byte[2]);
		control_byte[14] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Copies exactly eqvalue[0] to eqvalue[7] after code 06 03, so the length is 10 and the frame
	 * is 19 bytes. A shorter array throws ArrayIndexOutOfBoundsException, and entries past index 7
	 * are ignored.
	 */
	public byte[] getEqSet(byte cmdnum,byte[] eqvalue) {
		
		control_byte = new byte[1+9+8+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+8);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x03;
		control_byte[9] = eqvalue[0];
		control_byte[10] = eqvalue[1];
		control_byte[11] = eqvalue[2];
		control_byte[12] = eqvalue[3];
		control_byte[13] = eqvalue[4];
		control_byte[14] = eqvalue[5];
		control_byte[15] = eqvalue[6];
		control_byte[16] = eqvalue[7];

		control_byte[17] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[9]+control_byte[10]+control_byte[11]+
				control_byte[12]+control_byte[13]+control_byte[14]+control_byte[15]+control_byte[16]+control_byte[2]);
		control_byte[18] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Code 06 09 followed by the four setting bytes in argument order, so the length is 6 and the
	 * frame is 15 bytes.
	 */
	public byte[] getEqEffectSet(byte cmdnum,byte modelvalue,
			byte lowvalue,byte threeddvalue,byte defaultvalue) {
		
		control_byte = new byte[1+9+4+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+4);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x09;
		control_byte[9] = modelvalue;
		control_byte[10] = lowvalue;
		control_byte[11] = threeddvalue;
		control_byte[12] = defaultvalue;

		control_byte[13] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7] + control_byte[9]+
				control_byte[10]+control_byte[11]+
				control_byte[12] +control_byte[2]);
		control_byte[14] = tail;
		printHexString(control_byte);
		return control_byte;
	}

	/**
	 * Code 06 04 and one value byte, length 3. With cmdnum 0 and value 0x10 the checksum is
	 * 01+03+06+04+10 = 0x1E.
	 */
	public byte[] getVOLSet(byte cmdnum,byte value) {

		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x04;
		control_byte[9] = value;
		control_byte[10] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7]+control_byte[9] +control_byte[2]);
		control_byte[11] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Code 07 00 followed by flag. The getAlarmSet overloads differ only in their parameters, and
	 * their second code bytes are 00 for this one, 01 for the cmdnum-only form, 02 for hour and
	 * minute, and 03 for the byte-array form.
	 */
	public byte[] getAlarmSet(byte cmdnum,byte flag) {
		
		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x07;
		control_byte[8] = 0x00;
		control_byte[9] = flag;
		control_byte[10] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7]+ control_byte[9] +control_byte[2]);
		control_byte[11] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Only the single code byte 07 is fixed here, at [7], and alarm_info starts at [8], so the
	 * length is 1+n and the frame is n+10 bytes. The checksum slot at [8+n] is seeded with [1]
	 * through [7] before the loop, and the loop adds each copied byte. An empty array gives a
	 * 10-byte frame with length 1, and null throws NullPointerException.
	 */
	public byte[] getAlarmInfoSet(byte cmdnum,byte[] alarm_info) {
		
		control_byte = new byte[1+9+alarm_info.length];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+alarm_info.length);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x07;
		control_byte[8+alarm_info.length] = (byte) (dataType + control_byte[2]+control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+control_byte[7]);
		for(int i=0;i<alarm_info.length;i++){
			control_byte[8+i] = alarm_info[i];
			control_byte[8+alarm_info.length]+= alarm_info[i];
		}
		control_byte[9+alarm_info.length]=tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Fixed 12-byte frame with payload 07 01 00. It is laid out like the flag overload but always
	 * sends 00 as the third byte.
	 */
	public byte[] getAlarmSet(byte cmdnum) {

		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x07;
		control_byte[8] = 0x01;
		control_byte[9] = 0x00;
		control_byte[10] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7]+control_byte[9] +control_byte[2]);
		control_byte[11] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Code 07 02, then hour at [9] and minute at [10], so the length is 4 and the frame is 13
	 * bytes.
	 */
	public byte[] getAlarmSet(byte cmdnum,byte hour, byte min) {
		
		control_byte = new byte[1+9+2+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x07;
		control_byte[8] = 0x02;
		control_byte[9] = hour;
		control_byte[10] = min;
		control_byte[11] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7]+ control_byte[9]+
				control_byte[10]+control_byte[2]);
		control_byte[12] = tail;		
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Variable payload after code 07 03. The length is url.length+2, the frame is url.length+11
	 * bytes, the checksum sits at [url.length+9] and the tail follows it. The checksum is seeded
	 * before the loop and grows as each byte is copied. A 3-byte array gives length 5 and a
	 * 14-byte frame.
	 */
	public byte[] getAlarmSet(byte cmdnum,byte[] url) {
		
		control_byte = new byte[1+9+url.length+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+url.length+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x07;
		control_byte[8] = 0x03;
		control_byte[url.length+9] = (byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+ control_byte[8] + control_byte[7]+ control_byte[2]);
		for(int i=0;i<url.length;i++){
			control_byte[9+i]=url[i];
			control_byte[url.length+9]+=url[i];
		}
		control_byte[url.length+10] = tail;		
		printHexString(control_byte);
		return control_byte;
	}

	/**
	 * Same shape as the byte-array getAlarmSet but with code 06 07. The bytes are sent in whatever
	 * encoding the caller produced. A 4-byte name gives length 6 and a 15-byte frame.
	 */
	public byte[] getDeviceNameSet(byte cmdnum,byte[] deviceName) {
		
		control_byte = new byte[1+9+deviceName.length+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+deviceName.length+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x07;
		control_byte[deviceName.length+9]=(byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+control_byte[8] + control_byte[7] + control_byte[2]);
		for(int i=0;i<deviceName.length;i++){
			control_byte[9+i]=deviceName[i];
			control_byte[deviceName.length+9]+=deviceName[i];
		}
		control_byte[deviceName.length+10]=tail;
		printHexString(control_byte);
		return control_byte;
	}
	/**
	 * Same variable shape with code 03 01. wifiInfo is copied byte for byte, and any structure
	 * inside it is left to the caller.
	 */
	public byte[] getWiFiSet(byte cmdnum,byte[] wifiInfo) {
		
		control_byte = new byte[1+9+wifiInfo.length+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+wifiInfo.length+1);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x03;
		control_byte[8] = 0x01;
		control_byte[wifiInfo.length+9]=(byte) (dataType + control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+control_byte[8] + control_byte[7] + control_byte[2]);
		for(int i=0;i<wifiInfo.length;i++){
			control_byte[9+i]=wifiInfo[i];
			control_byte[wifiInfo.length+9]+=wifiInfo[i];
		}
		control_byte[wifiInfo.length+10]=tail;
		printHexString(control_byte);
		
		return control_byte;
	}
	/**
	 * Code 06 08 followed by flag. The layout is the same as getVOLSet, including the 12-byte
	 * frame and length 3.
	 */
	public byte[] getWiFiStateSet(byte cmdnum,byte flag) {
		
		control_byte = new byte[1+9+1+1];
		control_byte[0] = head;
		dataType = 1;
		control_byte[1] = dataType;
		control_byte[2] =cmdnum;
		dataLength = intToBytes2(1+2);
		control_byte[3] = dataLength[0];
		control_byte[4] = dataLength[1];
		control_byte[5] = dataLength[2];
		control_byte[6] = dataLength[3];
		control_byte[7] = 0x06;
		control_byte[8] = 0x08;
		control_byte[9] = flag;
		control_byte[10] = (byte) (dataType + control_byte[2]+control_byte[3] + control_byte[4]+ control_byte[5] + 
				control_byte[6]+control_byte[7] + control_byte[8]+control_byte[9]);
		control_byte[11] = tail;
		printHexString(control_byte);
		return control_byte;
	}
	
	
	/**
	 * Little-endian: the lowest byte goes first. 0x01020304 becomes 04 03 02 01. bytesToInt
	 * reverses it.
	 */
	public static byte[] intToBytes( int value ) 
	{ 
		byte[] src = new byte[4];
		src[3] =  (byte) (value>>24 & 0xFF); 
		src[2] =  (byte) (value>>16 & 0xFF); 
		src[1] =  (byte) (value>>8  & 0xFF); 
		src[0] =  (byte) (value     & 0xFF); 
		return src; 
	}
	/**
	 * Big-endian: the highest byte goes first. This is the order every frame's length field uses.
	 * 0x01020304 becomes 01 02 03 04, and 300 becomes 00 00 01 2C.
	 */
	public static byte[] intToBytes2(int value) 
	{ 
		byte[] src = new byte[4];
		src[0] =  (byte) (value>>24 & 0xFF); 
		src[1] =  (byte) (value>>16 & 0xFF); 
		src[2] =  (byte) (value>>8  & 0xFF); 
		src[3] =  (byte) (value     & 0xFF); 
		return src; 
	}
	/**
	 * Reads four little-endian bytes starting at offset, so src must hold at least offset+4 bytes.
	 * Masking each byte with 0xFF stops sign extension, so FF 00 00 00 reads as 255 rather than
	 * -1.
	 */
	public static int bytesToInt(byte[] src, int offset) {  
		int value;    
		value = ((src[offset] & 0xFF)   
				| ((src[offset+1] & 0xFF)<<8)   
				| ((src[offset+2] & 0xFF)<<16)   
				| ((src[offset+3] & 0xFF)<<24));  
		return value;  
	} 
	/**
	 * Big-endian inverse of intToBytes2. At offset 3 it reads back a frame's length field, so E5
	 * 01 05 00 00 00 02 gives 2.
	 */
	public static int bytesToInt2(byte[] src, int offset) {
		int value;
		value = (((src[offset] & 0xFF)<<24)
				|((src[offset+1] & 0xFF)<<16)
				|((src[offset+2] & 0xFF)<<8)
				|(src[offset+3] & 0xFF));
		return value;
	}
	/**
	 * Gives the same result as bytesToInt. Here each byte is shifted first and then masked, which
	 * clears the sign-extended high bits that a negative byte brings with it.
	 */
	public static int bytesToInt3(byte[] ary , int offset) {
		  int value;  
		     value = (ary[offset]&0xFF)   
		             |((ary[offset+1]<<8) & 0xFF00)   
		             |((ary[offset+2]<<16)& 0xFF0000)   
		             |((ary[offset+3]<<24)& 0xFF000000);
		     return value;
		 }

	/**
	 * Returns two uppercase hex digits per byte with no separators. Masking with 0xFF turns the
	 * byte -22 into EA rather than ffffffea, and a single digit such as 5 is padded to 05. An
	 * empty array gives an empty string.
	 */
	public static String printHexString( byte[] b) { 
		String ret = ""; 
		for (int i = 0; i < b.length; i++) { 
			String hex = Integer.toHexString(b[i] & 0xFF); 
			if (hex.length() == 1) { 
				hex = '0' + hex; 
			} 
			ret += hex.toUpperCase(); 
		} 
		
		return ret; 
	} 
	/**
	 * Hex字符串a转byte数组
	 * @param hexString  
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		byte[] d;
		if (hexString == null || hexString.equals("")) {
			d = null;
		}else{
			// Uppercasing lets lowercase digits match the table in charToByte.
			String s = hexString.toUpperCase();
			// Each pair of characters becomes one byte, so an odd trailing character is dropped:
			// "ABC" gives the single byte 0xAB.
			int length = s.length()/2;
			char[] hexChars = s.toCharArray();
			 d = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				// The first character of each pair gives the high nibble and the second the low
				// one, so "E5" gives 14<<4|5 = 0xE5. A character outside 0-9 and A-F yields -1,
				// which sets every bit it is ORed into: "0G" gives 0xFF and "G0" gives 0xF0.
				d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos+1]));
			}
		}

		return d;
	}	
	 /**
     * Convert char to byte  
     * @param c char    
     * @return byte  
     */    
   private static byte charToByte(char c) {

       // The result is the character's index in the digit table, so 'A' gives 10. Any character
       // not in the table gives -1.
       return (byte) "0123456789ABCDEF".indexOf(c);

   }
}
