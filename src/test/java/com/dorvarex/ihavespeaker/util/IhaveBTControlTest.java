package com.dorvarex.ihavespeaker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The Bluetooth command frames: E5, type 01, sequence, big-endian length of the payload (group,
 * sub-command, data), payload, checksum (sum of every byte from the type on), EA.
 */
public class IhaveBTControlTest {

	private static String hex(byte[] frame) {
		return IhaveBTControl.printHexString(frame);
	}

	@Test
	public void readCommandsCarryGroupAndSubCommand() {
		IhaveBTControl control = new IhaveBTControl();
		assertEquals("E501050000000201040DEA", hex(control.getVOL((byte) 0x05)));
		assertEquals("E5010100000004010B000416EA", hex(control.getAllAlarmInfo((byte) 0x01, (byte) 0, (byte) 4)));
		// getAlarm is getAlarmInfo for index 0
		assertEquals(hex(control.getAlarmInfo((byte) 0x02, (byte) 0)), hex(control.getAlarm((byte) 0x02)));
	}

	@Test
	public void setCommandsCountTheirWholePayload() {
		IhaveBTControl control = new IhaveBTControl();
		assertEquals("E501070000000306045065EA", hex(control.getVOLSet((byte) 0x07, (byte) 0x50)));
		assertEquals("E501020000000A060301020304050607083AEA",
				hex(control.getEqSet((byte) 0x02, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 })));
		assertEquals("E501040000000606090102030424EA",
				hex(control.getEqEffectSet((byte) 0x04, (byte) 1, (byte) 2, (byte) 3, (byte) 4)));
		assertEquals("E50103000000040702071E36EA", hex(control.getAlarmSet((byte) 0x03, (byte) 7, (byte) 30)));
		// the alarm info payload follows the group byte directly
		assertEquals("E5010600000003070A0B26EA", hex(control.getAlarmInfoSet((byte) 0x06, new byte[] { 0x0A, 0x0B })));
	}

	// a frame built from set data on a new instance had a zero length and no payload
	@Test
	public void setDataIsFramedWithItsLengthAndChecksum() {
		IhaveBTControl control = new IhaveBTControl();
		control.setData("Hi");
		assertEquals("E50000000000024869B3EA", hex(control.getControlData()));
	}

	@Test
	public void checksumWrapsToOneByte() {
		byte[] frame = new IhaveBTControl().getDeviceNameSet((byte) 0x09, new byte[] { 0x48, 0x69, (byte) 0xC8 });
		assertEquals("E501090000000506074869C895EA", hex(frame));
	}

	@Test
	public void hexAndIntegerConversions() {
		assertArrayEquals(new byte[] { (byte) 0xE5, 0x0A }, IhaveBTControl.hexStringToBytes("e50a"));
		assertArrayEquals(new byte[] { (byte) 0xE5 }, IhaveBTControl.hexStringToBytes("E5A"));
		assertNull(IhaveBTControl.hexStringToBytes(""));
		assertEquals("0AE5", hex(new byte[] { 0x0A, (byte) 0xE5 }));

		assertArrayEquals(new byte[] { 2, 1, 0, 0 }, IhaveBTControl.intToBytes(258));
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, IhaveBTControl.intToBytes2(258));
		byte[] big = { (byte) 0xFF, (byte) 0x80, 0x01, 0x00 };
		assertEquals(0x0180FF, IhaveBTControl.bytesToInt(big, 0));
		assertEquals(0x0180FF, IhaveBTControl.bytesToInt3(big, 0));
		assertEquals(0xFF800100, IhaveBTControl.bytesToInt2(big, 0));
	}
}
