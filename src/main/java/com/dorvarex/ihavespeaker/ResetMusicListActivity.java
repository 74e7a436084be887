/*
 * Shows the speaker's key-mapped song lists (at most five) and lets the user add, edit or delete
 * them while keeping the device's key-mapping XML in step. onCreate wires the buttons and list,
 * then runs a WorkingDialog task that fetches the key mapping over UPnP, stores the XML in
 * MusicApp.mAlarmBellInfo.alarmBellXml and parses it into resetMusicList. Add, tap and edit only
 * record the target slot in mAlarmBellInfo.alarmIndex and open ResetMusicSelectActivity. The save
 * itself runs in onNewIntent when MusicApp.isAlarmMusicSetting is 2. Each device task starts its
 * TaskResultInfo at -100, lets UPnP callbacks set 1 or -1, and polls once a second until the code
 * changes; onTaskOver then updates or rolls back the list.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.adapter.ResetMusicAdapter;
import com.dorvarex.ihavespeaker.model.ResetMusicInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.view.ResetMusicOpDialog;
import com.dorvarex.ihavespeaker.view.ResetMusicOpDialog.OnResetMusicClickListener;
import com.dorvarex.ihavespeaker.view.WorkingDialog;
import com.dorvarex.ihavespeaker.view.WorkingDialog.OnTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 重新设置歌单
 */
public class ResetMusicListActivity extends BaseActivity {

	private ImageView back;
	private ImageView add;
	private ListView listView;
	/**
	 * Backing list shared with ResetMusicAdapter; its positions are the slot indexes written to
	 * mAlarmBellInfo.alarmIndex, so position 0 corresponds to <Key1> in the device XML.
	 */
	private List<ResetMusicInfo> resetMusicList = new ArrayList<ResetMusicInfo>();
	/**
	 * Built around resetMusicList in onCreate, and refreshed with that same list after every
	 * successful load, save or delete.
	 */
	private ResetMusicAdapter resetMusicAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving through the back key clears the static isAlarmMusicSetting flag, so a later
		// onNewIntent does not start a save; the back button does the same.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicApp.isAlarmMusicSetting = 0;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// onNewIntent runs when an intent reaches this already-running instance. A save is
		// attempted only when the shared flag equals 2; any other value leaves the list untouched.
		if (MusicApp.isAlarmMusicSetting == 2) {
			Log.e("ResetMusicListActivity", "新增歌单或修改歌单");
			final WorkingDialog dialog = new WorkingDialog(this,
					R.style.TiYanDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTaskInfo(getString(R.string.saving));
			dialog.setTaskTime(40);// 设置超时的事件
			dialog.setOnTaskListener(new OnTaskListener() {

				@Override
				public TaskResultInfo onDoTask() {
					final TaskResultInfo taskResultInfo = new TaskResultInfo();
					// -100 is the "no answer yet" sentinel. The UPnP callbacks overwrite it with 1
					// or -1, and the polling loop at the end of onDoTask waits for that change.
					taskResultInfo.resultCode = -100;
					// When Bluetooth is in use and a device is connected, the task ends at once
					// with -1 and nothing is sent over UPnP. Otherwise a Wi-Fi device is required.
					if (MusicApp.useBluetooth
							&& MyBluetoothManager.getInstance()
									.getConnectedDevice() != null) {
						taskResultInfo.resultCode = -1;
						taskResultInfo.resultMsg = getString(R.string.no_device_connected);
					} else {
						if (MusicApp.wifiDeviceInfo != null) {
							// alarmIndex is 0-based in the list, while the XML keys written by
							// this class start at Key1. That is why the slot is passed as
							// alarmIndex+1, for example list slot 2 becomes key 3.
							AlarmMusicContext.CreateAlarmMusic(MusicApp.mAlarmBellInfo.alarmIndex+1);
							Log.e("ResetMusicListActivity",
									"保存歌单xml格式 :"
											+ MusicApp.mAlarmBellInfo.alarmBellXml);
							try {
								// A Pandora source, or an empty selection list, needs no queue
								// backup, so the key mapping is written directly. Any other case
								// first backs up backQueueXml and only then writes the mapping.
								if("Pandora".equals(MusicApp.mAlarmBellInfo.source)||MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.isEmpty()){
									try {
										WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(
												MusicApp.mAlarmBellInfo.alarmBellXml,
												MusicApp.wifiDeviceInfo.device,
												new IWiimuActionCallback() {
													@Override
													public void success(Map arg0) {
														Log.e("ResetMusicListActivity",
																"保存wifi设置成功------1 "
																		+ arg0.toString());
														// These callbacks only write into the final
														// taskResultInfo. The waiting loop below reads it
														// and hands it to onTaskOver.
														taskResultInfo.resultCode = 1;
														taskResultInfo.resultMsg = getString(R.string.deal_with_success);
													}

													@Override
													public void failure(Exception str) {
														taskResultInfo.resultCode = -1;
														taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
															+ "[" + str.toString() + "]";
														Log.e("ResetMusicListActivity",
																"保存歌单失败------" + str.toString());
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
										taskResultInfo.resultCode = -1;
										taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
											+"["+e.toString()+"]";
									}
								}else{
									Log.e("ResetMusicListActivity","非默认铃声处理："+MusicApp.mAlarmBellInfo.backQueueXml);
									// setKeyMapping is nested inside the backup's success
									// callback, so the key mapping is sent only after the queue
									// backup succeeded. A backup failure ends the task with -1 and
									// no mapping is written.
									WiimuUpnpActionCaller.getPlayQueueHelper().backupQueue(MusicApp.mAlarmBellInfo.backQueueXml,MusicApp.wifiDeviceInfo.device,
											new IWiimuActionCallback(){

												@Override
												public void success(Map arg0) {
													try {
														WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(
																MusicApp.mAlarmBellInfo.alarmBellXml,
																MusicApp.wifiDeviceInfo.device,
																new IWiimuActionCallback() {
																	@Override
																	public void success(Map arg0) {
																		Log.e("AlarmAdd",
																				"保存wifi设置成功------1 "
																						+ arg0.toString());
																		taskResultInfo.resultCode = 1;
																		taskResultInfo.resultMsg = getString(R.string.deal_with_success);
																	}

																	@Override
																	public void failure(Exception str) {
																		taskResultInfo.resultCode = -1;
																		taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																			+ "[" + str.toString() + "]";
																		Log.e("ResetMusicListActivity",
																				"保存歌单失败------" + str.toString());
																	}
																});
													} catch (Exception e) {
														e.printStackTrace();
														taskResultInfo.resultCode = -1;
														taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
															+"["+e.toString()+"]";
													}
												}

												@Override
												public void failure(Exception e) {
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
														+"["+e.toString()+"]";
													Log.e("ResetMusicListActivity",
															"保存歌单失败------" + e.toString());
												}
										});
								}
							} catch (Exception e) {
								e.printStackTrace();
								taskResultInfo.resultCode = -1;
								taskResultInfo.resultMsg = getString(R.string.deal_with_fail)
									+"["+e.toString()+"]";
							}
						} else {
							taskResultInfo.resultCode = -1;
							taskResultInfo.resultMsg = getString(R.string.no_device_connected);
						}
					}
					// Blocks onDoTask by sleeping 1000 ms per pass until a callback or catch block
					// replaces -100. Interruption ends the wait with -1 and the exception text as
					// message.
					while (taskResultInfo.resultCode == -100) {// 等待回到的发生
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

				@Override
				public void onTaskOver(TaskResultInfo taskResultInfo) {
					// onDoTask itself only ever ends with 1 or -1. A 0 here therefore comes from
					// outside it, and the code handles that case as the timeout.
					switch (taskResultInfo.resultCode) {
					case 1: // 成功
						Toast.makeText(ResetMusicListActivity.this,getString(R.string.deal_with_success), Toast.LENGTH_SHORT).show();
						// If alarmIndex equals the list size, the save came from the add button,
						// so a new entry is appended. Example: with 3 entries the add button set
						// alarmIndex to 3, and 3 == size adds a fourth row. Otherwise the existing
						// row is updated in place.
						if(MusicApp.mAlarmBellInfo.alarmIndex==resetMusicList.size()){
							ResetMusicInfo resetMusicInfo=new ResetMusicInfo();
							resetMusicInfo.setIndex(MusicApp.mAlarmBellInfo.alarmIndex);
							resetMusicInfo.setName(MusicApp.mAlarmBellInfo.bellName);
							resetMusicInfo.setSource(MusicApp.mAlarmBellInfo.source);
							resetMusicList.add(resetMusicInfo);
						}else{
							// Only name and source are copied into the existing row. Its index and
							// any picture URL are kept as they were.
							ResetMusicInfo resetMusicInfo=resetMusicList.get(MusicApp.mAlarmBellInfo.alarmIndex);
							resetMusicInfo.setName(MusicApp.mAlarmBellInfo.bellName);
							resetMusicInfo.setSource(MusicApp.mAlarmBellInfo.source);
						}
						Log.e("ResetMusicListActivity", "resetMusicList.size="+resetMusicList.size());
						// The list is only changed on success. Failure and timeout show a toast
						// and leave resetMusicList as it was.
						resetMusicAdapter.refresh(resetMusicList);
						resetMusicAdapter.notifyDataSetChanged();
					
						break;
					case -1:// 失败
						Toast.makeText(ResetMusicListActivity.this,
								getString(R.string.alarm_save_fail), Toast.LENGTH_SHORT)
								.show();
						
						break;
					case 0: // 超时
						Toast.makeText(ResetMusicListActivity.this,
								getString(R.string.alarm_loading_timeout), Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_music_list);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MusicApp.isAlarmMusicSetting = 0;
				finish();
			}
		});
		add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Caps the list at five entries: with sizes 0 to 4 an add is allowed, with size 5
				// only the reset_hasfive toast appears.
				if (resetMusicList.size() > 4) {
					Toast.makeText(ResetMusicListActivity.this,
							getString(R.string.reset_hasfive), Toast.LENGTH_SHORT)
							.show();
				} else {
			    // The new slot is the current size. onNewIntent compares against this value to
			    // decide between appending and updating.
			    MusicApp.mAlarmBellInfo.alarmIndex=resetMusicList.size();
			    Log.e("ResetMusicListActivity", " add musicList="+MusicApp.mAlarmBellInfo.alarmIndex);
					// 跳转选择歌单
					Intent intent = new Intent(ResetMusicListActivity.this,
							ResetMusicSelectActivity.class);
					// REORDER_TO_FRONT brings an existing ResetMusicSelectActivity in this task to
					// the front instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});

		resetMusicAdapter = new ResetMusicAdapter(ResetMusicListActivity.this,
				resetMusicList);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(resetMusicAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// A tap edits that row: alarmIndex equals the position, which is below the size,
				// so a later save updates the row rather than appending.
				MusicApp.mAlarmBellInfo.alarmIndex=position;
				// 跳转选择歌单
				Intent intent = new Intent(ResetMusicListActivity.this,
						ResetMusicSelectActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// The long-press dialog gets the row position, and both callbacks below receive
				// that position back as index.
				ResetMusicOpDialog resetdialog = new ResetMusicOpDialog(
						ResetMusicListActivity.this, R.style.AlarmOpDialog);
				resetdialog.setIndex(position);
				resetdialog
						.setOnResetMusicClickListener(new OnResetMusicClickListener() {

							@Override
							public void onEditResetMusic(int index) {
								// Edit behaves like a tap: it records the slot and opens the
								// selection screen, and the save follows in onNewIntent.
								MusicApp.mAlarmBellInfo.alarmIndex = index;
								Intent intent = new Intent(
										ResetMusicListActivity.this,
										ResetMusicSelectActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}

							@Override
							public void onDeleteResetMusic(final int index) {
								// Rebuilds the Key1..Key10 section without the deleted row. The
								// XML is built while resetMusicList still holds the row, because
								// both loops read the original positions.
								StringBuffer bf = new StringBuffer();
								int i = 0;
								// Rows before the deleted one keep their position: entry i is
								// written as Key(i+1). PicUrl is added only when it is non-null
								// and non-empty.
								for (; i < index; i++) {
									bf.append("<Key" + (i + 1) + ">");
									bf.append("<Name>");
									bf.append(resetMusicList.get(i).getName());
									bf.append("</Name>");
									if(resetMusicList.get(i).getPicUrl()!=null&&!resetMusicList.get(i).getPicUrl().equals("")){
										bf.append("<PicUrl>");
										bf.append(resetMusicList.get(i).getPicUrl());
										bf.append("</PicUrl>");
									}
									bf.append("<Source>");
									bf.append(resetMusicList.get(i).getSource());
									bf.append("</Source>");
									bf.append("</Key" + (i + 1) + ">");
								}
								// Rows after the deleted one move up one key: entry i is written
								// as Key i. Example: 3 rows, delete index 1 gives Key1=entry0 from
								// the first loop, Key2=entry2, then Key3..Key10 empty.
								for (i = index + 1; i < 11; i++) {
									// Positions past the end of the list still emit an empty key
									// pair, so the built text always runs from Key1 through Key10.
									if(i>resetMusicList.size()-1){
										bf.append("<Key" + (i) + ">");
										bf.append("</Key" + (i) + ">");
									}else{
										bf.append("<Key" + (i) + ">");
										bf.append("<Name>");
										bf.append(resetMusicList.get(i).getName());
										bf.append("</Name>");
										if(resetMusicList.get(i).getPicUrl()!=null&&!resetMusicList.get(i).getPicUrl().equals("")){
											bf.append("<PicUrl>");
											bf.append(resetMusicList.get(i).getPicUrl());
											bf.append("</PicUrl>");
										}
										bf.append("<Source>");
										bf.append(resetMusicList.get(i).getSource());
										bf.append("</Source>");
										bf.append("</Key" + (i) + ">");
									}
								}
								// 删除原有的歌单
								final String oldBellXml = MusicApp.mAlarmBellInfo.alarmBellXml;
								// The row is removed only after the XML is built; removing it
								// first would shift the indexes the loops read. oldBellXml keeps
								// the previous text for rollback.
								resetMusicList.remove(index);
								// Hands the freshly built Key1..Key10 text to
								// AlarmMusicContext.replaceString with <Key1> and </Key10> as the
								// bounds inside the stored alarmBellXml.
								MusicApp.mAlarmBellInfo.alarmBellXml = AlarmMusicContext
										.replaceString(MusicApp.mAlarmBellInfo.alarmBellXml, bf.toString(),
												"<Key1>", "</Key10>");
								final WorkingDialog dialog = new WorkingDialog(
										ResetMusicListActivity.this,
										R.style.TiYanDialog);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setTaskInfo(getString(R.string.saving));
								dialog.setTaskTime(40);// 设置超时的事件
								dialog.setOnTaskListener(new OnTaskListener() {
									@Override
									public TaskResultInfo onDoTask() {
										final TaskResultInfo taskResultInfo = new TaskResultInfo();
										// Same -100 sentinel and polling pattern as the save task
										// in onNewIntent.
										taskResultInfo.resultCode = -100;
										if (MusicApp.useBluetooth
												&& MyBluetoothManager
														.getInstance()
														.getConnectedDevice() != null) {
											taskResultInfo.resultCode = -1;
											taskResultInfo.resultMsg = getString(R.string.no_device_connected);
										} else {
											if (MusicApp.wifiDeviceInfo != null) {
												Log.e("ResetMusicListActivity",
														"保存歌单xml格式 :"
																+ MusicApp.mAlarmBellInfo.alarmBellXml);
												try {
													// Unlike the save path there is no Pandora check
													// here: only an empty selection list skips the queue
													// backup.
													if(MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.isEmpty()){
														WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(
																MusicApp.mAlarmBellInfo.alarmBellXml,
																MusicApp.wifiDeviceInfo.device,
																new IWiimuActionCallback() {
																	@Override
																	public void success(
																			Map arg0) {
																		Log.e("ResetMusicListActivity",
																				"保存wifi设置成功------1 "
																						+ arg0.toString());
																		taskResultInfo.resultCode = 1;
																		taskResultInfo.resultMsg = getString(R.string.deal_with_success);
																	}
	
																	@Override
																	public void failure(
																			Exception str) {
																		taskResultInfo.resultCode = -1;
																		taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																			+ "["
																			+ str.toString() + "]";
																		Log.e("ResetMusicListActivity",
																				"保存歌单失败------"
																						+ str.toString());
																	}
																});
													}else{
														// As in onNewIntent, the mapping is written only
														// from inside the backup's success callback.
														WiimuUpnpActionCaller.getPlayQueueHelper().backupQueue(MusicApp.mAlarmBellInfo.backQueueXml,MusicApp.wifiDeviceInfo.device,
																new IWiimuActionCallback(){
							
																	@Override
																	public void success(Map arg0) {
																		try {
																			WiimuUpnpActionCaller.getPlayQueueHelper().setKeyMapping(
																					MusicApp.mAlarmBellInfo.alarmBellXml,
																					MusicApp.wifiDeviceInfo.device,
																					new IWiimuActionCallback() {
																						@Override
																						public void success(Map arg0) {
																							Log.e("ResetMusicListActivity",
																									"保存wifi设置成功------1 "
																											+ arg0.toString());
																							taskResultInfo.resultCode = 1;
																							taskResultInfo.resultMsg = getString(R.string.deal_with_success);
																						}
							
																						@Override
																						public void failure(Exception str) {
																							taskResultInfo.resultCode = -1;
																							taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																								+ "[" + str.toString() + "]";
																							Log.e("ResetMusicListActivity",
																									"保存歌单失败------" + str.toString());
																						}
																					});
																		} catch (Exception e) {
																			e.printStackTrace();
																			taskResultInfo.resultCode = -1;
																			taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																				+"["+e.toString()+"]";
																		}
																	}
							
																	@Override
																	public void failure(Exception e) {
																		taskResultInfo.resultCode = -1;
																		taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
																			+"["+e.toString()+"]";
																		Log.e("ResetMusicListActivity",
																				"保存歌单失败------" + e.toString());
																	}
															});
													}
												} catch (Exception e) {
													e.printStackTrace();
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg = getString(R.string.alarm_fail_save)
														+"["+e.toString()+"]";
												}
											} else {
												taskResultInfo.resultCode = -1;
												taskResultInfo.resultMsg = getString(R.string.no_device_connected);
											}
										}
										// Waits in 1-second steps for a callback result;
										// interruption ends the wait with -1.
										while (taskResultInfo.resultCode == -100) {// 等待回到的发生
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
												taskResultInfo.resultCode = -1;
												taskResultInfo.resultMsg = e
														.toString();
											}
										}
										return taskResultInfo;
									}
									@Override
									public void onTaskOver(
											TaskResultInfo taskResultInfo) {
										switch (taskResultInfo.resultCode) {
										case 1: // 成功
											Toast.makeText(
													ResetMusicListActivity.this,
													getString(R.string.deal_with_success),
													Toast.LENGTH_SHORT).show();
											// On success the row is already gone from
											// resetMusicList, so refreshing the adapter is enough.
											resetMusicAdapter.refresh(resetMusicList);
											resetMusicAdapter.notifyDataSetChanged();
											break;
										case -1:// 失败
											Toast.makeText(
													ResetMusicListActivity.this,
													getString(R.string.resetmusic_info_failloading),
													Toast.LENGTH_SHORT).show();
											// On failure or timeout the local list is refilled from
											// the adapter, which still holds the deleted entry, and
											// the previous alarmBellXml is put back.
											resetMusicList.clear();
											MusicApp.mAlarmBellInfo.alarmBellXml = oldBellXml;
											resetMusicAdapter.getData(resetMusicList);
											break;
										case 0: // 超时
											Toast.makeText(
													ResetMusicListActivity.this,
													getString(R.string.resetmusic_info_timeout),
													Toast.LENGTH_SHORT).show();
											// Timeout uses the same rollback as failure: the old
											// XML is restored and the list is refilled from the
											// adapter.
											resetMusicList.clear();
											MusicApp.mAlarmBellInfo.alarmBellXml = oldBellXml;
											resetMusicAdapter.getData(resetMusicList);
											break;
										default:
											break;
										}
									}
								});
								dialog.show();
							}
						});
				resetdialog.show();
				return true;
			}
		});

		// 加载一次歌单列表
		final WorkingDialog dialog = new WorkingDialog(this,
				R.style.TiYanDialog);
		// Initial load of the list from the device. Tapping outside does not dismiss the dialog,
		// so the list cannot be used before the load ends.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTaskInfo(getString(R.string.resetmusic_info_loading));
		// The load uses a 30 s task time, while the save and delete dialogs use 40.
		dialog.setTaskTime(30);
		dialog.setOnTaskListener(new OnTaskListener() {
			@Override
			public TaskResultInfo onDoTask() {
				final TaskResultInfo taskResultInfo = new TaskResultInfo();
				// Starts at the -100 sentinel, which the getKeyMapping callbacks overwrite.
				taskResultInfo.resultCode = -100;
				if (MusicApp.useBluetooth
						&& MyBluetoothManager.getInstance()
								.getConnectedDevice() != null) {
					taskResultInfo.resultCode = -1;
					taskResultInfo.resultMsg = getString(R.string.no_device_connected);
				} else {
					if (MusicApp.wifiDeviceInfo != null) {
						try {
							// Reads the device's current key mapping. The XML comes back under the
							// "QueueContext" key of the result map.
							WiimuUpnpActionCaller.getPlayQueueHelper().getKeyMapping(
									MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {
										@Override
										public void success(Map maps) {
											Log.e("QueueContext=------",
													"获取歌单列表数据成功");
											Log.e("QueueContext=------", maps.toString());
											Object QueueContext = maps
													.get("QueueContext");
											// A missing QueueContext still counts as success, but
											// resetMusicList and alarmBellXml are left unchanged.
											if (QueueContext != null) {
												String musicList = QueueContext.toString();
												// Any reply without <MaxNumber>21</MaxNumber> is
												// replaced by a blank 21-key template (Key0..Key20).
												// An unrecognised layout is then treated as an empty
												// mapping, not parsed.
												if (musicList.indexOf("<MaxNumber>21</MaxNumber>") == -1) {
													musicList = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>21</MaxNumber><Key0></Key0><Key1></Key1><Key2></Key2><Key3></Key3><Key4></Key4><Key5></Key5><Key6></Key6><Key7></Key7><Key8></Key8><Key9></Key9><Key10></Key10><Key11></Key11><Key12></Key12><Key13></Key13><Key14></Key14><Key15></Key15><Key16></Key16><Key17></Key17><Key18></Key18><Key19></Key19><Key20></Key20></KeyList>";
												}
												Log.e("MusicList QueueContext",
														musicList);
												// 解析歌单，保存歌单xml格式
												MusicApp.mAlarmBellInfo.alarmBellXml = musicList;
												// The XML is stored first and then parsed; later
												// deletes and saves edit this stored copy.
												List<ResetMusicInfo> tempmList = AlarmMusicContext
														.getResetMusicList(musicList);
												// An empty parse result fails the load with -1, and
												// onTaskOver then closes the screen.
												if (!tempmList.isEmpty()) {
													resetMusicList.clear();
													for (int i = 0; i < tempmList
															.size(); i++) {
														ResetMusicInfo newstr = tempmList
																.get(i);
														// Copying stops at the first entry without a name,
														// so a named entry after a gap is not shown.
														// Example: names A, null, C gives a list holding
														// only A.
														if (newstr
																.getName() == null) {
															break;
														}
														resetMusicList
																.add(newstr);
													}
													// resetMusicList is filled inside the callback,
													// before onTaskOver refreshes the adapter with it.
													taskResultInfo.resultCode = 1;
													taskResultInfo.resultMsg = getString(R.string.deal_with_success);
												} else {
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg = "没有取到歌单信息";
												}
											} else {
												taskResultInfo.resultCode = 1;
												taskResultInfo.resultMsg = getString(R.string.deal_with_success);
											}
										}

										@Override
										public void failure(Exception e) {
											taskResultInfo.resultCode = -1;
											taskResultInfo.resultMsg = getString(R.string.deal_with_fail)+"["+e.toString()+"]";
											Log.e("获取歌单列表失败------", e.toString());
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							taskResultInfo.resultCode = -1;
							taskResultInfo.resultMsg = getString(R.string.deal_with_fail)+"["+e.toString()+"]";
						}
					} else {
						taskResultInfo.resultCode = -1;
						taskResultInfo.resultMsg = getString(R.string.no_device_connected);
					}
				}
				// Polls every second until the callback or a catch block sets a final code.
				while (taskResultInfo.resultCode == -100) {// 等待回到的发生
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

			@Override
			public void onTaskOver(TaskResultInfo taskinfo) {
				// Success shows the list. Failure or timeout clears isAlarmMusicSetting and closes
				// the screen, because without a loaded mapping, edits could not be saved
				// correctly.
				switch (taskinfo.resultCode) {
				case 1: // 成功
					resetMusicAdapter.refresh(resetMusicList);
					resetMusicAdapter.notifyDataSetChanged();
					break;
				// onDoTask never returns 0, so this is the dialog's timeout path.
				case 0:
					MusicApp.isAlarmMusicSetting = 0;
					Toast.makeText(ResetMusicListActivity.this,
							getString(R.string.musiclist_loading_timeout), Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case -1:
					MusicApp.isAlarmMusicSetting = 0;
					Toast.makeText(ResetMusicListActivity.this,
							getString(R.string.musiclist_loading_fail), Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				}
			}
		});
		// The dialog is shown last, after all listeners are wired.
		dialog.show();
	}

}
