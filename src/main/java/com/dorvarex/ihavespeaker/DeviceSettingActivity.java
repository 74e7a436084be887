/*
 * Shows and edits the settings of the connected speaker, which is reached either over Bluetooth or
 * over a WiFi link to its control board. Worker threads ask the speaker for its state, through
 * MyBluetoothManager directly in Bluetooth mode or through its WiFi MCU manager with
 * MyIWiFiMCUCallback in WiFi mode. Replies are unpacked into Bundles keyed by msgType and posted
 * to mHandler, which updates the views on the main thread. A sleep timer picked on the range bar
 * is sent to the speaker and also counted down locally: a background loop lowers timeMillis once a
 * second and msgHandler redraws the remaining time. Firmware versions reported by the speaker are
 * posted to a version server on new threads, and getversionHandler shows an update hint when the
 * server reports a newer build.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.interfaces.IWiFiAudioCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.rangebar.RangeBar;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle: onCreate binds the views, starts the countdown loop, the battery poll and one full
 * data fetch; onRestart and onNewIntent repeat the fetch and redraw the cached effect and EQ;
 * onDestroy unregisters the receiver and raises the flags that end both loops.
 */
public class DeviceSettingActivity extends BaseActivity {
    /**
     * Remaining sleep-timer time in milliseconds. Written through setTimeMillis on the main thread
     * and lowered by the countdown thread under the activity's lock; volatile so the handlers see
     * the latest value without locking.
     */
    private volatile long timeMillis = 0;
    //	更改设备连接页
    private LinearLayout device_changeconnect;
    //	音效，重置歌曲列表，电量显示，wifi加载开关，我的信息，版本信息，反馈建议
    private LinearLayout soundeffect_layout, reset_musiclist_layout, linearLayout_powerview, settingyuyanline,
            myinformation, settingbbenline, settingfeedbackline;
    // 定时关闭刻度条，均衡器显示，wifi显示，wifi状态广播
    private RangeBar rangebar;
    /**
     * deviceduogndyvalue shows the EQ mode name, devicewifisettingvalue the SSID, filled first
     * from the phone's WiFi and later from speaker replies or broadcasts.
     */
    private TextView deviceduogndyvalue, devicewifisettingvalue;
    /**
     * Registered in onCreate and unregistered in onDestroy; it must not be registered twice or
     * left registered after destroy.
     */
    private WiFiStateBroadcast wifiStateBroadcast;
    // 更改名称区域，切换设备区域
    private LinearLayout deviceshareline, deviceqiehline;
    /**
     * Device-dependent rows whose visibility setViewVisibility switches by connection mode;
     * linearLayout_btset and linearLayout_deviceduogndy are bound to the same view.
     */
    private LinearLayout linearLayout_timeswitch, linearLayout_btset, linearLayout_wifiset, linearLayout_hardware, linearLayout_deviceduogndy, linearLayout_alarmset;
    private LinearLayout auto_connect_shout;
    // 定义获取wifi并赋予
    private WifiManager wifiManager;
    /**
     * Snapshot of the phone's own WiFi connection, read once in onCreate to prefill the SSID.
     */
    private WifiInfo cur_wifiInfo;
    private TextView deviceclosevalue;
    private TextView sound_effect_name;
    private ImageView imge_playername, sound_effect_img;
    /**
     * Wall-clock time at which the current countdown value was set by the user or reported by the
     * speaker.
     */
    private long startTimeMillis;
    /**
     * Preferences file "ihavespeaker", holding the wifiload flag as int 1/0 and autoConnectDevice
     * as a boolean.
     */
    private SharedPreferences settings;
    /**
     * Decimal text of the MCU version byte from a speaker reply, read by getmcuversionRunnable on
     * its worker thread when it builds the request.
     */
    private String mcu_version_name;
    /**
     * Third ';'-separated field of the WiFi info reply, read by getwifiversionRunnable on its
     * worker thread.
     */
    private String wifi_version_name;
    //	wifi加载开关，自动连接开关
    private SwitchButton switch_wifiload, switch_auto_connect_shout;
    private ImageView devicedetailreturnimg, devicedetailplayimg;
    public TextView devicedetailtopname;
    // 设备名，电量显示
    public TextView devicename, devicedlvalue;
    /**
     * Loops every 60 seconds refreshing the battery level until bExit is set.
     */
    private GetDeviceBatDataThread getDeviceBatDataThread;
    // 定时关闭线程
    private SetDeviceTimeCloseThread setDeviceTimeCloseThread;
    /**
     * Runs doTimeClose, the one-second local countdown, until bTimeCloseExit is set.
     */
    private TimeCloseThread timeCloseThread;
    /**
     * Update hint that getversionHandler makes visible when the version server reports hasNew 1
     * for the MCU or WiFi build.
     */
    private TextView devicereflash;
    private TextView timeclose_10, timeclose_30, timeclose_60, timeclose_90;
    private LinearLayout timeclose_line, timeclose_set;
    /**
     * Ends the battery poll loop; set in onDestroy and checked once per 60-second cycle.
     */
    private volatile boolean bExit = false;
    //	定时关闭时间显示
    Handler msgHandler = new Handler() {
        // Runs on the main thread for each tick doTimeClose posts; the message's data is not used,
        // only timeMillis is read. Below one second the timer counts as off: the label turns gray
        // and the range bar is put back to tick 0; otherwise the remaining time is drawn in red as
        // minutes and seconds.
        @SuppressLint("UseValueOf")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            bundle.getInt("msgType", -1);
            if (timeMillis < 1000) {
                // The bar is only moved when a thumb is off 0, so a timer that stays off does not
                // rewrite the bar on every tick. The move is bracketed by closeListener and
                // openListener; the listener set in onCreate sends a timer command to the speaker
                // on each index change.
                if (0 != rangebar.getLeftIndex() || 0 != rangebar.getRightIndex()) {
                    rangebar.closeListener();
                    rangebar.setThumbIndices(0, 0);
                    rangebar.openListener();

                }
                deviceclosevalue.setText(R.string.timeclose_0);
                deviceclosevalue.setTextColor(getResources().getColor(R.color.gray));
            } else if (timeMillis < 1000) {
                deviceclosevalue.setText(R.string.timeclose_0);
                deviceclosevalue.setTextColor(getResources().getColor(R.color.gray));
            } else {
                // Minutes are whole minutes, seconds the rest: 754000 ms gives 754000 / 60000 = 12
                // and (754000 % 60000) / 1000 = 34, shown as "12:34". Minutes are not capped, so
                // 90 minutes shows "90:00".
                deviceclosevalue.setText(String.format("%02d", new Long(timeMillis / 60000)) + ":" + String.format("%02d", new Long((timeMillis % 60000) / 1000)));
                deviceclosevalue.setTextColor(getResources().getColor(R.color.red));
            }
        }
    };
    /**
     * Ends the countdown loop in doTimeClose; set in onDestroy, so the loop stops within about one
     * tick.
     */
    private volatile boolean bTimeCloseExit = false;
    //	设备数据返回处理
    private final Handler mHandler = new Handler() {
        // Main-thread sink for every device reply. Bluetooth replies arrive from
        // MyBluetoothManager with mHandler passed in, WiFi replies from MyIWiFiMCUCallback and
        // MyIWiFiAudioCallback; each Bundle names its case in msgType and is acted on only when
        // msgState is 1. Unknown msgType values fall through without effect.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgType = bundle.getInt("msgType", -1);
            switch (msgType) {
                case 0:
                    int eqmodel0 = 0;
                    int eq1_0 = 0;
                    int eq2_0 = 0;
                    int eq3_0 = 0;
                    int eq4_0 = 0;
                    int eq5_0 = 0;
                    int eq6_0 = 0;
                    int eq7_0 = 0;
                    // EQ reply: the mode is cached in MusicApp so onRestart and onNewIntent can
                    // redraw it without asking the speaker again.
                    int msgState = bundle.getInt("msgState", 0);
                    if (msgState == 1) {
                        eqmodel0 = bundle.getInt("eqmodel");
                        System.out.println("---------------eqmodel=" + eqmodel0);
                        MusicApp.setEqType(eqmodel0);

                        // Modes 1 to 5 map to named presets; any other value leaves the EQ label
                        // as it was.
                        switch (eqmodel0) {
                            case 1:
                                deviceduogndyvalue.setText(R.string.eq_custom);
                                break;
                            case 2:
                                deviceduogndyvalue.setText(R.string.eq_pure);
                                break;
                            case 3:
                                deviceduogndyvalue.setText(R.string.eq_pop);
                                break;
                            case 4:
                                deviceduogndyvalue.setText(R.string.eq_rock);
                                break;
                            case 5:
                                deviceduogndyvalue.setText(R.string.eq_jazz);
                                break;
                        }

                        eq1_0 = bundle.getInt("eq1");
                        eq2_0 = bundle.getInt("eq2");
                        eq3_0 = bundle.getInt("eq3");
                        eq4_0 = bundle.getInt("eq4");
                        eq5_0 = bundle.getInt("eq5");
                        eq6_0 = bundle.getInt("eq6");
                        eq7_0 = bundle.getInt("eq7");

                    }
                    break;
                case 1:
                    msgState = bundle.getInt("msgState", 0);
                    if (msgState == 1) {
                        int battery = bundle.getInt("battery");
                        // Under 20 percent the level is drawn in red: 19 gives red, 20 the normal
                        // color.
                        if (battery < 20) {
                            devicedlvalue.setTextColor(Color.RED);
                        } else {
                            devicedlvalue.setTextColor(getResources().getColor(R.color.rightcharacters));
                        }
                        devicedlvalue.setText(battery + "%");
                    }
                    break;
                case 5:
                    int TimeCloseState = 0;
                    int TimeCloseH = 0;
                    int TimeCloseM = 0;
                    int TimeCloseS = 0;
                    //    定时关闭返回监听
                    msgState = bundle.getInt("msgState", 0);
                    if (msgState == 1) {
                        // A timer reply closes the preset picker that textview6Listener opened and
                        // restores the row background.
                        timeclose_set.setVisibility(View.GONE);
                        timeclose_line.setBackgroundResource(R.drawable.edittext);
                        TimeCloseState = bundle.getInt("TimeCloseState");
                        TimeCloseH = bundle.getInt("TimeCloseH");
                        TimeCloseM = bundle.getInt("TimeCloseM");
                        TimeCloseS = bundle.getInt("TimeCloseS");
                        // Only the M and S slots feed the countdown: M 29 and S 59 give 60000 * 29
                        // + 1000 * 59 = 1,799,000 ms, drawn as "29:59". The H slot is not added to
                        // the time.
                        setTimeMillis(60000 * TimeCloseM + 1000 * TimeCloseS);
                        startTimeMillis = System.currentTimeMillis();
                        // 设置定时关闭刻度
                        int item = 0;
                        // Any of a disabled state, an H slot of 0 or a zero time counts as off,
                        // showing the gray label and tick 0.
                        if (TimeCloseState == 0 || TimeCloseH == 0 || timeMillis == 0) {
                            deviceclosevalue.setText(R.string.timeclose_0);
                            deviceclosevalue.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            deviceclosevalue.setText(String.format("%02d", new Long(timeMillis / 60000)) + ":" + String.format("%02d", new Long((timeMillis % 60000) / 1000)));
                            deviceclosevalue.setTextColor(getResources().getColor(R.color.red));
                            // The H slot picks the preset tick, matching what the range bar
                            // listener sends: 30 gives tick 2. A value outside 10, 30, 60 and 90
                            // leaves tick 0 while the red time is still shown.
                            switch (TimeCloseH) {
                                case 10:
                                    item = 1;
                                    break;
                                case 30:
                                    item = 2;
                                    break;
                                case 60:
                                    item = 3;
                                    break;
                                case 90:
                                    item = 4;
                                    break;
                            }
                        }
                        // Bracketed so that showing the speaker's state does not send it straight
                        // back as a new timer command.
                        rangebar.closeListener();
                        rangebar.setThumbIndices(0, item);
                        rangebar.openListener();
                    }
                    break;
                // 获取mcu版本更新等信息成功，去服务器查看
                case 6:
                    // Version reply: the MCU byte becomes the version text for the server lookup;
                    // a byte of 0 skips the lookup.
                    int MCU = bundle.getInt("MCU");
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MCU:" + MCU);
                    mcu_version_name = String.valueOf(MCU);
                    if (MCU == 0) {
                        System.out.println("````````````````````````````````wifi空");
                    } else {
                        // Each reply starts its own thread, so two replies close together send two
                        // lookups.
                        new Thread(getmcuversionRunnable).start();
                    }
                    break;
                case 7:
                    msgState = bundle.getInt("msgState", 0);
                    if (msgState == 1) {
                        // A null or empty name keeps whatever name is already shown.
                        String deviceName = bundle.getString("deviceName");
                        if (deviceName == null || deviceName.equals("")) {
                            System.out.println("-------device name is null-------");
                        } else {
                            devicename.setText(deviceName);
                        }
                    }
                    break;
                //		获取WiFi模块SSID
                case 9:
                    System.out.println("--------GET_Wifi  ssid=" + bundle.getString("wifiSSID"));
                    // Unlike most cases here this reads msgState with no default, which gives 0
                    // when absent; any state other than 1 clears the SSID label.
                    msgState = bundle.getInt("msgState");
                    if (msgState == 1) {
                        System.out.println("--------ssid=" + bundle.getString("wifiSSID"));
                        devicewifisettingvalue.setText(bundle.getString("wifiSSID"));
                    } else {
                        devicewifisettingvalue.setText("");
                    }
                    break;
                //    音乐模式
                case 12:
                    msgState = bundle.getInt("msgState", 0);
                    if (msgState == 1) {
                        // Sound effect reply: the model is cached in MusicApp and drawn from the
                        // cache; values outside 0 to 4 leave name and icon unchanged.
                        int musicmodel12 = bundle.getInt("musicmodel");
                        int musiclow12 = bundle.getInt("musiclow");
                        int music3d12 = bundle.getInt("music3d");
                        MusicApp.setSoundEffect(musicmodel12);
                        switch (MusicApp.getSoundEffect()) {
                            case 0:
                                sound_effect_name.setText(R.string.default_sound);
                                break;
                            case 1:
                                sound_effect_name.setText(R.string.nature_effect);
                                sound_effect_img.setImageResource(R.drawable.icon_party);
                                break;
                            case 2:
                                sound_effect_name.setText(R.string.concert);
                                sound_effect_img.setImageResource(R.drawable.icon_concert);
                                break;
                            case 3:
                                sound_effect_name.setText(R.string.cinema);
                                sound_effect_img.setImageResource(R.drawable.icon_cinema);
                                break;
                            case 4:
                                sound_effect_name.setText(R.string.sitting_room);
                                sound_effect_img.setImageResource(R.drawable.icon_livehome);
                                break;
                        }
                    }
                    break;
                //    获取wifi信息成功，去服务器查看
                case 13:
                    msgState = bundle.getInt("msgState");
                    if (msgState == 1) {
                        String str = bundle.getString("WiFiInfo");
                        // The WiFi info text is split on ';'. For "A;B;C;D;E", A and B are logged
                        // as SSID, C becomes the WiFi version sent to the server, and E is logged
                        // as the IP; with fewer than three fields no lookup starts.
                        String[] strs = str.split(";");
                        if (strs.length > 1) {
                            System.out.println("wifi ssid=" + strs[0] + " " + strs[1]);
                        }
                        if (strs.length > 4) {
                            System.out.println("--------------ip=" + strs[4]);
                        }
                        if (strs.length > 2) {
                            wifi_version_name = strs[2];
                            if (wifi_version_name != null) {
                                new Thread(getwifiversionRunnable).start();
                            }
                        }
                    }
                    break;
                //    获取设备所有信息
                case 14:
                    System.out.println("---------------GET_DeviceAll------------------");
                    int TimeCloseState14 = 0;
                    int TimeCloseH14 = 0;
                    int TimeCloseM14 = 0;
                    int TimeCloseS14 = 0;
                    int eqmodel14 = 0;
                    int musicmodel14 = 0;
                    int musiclow14 = 0;
                    int music3d14 = 0;
                    int battery14 = 0;
                    int MCU14;
                    int musicdefault14 = 0;
                    // Combined reply: timer, EQ, sound effect, battery and MCU version in one
                    // Bundle, handled the same way as the single cases 5, 0, 12, 1 and 6.
                    msgState = bundle.getInt("msgState");
                    if (msgState == 1) {
                        System.out.println("---------------GET_DeviceAll------------------");
                        //    定时关闭返回监听
                        TimeCloseState14 = bundle.getInt("TimeCloseState");
                        TimeCloseH14 = bundle.getInt("TimeCloseH");
                        TimeCloseM14 = bundle.getInt("TimeCloseM");
                        TimeCloseS14 = bundle.getInt("TimeCloseS");
                        // Same rule as case 5: only the M and S slots make up the remaining time,
                        // and the countdown restarts from this value.
                        setTimeMillis(60000 * TimeCloseM14 + 1000 * TimeCloseS14);
                        startTimeMillis = System.currentTimeMillis();
                        timeclose_set.setVisibility(View.GONE);
                        timeclose_line.setBackgroundResource(R.drawable.edittext);
                        int item2 = 0;
                        if (TimeCloseState14 == 0 || TimeCloseH14 == 0 || timeMillis == 0) {
                            item2 = 0;
                            deviceclosevalue.setText(R.string.timeclose_0);
                            deviceclosevalue.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            deviceclosevalue.setText(String.format("%02d", new Long(timeMillis / 60000)) + ":" + String.format("%02d", new Long((timeMillis % 60000) / 1000)));
                            deviceclosevalue.setTextColor(getResources().getColor(R.color.red));
                            switch (TimeCloseH14) {
                                case 10:
                                    item2 = 1;
                                    break;
                                case 30:
                                    item2 = 2;
                                    break;
                                case 60:
                                    item2 = 3;
                                    break;
                                case 90:
                                    item2 = 4;
                                    break;
                            }
                        }
                        rangebar.closeListener();
                        rangebar.setThumbIndices(0, item2);
                        rangebar.openListener();
                        // 设置均衡器显示
                        eqmodel14 = bundle.getInt("eqmodel");
                        MusicApp.setEqType(eqmodel14);
                        switch (eqmodel14) {
                            case 1:
                                deviceduogndyvalue.setText(R.string.eq_custom);
                                break;
                            case 2:
                                deviceduogndyvalue.setText(R.string.eq_pure);
                                break;
                            case 3:
                                deviceduogndyvalue.setText(R.string.eq_pop);
                                break;
                            case 4:
                                deviceduogndyvalue.setText(R.string.eq_rock);
                                break;
                            case 5:
                                deviceduogndyvalue.setText(R.string.eq_jazz);
                                break;
                        }
                        // 设置音效显示
                        musicmodel14 = bundle.getInt("musicmodel");
                        musiclow14 = bundle.getInt("musiclow");
                        music3d14 = bundle.getInt("music3d");
                        musicdefault14 = bundle.getInt("musicdefault");
                        System.out.println("--------------musicdefault=" + musicdefault14);
                        // A musicdefault of 0 means the speaker's reported model is used; any
                        // other value forces effect 0 and the default name, ignoring musicmodel.
                        if (musicdefault14 == 0) {
                            MusicApp.setSoundEffect(musicmodel14);
                            switch (MusicApp.getSoundEffect()) {
                                case 0:
                                    sound_effect_name.setText(R.string.default_sound);
                                    break;
                                case 1:
                                    sound_effect_name.setText(R.string.nature_effect);
                                    sound_effect_img.setImageResource(R.drawable.icon_party);
                                    break;
                                case 2:
                                    sound_effect_name.setText(R.string.concert);
                                    sound_effect_img.setImageResource(R.drawable.icon_concert);
                                    break;
                                case 3:
                                    sound_effect_name.setText(R.string.cinema);
                                    sound_effect_img.setImageResource(R.drawable.icon_cinema);
                                    break;
                                case 4:
                                    sound_effect_name.setText(R.string.sitting_room);
                                    sound_effect_img.setImageResource(R.drawable.icon_livehome);
                                    break;
                            }
                        } else {
                            MusicApp.setSoundEffect(0);
                            sound_effect_name.setText(R.string.default_sound);
                        }
                        // Same threshold as case 1: below 20 percent is drawn in red.
                        battery14 = bundle.getInt("battery");
                        if (battery14 < 20) {
                            devicedlvalue.setTextColor(Color.RED);
                        } else {
                            devicedlvalue.setTextColor(getResources().getColor(R.color.rightcharacters));
                        }
                        devicedlvalue.setText(battery14 + "%");
                        // Same handling as case 6, so a combined reply with a nonzero MCU byte
                        // also starts a version lookup thread.
                        MCU14 = bundle.getInt("MCU");
                        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MCU:" + MCU14);
                        mcu_version_name = String.valueOf(MCU14);
                        if (MCU14 == 0) {
                            System.out.println("````````````````````````````````wifi空");
                        } else {
                            new Thread(getmcuversionRunnable).start();
                        }
                    }
                    break;
            }
        }
    };
    //	WiFi MCU回调
    private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

    private class WiFiStateBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for two actions, but only this WiFi state action is
            // handled; within it only BROADCAST_MODEL 2, carrying WIFI_SSID, changes the view. It
            // runs on the main thread, so it writes the view directly.
            if (intent.getAction().equals("com.dorvarex.wifistate.broadcast")) {
                int broadcastModel = intent.getIntExtra("BROADCAST_MODEL", -1);
                switch (broadcastModel) {
                    case 2:
                        String ssid = intent.getStringExtra("WIFI_SSID");
                        devicewifisettingvalue.setText(ssid);
                        break;
                }
            }
        }
    }

    //	WiFi音频回调
    private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

    private void setViewVisibility() {
        // The mode flag decides which link counts: in WiFi mode a Bluetooth connection is ignored,
        // and in Bluetooth mode WiFi device info is ignored. A mode without its device counts as
        // Disconnect.
        DeviceState deviceState = DeviceState.Disconnect;
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                deviceState = DeviceState.Wifi;
            }
        } else {
            if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                deviceState = DeviceState.BT;
            }
        }

        switch (deviceState) {
            // WiFi mode shows list reset, alarm and hardware update rows but hides WiFi setup,
            // which textview3Listener only allows over Bluetooth.
            case Wifi:
                deviceqiehline.setVisibility(View.GONE);
                deviceshareline.setVisibility(View.VISIBLE);
                reset_musiclist_layout.setVisibility(View.VISIBLE);
                linearLayout_alarmset.setVisibility(View.VISIBLE);
                linearLayout_timeswitch.setVisibility(View.VISIBLE);
                linearLayout_deviceduogndy.setVisibility(View.VISIBLE);
                soundeffect_layout.setVisibility(View.VISIBLE);
                linearLayout_wifiset.setVisibility(View.GONE);
                linearLayout_powerview.setVisibility(View.VISIBLE);
                linearLayout_hardware.setVisibility(View.VISIBLE);
                device_changeconnect.setVisibility(View.VISIBLE);
                break;
            // Bluetooth mode hides list reset, alarm and hardware update rows and shows WiFi
            // setup.
            case BT:
                deviceqiehline.setVisibility(View.GONE);
                deviceshareline.setVisibility(View.VISIBLE);
                reset_musiclist_layout.setVisibility(View.GONE);
                linearLayout_alarmset.setVisibility(View.GONE);
                linearLayout_timeswitch.setVisibility(View.VISIBLE);
                linearLayout_deviceduogndy.setVisibility(View.VISIBLE);
                soundeffect_layout.setVisibility(View.VISIBLE);
                linearLayout_wifiset.setVisibility(View.VISIBLE);
                linearLayout_powerview.setVisibility(View.VISIBLE);
                linearLayout_hardware.setVisibility(View.GONE);
                device_changeconnect.setVisibility(View.VISIBLE);
                break;
            // With no device every device row is hidden and only the switch-device row is shown.
            default:
                deviceqiehline.setVisibility(View.VISIBLE);
                deviceshareline.setVisibility(View.GONE);
                reset_musiclist_layout.setVisibility(View.GONE);
                reset_musiclist_layout.setVisibility(View.GONE);
                linearLayout_alarmset.setVisibility(View.GONE);
                linearLayout_timeswitch.setVisibility(View.GONE);
                linearLayout_deviceduogndy.setVisibility(View.GONE);
                soundeffect_layout.setVisibility(View.GONE);
                linearLayout_wifiset.setVisibility(View.GONE);
                linearLayout_powerview.setVisibility(View.GONE);
                linearLayout_hardware.setVisibility(View.GONE);
                device_changeconnect.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Fetched again on return because settings may have changed on screens opened from here.
        GetDeviceDataThread getDeviceDataThread = new GetDeviceDataThread(this);
        getDeviceDataThread.start();

        // In WiFi mode without device info the screen shows a toast and finishes; the fetch just
        // started then finds no device info and sends nothing.
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.devicedisconnectedwifi), Toast.LENGTH_LONG).show();
                imge_playername.setImageResource(R.drawable.btn_playername);
                finish();
            }
        } else {
            if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_bt);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        }

        // Redrawn from the values cached in MusicApp, which sub-screens or earlier replies may
        // have changed; fresh replies overwrite them later through mHandler.
        switch (MusicApp.getSoundEffect()) {
            case 0:
                sound_effect_name.setText(getResources().getString(R.string.default_sound));
                break;
            case 1:
                sound_effect_name.setText(R.string.nature_effect);
                sound_effect_img.setImageResource(R.drawable.icon_party);
                break;
            case 2:
                sound_effect_name.setText(R.string.concert);
                sound_effect_img.setImageResource(R.drawable.icon_concert);
                break;
            case 3:
                sound_effect_name.setText(R.string.cinema);
                sound_effect_img.setImageResource(R.drawable.icon_cinema);
                break;
            case 4:
                sound_effect_name.setText(R.string.sitting_room);
                sound_effect_img.setImageResource(R.drawable.icon_livehome);
                break;
        }

        switch (MusicApp.getEqType()) {
            case 1:
                deviceduogndyvalue.setText(R.string.eq_custom);
                break;
            case 2:
                deviceduogndyvalue.setText(R.string.eq_pure);
                break;
            case 3:
                deviceduogndyvalue.setText(R.string.eq_pop);
                break;
            case 4:
                deviceduogndyvalue.setText(R.string.eq_rock);
                break;
            case 5:
                deviceduogndyvalue.setText(R.string.eq_jazz);
                break;
        }

        // Called last in onRestart because the connection may have changed while the screen was
        // stopped.
        setViewVisibility();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_setting);
//		回传wifi信息
        wifiStateBroadcast = new WiFiStateBroadcast();
        // Registered for two actions while onReceive reacts only to the WiFi state one;
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
        filter.addAction("com.dorvarex.wifistate.broadcast");
        registerReceiver(wifiStateBroadcast, filter);
//      提取WIFI信息
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        devicewifisettingvalue = (TextView) findViewById(R.id.devicewifisettingvalue);
        cur_wifiInfo = wifiManager.getConnectionInfo();
        String ssid = cur_wifiInfo.getSSID();
        // The platform reports SSIDs in double quotes, so "\"Home\"" is shown as Home; an SSID
        // without both quotes is shown as returned.
        if (ssid != null && ssid.startsWith("\"") && ssid.startsWith("\"", ssid.length() - 1)) {
            if (ssid.subSequence(1, ssid.length() - 1) != null) {
                devicewifisettingvalue.setText(ssid.subSequence(1, ssid.length() - 1));
            }
        } else {
            devicewifisettingvalue.setText(ssid);
        }

        devicereflash = (TextView) findViewById(R.id.devicereflash);
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getSharedPreferences("ihavespeaker", 0);

        imge_playername = (ImageView) findViewById(R.id.imge_playername);
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        } else {
            if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_bt);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        }

//		音响设置显示
        timeclose_line = (LinearLayout) findViewById(R.id.timeclose_line);
        timeclose_set = (LinearLayout) findViewById(R.id.timeclose_set);
        deviceclosevalue = (TextView) findViewById(R.id.deviceclosevalue);
        startTimeMillis = System.currentTimeMillis();
        // The bar gets 5 ticks, so thumb indices run 0 to 4 and match the five listener cases:
        // off, 10, 30, 60 and 90 minutes.
        rangebar = (RangeBar) this.findViewById(R.id.rangebar1);
        //关闭刻度变动监听
        rangebar.closeListener();
        //设置刻度
        rangebar.setTickCount(5);
        //刻度变动更改时间
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            // Fires when the user moves the right thumb; it restarts the local countdown and sends
            // the same choice to the speaker on a new SetDeviceTimeCloseThread so no connection
            // call runs on the main thread.
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                Log.e("onIndexChangeListener", "-------------change time------------------------");
                switch (rightThumbIndex) {
                    case 0:
                        // Tick 0 sends four zero bytes, which the speaker reply handler reads as
                        // off; the local countdown is set to 0 and the next tick draws the gray
                        // label.
                        setTimeMillis(0);
                        if (setDeviceTimeCloseThread != null) {
                            setDeviceTimeCloseThread = null;
                        }
                        // A thread already running is only dropped from the field, not stopped, so
                        // it still sends its command.
                        setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceSettingActivity.this, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                        setDeviceTimeCloseThread.start();
                        break;
                    case 1:
                        setTimeMillis(10 * 60000);
                        startTimeMillis = System.currentTimeMillis();
                        if (setDeviceTimeCloseThread != null) {
                            setDeviceTimeCloseThread = null;
                        }
                        // Bytes are state 1, then the minute count in both the H and M slots, then
                        // 0 seconds. A reply of 1, 30, 30, 0 reads back as tick 2 from H and
                        // 1,800,000 ms from M and S, shown as "30:00".
                        setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceSettingActivity.this, (byte) 1, (byte) 10, (byte) 10, (byte) 0);
                        setDeviceTimeCloseThread.start();
                        break;
                    case 2:
                        setTimeMillis(30 * 60000);
                        startTimeMillis = System.currentTimeMillis();
                        if (setDeviceTimeCloseThread != null) {
                            setDeviceTimeCloseThread = null;
                        }
                        setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceSettingActivity.this, (byte) 1, (byte) 30, (byte) 30, (byte) 0);
                        setDeviceTimeCloseThread.start();
                        break;
                    case 3:
                        setTimeMillis(60 * 60000);
                        startTimeMillis = System.currentTimeMillis();
                        if (setDeviceTimeCloseThread != null) {
                            setDeviceTimeCloseThread = null;
                        }

                        setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceSettingActivity.this, (byte) 1, (byte) 60, (byte) 60, (byte) 0);
                        setDeviceTimeCloseThread.start();
                        break;
                    case 4:
                        setTimeMillis(90 * 60000);
                        startTimeMillis = System.currentTimeMillis();
                        if (setDeviceTimeCloseThread != null) {
                            setDeviceTimeCloseThread = null;
                        }
                        setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceSettingActivity.this, (byte) 1, (byte) 90, (byte) 90, (byte) 0);
                        setDeviceTimeCloseThread.start();

                        break;
                }
            }
        });

//        定时器启动
        timeCloseThread = null;
        // Started once per activity instance; it keeps running until onDestroy raises
        // bTimeCloseExit.
        timeCloseThread = new TimeCloseThread(this);
        timeCloseThread.start();
//        Eq设置显示
        deviceduogndyvalue = (TextView) findViewById(R.id.deviceduogndyvalue);
        devicename = (TextView) findViewById(R.id.devicename);
        devicedlvalue = (TextView) findViewById(R.id.devicedlvalue);
        timeclose_10 = (TextView) findViewById(R.id.timeclose_10);
        timeclose_30 = (TextView) findViewById(R.id.timeclose_30);
        timeclose_60 = (TextView) findViewById(R.id.timeclose_60);
        timeclose_90 = (TextView) findViewById(R.id.timeclose_90);
        // Labels under the bar ticks 1 to 4, in the order the listener maps them.
        timeclose_10.setText(getString(R.string.timeclose_10));
        timeclose_30.setText(getString(R.string.timeclose_30));
        timeclose_60.setText(getString(R.string.timeclose_60));
        timeclose_90.setText(getString(R.string.timeclose_90));
//        音效
        soundeffect_layout = (LinearLayout) findViewById(R.id.soundeffect_layout);
        soundeffect_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(DeviceSettingActivity.this, SoundEffectActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the screen forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                DeviceSettingActivity.this.startActivity(intent);
            }
        });
//        重置歌曲列表
        reset_musiclist_layout = (LinearLayout) findViewById(R.id.reset_musiclist_layout);
        reset_musiclist_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // List reset needs a WiFi speaker: in Bluetooth mode or without WiFi device info
                // only a notice is shown.
                if ((MusicApp.useBluetooth) || (MusicApp.wifiDeviceInfo == null)) {
                    Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.reset_musiclist_notice),
                            Toast.LENGTH_LONG).show();
                } else {

                    Intent intent = new Intent();
                    intent.setClass(DeviceSettingActivity.this, ResetMusicListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    DeviceSettingActivity.this.startActivity(intent);
                }
            }
        });

        sound_effect_name = (TextView) findViewById(R.id.sound_effect_name);
        sound_effect_img = (ImageView) findViewById(R.id.sound_effect_img);

        // First draw of effect and EQ from the MusicApp cache, before any reply arrives.
        switch (MusicApp.getSoundEffect()) {
            case 0:
                sound_effect_name.setText(R.string.default_sound);
                break;
            case 1:
                sound_effect_name.setText(R.string.nature_effect);
                sound_effect_img.setImageResource(R.drawable.icon_party);
                break;
            case 2:
                sound_effect_name.setText(R.string.concert);
                sound_effect_img.setImageResource(R.drawable.icon_concert);
                break;
            case 3:
                sound_effect_name.setText(R.string.cinema);
                sound_effect_img.setImageResource(R.drawable.icon_cinema);
                break;
            case 4:
                sound_effect_name.setText(R.string.sitting_room);
                sound_effect_img.setImageResource(R.drawable.icon_livehome);
                break;
        }

        switch (MusicApp.getEqType()) {
            case 1:
                deviceduogndyvalue.setText(R.string.eq_custom);
                break;
            case 2:
                deviceduogndyvalue.setText(R.string.eq_pure);
                break;
            case 3:
                deviceduogndyvalue.setText(R.string.eq_pop);
                break;
            case 4:
                deviceduogndyvalue.setText(R.string.eq_rock);
                break;
            case 5:
                deviceduogndyvalue.setText(R.string.eq_jazz);
                break;
        }
        //	更改设备条目
        deviceshareline = (LinearLayout) findViewById(R.id.deviceshareline);
        // Row listeners are the named inner classes below.
        deviceshareline.setOnClickListener(new LayoutchangedevicenameListener());
//		Eq设置
        linearLayout_btset = (LinearLayout) findViewById(R.id.deviceduogndy);
        // This row and linearLayout_deviceduogndy, bound later, are the same view; the listener is
        // set here and setViewVisibility uses the later field.
        linearLayout_btset.setOnClickListener(new textview1Listener());
//		闹钟设置
        linearLayout_alarmset = (LinearLayout) findViewById(R.id.deviceck);
        linearLayout_alarmset.setOnClickListener(new textview2Listener());
//		wifi设置
        linearLayout_wifiset = (LinearLayout) findViewById(R.id.devicewifisetting);
        linearLayout_wifiset.setOnClickListener(new textview3Listener());
//		电量显示
        linearLayout_powerview = (LinearLayout) findViewById(R.id.devicedl);
//		获取硬件更新
        linearLayout_hardware = (LinearLayout) findViewById(R.id.deviceupdate);
        // Hardware update screen; setViewVisibility shows this row only in WiFi mode.
        linearLayout_hardware.setOnClickListener(new textview5Listener());
//		设置定时关闭
        linearLayout_timeswitch = (LinearLayout) findViewById(R.id.deviceclose);
        // Tapping the sleep timer row opens or closes the preset picker.
        linearLayout_timeswitch.setOnClickListener(new textview6Listener());

        devicedetailtopname = (TextView) findViewById(R.id.devicedetailtopname);
        devicedetailreturnimg = (ImageView) findViewById(R.id.devicedetailreturnimg);
        devicedetailreturnimg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(DeviceSettingActivity.this, MusicPlay.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing MusicPlay, removing activities
                // above it and delivering the intent to its onNewIntent, instead of creating a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceSettingActivity.this.startActivity(intent);
            }
        });
        devicedetailplayimg = (ImageView) findViewById(R.id.devicedetailplayimg);
        devicedetailplayimg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(DeviceSettingActivity.this, MusicPlay.class);
                // Same navigation as the back arrow but with musicid "user", matching what
                // onKeyDown sends on the back key.
                intent.putExtra("musicid", "user");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceSettingActivity.this.startActivity(intent);
            }
        });

        //切换设备
        deviceqiehline = (LinearLayout) findViewById(R.id.deviceqiehline);
        deviceqiehline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Sets MusicApp.isFromChangeDevice, opens the search screen and finishes this one;
                // device_changeconnect does the same.
                MusicApp.isFromChangeDevice = true;
                Intent intent = new Intent(DeviceSettingActivity.this, DeviceSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceSettingActivity.this.startActivity(intent);
                DeviceSettingActivity.this.finish();
            }
        });


        // Battery polling starts here and loops until onDestroy.
        getDeviceBatDataThread = new GetDeviceBatDataThread();
        getDeviceBatDataThread.start();

        // One full fetch of name, timer, EQ, effect, battery and versions; onRestart and
        // onNewIntent start it again.
        GetDeviceDataThread getDeviceDataThread = new GetDeviceDataThread(this);
        getDeviceDataThread.start();

        switch_wifiload = (SwitchButton) findViewById(R.id.switch_wifiload);
        switch_wifiload.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChangeListener(boolean isChecked) {
                // The flag goes both into MusicApp and into preferences as int 1 or 0; anything
                // reading wifiload must read it as an int.
                MusicApp.bWifiLoad = isChecked;
                if (MusicApp.bWifiLoad) {
                    settings.edit().putInt("wifiload", 1).commit();
                } else {
                    settings.edit().putInt("wifiload", 0).commit();
                }
            }
        });
        // The listener is attached before the switch is set from MusicApp.bWifiLoad.
        switch_wifiload.setChecked(MusicApp.bWifiLoad);

        switch_auto_connect_shout = (SwitchButton) findViewById(R.id.switch_auto_connect_shout);
        switch_auto_connect_shout.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChangeListener(boolean isChecked) {
                // Stored as a boolean, unlike wifiload, so readers must use getBoolean for this
                // key.
                MusicApp.autoConnectDevice = isChecked;
                settings.edit().putBoolean("autoConnectDevice", isChecked).commit();
            }
        });
        switch_auto_connect_shout.setChecked(MusicApp.autoConnectDevice);

        myinformation = (LinearLayout) findViewById(R.id.myinformation);
        myinformation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Logged-in users go to their information screen; otherwise the login state is set
                // to false and the login screen opens.
                if (MusicApp.getLoginState()) {
                    Intent intent = new Intent(mContext, Information.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    MusicApp.setLoginState(false);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        settingbbenline = (LinearLayout) findViewById(R.id.settingbbenline);
        settingbbenline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, VersionInformation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        settingfeedbackline = (LinearLayout) findViewById(R.id.settingfeedbackline);
        settingfeedbackline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, FeedbackProblemActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // Same view as linearLayout_btset; this field is the one setViewVisibility shows and
        // hides.
        linearLayout_deviceduogndy = (LinearLayout) findViewById(R.id.deviceduogndy);

        device_changeconnect = (LinearLayout) findViewById(R.id.device_changeconnect);
        device_changeconnect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                MusicApp.isFromChangeDevice = true;
                Intent intent = new Intent(DeviceSettingActivity.this, DeviceSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceSettingActivity.this.startActivity(intent);
                DeviceSettingActivity.this.finish();
            }
        });
        //打开或者关闭wifi加载
        settingyuyanline = (LinearLayout) findViewById(R.id.settingyuyanline);
        settingyuyanline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Tapping the whole row toggles the switch, which then runs its change listener.
                switch_wifiload.setAutoChecked();
            }
        });

        auto_connect_shout = (LinearLayout) findViewById(R.id.auto_connect_shout);
        auto_connect_shout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                switch_auto_connect_shout.setAutoChecked();
            }
        });

        // Must come after every row is bound, since it writes the visibility of all of them.
        setViewVisibility();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only unregistered if it was created, which onCreate does before
        // registering it.
        if (wifiStateBroadcast != null) {
            unregisterReceiver(wifiStateBroadcast);
        }

//	      定时器销毁
        bTimeCloseExit = true;
        if (timeCloseThread != null) {
            timeCloseThread = null;
        }
        // Both loops see their flags only between sleeps: the countdown stops within about a
        // second, the battery poll within up to 60 seconds.
        bExit = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MusicPlay with musicid "user" instead of the previous screen, and this
        // screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String musicid = "user";
            Intent intent = new Intent(this, MusicPlay.class);
            intent.putExtra("musicid", musicid);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //定时关闭倒计时，退出界面后结束
    private void doTimeClose() {
        // Runs on TimeCloseThread, not the main thread. Each pass lowers timeMillis by 1000 and
        // asks msgHandler to redraw: 600000 ms reaches 0 after 600 passes, about ten minutes, and
        // the label then turns gray. The value keeps falling below zero, which the handler treats
        // like any value under one second.
        while (!bTimeCloseExit) {
            try {
                // The decrement runs under the activity's lock, the same one setTimeMillis takes,
                // so a new value set from the main thread cannot be overwritten by a
                // read-modify-write in progress here.
                synchronized (this) {
                    timeMillis -= 1000;
                }
                Message msg = new Message();
                // 设置消息类型
                Bundle bundle = new Bundle();
                bundle.putInt("msgType", 0);
                msg.setData(bundle);
                // 将消息加入消息队列
                msgHandler.sendMessage(msg);
                // The sleep follows the post, so each pass lasts one second plus the time to post.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop carries on until bTimeCloseExit is set.
                e.printStackTrace();
            }
        }
    }

//	重新进入界面时刷新
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // created the screen.
        setIntent(intent);
        intent.getExtras();
        GetDeviceDataThread getDeviceDataThread = new GetDeviceDataThread(this);
        getDeviceDataThread.start();

        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        } else {
            if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_bt);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        }

        switch (MusicApp.getSoundEffect()) {
            case 0:
                sound_effect_name.setText(R.string.default_sound);
                break;
            case 1:
                sound_effect_name.setText(R.string.nature_effect);
                sound_effect_img.setImageResource(R.drawable.icon_party);
                break;
            case 2:
                sound_effect_name.setText(R.string.concert);
                sound_effect_img.setImageResource(R.drawable.icon_concert);
                break;
            case 3:
                sound_effect_name.setText(R.string.cinema);
                sound_effect_img.setImageResource(R.drawable.icon_cinema);
                break;
            case 4:
                sound_effect_name.setText(R.string.sitting_room);
                sound_effect_img.setImageResource(R.drawable.icon_livehome);
                break;
        }

        switch (MusicApp.getEqType()) {
            case 1:
                deviceduogndyvalue.setText(R.string.eq_custom);
                break;
            case 2:
                deviceduogndyvalue.setText(R.string.eq_pure);
                break;
            case 3:
                deviceduogndyvalue.setText(R.string.eq_pop);
                break;
            case 4:
                deviceduogndyvalue.setText(R.string.eq_rock);
                break;
            case 5:
                deviceduogndyvalue.setText(R.string.eq_jazz);
                break;
        }


    }

    class LayoutchangedevicenameListener implements View.OnClickListener {

        /**
         * Passes the name currently shown, a CharSequence, so the rename screen starts from what
         * the user sees.
         */
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(DeviceSettingActivity.this, ChangeDeviceName.class);
            intent.putExtra("deviceName", devicename.getText());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceSettingActivity.this.startActivity(intent);
        }

    }

    class textview1Listener implements View.OnClickListener {

        /**
         * Opens EQ settings; the chosen mode reaches this screen through the MusicApp cache in
         * onRestart or onNewIntent, or through a later reply.
         */
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(DeviceSettingActivity.this, EqSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceSettingActivity.this.startActivity(intent);
        }

    }

    class textview2Listener implements View.OnClickListener {

        public void onClick(View v) {
            // Alarms are blocked only when Bluetooth mode has a connected device; in other cases
            // the alarm screen opens.
            if(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice()!=null) {
                String s = DeviceSettingActivity.this.getResources().getString(
                        R.string.bluetoothcannotsetalarm);
                Toast.makeText(DeviceSettingActivity.this, s, Toast.LENGTH_LONG).show();
            }
            else {
                Intent intent = new Intent();
                intent.setClass(DeviceSettingActivity.this, AlarmSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                DeviceSettingActivity.this.startActivity(intent);
            }
        }

    }

    //  wifi设置
    class textview3Listener implements View.OnClickListener {

        public void onClick(View v) {

            // WiFi setup is only reachable while a Bluetooth speaker is connected; otherwise a
            // notice toast is shown.
            if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                Intent intent = new Intent();
                intent.setClass(DeviceSettingActivity.this, WifiSet.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                DeviceSettingActivity.this.startActivity(intent);
            } else {
                Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.set_alarm_notice), Toast.LENGTH_LONG)
                        .show();
            }
        }

    }


    class textview5Listener implements View.OnClickListener {

        public void onClick(View v) {
            Intent intent = new Intent();
            // Tells the hardware update screen it was opened from here rather than from MusicPlay.
            intent.putExtra("isFromMusicPlay", false);
            intent.setClass(DeviceSettingActivity.this, VersionHardware.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceSettingActivity.this.startActivity(intent);

        }

    }

    class textview6Listener implements View.OnClickListener {
        public void onClick(View v) {
            // Toggles the preset picker; a timer reply in mHandler also closes it.
            if (timeclose_set.getVisibility() == View.GONE) {
                timeclose_set.setVisibility(View.VISIBLE);
                timeclose_line.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                timeclose_set.setVisibility(View.GONE);
                timeclose_line.setBackgroundResource(R.drawable.edittext);
            }
        }
    }

    /**
     * Handles audio-module replies; only type 5, the device name, is used, and it is posted to
     * mHandler as msgType 7 so the name is set on the main thread.
     */
    private class MyIWiFiAudioCallback implements IWiFiAudioCallback {

        @Override
        public void success(int type, Map<String, String> map) {
            switch (type) {
                case 5:
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("msgType", 7);
                    bundle.putInt("msgState", 1);
                    System.out.println("设备名称=" + map.get("DeviceName"));
                    bundle.putString("deviceName", map.get("DeviceName"));

                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
            }
        }

        @Override
        public void fail(int type, String errMsg) {
            switch (type) {
                case 5:
                    System.out.println("------fail WIFIAudio_INFO---------");
                    break;
            }
        }

    }

    private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

        /**
         * Called from the WiFi MCU manager. Each reply arrives as a hex string under a
         * four-character map key; it is turned into bytes, length-checked, read byte by byte into
         * a Bundle and posted to mHandler, because views may only be changed on the main thread.
         */
        @Override
        public void success(int type, Map<String, String> map) {
            // A fresh Message and Bundle per call; cases that fail their length check break out
            // before posting, so a short or missing reply leaves the screen unchanged.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            switch (type) {
                // 连接成功
                case -200:
                    // On a new connection the battery, timer, EQ, SSID, WiFi state and effect are
                    // requested; name and combined data are requested only by doGetDeviceData when
                    // the link is already up.
                    System.out.println("-----------connect ok---------------");
                    MyBluetoothManager.getInstance().getWifiMCUManager().getBattery(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getTimeClose(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getEq(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiSSID(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiState(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getEffect(myIWiFiMCUCallback);
                    break;
                // 设备所有信息
                case 14:
                    byte[] deviceAllbyte = IhaveBTControl.hexStringToBytes(map.get("010E"))
                            ;
                    // The combined reply must have at least 17 bytes, the highest index read being
                    // 16; bytes 4, 6, 11 and 13 are not read here.
                    if (!hasLength(deviceAllbyte, 17)) {
                        break;
                    }
                    bundle.putInt("msgType", 14);
                    bundle.putInt("msgState", 1);
                    // Masking with 0xFF turns Java's signed byte into 0 to 255: a byte of 0xC8
                    // reads as -56 but stores 200.
                    bundle.putInt("TimeCloseState", deviceAllbyte[0] & 0xFF);
                    if (deviceAllbyte[0] == 0) {
                        System.out.println("-------------定时关闭功能关闭");
                    } else if (deviceAllbyte[0] == 1) {
                        System.out.println("-------------定时关闭功能开启");
                    }
                    bundle.putInt("TimeCloseH", deviceAllbyte[1] & 0xFF);
                    bundle.putInt("TimeCloseM", deviceAllbyte[2] & 0xFF);
                    bundle.putInt("TimeCloseS", deviceAllbyte[3] & 0xFF);
                    System.out.println("-------------定时关闭时间(" + (deviceAllbyte[1] & 0xFF) + ":" + (deviceAllbyte[2] & 0xFF) + ":" + (deviceAllbyte[3] & 0xFF) + ")");
                    // Same fields as the single replies for EQ mode, effect and battery, at fixed
                    // offsets in the combined block.
                    bundle.putInt("eqmodel", deviceAllbyte[5]& 0xFF);
                    bundle.putInt("musicmodel",deviceAllbyte[7]& 0xFF);
                    bundle.putInt("musiclow", deviceAllbyte[8]& 0xFF);
                    bundle.putInt("music3d", deviceAllbyte[9]& 0xFF);
                    bundle.putInt("musicdefault", deviceAllbyte[10]& 0xFF);
                    bundle.putInt("battery", deviceAllbyte[12]& 0xFF);
                    bundle.putInt("MCU", deviceAllbyte[14]& 0xFF);
                    bundle.putInt("WIFI", deviceAllbyte[15]& 0xFF);
                    bundle.putInt("BT", deviceAllbyte[16]& 0xFF);

                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // 电量
                case 1:
                    System.out.println("BATTERY=" + map.get("0102"));
                    // Battery needs one byte, stored as 0 to 255 and shown as a percent.
                    byte[] batterybyte = IhaveBTControl.hexStringToBytes(map.get("0102"));
                    if (!hasLength(batterybyte, 1)) {
                        break;
                    }
                    bundle.putInt("msgType", 1);
                    bundle.putInt("msgState", 1);
                    bundle.putInt("battery", batterybyte[0] & 0xFF);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // 均衡器
                case 0:
                    System.out.println("WIFIGETEQ=" + map.get("0103"));
                    // Needs eight bytes: the mode at 0 and seven band values at 1 to 7.
                    byte[] eqbyte = IhaveBTControl.hexStringToBytes(map.get("0103"));
                    if (!hasLength(eqbyte, 8)) {
                        break;
                    }

                    bundle.putInt("msgType", 0);
                    bundle.putInt("msgState", 1);
                    bundle.putInt("eqmodel", eqbyte[0] & 0xFF);
                    bundle.putInt("eq1", eqbyte[1] & 0xFF);
                    bundle.putInt("eq2", eqbyte[2] & 0xFF);
                    bundle.putInt("eq3", eqbyte[3] & 0xFF);
                    bundle.putInt("eq4", eqbyte[4] & 0xFF);
                    bundle.putInt("eq5", eqbyte[5] & 0xFF);
                    bundle.putInt("eq6", eqbyte[6] & 0xFF);
                    bundle.putInt("eq7", eqbyte[7] & 0xFF);
                    msg.setData(bundle);

                    System.out.println("-------------get eqmodel=" + (eqbyte[0] & 0xFF));
                    System.out.println("-------------get eq1=" + (eqbyte[1] & 0xFF));
                    System.out.println("-------------get eq2=" + (eqbyte[2] & 0xFF));
                    System.out.println("-------------get eq3=" + (eqbyte[3] & 0xFF));
                    System.out.println("-------------get eq4=" + (eqbyte[4] & 0xFF));
                    System.out.println("-------------get eq5=" + (eqbyte[5] & 0xFF));
                    System.out.println("-------------get eq6=" + (eqbyte[6] & 0xFF));
                    System.out.println("-------------get eq7=" + (eqbyte[7] & 0xFF));
                    mHandler.sendMessage(msg);
                    break;
                // 音量
                case 2:
                    System.out.println("WIFIGETVOL=" + map.get("0104"));
                    // Volume is posted as msgType 2 with one byte.
                    byte[] volbyte = IhaveBTControl.hexStringToBytes(map.get("0104"));
                    if (!hasLength(volbyte, 1)) {
                        break;
                    }
                    bundle.putInt("msgType", 2);
                    bundle.putInt("msgState", 1);
                    bundle.putInt("vol", volbyte[0] & 0xFF);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // 定时关闭
                case 5:
                    System.out.println("WIFIGETTIMECLOSE=" + map.get("0106"));
                    System.out.println("WIFIGETTIMECLOSE=" + IhaveBTControl.printHexString(IhaveBTControl.hexStringToBytes(map.get("0106"))));
                    byte[] timeclosebyte = IhaveBTControl.hexStringToBytes(map.get("0106"));
                    // Four bytes in the order the timer is sent: state, H slot, M slot, S slot.
                    if (!hasLength(timeclosebyte, 4)) {
                        break;
                    }
                    bundle.putInt("msgType", 5);
                    bundle.putInt("msgState", 1);
                    bundle.putInt("TimeCloseState", timeclosebyte[0] & 0xFF);
                    if (timeclosebyte[0] == 0) {
                        System.out.println("-------------定时关闭功能关闭");
                    } else if (timeclosebyte[0] == 1) {
                        System.out.println("-------------定时关闭功能开启");
                    }
                    bundle.putInt("TimeCloseH", timeclosebyte[1] & 0xFF);
                    bundle.putInt("TimeCloseM", timeclosebyte[2] & 0xFF);
                    bundle.putInt("TimeCloseS", timeclosebyte[3] & 0xFF);
                    System.out.println("-------------定时关闭时间(" + (timeclosebyte[1] & 0xFF) + ":" + (timeclosebyte[2] & 0xFF) + ":" + (timeclosebyte[3] & 0xFF) + ")");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // 闹钟，每个闹钟占12字节
                case 11:
                    System.out.println("WIFIGETALLALARM=" + map.get("010B"));
                    byte[] recv = IhaveBTControl.hexStringToBytes(map.get("010B"));
                    // A minimum of 0 only rejects a null reply; an empty array gives zero alarms
                    // and the text "{alarmInfo:[]}".
                    if (!hasLength(recv, 0)) {
                        break;
                    }
                    bundle.putInt("msgType", 11);
                    bundle.putInt("msgState", 1);
                    // Twelve bytes per alarm; a trailing partial record is ignored, so 30 bytes
                    // give 30 / 12 = 2 alarms.
                    int alarmNum = recv.length / 12;
                    StringBuffer alarmInfo = new StringBuffer("{alarmInfo:[");
                    boolean bFirst = true;
                    for (int i = 0; i < alarmNum; i++) {
                        // A slot is written only when its byte 11 is nonzero. With two slots where
                        // the second has byte 11 equal to 0, only the first appears and no leading
                        // comma is written.
                        if (recv[i * 12 + 11] != 0) {
                            if (bFirst) {
                                alarmInfo.append("{alarmIndex:");
                                bFirst = false;
                            } else {
                                alarmInfo.append(",{alarmIndex:");
                            }
                            // The text is object-like with unquoted keys, one record per kept
                            // slot.
                            alarmInfo.append(recv[i * 12] & 0xFF);
                            System.out.println("-------------闹钟=" + (recv[i * 12] & 0xFF));
                            alarmInfo.append(",alarmState:");
                            alarmInfo.append(recv[i * 12 + 1] & 0xFF);
                            alarmInfo.append(",alarmH:");
                            alarmInfo.append(recv[i * 12 + 2] & 0xFF);
                            alarmInfo.append(",alarmM:");
                            alarmInfo.append(recv[i * 12 + 3] & 0xFF);
                            System.out.println("-------------闹钟运行时间(" + (recv[i * 12 + 2] & 0xFF) + ":" + (recv[i * 12 + 3] & 0xFF) + ")");
                            alarmInfo.append(",alarmD:");
                            alarmInfo.append(recv[i * 12 + 4] & 0xFF);
                            System.out.println("-------------星期=" + (recv[i * 12 + 4] & 0xFF));
                            alarmInfo.append(",alarmRepeat:");
                            alarmInfo.append(recv[i * 12 + 5] & 0xFF);
                            if (recv[i * 12 + 5] == 0) {
                                System.out.println("-------------repeat关闭");
                            } else if (recv[i * 12 + 5] == 1) {
                                System.out.println("-------------repeat开启");
                            }
                            alarmInfo.append(",alarmLanRen:");
                            alarmInfo.append(recv[i * 12 + 6] & 0xFF);
                            if (recv[i * 12 + 6] == 0) {
                                System.out.println("-------------懒人模式关闭");
                            } else if (recv[i * 12 + 6] == 1) {
                                System.out.println("-------------懒人模式开启");
                            }
                            alarmInfo.append(",alarmLanRenM:");
                            alarmInfo.append(recv[i * 12 + 7] & 0xFF);
                            System.out.println("-------------懒人模式分钟=" + (recv[i * 12 + 7] & 0xFF));
                            alarmInfo.append(",alarmVolM:");
                            alarmInfo.append(recv[i * 12 + 8] & 0xFF);
                            System.out.println("-------------最大音量=" + (recv[i * 12 + 8] & 0xFF));
                            alarmInfo.append(",alarmVolChangeModel:");
                            alarmInfo.append(recv[i * 12 + 9] & 0xFF);
                            System.out.println("-------------音量渐变设置=" + (recv[i * 12 + 9] & 0xFF));
                            alarmInfo.append(",alarmVolType:");
                            alarmInfo.append(recv[i * 12 + 10] & 0xFF);
                            System.out.println("-------------闹铃类型=" + (recv[i * 12 + 10] & 0xFF));
                            // The key is written with a leading space after the comma.
                            alarmInfo.append(", alarmDel:");
                            alarmInfo.append(recv[i * 12 + 11] & 0xFF);
                            alarmInfo.append("}");
                        }
                    }
                    alarmInfo.append("]}");
                    System.out.println("---------alarmInfo=" + alarmInfo.toString());
                    bundle.putString("alarmInfo", alarmInfo.toString());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // 音效
                case 12:
                    System.out.println("WIFIGETEFFECT=" + map.get("010C"));
                    // Three bytes: model, low and 3D, the same fields case 12 of mHandler reads.
                    byte[] effectbyte = IhaveBTControl.hexStringToBytes(map.get("010C"));
                    if (!hasLength(effectbyte, 3)) {
                        break;
                    }
                    bundle.putInt("msgType", 12);
                    bundle.putInt("msgState", 1);
                    bundle.putInt("musicmodel", effectbyte[0] & 0xFF);
                    bundle.putInt("musiclow", effectbyte[1] & 0xFF);
                    bundle.putInt("music3d", effectbyte[2] & 0xFF);
                    msg.setData(bundle);
                    System.out.println("-------------get musicmodel=" + (effectbyte[0] & 0xFF));
                    System.out.println("-------------get musiclow=" + (effectbyte[1] & 0xFF));
                    System.out.println("-------------get music3d=" + (effectbyte[2] & 0xFF));
                    mHandler.sendMessage(msg);
                    break;
                // 版本
                case 6:
                    System.out.println("WIFIGETVERSION=" + map.get("0108"));
                    byte[] versionbyte = IhaveBTControl.hexStringToBytes(map.get("0108"));
                    if (!hasLength(versionbyte, 3)) {
                        break;
                    }
                    bundle.putInt("msgType", 6);
                    bundle.putInt("msgState", 1);
                    // MCU, WiFi and Bluetooth version bytes; mHandler uses only MCU.
                    bundle.putInt("MCU", versionbyte[0] & 0xFF);
                    bundle.putInt("WIFI", versionbyte[1] & 0xFF);
                    bundle.putInt("BT", versionbyte[2] & 0xFF);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    System.out.println("---------------MCU版本(" + (versionbyte[0] & 0xFF) + ") WIFI版本(" + (versionbyte[1] & 0xFF) + ") BT版本(" + (versionbyte[2] & 0xFF) + ")");
                    break;
                // 设备名，十六进制文本需再解码一次
                case 7:
                    // The bytes decode to UTF-8 text that is itself hex and is decoded again:
                    // outer text "4869" becomes bytes 0x48 0x69 and the name "Hi".
                    byte[] recvDeviceName = IhaveBTControl.hexStringToBytes(map.get("0107"));
                    // Checked inline rather than with hasLength; a null or empty reply sends
                    // nothing.
                    if (recvDeviceName != null && recvDeviceName.length > 0) {
                        try {
                            String deviceName = new String(recvDeviceName, "UTF-8");
                            System.out.println("deviceName=" + deviceName);
                            bundle.putInt("msgType", 7);
                            bundle.putInt("msgState", 1);
                            deviceName = new String(IhaveBTControl.hexStringToBytes(deviceName), "UTF-8");
                            bundle.putString("deviceName", deviceName);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 support is required on every Java platform, so this branch is
                            // not reached in practice.
                            e.printStackTrace();
                        }
                    }
                    break;
                // WiFi信息
                case 13:
                    System.out.println("WIFIGETWIFISSID=" + map.get("010A"));
                    // A non-null reply of any length is accepted; mHandler splits it on ';'.
                    byte[] wifiInfoBytes = IhaveBTControl.hexStringToBytes(map.get("010A"));
                    if (!hasLength(wifiInfoBytes, 0)) {
                        break;
                    }
                    System.out.println("WIFIGETWIFISSID=" + IhaveBTControl.printHexString(wifiInfoBytes));
                    bundle.putInt("msgType", 13);
                    bundle.putInt("msgState", 1);
                    // Decoded with the platform default charset, which on Android is UTF-8.
                    bundle.putString("WiFiInfo", new String(wifiInfoBytes));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                // WiFi状态
                case 8:
                    // WiFi state replies are only logged.
                    System.out.println("WIFIGETWIFISTATE=" + map.get("0109"));
                    System.out.println("WIFIGETWIFISTATE=" + IhaveBTControl.printHexString(IhaveBTControl.hexStringToBytes(map.get("0109"))));
                    break;
            }

        }

        /**
         * Failures are ignored, leaving the views with their last values.
         */
        @Override
        public void fail(int type, String errMsg) {
        }

    }

    //	定时关闭倒计时线程
    private static class TimeCloseThread extends Thread {
        /**
         * Held weakly so a thread that has not started yet does not keep a destroyed activity
         * alive; once doTimeClose runs, the loop itself refers to the activity.
         */
        WeakReference<DeviceSettingActivity> mThreadActivityRef;

        public TimeCloseThread(DeviceSettingActivity activity) {
            mThreadActivityRef = new WeakReference<DeviceSettingActivity>(activity);
        }

        /**
         * If the activity is gone before the thread starts, it exits without counting.
         */
        public void run() {
            super.run();
            if (mThreadActivityRef == null) {
                return;
            }

            if (mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doTimeClose();
            }
        }
    }

    /**
     * Inner, non-static class, so it refers to the activity for as long as the 60-second loop
     * runs.
     */
    class GetDeviceBatDataThread extends Thread {

        public void run() {
            super.run();
            // In WiFi mode without device info, or Bluetooth mode without a connected device, a
            // pass sends nothing and just sleeps.
            while (!bExit) {
                if (!MusicApp.useBluetooth) {
                    if (MusicApp.wifiDeviceInfo != null) {

                        // If the manager is connected to another IP it is pointed at the current
                        // speaker and reconnected; the -200 connect reply then asks for the
                        // battery among other values.
                        if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                            if (!MyBluetoothManager.getInstance().getWifiMCUManager()
                                    .getServerIP().equals(
                                            MusicApp.wifiDeviceInfo.ip)) {
                                MyBluetoothManager.getInstance().getWifiMCUManager()
                                        .setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager()
                                        .connect(myIWiFiMCUCallback);
                            } else {
                                // Connected to the right speaker: only the battery is asked for.
                                MyBluetoothManager.getInstance().getWifiMCUManager()
                                        .getBattery(myIWiFiMCUCallback);
                            }
                        } else {
                            // Not connected: the IP is set before connect, since connect uses the
                            // server IP.
                            MyBluetoothManager.getInstance().getWifiMCUManager()
                                    .setServerIP(MusicApp.wifiDeviceInfo.ip);
                            MyBluetoothManager.getInstance().getWifiMCUManager()
                                    .connect(myIWiFiMCUCallback);
                        }
                    }
                } else {
                    // Request code 1 equals the battery case that mHandler handles.
                    if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                        MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler,
                                1);
                    }
                }

                try {
                    // One poll per minute; an interrupt is logged and the loop continues.
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
/**
 * One-shot worker for doGetDeviceData, so the connection calls stay off the main thread; the
 * activity is held weakly until the thread starts.
 */
private static class GetDeviceDataThread extends Thread {
    	
    	WeakReference<DeviceSettingActivity> mThreadActivityRef;
    	
    	 public GetDeviceDataThread(DeviceSettingActivity activity){
	        	
	        		mThreadActivityRef = new WeakReference<DeviceSettingActivity>(activity);
	        	
	        }
    	/**
    	 * If the activity is gone before the thread starts, nothing is requested.
    	 */
    	public void run() {
       	 super.run();
       	 if(mThreadActivityRef==null){
       		 return;
       	 }
       	 if(mThreadActivityRef.get()!=null){
       		 mThreadActivityRef.get().doGetDeviceData();
       	 }
        }     	
    }

    /**
     * Same connection rule as the battery poll, but an up-to-date link asks for the device name
     * and the combined data, whose replies are types 7 and 14.
     */
    private void doGetDeviceData() {
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {

                if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                    if (!MyBluetoothManager.getInstance().getWifiMCUManager()
                            .getServerIP().equals(
                                    MusicApp.wifiDeviceInfo.ip)) {
                        MyBluetoothManager.getInstance().getWifiMCUManager()
                                .setServerIP(MusicApp.wifiDeviceInfo.ip);
                        MyBluetoothManager.getInstance().getWifiMCUManager()
                                .connect(myIWiFiMCUCallback);
                    } else {
                        // Only reached when connected to the right IP; a reconnect instead gets
                        // the smaller set of requests from the -200 case.
                        MyBluetoothManager.getInstance().getWifiMCUManager()
                                .getDevicename(myIWiFiMCUCallback);
                        MyBluetoothManager.getInstance().getWifiMCUManager()
                                .getDeviceAll(myIWiFiMCUCallback);
                    }
                } else {
                    MyBluetoothManager.getInstance().getWifiMCUManager()
                            .setServerIP(MusicApp.wifiDeviceInfo.ip);
                    MyBluetoothManager.getInstance().getWifiMCUManager()
                            .connect(myIWiFiMCUCallback);
                }
            }
        } else {
            // The request codes 9, 13, 7 and 14 equal the msgType cases mHandler handles for SSID,
            // WiFi info, device name and combined data.
            if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler,
                        9);
                MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler,
                        13);
                MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler,
                        7);
                MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler,
                        14);
            }
        }
    }

    /**
     * One-shot worker carrying the four timer bytes chosen on the range bar, so the send runs off
     * the main thread.
     */
    private static class SetDeviceTimeCloseThread extends Thread {
        WeakReference<DeviceSettingActivity> mThreadActivityRef;
        byte timeCloseByte0;
        byte timeCloseByte1;
        byte timeCloseByte2;
        byte timeCloseByte3;

        /**
         * The bytes are stored as given: state, H slot, M slot, S slot.
         */
        public SetDeviceTimeCloseThread(DeviceSettingActivity activity, byte timeCloseByte0, byte timeCloseByte1, byte timeCloseByte2, byte timeCloseByte3) {
            mThreadActivityRef = new WeakReference<DeviceSettingActivity>(activity);
            this.timeCloseByte0 = timeCloseByte0;
            this.timeCloseByte1 = timeCloseByte1;
            this.timeCloseByte2 = timeCloseByte2;
            this.timeCloseByte3 = timeCloseByte3;
        }

        public void run() {
            super.run();
            if (mThreadActivityRef == null) {
                return;
            }

            if (mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doSetDeviceTimeClose(timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3);
            }
        }
    }

    private void doSetDeviceTimeClose(byte timeCloseByte0, byte timeCloseByte1, byte timeCloseByte2, byte timeCloseByte3) {
        // A connected Bluetooth speaker takes precedence; in Bluetooth mode without a connected
        // device the WiFi path is tried if WiFi device info exists.
        if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            MyBluetoothManager.getInstance()
                    .setTimeCloseByBlueTooth(mHandler, timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3);
        } else if (MusicApp.wifiDeviceInfo != null) {
            // Without a live WiFi MCU connection nothing is sent, though the local countdown has
            // already been set.
            if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                // Byte order matches the four fields the timer reply is read back in.
                byte[] timeCloseByte = new byte[4];
                timeCloseByte[0] = timeCloseByte0;
                timeCloseByte[1] = timeCloseByte1;
                timeCloseByte[2] = timeCloseByte2;
                timeCloseByte[3] = timeCloseByte3;
                MyBluetoothManager.getInstance().getWifiMCUManager().setTimeClose(timeCloseByte, myIWiFiMCUCallback);
            }
        }
    }


    //    mcu与wifi版本更新确认
    Handler getversionHandler = new Handler() {
        // Receives the version server's answer on the main thread: what 1 is the MCU lookup, what
        // 2 the WiFi lookup. Both show the update hint under the same rule.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String message1 = null;
            int hasNew = 0;
            String downloadUrl = null;
            int status = -1;
            if (msg.what == 1) {
                message1 = data.getString("message");
                downloadUrl = data.getString("downloadUrl");
                hasNew = data.getInt("hasNew", 0);
                status = data.getInt("status", -1);
                System.out.println("message1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" + downloadUrl);
                //如果状态码为200
                if (status == 200) {
                    // The hint appears only for status 200 with hasNew 1; other answers are logged
                    // and leave the hint unchanged, so once shown it stays visible.
                    if (hasNew == 1) {
                        if (hasNew == 1) {
                            System.out.println(hasNew);
                            System.out.println(message1);
                            devicereflash.setVisibility(View.VISIBLE);
                        }

                        System.out.println("!!!!!!!!!!!!!!message\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014mcu:" + message1);
                    }
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息成功！");
                } else {
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息失败！");
                }

            } else if (msg.what == 2) {
                // The same fields as the MCU branch, read for the WiFi lookup.
                message1 = data.getString("message");
                hasNew = data.getInt("hasNew", 0);
                status = data.getInt("status", -1);
                downloadUrl = data.getString("downloadUrl");
                System.out.println("message1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" + downloadUrl);
                //如果状态码为200
                if (status == 200) {
                    if (hasNew == 1) {
                        if (hasNew == 1) {
                            System.out.println(hasNew);
                            System.out.println(message1);
                            devicereflash.setVisibility(View.VISIBLE);
                        }

                        System.out.println("!!!!!!!!!!!!!!message\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014mcu:" + message1);
                    }
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息成功！");
                } else {
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息失败！");
                }
            }

        }

    };

    /**
     * Runs on its own thread per MCU version reply and posts the result as what 1; status stays -1
     * when the POST returns null, which the handler logs as a failure.
     */
    Runnable getmcuversionRunnable = new Runnable() {

        @Override
        public void run() {
            String message = "";
            int status = -1;
            int hasNew = 0;
            String downloadUrl = null;
            // Both lookups post to the same endpoint and differ only in name and version.
            String url = "http://203.0.113.10:7001//app/version/latest";

            JSONObject param = new JSONObject();

            String appname_mcu = "ihave_mcu";
            try {
                param.put("name", appname_mcu);
                // The version is read when the thread runs, so a later reply arriving first
                // changes what is sent.
                param.put("version", mcu_version_name);

                JSONObject result = Tools.HttpPost(url, param);

                if (result != null) {
                    // org.json getInt and getString throw JSONException when a key is missing or
                    // of the wrong type; then nothing is posted and the hint stays as it was.
                    status = result.getInt("status");
                    if (!result.isNull("message")) {
                        message = result.getString("message");
                    }
                    // hasNew and downloadUrl are read only for status 200; other statuses keep
                    // hasNew 0.
                    if (status == 200) {
                        hasNew = result.getInt("hasNew");
                        downloadUrl = result.getString("downloadUrl");
                    }
                }
                System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew);

                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("message", message);
                data.putString("downloadUrl", downloadUrl);
                data.putInt("hasNew", hasNew);
                data.putInt("status", status);
                msg.setData(data);
                getversionHandler.sendMessage(msg);
            } catch (JSONException e) {
                // A parse failure is only logged; no message reaches getversionHandler.
                e.printStackTrace();
            }
        }

    };
    /**
     * Same as getmcuversionRunnable but for the WiFi module version, posted as what 2.
     */
    Runnable getwifiversionRunnable = new Runnable() {

        @Override
        public void run() {
            String message = "";
            int status = -1;
            int hasNew = 0;
            String downloadUrl = null;
            String url = "http://203.0.113.10:7001//app/version/latest";
            JSONObject param = new JSONObject();

            String appname_wifi = "ihave_wifi";
            try {
                param.put("name", appname_wifi);
                // Reads the version that the latest WiFi info reply left in wifi_version_name.
                param.put("version", wifi_version_name);

                JSONObject result = Tools.HttpPost(url, param);

                if (result != null) {
                    status = result.getInt("status");
                    if (!result.isNull("message")) {
                        message = result.getString("message");
                    }
                    if (status == 200) {
                        hasNew = result.getInt("hasNew");
                        downloadUrl = result.getString("downloadUrl");
                    }
                }
                System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew);

                Message msg = new Message();
                Bundle data = new Bundle();
                msg.what = 2;
                data.putString("message", message);
                data.putString("downloadUrl", downloadUrl);
                data.putInt("hasNew", hasNew);
                data.putInt("status", status);
                msg.setData(data);
                getversionHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * A null reply fails every check; a minimum of 0 accepts any non-null array, even an empty
     * one.
     */
    private static boolean hasLength(byte[] data, int minLength) {
        return data != null && data.length >= minLength;
    }

    /**
     * Takes the activity's lock, the same one doTimeClose holds while decrementing, so a new timer
     * value cannot be lost to a concurrent decrement.
     */
    private synchronized void setTimeMillis(long value) {
        timeMillis = value;
    }

    /**
     * Used only by setViewVisibility to choose which rows to show.
     */
    private enum DeviceState {
        Disconnect, Wifi, BT
    }
}
