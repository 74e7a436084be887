/*
 * Feeds a list of AlarmInfo entries into ListView rows that show each alarm's time shifted to the
 * device time zone, its repeat days and an on/off switch. Each bind attaches fresh listeners that
 * hold the row's position. Tapping the op icon hands that AlarmInfo to the registered
 * OnAlarmClickCallback. Flipping the switch writes the new state into the shared list and sends a
 * 12-byte alarm packet to the speaker. The packet goes over Bluetooth when MusicApp.useBluetooth
 * is set and a device is connected, otherwise over the WiFi MCU link if a WiFi device is known and
 * connected.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.SwitchButton;

import java.util.List;
import java.util.TimeZone;

public class AlarmAdapter extends BaseAdapter
{
	private Context context;
	private List<AlarmInfo> alarm_list;
	private IWiFiMCUCallback iWiFiMCUCallback;
	/**
	 * Callback passed through to the WiFi setAlarm call; it stays null until this setter runs.
	 */
	public void setIWiFiMCUCallback(IWiFiMCUCallback iWiFiMCUCallback)
	{
		this.iWiFiMCUCallback = iWiFiMCUCallback;
	}
	/**
	 * The list is held, not copied, so switch changes write straight into the caller's AlarmInfo
	 * objects. mHandler is handed to the Bluetooth send.
	 */
	public AlarmAdapter(Context context, List<AlarmInfo> alarm_list,Handler mHandler)
	{
		this.context = context;
		this.alarm_list = alarm_list;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, but getItem and getView do not check for null.
		return alarm_list == null ? 0 : alarm_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return alarm_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent)
	{
		ViewHolder holder;
		final AlarmInfo item = alarm_list.get(position);
		if (contentView == null)
		{
			contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.alarm_item, null);
			holder = new ViewHolder();
			holder.alarm_time = (TextView) contentView.findViewById(R.id.alarm_time);
			holder.alarm_cycle_time = (TextView) contentView.findViewById(R.id.alarm_cycle_time);
			holder.alarm_switch = (SwitchButton) contentView.findViewById(R.id.alarm_switch);
			holder.alarm_op = (ImageView) contentView.findViewById(R.id.alarm_op);
			
			contentView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) contentView.getTag();
		}
		
		// New listeners are created on every bind because rows are recycled; reusing one would
		// keep the position of whichever alarm the row showed first.
		AlarmOpClickListener alarmonclicklistener = new AlarmOpClickListener();
		alarmonclicklistener.setPosition(position);
		holder.alarm_op.setOnClickListener(alarmonclicklistener);
		
		StringBuffer alarm_cycle_time = new StringBuffer();
		// Index 0 is Monday up to index 6 Sunday. Names are appended with no separator between
		// them, and an alarm with no days gets an empty label.
		boolean AlarmCycleTime[] = item.getAlarmCycleTime();
		if (AlarmCycleTime[0])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.monday));
		}
		if (AlarmCycleTime[1])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.tuesday));
		}
		if (AlarmCycleTime[2])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.wednesday));
		}
		if (AlarmCycleTime[3])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.thursday));
		}
		if (AlarmCycleTime[4])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.friday));
		}
		if (AlarmCycleTime[5])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.saturday));
		}
		if (AlarmCycleTime[6])
		{
			alarm_cycle_time = alarm_cycle_time.append(context.getResources().getString(R.string.sunday));
		}
		holder.alarm_cycle_time.setText(alarm_cycle_time);
		
		// getAlarmTime is minutes since midnight, shifted for display by the zone's current
		// offset in minutes, daylight saving and part-hour offsets included.
		TimeZone tz = TimeZone.getDefault();
		int offset_min = tz.getOffset(System.currentTimeMillis()) / (60 * 1000);
		// The sum is wrapped into 0..1439. Example: 1380 min (23:00) at +8h gives 1860, which
		// wraps to 420 (07:00).
		int local_min = ((item.getAlarmTime() + offset_min) % 1440 + 1440) % 1440;
		int this_time = local_min / 60;
		Log.i("TimeZone", "转换后的时间=" + this_time + "\n本地时差="+tz.getRawOffset() / (60 * 60 * 1000));
		// Minutes come from the shifted value.
		holder.alarm_time.setText(new StringBuilder(String.format("%02d", this_time)).append(":").append(String.format("%02d", local_min % 60)).toString());
		holder.alarm_switch.setChecked(item.getAlarmState());
		
		OnAlarmStateCheckedChangeListener onAlarmStateCheckedChangeListener = new OnAlarmStateCheckedChangeListener();
		onAlarmStateCheckedChangeListener.setPosition(position);
		holder.alarm_switch.setOnCheckedChangeListener(onAlarmStateCheckedChangeListener);
		return contentView;
	}

	static class ViewHolder
	{
		TextView alarm_time;
		TextView alarm_cycle_time;
		ImageView alarm_op;
		SwitchButton alarm_switch;
	}
	
	private OnAlarmClickCallback onAlarmClickCallback;
	public void setOnAlarmClickCallback(OnAlarmClickCallback onAlarmClickCallback)
	{
		this.onAlarmClickCallback = onAlarmClickCallback;
	}
	private Handler mHandler;
	class OnAlarmStateCheckedChangeListener implements SwitchButton.OnCheckedChangeListener
	{
		private int position;
		public void setPosition(int position)
		{
			this.position = position;
		}
		@Override
		public void onCheckedChangeListener(boolean isChecked)
		{
			// The model is updated first, so it changes even when neither link is connected and no
			// packet is sent below.
			alarm_list.get(position).setAlarmState(isChecked);
			AlarmInfo info = alarm_list.get(position);
			// Packet layout is id, on flag, hour, minute, day mask, repeat flag, sleep flag, sleep
			// time, volume, two zero bytes, and a last byte that is 0 when the alarm is marked
			// deleted and 1 otherwise. Single-byte fields take index 3 of the
			// IhaveBTControl.intToBytes2 result.
			byte[] setalarm = new byte[12];
			setalarm[0] = IhaveBTControl.intToBytes2(info.getId())[3];
			if (info.getAlarmState() == true)
				setalarm[1] = 0x01;
			else
				setalarm[1] = 0x00;
			// Hour and minute come from the stored minutes, not the display-shifted value: 450
			// gives hour 7 and minute 30.
			setalarm[2] = IhaveBTControl.intToBytes2(info.getAlarmTime() / 60)[3];
			setalarm[3] = IhaveBTControl.intToBytes2(info.getAlarmTime() % 60)[3];
			setalarm[4] = 0x00;
			boolean CreateAlarmType = false;
			boolean[] alamcycletime = info.getAlarmCycleTime();
			// Bit 0 is Monday up to bit 6 Sunday. Monday and Friday give 0x01 | 0x10 = 0x11 and
			// set CreateAlarmType.
			if(alamcycletime[0])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x01;
			}
			if(alamcycletime[1])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x02;
			}
			if(alamcycletime[2])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x04;
			}
			if(alamcycletime[3])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x08;
			}
			if(alamcycletime[4])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x10;
			}	
			if(alamcycletime[5])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x20;
			}
			if(alamcycletime[6])
			{
				CreateAlarmType = true;
				setalarm[4] |= 0x40;
			}
			
			// Byte 5 is 1 when any day bit is set and 0 for an alarm with no repeat days.
			if (CreateAlarmType == true)
				setalarm[5] = 0x01;
			else
				setalarm[5] = 0x00;
			if (info.getAlarmSleep() == true)
			{
				setalarm[6] = 0x01;
			}
			else
				setalarm[6] = 0x00;
			setalarm[7] = IhaveBTControl.intToBytes2(info.getAlarmSleepTime())[3];
			setalarm[8] = IhaveBTControl.intToBytes2(info.getAlarmVol())[3];
			setalarm[9] = 0x00;
			setalarm[10] = 0x00;
			if (info.getAlarmDelState() == true)
				setalarm[11] = 0x00;
			else
				setalarm[11] = 0x01;
			// Bluetooth takes priority. WiFi is tried only when Bluetooth is off or has no
			// connected device, and if WiFi is also unavailable the packet is dropped without
			// notice.
			if(MusicApp.useBluetooth == true && MyBluetoothManager.getInstance().getConnectedDevice() != null)
			{
				MyBluetoothManager.getInstance().setAlarmInfoByBlueTooth(mHandler,setalarm);
			}else
			{
				if(MusicApp.wifiDeviceInfo != null)
				{
					if(MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState())
					{
						MyBluetoothManager.getInstance().getWifiMCUManager().setAlarm(setalarm,iWiFiMCUCallback);
					}
				}
			}
		}
	}
	class AlarmOpClickListener implements View.OnClickListener
	{
		private int position;
		public void setPosition(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v)
		{
			// Clicks are ignored while no callback is registered.
			if(onAlarmClickCallback != null)
			{
				onAlarmClickCallback.onAlarmClick(alarm_list.get(position));
			}
		}
	}
	
	public static interface OnAlarmClickCallback
	{
		public void onAlarmClick(AlarmInfo alarmInfo);
	}
}
