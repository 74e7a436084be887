/*
 * Shows the alarms stored on a connected speaker and lets the user add, edit or delete them. On
 * creation and on each new intent a background thread asks the device for its alarms, over
 * Bluetooth when that is enabled and connected, otherwise over the WiFi link. Replies reach
 * mHandler either one alarm per message (type 4) or as a single JSON string (type 11), and each is
 * turned into an AlarmInfo in alarm_list, the list behind AlarmAdapter. The WiFi callback rewrites
 * the raw 13-byte records as that JSON, so both transports end in the same parsing code. Adding or
 * editing hands the alarm's fields to AlarmAddActivity as intent extras.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.AlarmAdapter;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.AlarmOpDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingActivity extends BaseActivity {
	private ListView alarmlistView;
	private ImageView alarmsetting_back;
	private ImageView alarmsettingplayimg;
	private LinearLayout data_layout;
	private LinearLayout loaddata_layout;
	/**
	 * Shared with AlarmAdapter, so every change here must be followed by notifyDataSetChanged; it
	 * is filled by mHandler, emptied by clearAlarmList and shrunk by the delete callback, and the
	 * add button reads its ids to pick a free slot.
	 */
	private List<AlarmInfo> alarm_list = new ArrayList<AlarmInfo>();
	private LinearLayout button_alarm_add;
	private AlarmAdapter alarmAdapter;
	private GetDeviceAlarmThread getDeviceAlarmThread;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and every case below runs on the UI thread. A message whose bundle lacks msgType
	 * reads as -1 and is handled like a disconnect.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (bundle.getInt("msgType", -1)) {
			case -1: // device disconnected
				Toast.makeText(AlarmSettingActivity.this, getString(R.string.device_bt_disconnect), Toast.LENGTH_SHORT).show();
				loaddata_layout.setVisibility(View.GONE);
				data_layout.setVisibility(View.VISIBLE);
				break;
			case 3:
				int nState = bundle.getInt("msgState", 0);
				break;
			// Any msgState other than 1 adds nothing, but the adapter is still refreshed below.
			case 4: // one alarm received over Bluetooth
				nState = bundle.getInt("msgState", 0);
				if (nState == 1) {
					AlarmInfo alarmInfo = new AlarmInfo();
					nState = bundle.getInt("alarmState", 0);
					if (nState == 1) {
						alarmInfo.setAlarmState(true);
					} else {
						alarmInfo.setAlarmState(false);
					}
					nState = bundle.getInt("alarmIndex", 0);
					alarmInfo.setId(nState);

					nState = bundle.getInt("alarmH", 0);
					// The time is stored as minutes since midnight: alarmH 7 and alarmM 30 give 7
					// * 60 + 30 = 450.
					int alarmH = nState * 60;
					nState = bundle.getInt("alarmM", 0);
					int alarmM = nState;
					alarmInfo.setAlarmTime(alarmH + alarmM);

					boolean[] alarm_cycle_time = new boolean[7];
					// Bits 0 to 6 of alarmD map to indices 0 to 6 of the cycle array and bit 7 is
					// ignored; for example 0x15 (bits 0, 2 and 4) sets indices 0, 2 and 4.
					byte alarm_cycle = bundle.getByte("alarmD", (byte) 0);
					if ((alarm_cycle & 0x01) == 0) {
						alarm_cycle_time[0] = false;
					} else {
						alarm_cycle_time[0] = true;
					}
					if ((alarm_cycle & 0x02) == 0) {
						alarm_cycle_time[1] = false;
					} else {
						alarm_cycle_time[1] = true;
					}
					if ((alarm_cycle & 0x04) == 0) {
						alarm_cycle_time[2] = false;
					} else {
						alarm_cycle_time[2] = true;
					}
					if ((alarm_cycle & 0x08) == 0) {
						alarm_cycle_time[3] = false;
					} else {
						alarm_cycle_time[3] = true;
					}
					if ((alarm_cycle & 0x10) == 0) {
						alarm_cycle_time[4] = false;
					} else {
						alarm_cycle_time[4] = true;
					}
					if ((alarm_cycle & 0x20) == 0) {
						alarm_cycle_time[5] = false;
					} else {
						alarm_cycle_time[5] = true;
					}
					if ((alarm_cycle & 0x40) == 0) {
						alarm_cycle_time[6] = false;
					} else {
						alarm_cycle_time[6] = true;
					}
					alarmInfo.setAlarmCycleTime(alarm_cycle_time);

					nState = bundle.getInt("alarmRepeat", 0);
					if (nState == 0) {
						alarmInfo.setAlarmSleep(false);
					}

					// Both branches set the sleep flag, so the value that ends up stored always
					// comes from alarmLanRen.
					nState = bundle.getInt("alarmLanRen", 0);
					if (nState == 0) {
						alarmInfo.setAlarmSleep(false);
					} else {
						alarmInfo.setAlarmSleep(true);
					}
					nState = bundle.getInt("alarmLanRenM", 0);
					alarmInfo.setAlarmSleepTime(nState);

					nState = bundle.getInt("alarmVolM", 0);
					alarmInfo.setAlarmVol(nState);

					nState = bundle.getInt("alarmVolType");
					alarmInfo.setAlarmVolType(nState);

					// The mapping is inverted: an alarmDel of 0 sets the delete state to true and
					// any other value sets it to false.
					nState = bundle.getInt("alarmDel", 0);
					if (nState == 0) {
						alarmInfo.setAlarmDelState(true);
					} else {
						alarmInfo.setAlarmDelState(false);
					}

					nState = bundle.getInt("bellTime", 0);
					alarmInfo.setBellTime(nState);

					alarm_list.add(alarmInfo);
				}
				alarmAdapter.notifyDataSetChanged();
				break;

			case 10: // loading finished
				loaddata_layout.setVisibility(View.GONE);
				data_layout.setVisibility(View.VISIBLE);
				break;
			// Parses the whole alarm set at once; the WiFi path builds this string in
			// MyIWiFiMCUCallback.success, with unquoted keys that org.json's lenient parser
			// accepts.
			case 11: // all alarms received as JSON
				nState = bundle.getInt("msgState", 0);
				if (nState == 1) {
					String alarmInfo = bundle.getString("alarmInfo");
					System.out.println("----------alarmInfo=" + alarmInfo);
					try {
						JSONObject jsonObject = new JSONObject(alarmInfo);
						JSONArray jsonArray = jsonObject.getJSONArray("alarmInfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							AlarmInfo alarminfo = new AlarmInfo();
							org.json.JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
							System.out.println("---------alarmIndex=" + jsonObject2.get("alarmIndex"));
							// When the bundle has no alarmIndex key, as with the bundle built for
							// WiFi, the value from the JSON record is used as the default.
							nState = bundle.getInt("alarmIndex", (int) jsonObject2.get("alarmIndex"));
							alarminfo.setId(nState);
							if (((int) jsonObject2.get("alarmState")) == 1) {
								alarminfo.setAlarmState(true);
							} else {
								alarminfo.setAlarmState(false);
							}
							int alarmH = ((int) jsonObject2.get("alarmH")) * 60;
							int alarmM = (int) jsonObject2.get("alarmM");
							alarminfo.setAlarmTime(alarmH + alarmM);
							boolean[] alarm_cycle_time = new boolean[7];
							// Only element 3 of the converted array is read as the day bits, which
							// are then split exactly as in case 4.
							byte[] by = IhaveBTControl.intToBytes2((int) jsonObject2.get("alarmD"));
							byte alarm_cycle = by[3];
							if ((alarm_cycle & 0x01) == 0) {
								alarm_cycle_time[0] = false;
							} else {
								alarm_cycle_time[0] = true;
							}
							if ((alarm_cycle & 0x02) == 0) {
								alarm_cycle_time[1] = false;
							} else {
								alarm_cycle_time[1] = true;
							}
							if ((alarm_cycle & 0x04) == 0) {
								alarm_cycle_time[2] = false;
							} else {
								alarm_cycle_time[2] = true;
							}
							if ((alarm_cycle & 0x08) == 0) {
								alarm_cycle_time[3] = false;
							} else {
								alarm_cycle_time[3] = true;
							}
							if ((alarm_cycle & 0x10) == 0) {
								alarm_cycle_time[4] = false;
							} else {
								alarm_cycle_time[4] = true;
							}
							if ((alarm_cycle & 0x20) == 0) {
								alarm_cycle_time[5] = false;
							} else {
								alarm_cycle_time[5] = true;
							}
							if ((alarm_cycle & 0x40) == 0) {
								alarm_cycle_time[6] = false;
							} else {
								alarm_cycle_time[6] = true;
							}
							alarminfo.setAlarmCycleTime(alarm_cycle_time);
							if (((int) jsonObject2.get("alarmRepeat")) == 0) {
								alarminfo.setAlarmSleep(false);
							}

							if (((int) jsonObject2.get("alarmLanRen")) == 0) {
								alarminfo.setAlarmSleep(false);
							} else {
								alarminfo.setAlarmSleep(true);
							}
							alarminfo.setAlarmSleepTime(jsonObject2.getInt("alarmLanRenM"));
							alarminfo.setAlarmVol((int) jsonObject2.get("alarmVolM"));
							alarminfo.setAlarmVolType(jsonObject2.getInt("alarmVolType"));

							if (((int) jsonObject2.get("alarmDel")) == 0) {
								alarminfo.setAlarmDelState(true);
							} else {
								alarminfo.setAlarmDelState(false);
							}
							alarminfo.setBellTime(jsonObject2.getInt("bellTime"));

							// If a JSONException stops the loop partway, the alarms parsed before
							// it stay in the list and the data view is still shown below.
							alarm_list.add(alarminfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loaddata_layout.setVisibility(View.GONE);
					data_layout.setVisibility(View.VISIBLE);
					alarmAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AlarmSettingActivity.this, getString(R.string.alarm_info_getfail), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 105: // alarm update result
				nState = bundle.getInt("msgState", 0);
				// Only a failed update is reported; success gives no feedback here.
				if (nState != 1) {
					Toast.makeText(AlarmSettingActivity.this, getString(R.string.alarm_updata_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			// Unlike case 11 with state 0, this only shows a message and leaves the screen and
			// layouts as they are.
			case -2: // loading alarms failed
				Toast.makeText(AlarmSettingActivity.this, getString(R.string.alarm_info_getfail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);

		loaddata_layout = (LinearLayout) findViewById(R.id.loaddata_layout);
		data_layout = (LinearLayout) findViewById(R.id.data_layout);

		button_alarm_add = (LinearLayout) findViewById(R.id.button_alarm_add);
		button_alarm_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// find the first free alarm id between 1 and 5
				int id = 1;
				// Picks the smallest id from 1 to 5 not used by any listed alarm; with ids {1, 2,
				// 4} the loop stops at 3.
				for (id = 1; id < 6; id++) {
					boolean bUse = true;
					for (int i = 0; i < alarm_list.size(); i++) {
						if (id == alarm_list.get(i).getId()) {
							bUse = false;
							break;
						}
					}
					if (bUse) {
						break;
					}
				}

				// The loop runs past 5 only when ids 1 to 5 are all taken, leaving id at 6.
				if (id > 5) {
					Toast.makeText(AlarmSettingActivity.this, getString(R.string.alarm_hasfive), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(AlarmSettingActivity.this, AlarmAddActivity.class);
					intent.putExtra("add", true);
					intent.putExtra("AlarmId", id);
					startActivity(intent);
					// The screen closes after starting the add screen, so returning from it needs
					// a new start, which reloads the alarms through onCreate.
					finish();
				}

			}
		});

		alarmlistView = (ListView) findViewById(R.id.alarmlistView);
		alarmAdapter = new AlarmAdapter(this, alarm_list, mHandler);
		alarmAdapter.setIWiFiMCUCallback(myIWiFiMCUCallback);
		alarmAdapter.setOnAlarmClickCallback(new AlarmAdapter.OnAlarmClickCallback() {
			@Override
			public void onAlarmClick(AlarmInfo alarminfo) {
				AlarmOpDialog alarmOpDialog = new AlarmOpDialog(AlarmSettingActivity.this, R.style.AlarmOpDialog);
				alarmOpDialog.setOnDeleteAlarmCallback(new AlarmOpDialog.OnDeleteAlarmCallback() {

					@Override
					public void onDeleteAlarm(int result, AlarmInfo alarminfo) {
						// Only a result of 1 removes the entry, and only the first one with a
						// matching id.
						if (result == 1) {
							for (int i = 0; i < alarm_list.size(); i++) {
								if (alarminfo.getId() == alarm_list.get(i).getId()) {
									alarm_list.remove(i);
									break;
								}
							}
							alarmAdapter.notifyDataSetChanged();
						}

					}
				});

				alarmOpDialog.setOnAlarmClickCallback(new AlarmOpDialog.OnAlarmClickCallback() {
					@Override
					public void onAlarmClick(AlarmInfo alarminfo) {
						// Sends the same extras as a list row click, but this screen stays open.
						Intent intent = new Intent();
						intent.setClass(AlarmSettingActivity.this, AlarmAddActivity.class);
						intent.putExtra("add", false);
						intent.putExtra("AlarmId", alarminfo.getId());
						System.out.println("alarmid:" + alarminfo.getId());
						intent.putExtra("AlarmCycleTime", alarminfo.getAlarmCycleTime());
						intent.putExtra("AlarmTime", alarminfo.getAlarmTime());
						intent.putExtra("AlarmSleep", alarminfo.getAlarmSleep());
						intent.putExtra("AlarmMusic", alarminfo.getAlarmMusic());
						intent.putExtra("AlarmDesc", alarminfo.getAlarmDesc());
						intent.putExtra("AlarmVol", alarminfo.getAlarmVol());
						intent.putExtra("AlarmVolType", alarminfo.getAlarmVolType());
						intent.putExtra("AlarmSleepTime", alarminfo.getAlarmSleepTime());
						intent.putExtra("BellTime", alarminfo.getBellTime());
						startActivity(intent);
					}
				});
				alarmOpDialog.setAlarmInfo(alarminfo);
				alarmOpDialog.show();

			}
		});
		alarmlistView.setAdapter(alarmAdapter);
		alarmlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent();
				intent.setClass(AlarmSettingActivity.this, AlarmAddActivity.class);
				intent.putExtra("add", false);
				// Each value is read from the row at the tapped position in alarm_list, which
				// matches the adapter's order because both use the same list.
				intent.putExtra("AlarmId", alarm_list.get(position).getId());
				intent.putExtra("AlarmCycleTime", alarm_list.get(position).getAlarmCycleTime());
				intent.putExtra("AlarmTime", alarm_list.get(position).getAlarmTime());
				intent.putExtra("AlarmSleep", alarm_list.get(position).getAlarmSleep());
				intent.putExtra("AlarmMusic", alarm_list.get(position).getAlarmMusic());
				intent.putExtra("AlarmDesc", alarm_list.get(position).getAlarmDesc());
				intent.putExtra("AlarmVol", alarm_list.get(position).getAlarmVol());
				intent.putExtra("AlarmVolType", alarm_list.get(position).getAlarmVolType());
				intent.putExtra("AlarmSleepTime", alarm_list.get(position).getAlarmSleepTime());
				intent.putExtra("BellTime", alarm_list.get(position).getBellTime());
				startActivity(intent);

			}
		});
		alarmsetting_back = (ImageView) findViewById(R.id.alarmsetting_back);
		alarmsetting_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alarmsettingplayimg = (ImageView) findViewById(R.id.alarmsettingplayimg);
		alarmsettingplayimg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the background on press and release to give visual feedback.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_homec));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 放开事件，改变该Image的图片为原来的图片
					((ImageView) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home));
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// runs.
				return false;
			}

		});
		alarmsettingplayimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AlarmSettingActivity.this, MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MusicPlay in the task instead
				// of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// Dropping the reference does not stop a thread that has already started; it only lets a
		// new request begin.
		if (getDeviceAlarmThread != null) {
			getDeviceAlarmThread = null;
		}
		getDeviceAlarmThread = new GetDeviceAlarmThread(this);
		getDeviceAlarmThread.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it, then reloads the alarms as
		// onCreate does.
		setIntent(intent);
		intent.getExtras();
		if (getDeviceAlarmThread != null) {
			getDeviceAlarmThread = null;
		}
		getDeviceAlarmThread = new GetDeviceAlarmThread(this);
		getDeviceAlarmThread.start();
	}

	/**
	 * Runs on GetDeviceAlarmThread. Bluetooth takes priority; if neither Bluetooth nor a connected
	 * WiFi link is available, no request is made and nothing is sent to mHandler from here.
	 */
	private void doGetDeviceAlarm() {
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// Posting the clear to mHandler queues it ahead of any reply the request later sends
			// to the same handler, so old entries are gone before new ones arrive.
			mHandler.post(clearAlarmList);
			MyBluetoothManager.getInstance().getAllAlarmDataByBlueTooth(mHandler, 1, 10);
		} else if (MusicApp.wifiDeviceInfo != null && MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
			// When the target IP has changed, this call only reconnects; the -200 success case
			// then requests the alarms.
			if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
				// The new IP is stored before connecting, so a later call with the same device
				// takes the else branch.
				MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
				MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
			} else {
				// As on the Bluetooth path, the clear is queued on the UI thread before the
				// request is made.
				mHandler.post(clearAlarmList);
				MyBluetoothManager.getInstance().getWifiMCUManager().getAllAlarmInfo("01", "0A", myIWiFiMCUCallback);
			}
		}
	}

	/** Empties the list on the UI thread, where the list view reads it, before the replies come. */
	private final Runnable clearAlarmList = new Runnable() {
		@Override
		public void run() {
			alarm_list.clear();
			alarmAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Holds the activity through a WeakReference, so a pending thread does not keep a closed
	 * screen in memory.
	 */
	private static class GetDeviceAlarmThread extends Thread {
		WeakReference<AlarmSettingActivity> mThreadActivityRef;

		public GetDeviceAlarmThread(AlarmSettingActivity activity) {
			mThreadActivityRef = new WeakReference<AlarmSettingActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			// If the activity has already been collected, the request is skipped.
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			// The activity is read a second time here, so it could in principle have been
			// collected between the check and this call.
			mThreadActivityRef.get().doGetDeviceAlarm();
		}
	}

	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	/**
	 * Turns WiFi results into the same handler messages the Bluetooth path uses; it changes views
	 * only through mHandler.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

		@Override
		public void success(int tag, Map<String, String> map) {
			switch (tag) {
			// Reached after the reconnect started in doGetDeviceAlarm, so the alarm request is
			// made only once the link to the new address is up.
			case -200: // connected
				System.out.println("-----------connect ok---------------");
				mHandler.post(clearAlarmList);
				MyBluetoothManager.getInstance().getWifiMCUManager().getAllAlarmInfo("01", "0A", myIWiFiMCUCallback);
				break;

			case 11: // all alarm records, 13 bytes each
				System.out.println("WIFIGETALLALARM=" + map.get("010B"));
				// The reply under key 010B is a hex string turned into raw bytes, 13 per alarm
				// record.
				byte[] recv = IhaveBTControl.hexStringToBytes(map.get("010B"));

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("msgType", 11);
				bundle.putInt("msgState", 1);
				StringBuffer alarmInfo = new StringBuffer();
				boolean bFirst = true;
				alarmInfo.append("{alarmInfo:[");
				// Integer division drops a short tail: 28 bytes give 2 records, and the last 2
				// bytes are ignored.
				for (int i = 0; i < recv.length / 13; i++) {
					// Records whose byte 11 (alarmDel) is 0 are skipped, so every record that is
					// included has a nonzero alarmDel, which the handler turns into a delete state
					// of false.
					if (recv[13 * i + 11] != 0) {
						// bFirst keeps the comma off the first object, so the array stays valid
						// JSON whatever number of records is included.
						if (bFirst) {
							alarmInfo.append("{alarmIndex:");
							bFirst = false;
						} else {
							alarmInfo.append(",{alarmIndex:");
						}
						// Masking with 0xFF reads each byte as unsigned, so a byte of -1 becomes
						// 255 rather than -1.
						alarmInfo.append(recv[13 * i] & 0xFF);
						alarmInfo.append(",alarmState:");
						alarmInfo.append(recv[13 * i + 1] & 0xFF);
						alarmInfo.append(",alarmH:");
						alarmInfo.append(recv[13 * i + 2] & 0xFF);
						alarmInfo.append(",alarmM:");
						alarmInfo.append(recv[13 * i + 3] & 0xFF);
						alarmInfo.append(",alarmD:");
						alarmInfo.append(recv[13 * i + 4] & 0xFF);
						alarmInfo.append(",alarmRepeat:");
						alarmInfo.append(recv[13 * i + 5] & 0xFF);
						if (recv[13 * i + 5] != 0) {
							byte[] sid = new byte[] {
									recv[13 * i + 5]};
						}
						alarmInfo.append(",alarmLanRen:");
						alarmInfo.append(recv[13 * i + 6] & 0xFF);
						if (recv[13 * i + 6] != 0) {
							byte[] sid = new byte[] {
									recv[13 * i + 6]};
						}
						alarmInfo.append(",alarmLanRenM:");
						alarmInfo.append(recv[13 * i + 7] & 0xFF);
						alarmInfo.append(",alarmVolM:");
						alarmInfo.append(recv[13 * i + 8] & 0xFF);
						alarmInfo.append(",alarmVolChangeModel:");
						alarmInfo.append(recv[13 * i + 9] & 0xFF);
						alarmInfo.append(",alarmVolType:");
						alarmInfo.append(recv[13 * i + 10] & 0xFF);
						alarmInfo.append(", alarmDel:");
						alarmInfo.append(recv[13 * i + 11] & 0xFF);
						alarmInfo.append(", bellTime:");
						alarmInfo.append(recv[13 * i + 12] & 0xFF);
						alarmInfo.append("}");
					}
				}
				// With no usable records the string is {alarmInfo:[]}, which leaves the list empty
				// but still shows the data view.
				alarmInfo.append("]}");
				bundle.putString("alarmInfo", alarmInfo.toString());
				msg.setData(bundle);
				Log.e("alarmInfo", alarmInfo.toString());
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}

		}

		@Override
		public void fail(int tag, String errorMsg) {
			// Both failures are reported as a type 11 message with msgState 0, so the handler
			// shows the load error and closes the screen; other tags are ignored.
			switch (tag) {
			case -1: // the reconnection to a changed address failed
			case 11: // the alarms could not be read
				// handled as a failed Bluetooth read: the message is shown and the screen closes
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("msgType", 11);
				bundle.putInt("msgState", 0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

	}
}
