/*
 * Shows the current playlist in a dialog, keeps its highlighted row in step with what is playing,
 * and lets the user play a row, reorder or delete rows, and cycle the play mode. The rows come
 * from the phone's music service, or, when a Wi-Fi speaker is selected and Bluetooth is off, from
 * the speaker queue held in MusicApp.devicePlaylist. onCreate starts one thread that fetches that
 * queue once and another that polls the speaker every second, and both pass results to
 * updateUIHandler, which updates list, the adapter and the views. A broadcast receiver, registered
 * in onCreate and removed in dismiss, moves the highlight when the local player reports a state.
 * Drag and remove edits go back to the speaker or the service through refreshPlayingList, and a
 * rightward swipe on the header, empty view or delete area closes the dialog.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.dslv.DragSortListView;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DouBanPlayListDialog extends Dialog
{

	private TextView playlistdeltxt;
	private TextView playlisttopname;
	private LinearLayout playlisttop;
	private ImageView playlistclose;
	private DragSortListView playListView;
	private LinearLayout delclose;

	/**
	 * Swipe-to-close state: where the gesture began, a tracker obtained on each down, and whether
	 * this gesture has become a horizontal swipe.
	 */
	private float mDownX;
	private float mDownY;
	private VelocityTracker mVelocityTracker;
	private boolean mSwiping;
	/**
	 * System touch slop in pixels, used on both axes to decide whether a move is a swipe.
	 */
	private int mSlop;
	protected long mAnimationTime = 150;

	/**
	 * Backing list for the adapter. The adapter holds this same object, so new rows are shown by
	 * clearing and refilling it and then calling notifyDataSetChanged.
	 */
	private List<MusicInfo> list = new ArrayList<MusicInfo>();

	// 设置删除选项
	public static boolean mbDeleteFlg = true;
	Context context;
	/**
	 * Row last sent to the speaker, or found playing when the dialog opened; message 9
	 * re-highlights it.
	 */
	private int mPosition;
	private ImageView playlistplaymodel;
	private LinearLayout playlistnodata;
	private LinearLayout playlistdelall;
	private LinearLayout playlistLayoutindex;

	// 播放状态广播
	private MusicPlayBroadcast mPlayBroadcast;

	/**
	 * Clears the flag that keeps GetDevicePlayInfoThread polling; the thread sees it on its next
	 * pass, within about a second.
	 */
	@Override
	public void cancel()
	{
		bGetDevicePlayInfoThreadFlag = false;
		super.cancel();
	}

	@Override
	public void show()
	{
		super.show();
	}

	/**
	 * Unregisters the receiver from onCreate and nulls the field, so a second dismiss does not
	 * unregister it again. Clearing the polling flag here as well stops the poll loop whichever
	 * way the dialog closes.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		if (mPlayBroadcast != null)
		{
			context.unregisterReceiver(mPlayBroadcast);
			mPlayBroadcast = null;
		}
		bGetDevicePlayInfoThreadFlag = false;
	}

	public DouBanPlayListDialog(Context context)
	{
		super(context, android.R.style.Theme);
		this.context = context;
	}

	public DouBanPlayListDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
	}

	public void DialogClose()
	{
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.douban_play_list);

		// 获取当前设备播放列表
		new GetCurrentQueueThread().start();
		// The polling thread runs until cancel or dismiss clears bGetDevicePlayInfoThreadFlag.
		// Both threads reach the views only through updateUIHandler.
		new GetDevicePlayInfoThread().start();

		mPlayBroadcast = new MusicPlayBroadcast();
		// The receiver acts only on this action; its extras carry the local player's state and
		// track index.
		IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.music.broadcast");
		context.registerReceiver(mPlayBroadcast, filter);

		playlisttop = (LinearLayout) findViewById(R.id.playlisttop);

		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();

		playlistdeltxt = (TextView) findViewById(R.id.playlistdeltxt);

		playlisttopname = (TextView) findViewById(R.id.playlisttopname);
		// The title falls back to the douban string when no playlist name is set.
		if (MusicApp.curPlayListName.isEmpty())
		{
			playlisttopname.setText(context.getString(R.string.douban));
		} else
		{
			playlisttopname.setText(MusicApp.curPlayListName);
		}

		playListView = (DragSortListView) findViewById(R.id.playlistView);
		// 键关闭列表对话框
		playListView.setOnPlayDialogCloseCallback(new DragSortListView.OnPlayDialogCloseCallback()
		{
			@Override
			public void OnPlayDialogClose(int result)
			{
				// Result 0 from the list view closes the dialog; other results are ignored.
				switch (result)
				{
				case 0:
					DouBanPlayListDialog.this.dismiss();
					break;

				default:
					break;
				}
			}
		});

		// Dragging stays off while the listeners and the adapter are set up, and is turned on
		// again further down.
		playListView.setDragEnabled(false);
		playListView.setDropListener(onDrop);
		playListView.setRemoveListener(onRemove);

		// Choose the rows: with Bluetooth in use, the service list; otherwise the speaker queue
		// when a Wi-Fi device is selected, and the service list when none is. The rows are copied
		// into list, so later changes to either source reach the dialog only through messages or
		// refreshPlayingList.
		if (MusicApp.useBluetooth)
		{
			list.clear();
			list.addAll(MusicApp.mServiceManager.getMusicList());
		} else
		{
			// 如有已连接无线设备，先获取设备播放列表
			if (MusicApp.wifiDeviceInfo != null)
			{
				list.clear();
				list.addAll(MusicApp.devicePlaylist);
			} else
			{
				list.clear();
				list.addAll(MusicApp.mServiceManager.getMusicList());
			}
		}

		// adapter is still null on the first onCreate, so it is built once over list.
		if (adapter == null)
		{
			adapter = new DouBanPlayListAdapter(list);
			playListView.setAdapter(adapter);
		}

		// Highlight the row whose data matches the track Tools reports as current. With a Wi-Fi
		// device selected and no connected Bluetooth device in use, the first match also sets
		// MusicApp.mDeviceMusicIndex and ends the loop. Otherwise the loop runs on, so the last
		// matching row ends up highlighted.
		MusicInfo curMusic = Tools.getCurPlayMusic();
		if (curMusic != null)
		{
			Log.e("-------------------0", "position");
			for (int i = 0; i < list.size(); i++)
			{
				if (curMusic.data.equals(list.get(i).data))
				{
					adapter.setSelectItem(i);
					adapter.notifyDataSetChanged();
					mPosition = i;
					// 当前播放器不是已连接的蓝牙设备
					if ((!MusicApp.useBluetooth || (MyBluetoothManager.getInstance().getConnectedDevice() == null)))
					{
						if (MusicApp.wifiDeviceInfo != null)
						{
							// 有已连接设备
							MusicApp.mDeviceMusicIndex = i;
							Log.e(getClass().getName(), "-----position=" + i);
							break;
						}
					}
				}
			}
		} else
		{
			// With no current track, the service's own position is highlighted instead.
			Log.e("-------------------1", "position");
			System.out.println("-----position=" + MusicApp.mServiceManager.position());
			adapter.setSelectItem(MusicApp.mServiceManager.position());
			adapter.setSelectMusicInfo(MusicApp.mServiceManager.getCurMusic());
		}

		// 点击选条播放列表项
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id)
			{
				// With Bluetooth off and a Wi-Fi device selected, the tap goes to the speaker
				// rather than to the service. Each device whose IP equals the selected one is
				// asked to play queue MusicApp.mDeviceListName at position + 1, so row 0 is sent
				// as 1. The highlight does not move here; it follows once polling reports the new
				// title and artist in message 20.
				if (!MusicApp.useBluetooth)
				{
					// 播放列表为设备播放列表
					if (MusicApp.wifiDeviceInfo != null)
					{
						for (final Device selDevice : MusicApp.getWifiDevices())
						{
							if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(selDevice)))
							{
								try
								{
									Toast.makeText(context, "正在发送命令...", Toast.LENGTH_LONG).show();
									mPosition = position;
									// 设置列表播放TRACEINDEX
									WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex(MusicApp.mDeviceListName, position + 1, selDevice, new IWiimuActionCallback()
									{
										@Override
										public void success(Map dataMap)
										{

										}

										@Override
										public void failure(Exception exception)
										{
											Toast.makeText(context, "播放失败！", Toast.LENGTH_LONG).show();
										}
									});
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					} else
					{
						// Local list: highlight the row at once and have the service play the same
						// position, provided its list is not empty.
						adapter.setSelectMusicInfo(list.get(position));
						adapter.setSelectItem(position);
						adapter.notifyDataSetChanged();
						if (!MusicApp.mServiceManager.getMusicList().isEmpty())
						{
							MusicApp.mServiceManager.play(position);
						}

					}
				} else
				{
					adapter.setSelectMusicInfo(list.get(position));
					adapter.setSelectItem(position);
					adapter.notifyDataSetChanged();
					if (!MusicApp.mServiceManager.getMusicList().isEmpty())
					{
						MusicApp.mServiceManager.play(position);
					}
				}
			}
		});

		playlistclose = (ImageView) findViewById(R.id.playlistclose);
		playlistclose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DialogClose();
			}
		});

		playListView.setDragEnabled(true);
		// 点击删除列表按钮
		playlistdeltxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// mbDeleteFlg is static, so its value carries over between dialogs. When it is
				// false, the tap shows the close label in red and turns dragging on; when it is
				// true, the tap turns dragging off and shows the bulk label. Either way the flag
				// is then inverted.
				if (!mbDeleteFlg)
				{
					playlistdeltxt.setText(R.string.close_action);
					playlistdeltxt.setTextColor(context.getResources().getColor(R.color.red));
					playListView.setDragEnabled(true);
				} else
				{
					playListView.setDragEnabled(false);
					playlistdeltxt.setText(R.string.bulk_action);
					playlistdeltxt.setTextColor(context.getResources().getColor(R.color.white));
				}
				mbDeleteFlg = !mbDeleteFlg ? true : false;
			}
		});

		playlistnodata = (LinearLayout) findViewById(R.id.playlistnodata);
		playlistdelall = (LinearLayout) findViewById(R.id.playlistdelall);
		// With no rows, the placeholder is shown and the list and delete-all area are hidden.
		// Message 25 shows the list again once a speaker queue arrives, but leaves delete-all
		// hidden.
		if (list.isEmpty())
		{
			playlistnodata.setVisibility(View.VISIBLE);
			playListView.setVisibility(View.INVISIBLE);
			playlistdelall.setVisibility(View.INVISIBLE);
		}

		// 设置播放模式
		playlistplaymodel = (ImageView) findViewById(R.id.playlistplaymodel);
		// Modes 0 and 1 each have their own icon; any other value shows the icon that the mode
		// button uses for mode 2.
		switch (MusicApp.mServiceManager.getPlayMode())
		{
		case 0:
			playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press); // 顺序
			break;
		case 1:
			playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
			break;

		default:
			playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
			break;
		}

		playlistplaymodel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cycles the mode 0, 1, 2, 0: mode 2 becomes 3, and 3 % 3 gives 0. The new mode is
				// stored in the service. With Bluetooth off and a Wi-Fi device selected, each
				// device with the selected IP also gets the matching queue loop mode: 0 is list
				// repeat, 1 single repeat and 2 shuffle.
				int model = MusicApp.mServiceManager.getPlayMode();
				model++;

				model %= 3;
				switch (model)
				{
				case 0:
					playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press);
					Toast.makeText(context, R.string.orderrepeatplay, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
					Toast.makeText(context, R.string.singlerepeatplay, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
					Toast.makeText(context, R.string.randomplay, Toast.LENGTH_SHORT).show();
					break;
				default:
					playlistplaymodel.setImageResource(R.drawable.btn_sxbf_press);
					Toast.makeText(context, R.string.orderplay, Toast.LENGTH_SHORT).show();
					break;
				}
				MusicApp.mServiceManager.setPlayMode(model);
				// 当前播放列表为网络
				if (!MusicApp.useBluetooth)
				{
					if (MusicApp.wifiDeviceInfo != null)
					{
						for (final Device selDevice : MusicApp.getWifiDevices())
						{
							if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(selDevice)))
							{
								try
								{
									WiimuQueueLoopMode wiimuQueueLoopMode = null;
									switch (model)
									{
									case 0:
										wiimuQueueLoopMode = WiimuQueueLoopMode.wiimu_queue_listrepeat;
										break;
									case 1:
										wiimuQueueLoopMode = WiimuQueueLoopMode.wiimu_queue_singlerepeat;
										break;
									case 2:
										wiimuQueueLoopMode = WiimuQueueLoopMode.wiimu_queue_shuffle;
										break;
									}
									if (wiimuQueueLoopMode == null)
									{
										continue;
									}
									WiimuUpnpActionCaller.getPlayQueueHelper().setQueueLoopMode(wiimuQueueLoopMode, selDevice, new IWiimuActionCallback()
									{
										@Override
										public void success(Map dataMap)
										{

										}

										@Override
										public void failure(Exception exception)
										{
										}
									});
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});

		// 设置列表窗口，滚动条事件拦截，
		playlistLayoutindex = (LinearLayout) findViewById(R.id.playlistLayoutindex);
		// Header touches: down and up go to the swipe helpers, move returns handleActionMove's
		// result, and every other action is consumed.
		playlistLayoutindex.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				switch (ev.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					handleActionDown(ev);
					break;
				case MotionEvent.ACTION_UP:
					handleActionUp(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					return handleActionMove(ev);
				}
				return true;
			}
		});
		// 无数据，事件拦截，
		playlistnodata.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				switch (ev.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					handleActionDown(ev);
					break;
				case MotionEvent.ACTION_UP:
					handleActionUp(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					return handleActionMove(ev);
				}
				return true;
			}
		});

		delclose = (LinearLayout) findViewById(R.id.delclose);
		// The delete area feeds the swipe helpers only while mbDeleteFlg is false; otherwise its
		// touches are consumed and nothing is done.
		delclose.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				if (!mbDeleteFlg)
				{
					switch (ev.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						handleActionDown(ev);
						break;
					case MotionEvent.ACTION_UP:
						handleActionUp(ev);
						break;
					case MotionEvent.ACTION_MOVE:
						return handleActionMove(ev);
					}
				}
				return true;
			}
		});

	}

	/**
	 * Starts a gesture: records where it began, resets the swipe flag, and replaces any earlier
	 * tracker with a fresh one fed this event.
	 */
	private void handleActionDown(MotionEvent ev)
	{
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Returns the dialog's default touch result until the gesture becomes a swipe, and true after
	 * that. A move counts as a swipe when X has travelled past the slop while Y stays within it:
	 * with a slop of 16, a move 40 px right and 5 px down sets mSwiping.
	 */
	private boolean handleActionMove(MotionEvent ev)
	{
		boolean flag = true;
		if (mVelocityTracker == null)
		{
			flag = super.onTouchEvent(ev);
		} else
		{
			float mOffsetX = ev.getX() - mDownX;
			float mOffsetY = ev.getY() - mDownY;

			// 横向滑动时取消当前触摸事件
			if ((Math.abs(mOffsetX) > mSlop) && (Math.abs(mOffsetY) < mSlop))
			{
				mSwiping = true;
				// A copy of the event is set to ACTION_CANCEL, keeping this pointer's index, and
				// passed to onTouchEvent so any handling already under way for this gesture is
				// called off. The copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancel);
				cancel.recycle();

			}

			// Once the gesture is a swipe, later moves no longer reach the default handling.
			if (!mSwiping)
			{
				flag = super.onTouchEvent(ev);
			}
		}
		return flag;
	}

	private void handleActionUp(MotionEvent ev)
	{
		// Only a gesture that became a swipe can close the dialog. A down at x=100 and an up at
		// x=180 give 80, which closes it; a leftward swipe gives a negative delta and does
		// nothing.
		if (mVelocityTracker == null || !mSwiping)
		{
			return;
		}

		// 向右滑动超过50像素时关闭对话框
		float deltaX = ev.getX() - mDownX;
		if (deltaX > 50f)
		{
			DialogClose();
		}
	}

	// 当列表项总高度超过屏幕3/4时，设置列表高度为屏幕1/2
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// Each row counts as 46 dp plus the divider rather than being measured. At density 2.0
		// with a 1 px divider a row counts 93 px, so 20 rows give 1860. On a 1920 px tall screen
		// that exceeds 1440, and the list is set to 960 px. Below the limit the height is left as
		// it was.
		int itemHeight = 46;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			totalHeight += Dp2Px(context.getApplicationContext(), itemHeight) + listView.getDividerHeight();
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (totalHeight > dm.heightPixels * 3 / 4)
		{
			System.out.println("----totalHeight=" + totalHeight + " dm.heightPixels=" + dm.heightPixels);
			totalHeight = dm.heightPixels / 2;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Dp单位转换为Px
	 */
	public int Dp2Px(Context context, float dp)
	{
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 46 dp at
		// density 1.5 gives 69.0 + 0.5, cast to 69; at 1.75 it gives 80.5 + 0.5 = 81.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private String getLocalIpAddress()
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// Keeps the ListView's own selection on the same track. With the selection at 2, a
			// drag from 0 to 3 shifts rows 1 to 3 up, so the selection moves to 1; a drag from 4
			// to 1 moves it to 3.
			int position = playListView.getSelectedItemPosition();
			if (from < position && position <= to)
			{
				playListView.setSelection(position - 1);
			} else if (to <= position && position < from)
			{
				playListView.setSelection(position + 1);
			}
			// The move is done through the adapter's remove and insert, which edit list itself.
			MusicInfo item = adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);

			// The highlight of the dragged row moves with it. A highlighted row between from and to
			// shifts by one, like its track.
			int selected = adapter.getSelectItem();
			if (selected == from)
			{
				adapter.setSelectItem(to);
			} else if (from < selected && selected <= to)
			{
				adapter.setSelectItem(selected - 1);
			} else if (to <= selected && selected < from)
			{
				adapter.setSelectItem(selected + 1);
			}
			// ArrayAdapter works on the list it was given, so the remove and insert above have
			// already reordered list before it is handed on.
			refreshPlayingList();
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which)
		{
			// position is read before the row is removed. The selection and the highlight, if they
			// lie after the removed row, each move up by one: a highlight at 4 with row 1 removed
			// becomes 3. If the highlighted row itself is removed, the index stays and now points
			// to the row that followed it.
			int position = playListView.getSelectedItemPosition();
			adapter.remove(adapter.getItem(which));
			System.out.println("size=" + MusicApp.mServiceManager.getMusicList().size());

			if (position > which)
			{
				playListView.setSelection(position - 1);
			}
			if (adapter.getSelectItem() > which)
			{
				adapter.setSelectItem(adapter.getSelectItem() - 1);
			}
			refreshPlayingList();
		}
	};

	/**
	 * With a Wi-Fi speaker (and no Bluetooth one in use) the list is the speaker's queue: it goes
	 * to the speaker as it now stands, which plays the highlighted track from its start. Otherwise
	 * it is the phone's list.
	 */
	private void refreshPlayingList()
	{
		if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
		{
			// The start index counts from 1 and is capped at the list size. A highlight at 2 of 5
			// rows sends 3, no highlight (-1) sends 0, and a highlight at 5 in a 3-row list sends
			// 3.
			new WiFiMusicThread(list, Math.min(adapter.getSelectItem() + 1, list.size()), MusicApp.mDeviceMusicSourceName).start();
		} else
		{
			MusicApp.mServiceManager.refreshMusicList(list);
		}
	}

	/**
	 * ArrayAdapter over the dialog's list, drawn with play_list_item; selectItem holds the
	 * highlighted row, with -1 for none.
	 */
	private class DouBanPlayListAdapter extends ArrayAdapter<MusicInfo>
	{

		public DouBanPlayListAdapter(List<MusicInfo> artists)
		{
			super(context, R.layout.play_list_item, R.id.music_name, artists);
		}

		private int selectItem = -1;

		/**
		 * Each call also writes the index to MusicApp.mDeviceMusicIndex, so the highlight and that
		 * shared index stay equal: highlighting row 4 sets both to 4.
		 */
		public void setSelectItem(int selectItem)
		{

			this.selectItem = selectItem;
			// 处理当前默认播放器音乐索引
			if (selectItem != MusicApp.mDeviceMusicIndex)
			{
				MusicApp.mDeviceMusicIndex = selectItem;
			}
		}

		public int getSelectItem()
		{
			return selectItem;
		}

		public void setSelectMusicInfo(MusicInfo selectMusicInfo)
		{
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// super.getView inflates play_list_item when there is no view to reuse and puts the
			// item's text in music_name. A holder is attached only to a newly inflated view;
			// reused views already carry theirs.
			View v = super.getView(position, convertView, parent);
			if (v != convertView && v != null)
			{
				ViewHolder holder = new ViewHolder();
				holder.music_name = (TextView) v.findViewById(R.id.music_name);
				holder.music_item_info = (TextView) v.findViewById(R.id.music_item_info);
				holder.play_music_item_line = (LinearLayout) v.findViewById(R.id.play_music_item_line);
				v.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) v.getTag();

			final MusicInfo curMusic = Tools.getCurPlayMusic();

			// 处理当前播放项
			if (curMusic != null && getItem(position).data.equals(curMusic.data))
			{
				InputStream is = null;
				// 播放状态
				if (MusicApp.mServiceManager.getPlayState() == 2)
				{
					is = context.getResources().openRawResource(R.drawable.douban_list_item2_pressed);
				}
				// 暂停状态
				else if (MusicApp.mServiceManager.getPlayState() == 3)
				{
					is = context.getResources().openRawResource(R.drawable.douban_list_item2_focused);
				}
				// 停止状态
				else
				{
					is = context.getResources().openRawResource(R.drawable.play_bg);
				}

				// The chosen image is decoded at full size and its stream closed before the bitmap
				// becomes the row background. Other rows are set transparent, so recycled views do
				// not keep an old background.
				Bitmap mBgBitmap = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				mBgBitmap = BitmapFactory.decodeStream(is, null, options);
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				holder.play_music_item_line.setBackgroundDrawable(null);
				holder.play_music_item_line.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
			} else
			{
				holder.play_music_item_line.setBackgroundColor(Color.TRANSPARENT);
			}

			String musicName = getItem(position).musicName;
			// The label is the 1-based number followed by the name, so position 2 shows as "3. "
			// and then the name.
			holder.music_name.setText(new StringBuilder(String.valueOf(position + 1)).append(". ").append(musicName).toString());
			holder.music_item_info.setText(getItem(position).artist);
			return v;
		}
	}

	private class ViewHolder
	{
		public TextView music_item_info;
		public TextView music_name;
		public LinearLayout play_music_item_line;
	}

	private DouBanPlayListAdapter adapter;

	// 更新音乐播放返回结果集
	Handler updateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			int msgType = bd.getInt("msgType", -1);

			switch (msgType)
			{
			case 9:

				// Re-applies the row stored in mPosition.
				adapter.setSelectItem(mPosition);
				adapter.notifyDataSetChanged();
				break;

			// 更新播放信息
			case 20:
			{
				// Title and artist are cut out of the speaker's UPnP track metadata, and the first
				// row matching both is highlighted. If no row matches, the highlight stays as it
				// was.
				String xmlString = bd.getString("TrackMetaData");
				String musicNameStr = StringHelper.getMatchString(xmlString, "<dc:title>", "</dc:title>", true);
				String musicPlayerStr = StringHelper.getMatchString(xmlString, "<upnp:artist>", "</upnp:artist>", true);
				for (int i = 0; i < list.size(); i++)
				{
					if (musicNameStr.equals(list.get(i).musicName)
							&& musicPlayerStr.equals(list.get(i).artist))
					{
						adapter.setSelectItem(i);
						adapter.notifyDataSetChanged();
						break;
					}

				}

				break;
			}

			// 播放模式改变
			case 21:
			{
				// The speaker's loop mode becomes the service's play mode, and the icon is redrawn
				// with the same mapping as in onCreate.
				final int loopMode = bd.getInt("LoopMode", -1);
				MusicApp.mServiceManager.setPlayMode(loopMode);
				switch (MusicApp.mServiceManager.getPlayMode())
				{
				case 0:
					playlistplaymodel.setImageResource(R.drawable.btn_sxxh_press); // 顺序
					break;
				case 1:
					playlistplaymodel.setImageResource(R.drawable.btn_dqxh_press);
					break;

				default:
					playlistplaymodel.setImageResource(R.drawable.btn_sjbf_press);
					break;
				}
				break;
			}

			case 25:
			{
				// 更新音乐列表
				if (!MusicApp.devicePlaylist.isEmpty())
				{
					list.clear();
					list.addAll(MusicApp.devicePlaylist);
					
					adapter.setSelectItem(MusicApp.mDeviceMusicIndex);
					adapter.notifyDataSetChanged();
					// 设置列表为有数据状态
					playlistnodata.setVisibility(View.INVISIBLE);
					playListView.setVisibility(View.VISIBLE);
					playlistdelall.setVisibility(View.INVISIBLE);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Polling continues while this is true; cancel and dismiss set it to false.
	 */
	private boolean bGetDevicePlayInfoThreadFlag = true;

	/**
	 * 获取device播放列表
	 */ 
	class GetCurrentQueueThread extends Thread
	{
		@Override
		public void run()
		{
			// Runs once. For each known device whose IP equals the selected one, it asks for the
			// queue named CurrentQueue. The callback parses that listing into the last played
			// index, the list name, the source name and the tracks.
			if (MusicApp.wifiDeviceInfo != null)
			{
				for (final Device selDevice : MusicApp.getWifiDevices())
				{
					if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(selDevice)))
					{
						try
						{
							WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue", selDevice, new IWiimuActionCallback()
							{
								@Override
								public void success(Map dataMap)
								{
									Log.e(getClass().getName(), "设备播放列表获取OK");
									System.out.println("QueueContext=" + dataMap.get("QueueContext"));
									if (dataMap.get("QueueContext") != null)
									{
										String xml = dataMap.get("QueueContext").toString();
										System.out.println("QueueContext=" + xml);
										// The device reports LastPlayIndex counted from 1, so 1 is
										// subtracted to get a list position; a LastPlayIndex of 3
										// becomes index 2.
										final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(xml, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;
										final String listName = StringHelper.getMatchString(xml, "<ListName>", "</ListName>", true);
										String sourceName = StringHelper.getMatchString(xml, "<SourceName>", "</SourceName>", true);
										Tools.setSourceName(sourceName);
										final List<MusicInfo> queue = Tools.getMusicList(xml, MusicApp.mDeviceMusicSourceName);
										// The shared playlist is emptied and refilled on the UI
										// thread, where it is also read.
										updateUIHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												MusicApp.devicePlaylist.clear();
												MusicApp.mDeviceMusicIndex = lastPlayIndex;
												MusicApp.mDeviceListName = listName;
												MusicApp.devicePlaylist.addAll(queue);
												// 更新播放列表UI
												Message msg = new Message();
												Bundle data = new Bundle();
												data.putInt("msgType", 25);
												msg.setData(data);
												updateUIHandler.sendMessage(msg);
											}
										});
									}
								}

								@Override
								public void failure(Exception exception)
								{
								}
							});
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 获取device播放信息。如当前播放的歌曲信息,播放时间等
	 */
	class GetDevicePlayInfoThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// Each pass asks only the first device whose IP matches for its position info, then
			// sleeps one second. An exception in a pass is printed, and the loop goes on until the
			// flag is cleared.
			while (bGetDevicePlayInfoThreadFlag)
			{
				try
				{
					if (!MusicApp.useBluetooth)
					{
						if (MusicApp.wifiDeviceInfo != null)
						{
							for (final Device selDevice : MusicApp.getWifiDevices())
							{
								if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(selDevice)))
								{
									try
									{
										WiimuUpnpActionCaller.getAVTransportHelper().getPositionInfo(selDevice, new IWiimuActionCallback()
										{
											@Override
											public void success(Map dataMap)
											{

												// Packs duration, elapsed time and track metadata as
												// strings, using empty strings for missing values;
												// case 20 of the handler reads only TrackMetaData.
												Message msg = new Message();
												Bundle data = new Bundle();
												data.putInt("msgType", 20);
												if (dataMap.get("TrackDuration") != null)
												{
													data.putString("TrackDuration", dataMap.get("TrackDuration").toString());
												} else
												{
													data.putString("TrackDuration", "");
												}
												if (dataMap.get("RelTime") != null)
												{
													data.putString("RelTime", dataMap.get("RelTime").toString());
												} else
												{
													data.putString("RelTime", "");
												}
												if (dataMap.get("TrackMetaData") != null)
												{
													data.putString("TrackMetaData", dataMap.get("TrackMetaData").toString());
												} else
												{
													data.putString("TrackMetaData", "");
												}
												msg.setData(data);
												updateUIHandler.sendMessage(msg);
											}

											@Override
											public void failure(Exception exception)
											{
											}
										});
									} catch (Exception e)
									{
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}

					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private class MusicPlayBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// States 2 and 3 both move the highlight to PLAY_MUSIC_INDEX; if that extra is
			// missing, selectItem becomes -1. Other states leave the highlight alone.
			if (intent.getAction().equals("com.dorvarex.music.broadcast"))
			{
				int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
				int curPlayIndex = intent.getIntExtra("PLAY_MUSIC_INDEX", -1); // 当前播放音乐序号
				intent.getBundleExtra("music");

				switch (playState)
				{
				case 2:
					adapter.setSelectItem(curPlayIndex);
					adapter.notifyDataSetChanged();
					break;
				case 3:
					adapter.setSelectItem(curPlayIndex);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;

				}
			}
		}
	}

}
