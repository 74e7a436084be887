/*
 * Lets the user create or edit one speaker alarm (time, repeat days, volume, sleep flag, ringing
 * duration and ringtone) and writes it to a Wi-Fi speaker. onCreate fills an AlarmInfo from the
 * launching extras, then runs a blocking task that reads the speaker's key-mapping XML into the
 * shared MusicApp.mAlarmBellInfo, where entry Key(alarmIndex + 10) names the current ringtone.
 * Pressing finish runs a second task that writes that XML back, first backing up a queue when
 * songs were picked. Only when that write succeeds does saveData pack the alarm into a 13-byte
 * record for the Wi-Fi MCU manager. The wheels show local time while the record carries the time
 * shifted by the zone offset, so the two conversions must stay inverses.
 */
package com.dorvarex.ihavespeaker;

import alarm.wheel.widget.NumericWheelAdapter;
import alarm.wheel.widget.WheelView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.rangebar.RangeBar;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.SwitchButton;
import com.dorvarex.ihavespeaker.view.WorkingDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * While editing, the alarm lives in alarmInfo, AlarmCycleTime and bell_time. The time wheels and
 * the volume bar are read only when saveData builds the record.
 */
public class AlarmAddActivity extends BaseActivity {
	private TextView alarm_ring_time;
	private LinearLayout alarm_ring_settime_layout;
	private LinearLayout alarm_ring_time_layout;
	private RelativeLayout alarm_music_layout;
	private EditText alarm_desc_text;
	private SwitchButton alarm_sleep_switch;
	private SeekBar alarm_vol_progressBar;

	private ImageView newalarm_back;

	private WheelView hours;

	private WheelView mins;

	/**
	 * True when launched with "add". It decides whether the wheels start at the current time or
	 * the stored one, and whether the loaded XML is searched for the alarm's ring name.
	 */
	private boolean newAlarm = true;

	private TextView finishalarmset;

	/**
	 * Seven repeat-day flags, index 0 Monday through 6 Sunday, as the bit labels in saveData show.
	 * The day buttons toggle them and saveData packs them into one byte.
	 */
	private boolean[] AlarmCycleTime;

	private TextView button_monday;

	private TextView button_tuesday;

	private TextView button_wednesday;

	private TextView button_thursday;

	private TextView button_friday;

	private TextView button_saturday;

	private TextView button_sunday;

	private AlarmInfo alarmInfo;

	private RangeBar rangebar;

	private WorkingWaitDialog workingWaitDialog;
	/**
	 * Read once in onCreate. Both time conversions call getOffset at the current instant, so
	 * daylight saving and part-hour zones are included.
	 */
	private TimeZone mTimeZone = null;

	private TextView button_setbells;

	private Context context;

	/**
	 * Minutes the alarm rings. The range bar sets it to 5, 10, 30, 60 or 90, and saveData writes
	 * it into the last record byte.
	 */
	private int bell_time;

	/**
	 * Dispatches on the Bundle key "msgType". -2 and -1 only show a message, and 105 with
	 * "msgState" 1 returns to the alarm list. Every message, handled or not, closes the wait
	 * dialog when one exists.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (data.getInt("msgType", -1)) {
			case -2:
				Toast.makeText(AlarmAddActivity.this, getString(R.string.devicenotreturndata), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AlarmAddActivity.this, getString(R.string.devicenamechangefailed), Toast.LENGTH_SHORT).show();
				break;
			case 105:
				if (data.getInt("msgState", 0) == 1) {
					MusicApp.isAlarmMusicSetting = 0;
					Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
			if (workingWaitDialog != null) {
				workingWaitDialog.dismiss();
			}
		}
	};

	/**
	 * One instance serves both setAlarm and connect, so the connection reply can call saveData
	 * again and send the record.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	
	private String strLog="AlarmAddActivity";
	/**
	 * Turns the built-in ring codes "0", "1" and "2" into the default ring label numbered from 1,
	 * so "1" becomes the label followed by 2. Any other name, such as a song title, is returned
	 * unchanged.
	 */
	private String getRingName(String ringName){
		for(int i=0;i<3;i++){
			if(ringName.equals(""+i)){
				ringName=getString(R.string.alarm_music_default)+(i+1);
				break;
			}
		}
		
		return ringName;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// The bell name comes from the shared MusicApp.mAlarmBellInfo rather than from the
		// intent's extras, so whatever last wrote that field decides the label.
		super.onNewIntent(intent);
		Log.e(strLog, "onNewIntent---" + MusicApp.mAlarmBellInfo.bellName);
		alarmInfo.setRingName(MusicApp.mAlarmBellInfo.bellName);
		button_setbells.setText(getRingName(MusicApp.mAlarmBellInfo.bellName));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_add);
		mTimeZone = TimeZone.getDefault();

		alarmInfo = new AlarmInfo();
		context = this;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle.getBoolean("add")) {
			// 添加闹钟时初始化数据
			alarmInfo.setId(bundle.getInt("AlarmId"));
			AlarmCycleTime = new boolean[7];
			alarmInfo.setAlarmCycleTime(AlarmCycleTime);
			alarmInfo.setAlarmVol(10);
			alarmInfo.setRingName("0");
			alarmInfo.setBellTime(5);
			// The alarm id doubles as the shared alarmIndex, which picks the XML key Key(id + 10)
			// in both the load and save tasks.
			MusicApp.mAlarmBellInfo.alarmIndex = alarmInfo.getId();
			MusicApp.mAlarmBellInfo.bellName = "0";
			MusicApp.mAlarmBellInfo.source = "0";
			// With the selected-music list empty, the save task takes the default-ring path unless
			// songs are picked before saving.
			MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
			bell_time = 5;
		} else {
			// 编辑闹钟（已有闹钟）
			newAlarm = false;
			alarmInfo.setId(bundle.getInt("AlarmId"));
			alarmInfo.setAlarmCycleTime(bundle.getBooleanArray("AlarmCycleTime"));
			alarmInfo.setAlarmTime(bundle.getInt("AlarmTime"));
			alarmInfo.setBellTime(bundle.getInt("BellTime"));
			alarmInfo.setAlarmDesc(bundle.getString("AlarmDesc"));
			alarmInfo.setAlarmMusic(bundle.getString("AlarmMusic"));
			alarmInfo.setAlarmSleep(bundle.getBoolean("AlarmSleep"));
			alarmInfo.setAlarmVol(bundle.getInt("AlarmVol"));
			alarmInfo.setAlarmVolType(bundle.getInt("AlarmVolType"));
			// Ring types 0 to 2 become the matching default ring code. Any other value leaves the
			// shared bellName as it was.
			switch (alarmInfo.getAlarmVolType()) {
			case 0:
				MusicApp.mAlarmBellInfo.bellName = "0";
				break;
			case 1:
				MusicApp.mAlarmBellInfo.bellName = "1";
				break;
			case 2:
				MusicApp.mAlarmBellInfo.bellName = "2";
				break;
			default:
				break;
			}
			alarmInfo.setAlarmSleepTime(bundle.getInt("AlarmSleepTime"));
			AlarmCycleTime = alarmInfo.getAlarmCycleTime();
			MusicApp.mAlarmBellInfo.alarmIndex = alarmInfo.getId();
			bell_time = alarmInfo.getBellTime();
		}
		// Loading dialog for the speaker's key map. onDoTask produces a TaskResultInfo and
		// onTaskOver acts on its resultCode.
		WorkingDialog workingDialog = new WorkingDialog(context, R.style.TiYanDialog);
		workingDialog.setCanceledOnTouchOutside(false);
		workingDialog.setTaskInfo(getString(R.string.alarm_info_loading));
		workingDialog.setTaskTime(30);
		workingDialog.setOnTaskListener(new WorkingDialog.OnTaskListener() {
			@Override
			public void onTaskOver(TaskResultInfo taskinfo) {
				// 1 shows the friendly ring name. 0 and -1 both clear the music-setting flag, show
				// a message and return to the alarm list, since without the key map the ringtone
				// cannot be saved.
				switch (taskinfo.resultCode) {
				case 1:
					button_setbells.setText(getRingName(alarmInfo.getRingName()));
					break;
				case 0:
					MusicApp.isAlarmMusicSetting = 0;
					Toast.makeText(context, getString(R.string.alarm_loading_timeout), Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					finish();
					break;
				case -1:
					MusicApp.isAlarmMusicSetting = 0;
					Toast.makeText(context, getString(R.string.alarm_loading_fail), Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					finish();
					break;
				}

			}

			@Override
			public TaskResultInfo onDoTask() {
				final TaskResultInfo taskResultInfo = new TaskResultInfo();
				// -100 means no answer yet. Every branch and callback below overwrites it, and the
				// loop at the end waits for that.
				taskResultInfo.resultCode = -100;
				// With Bluetooth in use and a device connected, the task ends at once with -1.
				// Only the Wi-Fi branch talks to the speaker.
				if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
					taskResultInfo.resultCode = -1;
					taskResultInfo.resultMsg = getString(R.string.no_device_connected);
					// 蓝牙设备

				} else if (MusicApp.wifiDeviceInfo != null) {
					// ---Wifi----
					try {
						WiimuUpnpActionCaller.getPlayQueueHelper().getKeyMapping(MusicApp.wifiDeviceInfo.device,
								new IWiimuActionCallback() {
									@Override
									public void failure(Exception exception) {
										taskResultInfo.resultCode = -1;
										taskResultInfo.resultMsg = getString(R.string.deal_with_fail) + "[" + exception.toString() + "]";
										Log.e("获取铃声失败------", exception.toString());
									}

									@Override
									public void success(Map map) {
										Log.e("QueueContext=------", "获取数据成功");
										Log.e("QueueContext=------", map.toString());
										Object object = map.get("QueueContext");
										if (object != null) {
											// 查询闹钟铃声，格式不对时使用空的按键映射表
											String alarmBellXml = object.toString();
											// The check is a plain substring search, so any reply
											// without a 21-key list header is replaced by the
											// empty table.
											if (alarmBellXml.indexOf("<MaxNumber>21</MaxNumber>") == -1) {
												alarmBellXml = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>21</MaxNumber><Key0></Key0><Key1></Key1><Key2></Key2><Key3></Key3><Key4></Key4><Key5></Key5><Key6></Key6><Key7></Key7><Key8></Key8><Key9></Key9><Key10></Key10><Key11></Key11><Key12></Key12><Key13></Key13><Key14></Key14><Key15></Key15><Key16></Key16><Key17></Key17><Key18></Key18><Key19></Key19><Key20></Key20></KeyList>";
											}
											MusicApp.mAlarmBellInfo.alarmBellXml = alarmBellXml;
											Log.e("AlarmAdd", "MusicApp.mAlarmBellInfo.alarmBellXml="
													+ MusicApp.mAlarmBellInfo.alarmBellXml);

											if (!newAlarm) {
												// The entry is offset by 10 from the alarm index, so
												// alarm 3 reads Key13. The save task passes the same
												// alarmIndex + 10 to CreateAlarmMusic.
												String bellKey = "Key" + (MusicApp.mAlarmBellInfo.alarmIndex + 10);
												MusicInfo m = AlarmMusicContext.getMusicList(bellKey, alarmBellXml);
												// When the key holds no music, the ring name set
												// from the extras is kept and the load still counts
												// as a success.
												if (m != null) {
													alarmInfo.setRingName(m.musicName);
													MusicApp.mAlarmBellInfo.bellName = m.musicName;
													MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
													taskResultInfo.resultCode = 1;
													taskResultInfo.resultMsg = getString(R.string.deal_with_success);
												} else {
													taskResultInfo.resultCode = 1;
													taskResultInfo.resultMsg = getString(R.string.deal_with_success);
												}
											} else {
												taskResultInfo.resultCode = 1;
												taskResultInfo.resultMsg = getString(R.string.deal_with_success);
											}
										} else {
											taskResultInfo.resultCode = 1;
											taskResultInfo.resultMsg = getString(R.string.deal_with_success);
										}

									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						taskResultInfo.resultCode = -1;
						taskResultInfo.resultMsg = getString(R.string.deal_with_fail) + "[" + e.toString() + "]";
					}
				} else {
					taskResultInfo.resultCode = -1;
					taskResultInfo.resultMsg = getString(R.string.no_device_connected);
				}

				// Blocks the calling thread, checking once per second, until a callback replaces
				// -100. If no callback ever runs, the loop only ends on interruption, which yields
				// -1.
				while (taskResultInfo.resultCode == -100) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						taskResultInfo.resultCode = -1;
						taskResultInfo.resultMsg = e.toString();
					}
				}
				return taskResultInfo;
			}
		});
		workingDialog.show();
		alarm_ring_time = (TextView) findViewById(R.id.alarm_ring_time);
		alarm_ring_time.setText(alarmInfo.getBellTime() + getString(R.string.min));

		rangebar = (RangeBar) findViewById(R.id.rangebar);
		// The five ticks stand for 5, 10, 30, 60 and 90 minutes. The thumbs are placed between
		// closeListener and openListener.
		rangebar.closeListener();
		rangebar.setTickCount(5);
		// Any stored duration other than the five tick values leaves the thumbs where the range
		// bar puts them by default.
		switch (bell_time) {
		case 5:
			rangebar.setThumbIndices(0, 0);
			break;
		case 10:
			rangebar.setThumbIndices(0, 1);
			break;
		case 30:
			rangebar.setThumbIndices(0, 2);
			break;
		case 60:
			rangebar.setThumbIndices(0, 3);
			break;
		case 90:
			rangebar.setThumbIndices(0, 4);
			break;
		default:
			break;
		}
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// Only the right thumb matters, and its index maps to minutes in the same order as
				// the tick setup above.
				switch (rightThumbIndex) {
				case 0:
					alarm_ring_time.setText(getString(R.string.timeclose_5));
					bell_time = 5;
					break;
				case 1:
					alarm_ring_time.setText(getString(R.string.timeclose_10));
					bell_time = 10;
					break;
				case 2:
					alarm_ring_time.setText(getString(R.string.timeclose_30));
					bell_time = 30;
					break;
				case 3:
					alarm_ring_time.setText(getString(R.string.timeclose_60));
					bell_time = 60;
					break;
				case 4:
					alarm_ring_time.setText(getString(R.string.timeclose_90));
					bell_time = 90;
					break;
				}

			}
		});
		rangebar.openListener();
		alarm_ring_settime_layout = (LinearLayout) findViewById(R.id.alarm_ring_settime_layout);
		alarm_ring_time_layout = (LinearLayout) findViewById(R.id.alarm_ring_time_layout);
		alarm_ring_time_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the duration row shows or hides the range-bar panel.
				if (alarm_ring_settime_layout.getVisibility() == View.GONE) {
					Log.e(strLog, "alarm_ring_settime_layout is VISIBLE");
					alarm_ring_settime_layout.setVisibility(View.VISIBLE);
				} else {
					Log.e(strLog, "alarm_ring_settime_layout is GONE");
					alarm_ring_settime_layout.setVisibility(View.GONE);
				}
			}
		});
		alarm_music_layout = (RelativeLayout) findViewById(R.id.alarm_music_layout);
		alarm_music_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the bell picker with source 1. REORDER_TO_FRONT lets an existing picker
				// instance be reused.
				Intent intent = new Intent(AlarmAddActivity.this, AlarmBellActivity.class);
				intent.putExtra("source", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		alarm_desc_text = (EditText) findViewById(R.id.alarm_desc_text);
		alarm_desc_text.setText(alarmInfo.getAlarmDesc());

		alarm_sleep_switch = (SwitchButton) findViewById(R.id.alarm_sleep_switch);
		alarm_sleep_switch.setChecked(alarmInfo.getAlarmSleep());

		button_setbells = (TextView) findViewById(R.id.button_setbells);
		// Shows the raw ring code until the load task succeeds, after which onTaskOver replaces it
		// with getRingName's label.
		button_setbells.setText(alarmInfo.getRingName());

		alarm_vol_progressBar = (SeekBar) findViewById(R.id.alarm_vol_progressBar);
		// Initial volume, 10 for a new alarm. saveData reads the bar again and stores the value in
		// alarmInfo.
		alarm_vol_progressBar.setProgress(alarmInfo.getAlarmVol());

		newalarm_back = (ImageView) findViewById(R.id.newalarm_back);
		newalarm_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicApp.isAlarmMusicSetting = 0;
				finish();
			}
		});

		hours = (WheelView) findViewById(R.id.hour);
		// Two-digit wheels for 0 to 23 hours and 0 to 59 minutes. Because they wrap, scrolling
		// past 23 returns to 00.
		hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hours.setLabel(getResources().getString(R.string.setting_alarm_time_h));
		hours.setCyclic(true);

		mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getResources().getString(R.string.setting_alarm_time_m));
		mins.setCyclic(true);

		if (newAlarm) {

			// A new alarm starts at the phone's current local time, with no zone shift.
			Calendar c = Calendar.getInstance();
			int curHours = c.get(Calendar.HOUR_OF_DAY);
			int curMinutes = c.get(Calendar.MINUTE);
			hours.setCurrentItem(curHours);
			mins.setCurrentItem(curMinutes);
		} else {
			// AlarmTime is minutes since midnight in the device's hour reference, not local time.
			// This undoes the shift applied in saveData: the zone's current offset in minutes is
			// added and the sum wrapped into 0..1439. With a stored time of 1170 (19:30), UTC+8
			// gives 1650, which wraps to 210 (03:30).
			int localTime = ((alarmInfo.getAlarmTime() + mTimeZone.getOffset(System.currentTimeMillis()) / 60000) % 1440 + 1440) % 1440;
			int curHours = localTime / 60;
			int curMinutes = localTime % 60;

			Log.e(strLog, "TimeZone获取时间差值=" + curHours + "\n本地时差=" + (mTimeZone.getRawOffset() / 3600000));
			hours.setCurrentItem(curHours);
			mins.setCurrentItem(curMinutes);
		}

		finishalarmset = (TextView) findViewById(R.id.finishalarmset);
		finishalarmset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save dialog. The record is sent only after the key-map write reports success, so
				// a failed ringtone write leaves the alarm unchanged.
				WorkingDialog workingDialog = new WorkingDialog(context, R.style.TiYanDialog);
				workingDialog.setCanceledOnTouchOutside(false);
				workingDialog.setTaskInfo(getString(R.string.saving));
				workingDialog.setTaskTime(30);
				workingDialog.setOnTaskListener(new WorkingDialog.OnTaskListener() {
					@Override
					public void onTaskOver(TaskResultInfo taskResultInfo) {
						// saveData runs only on 1. On 0 or -1 the user sees a message and stays on
						// this screen and can retry.
						switch (taskResultInfo.resultCode) {
						case 1:
							Toast.makeText(context, getString(R.string.deal_with_success), Toast.LENGTH_SHORT).show();
							saveData();
							break;
						case 0:
							Toast.makeText(context, getString(R.string.alarm_loading_timeout), Toast.LENGTH_SHORT)
									.show();
							break;
						case -1:
							Toast.makeText(context, getString(R.string.alarm_save_fail), Toast.LENGTH_SHORT).show();
							break;
						}
					}

					@Override
					public TaskResultInfo onDoTask() {
						Log.e(strLog, "保存闹钟铃声xml格式------");
						final TaskResultInfo taskResultInfo = new TaskResultInfo();
						taskResultInfo.resultCode = -100;
						if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
							taskResultInfo.resultCode = -1;
							taskResultInfo.resultMsg = getString(R.string.no_device_connected);
							// 蓝牙设备

						} else if (MusicApp.wifiDeviceInfo != null) {
							// ---Wifi----
							AlarmMusicContext.CreateAlarmMusic(MusicApp.mAlarmBellInfo.alarmIndex + 10);
							Log.e(strLog, "保存闹钟铃声xml格式 :" + MusicApp.mAlarmBellInfo.alarmBellXml);
							// An empty selection means a built-in ring, so only the key map is
							// written. Otherwise the queue backup has to happen first.
							if (MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.isEmpty()) {
								// ------------默认铃声-----------------
								Log.e(strLog, "默认铃声处理");
								// An empty XML string fails the save without contacting the
								// speaker.
								if (MusicApp.mAlarmBellInfo.alarmBellXml.equals("")) {
									Log.e(strLog, "保存闹钟铃声xml格式 为空");
									taskResultInfo.resultCode = -1;
									taskResultInfo.resultMsg = getString(R.string.alarm_info_isempty);
								} else {
									try {
										WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(MusicApp.mAlarmBellInfo.alarmBellXml,
												MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {
													@Override
													public void failure(Exception exception) {
														taskResultInfo.resultCode = -1;
														taskResultInfo.resultMsg = getString(R.string.alarm_fail_save) + "["
																+ exception.toString() + "]";
														Log.e(strLog, "保存闹钟失败------" + exception.toString());
													}

													@Override
													public void success(Map map) {
														Log.e(strLog, "保存wifi设置成功------" + MusicApp.mAlarmBellInfo.bellName);
														alarmInfo.setRingName(MusicApp.mAlarmBellInfo.bellName);

														taskResultInfo.resultCode = 1;
														taskResultInfo.resultMsg = getString(R.string.deal_with_success);
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
										taskResultInfo.resultCode = -1;
										taskResultInfo.resultMsg = getString(R.string.alarm_fail_save) + "[" + e.toString()
												+ "]";
									}
								}
							} else {
								// -----------非默认铃声-------------------
								Log.e(strLog, "非默认铃声处理：" + MusicApp.mAlarmBellInfo.backQueueXml);
								try {
									// setKeyMapping is called only inside backupQueue's success
									// callback. That keeps the two writes in order, and a failed
									// backup stops the key-map write.
									WiimuUpnpActionCaller.getPlayQueueHelper().backupQueue(MusicApp.mAlarmBellInfo.backQueueXml,
											MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {
												@Override
												public void failure(Exception exception) {
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg = getString(R.string.alarm_fail_save) + "["
															+ exception.toString() + "]";
													Log.e(strLog, "保存闹钟失败------" + exception.toString());
												}

												@Override
												public void success(Map result) {
													try {
														WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(
																MusicApp.mAlarmBellInfo.alarmBellXml, MusicApp.wifiDeviceInfo.device,
																new IWiimuActionCallback() {
																	@Override
																	public void failure(Exception exception) {
																		taskResultInfo.resultCode = -1;
																		taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																				+ "[" + exception.toString() + "]";
																		Log.e(strLog, "保存闹钟失败------" + exception.toString());
																	}

																	@Override
																	public void success(Map map) {
																		Log.e(strLog, "保存wifi设置成功------1 " + map.toString());
																		alarmInfo.setRingName(MusicApp.mAlarmBellInfo.bellName);

																		taskResultInfo.resultCode = 1;
																		taskResultInfo.resultMsg = getString(R.string.deal_with_success);
																	}
																});
													} catch (Exception e) {
														e.printStackTrace();
														taskResultInfo.resultCode = -1;
														taskResultInfo.resultMsg = getString(R.string.alarm_fail_save) + "["
																+ e.toString() + "]";
													}
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
									taskResultInfo.resultCode = -1;
									taskResultInfo.resultMsg = getString(R.string.deal_with_fail) + "[" + e.toString() + "]";
								}
							}

						} else {
							taskResultInfo.resultCode = -1;
							taskResultInfo.resultMsg = getString(R.string.no_device_connected);
						}
						// Same one-second wait as the load task. Each path above either sets a
						// final code directly or through exactly one callback.
						while (taskResultInfo.resultCode == -100) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								taskResultInfo.resultCode = -1;
								taskResultInfo.resultMsg = e.toString();
							}
						}
						return taskResultInfo;
					}
				});
				workingDialog.show();

			}
		});

		button_monday = (TextView) findViewById(R.id.button_monday);
		// Each day button starts in the main colour when its flag is set and light grey otherwise.
		// A click flips the flag and repaints the button.
		if (AlarmCycleTime[0]) {
			button_monday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_monday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}

		button_monday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[0] = !AlarmCycleTime[0];
				if (AlarmCycleTime[0]) {
					button_monday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_monday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		button_tuesday = (TextView) findViewById(R.id.button_tuesday);
		if (AlarmCycleTime[1]) {
			button_tuesday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_tuesday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_tuesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[1] = !AlarmCycleTime[1];
				if (AlarmCycleTime[1]) {
					button_tuesday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_tuesday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		button_wednesday = (TextView) findViewById(R.id.button_wednesday);
		if (AlarmCycleTime[2]) {
			button_wednesday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_wednesday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_wednesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[2] = !AlarmCycleTime[2];
				if (AlarmCycleTime[2]) {
					button_wednesday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_wednesday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		button_thursday = (TextView) findViewById(R.id.button_thursday);
		if (AlarmCycleTime[3]) {
			button_thursday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_thursday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_thursday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[3] = !AlarmCycleTime[3];
				if (AlarmCycleTime[3]) {
					button_thursday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_thursday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}

			}
		});

		button_friday = (TextView) findViewById(R.id.button_friday);
		if (AlarmCycleTime[4]) {
			button_friday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_friday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_friday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[4] = !AlarmCycleTime[4];
				if (AlarmCycleTime[4]) {
					button_friday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_friday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		button_saturday = (TextView) findViewById(R.id.button_saturday);
		if (AlarmCycleTime[5]) {
			button_saturday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_saturday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[5] = !AlarmCycleTime[5];
				if (AlarmCycleTime[5]) {
					button_saturday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_saturday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		button_sunday = (TextView) findViewById(R.id.button_sunday);
		if (AlarmCycleTime[6]) {
			button_sunday.setBackgroundColor(getResources().getColor(R.color.maincolor));
		} else {
			button_sunday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		}
		button_sunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCycleTime[6] = !AlarmCycleTime[6];
				if (AlarmCycleTime[6]) {
					button_sunday.setBackgroundColor(getResources().getColor(R.color.maincolor));
				} else {
					button_sunday.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				}
			}
		});

		// The sleep flag goes straight into alarmInfo, which saveData reads for byte 6.
		alarm_sleep_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChangeListener(boolean isChecked) {
				alarmInfo.setAlarmSleep(isChecked);
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Refreshes the ring label on return. With no songs picked, only the codes "0" to "2"
		// change the label, and any other name leaves it as it was.
		if (MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.isEmpty()) {
			// 是默认音铃
			for (int i = 0; i < 3; i++) {
				if (MusicApp.mAlarmBellInfo.bellName.equals("" + i)) {
					button_setbells.setText(getString(R.string.alarm_music_default) + (i + 1));
					break;
				}
			}
		} else {
			button_setbells.setText(MusicApp.mAlarmBellInfo.bellName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the music-setting flag and closes without saving, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicApp.isAlarmMusicSetting = 0;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveData() {
		// Packs the alarm into 13 bytes: id, time, day mask, repeat flag, sleep flag, volume, ring
		// index and duration, with fixed values in bytes 1, 7, 9 and 11.
		byte[] result = new byte[13];
		// Only the element at index 3 of intToBytes2's result goes into each single-byte field.
		// The same is done for hour, minute and volume.
		result[0] = IhaveBTControl.intToBytes2(alarmInfo.getId())[3];
		result[1] = 1;
		// The wheels show local time, but the device gets the time shifted back by the zone's
		// current offset in minutes, daylight saving and part-hour offsets included, and wrapped
		// into 0..1439. For example, at UTC+8 a wheel time of 03:30 gives 210 - 480 = -270, which
		// wraps to 1170 (19:30). This must stay the exact inverse of the conversion in onCreate.
		int time = hours.getCurrentItem() * 60 + mins.getCurrentItem() - mTimeZone.getOffset(System.currentTimeMillis()) / 60000;
		time = (time % 1440 + 1440) % 1440;
		Log.e(strLog, "TimeZone转换后的时间=" + time + "\n本地时差=" + (mTimeZone.getRawOffset() / 3600000));
		// time is at most 1439, so the hour byte is 0 to 23 and the minute byte 0 to 59.
		result[2] = IhaveBTControl.intToBytes2(time / 60)[3];
		result[3] = IhaveBTControl.intToBytes2(time % 60)[3];
		Log.e(strLog, " 闹钟小时= " + result[2]);
		Log.e(strLog, " 闹钟分钟= " + result[3]);

		result[4] = 0;
		// Each set day ORs in its own bit. Monday and Friday give 0x01 | 0x10 = 0x11, logged as
		// 17.
		boolean cycleTimeFlag = false;
		if (AlarmCycleTime[0]) {
			result[4] |= 0x01; // 星期一
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[1]) {
			result[4] |= 0x02; // 星期二
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[2]) {
			result[4] |= 0x04; // 星期三
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[3]) {
			result[4] |= 0x08; // 星期四
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[4]) {
			result[4] |= 0x10; // 星期五
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[5]) {
			result[4] |= 0x20; // 星期六
			cycleTimeFlag = true;
		}
		if (AlarmCycleTime[6]) {
			result[4] |= 0x40; // 星期天
			cycleTimeFlag = true;
		}
		Log.e(strLog, " 星期= " + (result[4] & 0xFF));

		// Byte 5 is 1 when at least one day is set, so an alarm with no days gets 0 there.
		if (cycleTimeFlag) {
			result[5] = 1;
		} else {
			result[5] = 0;
		}

		if (alarmInfo.getAlarmSleep()) {
			result[6] = 1;
		} else {
			result[6] = 0;
		}
		result[7] = 10;
		// The volume is read from the bar only here, so moving the bar has no effect until saving.
		alarmInfo.setAlarmVol(alarm_vol_progressBar.getProgress());
		result[8] = IhaveBTControl.intToBytes2(alarmInfo.getAlarmVol())[3];
		result[9] = 0;

		byte soundIndex = 0;
		boolean alarmVolTypeFlag = false;
		// A ring name of "0", "1" or "2" is sent as that index. Any other name, such as a picked
		// song, sends 0x0A. For example "2" gives byte 10 = 2.
		for (byte i = 0; i < 3; i++) {
			if (alarmInfo.getRingName().equals("" + i)) {
				alarmVolTypeFlag = true;
				soundIndex = i;
				break;
			}
		}
		Log.e(strLog, "ringname=" + alarmInfo.getRingName() + " isTrue=" + alarmVolTypeFlag);
		if (alarmVolTypeFlag) {
			// 是默认铃声
			result[10] = soundIndex;
		} else {
			result[10] = 0x0A;
		}

		result[11] = 1;
		Log.e(strLog, "闹铃del=" + bell_time);
		alarmInfo.setBellTime(bell_time);
		// The largest duration, 90, fits in a signed byte unchanged.
		result[12] = (byte) bell_time;

		// With Bluetooth in use and a device connected, nothing is sent. The Wi-Fi branch also
		// needs the MCU manager to report itself connected.
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// 使用蓝牙

		} else if (MusicApp.wifiDeviceInfo != null && MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
			// 使用wifi
			if (MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
				MyBluetoothManager.getInstance().getWifiMCUManager().setAlarm(result, myIWiFiMCUCallback);
			} else {
				MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
				MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
			}
		}

	}

	/**
	 * Command 105 is the set-alarm reply. Success returns to the alarm list, while any failure
	 * only closes the wait dialog. -200, the connection to a changed address, sends the record.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		@Override
		public void success(int command, Map<String, String> map) {
			switch (command) {
			case -200: // connected to the speaker's new address: the record goes out now
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saveData();
					}
				});
				break;
			// A set-alarm reply reorders the alarm list to the front and closes this screen.
			// Unlike the handler, this path does not reset MusicApp.isAlarmMusicSetting.
			case 105:
				Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				break;
			}
			if (workingWaitDialog != null) {
				workingWaitDialog.dismiss();
			}
		}

		@Override
		public void fail(int command, String errorMsg) {
			switch (command) {
			// Every failure code, including a failed reconnect, only closes the wait dialog, so
			// the user stays here with the edits intact.
			default:
				if (workingWaitDialog != null) {
					workingWaitDialog.dismiss();
				}
				break;
			}
		}
	}
}
