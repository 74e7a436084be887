/*
 * Holds one alarm's settings (time, weekly cycle, snooze, volume, ring and flags) and carries them
 * across Android parcels. writeToParcel packs every field into one Bundle under the KEY_ constants
 * and CREATOR reads the same keys back, so the two must stay in step. The ring key name is tied to
 * the id: setId derives it, and getStartKey and getEndKey wrap it as an opening and closing tag.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AlarmInfo implements Parcelable {

	/**
	 * Bundle keys shared by writeToParcel and createFromParcel; renaming one changes the parcel
	 * format on both sides.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_TIME = "time";
	public static final String KEY_CYCLE_TIME = "cycle_time";
	public static final String KEY_SLEEP = "sleep";
	public static final String KEY_SLEEP_TIME = "sleep_time";
	public static final String KEY_VOL = "vol";
	public static final String KEY_DESC = "desc";
	public static final String KEY_MUSIC = "music";
	public static final String KEY_STATE = "state";
	public static final String KEY_DEL_STATE = "del_state";
	public static final String KEY_RING_NAME = "ring_name";
	public static final String KEY_RING_KEYNAME = "ring_keyname";
	public static final String KEY_BELL_TIME = "bell_time";
	public static final String KEY_VOL_TYPE = "vol_type";

	private int _id;
	private int alarm_time;
	/**
	 * Stored and returned as the same array reference, so a caller that changes the returned array
	 * changes this alarm.
	 */
	private boolean[] alarm_cycle_time; // week cycle
	private boolean alarm_sleep;
	/**
	 * Defaults to 10 until set; createFromParcel overwrites it with the parceled value.
	 */
	private int alarm_sleep_time = 10;
	private int alarm_vol; // alarm ring vol
	private String alarm_desc;
	private String alarm_music;
	private boolean alarm_state;
	private boolean alarm_del_state = false; // alarm delete flag
	private int bell_time; // ring time
	private String alarm_ring_keyname = ""; // ring key name
	/**
	 * Starts as the string "0"; setMusicInfo replaces it with a track name.
	 */
	private String alarm_ring_name = "0"; // ring name
	private int alarmVolType = 0;

	public AlarmInfo() {

	}
	
	public void setAlarmVolType(int alarmVolType) {
		this.alarmVolType = alarmVolType;
	}

	public int getAlarmVolType() {
		return alarmVolType;
	}

	/**
	 * Wraps the ring key name as an opening tag; with id 3 the key is "Key12", giving "<Key12>".
	 */
	public String getStartKey() {
		return "<" + alarm_ring_keyname + ">";
	}
	
	/**
	 * Closing counterpart of getStartKey; id 3 gives "</Key12>".
	 */
	public String getEndKey() {
		return "</" + alarm_ring_keyname + ">";
	}

	/**
	 * Copies only the track name into the ring name; a null musicInfo leaves the ring name
	 * unchanged.
	 */
	public void setMusicInfo(MusicInfo musicInfo) {
		if (musicInfo != null) {
			this.setRingName(musicInfo.musicName);
		}
	}
	
	public String getRingKeyName() {
		return alarm_ring_keyname;
	}

	public void setRingKeyName(String keyname) {
		alarm_ring_keyname = keyname;
	}

	public void setRingName(String rningname) {
		alarm_ring_name = rningname;
	}

	public String getRingName() {
		return alarm_ring_name;
	}

	/**
	 * Also resets the ring key name to "Key" followed by id plus 9, for example id 1 gives
	 * "Key10", discarding any key name set earlier.
	 */
	public void setId(int id) {
		_id = id;
		this.setRingKeyName("Key" + (_id + 9));
	}

	public int getId() {
		return _id;
	}

	public void setAlarmVol(int vol) {
		alarm_vol = vol;
	}

	public int getAlarmVol() {
		return alarm_vol;
	}

	public void setAlarmSleep(boolean sleep) {
		alarm_sleep = sleep;
	}

	public boolean getAlarmSleep() {
		return alarm_sleep;
	}

	public void setAlarmDelState(boolean state) {
		alarm_del_state = state;
	}

	public boolean getAlarmDelState() {
		return alarm_del_state;
	}

	public void setAlarmSleepTime(int time) {
		alarm_sleep_time = time;
	}

	public int getAlarmSleepTime() {
		return alarm_sleep_time;
	}

	public void setBellTime(int ringtime) {
		bell_time = ringtime;
	}

	public int getBellTime() {
		return bell_time;
	}

	public void setAlarmState(boolean state) {
		alarm_state = state;
	}

	public boolean getAlarmState() {
		return alarm_state;
	}

	public void setAlarmMusic(String music) {
		alarm_music = music;
	}

	public String getAlarmMusic() {
		return alarm_music;
	}

	public void setAlarmDesc(String desc) {
		alarm_desc = desc;
	}

	public String getAlarmDesc() {
		return alarm_desc;
	}

	public void setAlarmTime(int time) {
		alarm_time = time;
	}

	public int getAlarmTime() {
		return alarm_time;
	}

	public void setAlarmCycleTime(boolean[] cycle_time) {
		alarm_cycle_time = cycle_time;
	}

	public boolean[] getAlarmCycleTime() {
		return alarm_cycle_time;
	}

	public static final Parcelable.Creator<AlarmInfo> CREATOR = new Parcelable.Creator<AlarmInfo>() {
		@Override
		public AlarmInfo createFromParcel(Parcel source) {
			AlarmInfo radio = new AlarmInfo();
			Bundle bundle = new Bundle();
			bundle = source.readBundle();
			// setId must run before setRingKeyName below: setId derives a key name, and the later
			// call replaces it with the exact parceled one.
			radio.setId(bundle.getInt(KEY_ID));
			radio.setAlarmTime(bundle.getInt(KEY_TIME));
			radio.setAlarmCycleTime(bundle.getBooleanArray(KEY_CYCLE_TIME));
			radio.setAlarmSleep(bundle.getBoolean(KEY_SLEEP));
			radio.setAlarmSleepTime(bundle.getInt(KEY_SLEEP_TIME));
			radio.setAlarmVol(bundle.getInt(KEY_VOL));
			radio.setAlarmDesc(bundle.getString(KEY_DESC));
			radio.setAlarmMusic(bundle.getString(KEY_MUSIC));
			radio.setAlarmState(bundle.getBoolean(KEY_STATE));
			radio.setAlarmDelState(bundle.getBoolean(KEY_DEL_STATE));
			radio.setRingName(bundle.getString(KEY_RING_NAME));
			radio.setRingKeyName(bundle.getString(KEY_RING_KEYNAME));
			radio.setBellTime(bundle.getInt(KEY_BELL_TIME));
			radio.setAlarmVolType(bundle.getInt(KEY_VOL_TYPE));
			return radio;
		}

		@Override
		public AlarmInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Parcelable.Creator requires.
			return new AlarmInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All fourteen fields go into one Bundle; flags is not consulted.
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, _id);
		bundle.putInt(KEY_TIME, alarm_time);
		bundle.putBooleanArray(KEY_CYCLE_TIME, alarm_cycle_time);
		bundle.putBoolean(KEY_SLEEP, alarm_sleep);
		bundle.putInt(KEY_SLEEP_TIME, alarm_sleep_time);
		bundle.putInt(KEY_VOL, alarm_vol);
		bundle.putString(KEY_DESC, alarm_desc);
		bundle.putString(KEY_MUSIC, alarm_music);
		bundle.putBoolean(KEY_STATE, alarm_state);
		bundle.putBoolean(KEY_DEL_STATE, alarm_del_state);
		bundle.putString(KEY_RING_NAME, alarm_ring_name);
		bundle.putString(KEY_RING_KEYNAME, alarm_ring_keyname);
		bundle.putInt(KEY_BELL_TIME, bell_time);
		bundle.putInt(KEY_VOL_TYPE, alarmVolType);
		dest.writeBundle(bundle);
	}

}
