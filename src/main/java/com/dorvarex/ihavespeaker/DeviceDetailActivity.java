/*
 * Shows and edits the settings of a connected speaker: its name, battery level, EQ and
 * sound-effect labels, Wi-Fi SSID and a shutdown timer. Data arrives by one of two routes:
 * Bluetooth queries that post straight to mHandler, or a Wi-Fi MCU link whose replies
 * MyIWiFiMCUCallback decodes from hex into Bundles before posting them to mHandler. mHandler then
 * updates the views on the main thread. Several background threads run alongside: a countdown loop
 * that lowers timeMillis each second and posts to msgHandler, a battery poller that runs once a
 * minute, one-shot threads that fetch device data or send a timer setting, and version checks
 * whose HTTP results go to getversionHandler. Writes to timeMillis are synchronized on the
 * activity, and the volatile flags bExit and bTimeCloseExit, set in onDestroy, end the looping
 * threads.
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity decides between Bluetooth and Wi-Fi mode from MusicApp.useBluetooth,
 * MusicApp.wifiDeviceInfo and MyBluetoothManager's connected device. Most methods here repeat the
 * same three-way choice: Wi-Fi when Bluetooth is off and device info exists, Bluetooth when it is
 * on and a device is connected, and neither otherwise.
 */
public class DeviceDetailActivity extends BaseActivity {

    public TextView devicedetailtopname;
    private ImageView devicedetailreturnimg, devicedetailplayimg;
    private TextView devicereflash;
    private SharedPreferences settings;
    /**
     * Public so code outside this class can set the name and battery labels directly; inside the
     * class mHandler writes them from device replies.
     */
    public TextView devicename, devicedlvalue;
    private TextView devicewifisettingvalue;
    /**
     * Holds the EQ mode label, filled from MusicApp.getEqType() or from EQ replies; values 1 to 5
     * each map to one string and any other value leaves the text as it was.
     */
    public TextView deviceduogndyvalue;
    private TextView deviceclosevalue;
    private TextView timeclose_10, timeclose_30, timeclose_60, timeclose_90;
    private ImageView imge_playername;
    private LinearLayout deviceshareline;
    private LinearLayout timeclose_line;
    private LinearLayout timeclose_set;
    private LinearLayout linearLayout_btset, linearLayout_alarmset, linearLayout_wifiset, linearLayout_hardware, linearLayout_timeswitch, linearLayout_powerview;
    private RangeBar rangebar;
    /**
     * timeMillis is the remaining shutdown time in milliseconds. The countdown thread, the range
     * bar listener and mHandler all write it, each inside synchronized on the activity.
     * startTimeMillis is only stamped with the current clock whenever a new timer value is set.
     */
    private long startTimeMillis, timeMillis;
    /**
     * Volatile because GetDeviceBatDataThread reads it in its loop while onDestroy sets it on the
     * main thread.
     */
    private volatile boolean bExit = false;
    /**
     * Gates the range bar listener: a timer command is sent only while this is true. The listener
     * sets it when the new right thumb index differs from mRangebarPos. Code that moves the thumbs
     * from device data, and each toggle of the timer panel, clears it first.
     */
    private boolean bSendMsg = false;
    private LinearLayout deviceqiehline;
    /**
     * mRangebarPos is the thumb index that matches the timer the device last reported (0 off, 1 to
     * 4 for 10, 30, 60 and 90 minutes); the listener compares new indices against it.
     */
    private int mRangebarPos = 0, iOpenNum = 0;
    private WifiManager wifiManager;
    private WifiInfo cur_wifiInfo;
    private WiFiStateBroadcast wifiStateBroadcast;
    private LinearLayout soundeffect_layout;
    private LinearLayout reset_musiclist_layout;
    private TextView sound_effect_name;
    private ImageView sound_effect_img;
    /**
     * Kept so the poller started in onCreate has a named handle; it stops only through bExit.
     */
    private GetDeviceBatDataThread getDeviceBatDataThread;
    /**
     * Each range bar change replaces this reference with a new thread, and a thread already
     * started keeps running to completion.
     */
    private SetDeviceTimeCloseThread setDeviceTimeCloseThread;
    /**
     * Created once per activity, so every Wi-Fi MCU request here shares one callback that routes
     * its replies into mHandler.
     */
    private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
    private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

    // Refreshes the shutdown countdown display once per tick
    Handler msgHandler = new Handler() {
        @SuppressLint("UseValueOf")
        @Override
        public void handleMessage(Message msg) {
            // msgHandler is built on the thread that constructs the activity, so this runs on the
            // main looper and may touch the views; doTimeClose posts here once per second.
            super.handleMessage(msg);
            Bundle data = msg.getData();
            data.getInt("msgType", -1);

            // Anything under one second counts as off, including negative values, because the
            // countdown loop keeps subtracting after the timer reaches zero.
            if (timeMillis < 1000) {
                if (rangebar.getLeftIndex() != 0 || rangebar.getRightIndex() != 0) {
                    // bSendMsg is cleared before the thumbs move back to 0, so the flag no longer
                    // marks a pending user choice when the bar snaps to off.
                    bSendMsg = false;
                    rangebar.setThumbIndices(0, 0);
                }
                deviceclosevalue.setText(R.string.timeclose_0);
                deviceclosevalue.setTextColor(getResources()
                        .getColor(R.color.gray));

            } else if (timeMillis < 1000) {

                deviceclosevalue.setText(R.string.timeclose_0);
                deviceclosevalue.setTextColor(getResources()
                        .getColor(R.color.gray));

            } else {

                // Shows minutes and seconds as mm:ss. Example: timeMillis 125000 gives 125000 /
                // 60000 = 2 and (125000 % 60000) / 1000 = 5, so the label reads "02:05" in
                // maincolor. Minutes are not capped at 59, so 90 minutes shows as "90:00".
                deviceclosevalue
                        .setText(String.format("%02d", timeMillis / (1000 * 60))
                                + ":"
                                + String.format("%02d",
                                (timeMillis % (1000 * 60)) / 1000));
                deviceclosevalue.setTextColor(getResources()
                        .getColor(R.color.maincolor));
            }
        }
    };


    /**
     * Volatile stop flag for doTimeClose's loop; onDestroy sets it and the loop sees it within one
     * sleep of about a second.
     */
    private volatile boolean bTimeCloseExit = false;

    private TimeCloseThread timeCloseThread;

    /**
     * Holds the activity through a WeakReference, so the thread object itself does not keep the
     * activity alive. The reference is resolved once at start, and doTimeClose then runs on this
     * thread until bTimeCloseExit is set.
     */
    private static class TimeCloseThread extends Thread {
        WeakReference<DeviceDetailActivity> mThreadActivityRef;

        public TimeCloseThread(DeviceDetailActivity activity) {
            mThreadActivityRef = new WeakReference<DeviceDetailActivity>(activity);
        }

        @Override
        public void run() {
            super.run();
            // If the activity has already been collected when the thread starts, run returns at
            // once and no countdown happens.
            if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doTimeClose();
            }
        }
    }

    ;

    @Override
    protected void onDestroy() {
        // Undoes the registration done in onCreate; the null check covers an activity destroyed
        // before the receiver was created.
        super.onDestroy();
        if (wifiStateBroadcast != null)
            unregisterReceiver(wifiStateBroadcast);
        // Setting the flags lets the loops exit on their next check: the countdown within about a
        // second, while the battery poller may sleep for up to a minute before it sees bExit.
        bTimeCloseExit = true;

        // Dropping the field does not stop the thread; only bTimeCloseExit ends its loop.
        if (timeCloseThread != null)
            timeCloseThread = null;

        bExit = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = false;

        // Back does not simply pop this screen: it brings MusicPlay to the front with musicid
        // "user", finishes this activity and returns true, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(DeviceDetailActivity.this, MusicPlay.class);
            intent.putExtra("musicid", "user");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            bReturn = true;
        } else {
            bReturn = super.onKeyDown(keyCode, event);
        }

        return bReturn;
    }


    // Counts the shutdown timer down by one second per loop until the activity is destroyed
    private void doTimeClose() {
        // Each pass subtracts 1000 under the activity lock and then posts to msgHandler, which
        // reads timeMillis to draw the label. Sleeping after the post means the first decrement
        // happens as soon as the thread starts. An interrupt is only printed and the loop goes on,
        // so bTimeCloseExit is the one way out.
        while (!bTimeCloseExit) {
            try {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("msgType", 0);
                msg.setData(data);

                synchronized (this) { timeMillis = timeMillis - 1000; }
                msgHandler.sendMessage(msg);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent rather than the one the
        // activity was first started with.
        setIntent(intent);

        intent.getExtras();

        // Re-queries the device on a background thread; its replies reach mHandler and overwrite
        // the cached labels set below.
        new GetDeviceDataThread(this).start();

        // Picks the player icon: Wi-Fi icon when Bluetooth mode is off and a Wi-Fi device is
        // known, Bluetooth icon when Bluetooth mode is on and a device is connected, plain icon
        // otherwise.
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        } else if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            imge_playername.setImageResource(R.drawable.btn_playername_bt);
        } else {
            imge_playername.setImageResource(R.drawable.btn_playername);
        }

        // Fills the sound-effect row from the cached MusicApp value. Case 0 sets only the text and
        // keeps whatever image is showing; values outside 0 to 4 leave both views as they were.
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

            default:
                break;
        }

        // Fills the EQ label from the cached value; 0 and values above 5 leave the label
        // unchanged.
        switch (MusicApp.getEqType()) {

            case 1:
                deviceduogndyvalue
                        .setText(R.string.eq_custom);
                break;

            case 2:
                deviceduogndyvalue
                        .setText(R.string.eq_pure);
                break;

            case 3:
                deviceduogndyvalue
                        .setText(R.string.eq_pop);
                break;

            case 4:
                deviceduogndyvalue
                        .setText(R.string.eq_rock);
                break;

            case 5:
                deviceduogndyvalue
                        .setText(R.string.eq_jazz);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: every view that msgHandler and mHandler touch must be found
        // before the thread that feeds that handler is started.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_detail);

        // The filter accepts two actions, but WiFiStateBroadcast acts only on the Wi-Fi state one.
        // The receiver is unregistered in onDestroy.
        wifiStateBroadcast = new WiFiStateBroadcast();
        IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");

        filter.addAction("com.dorvarex.wifistate.broadcast");
        registerReceiver(wifiStateBroadcast, filter);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        devicewifisettingvalue = (TextView) findViewById(R.id.devicewifisettingvalue);
        // WifiManager reports the SSID wrapped in double quotes when it can be read as text, so
        // the quotes are stripped for display. Example: "\"Home\"" becomes Home. An SSID without
        // both quotes is shown as returned.
        cur_wifiInfo = wifiManager.getConnectionInfo();
        String ssid = cur_wifiInfo.getSSID();
        if (ssid != null && ssid.startsWith("\"")
                && ssid.startsWith("\"", ssid.length() - 1)) {
            if (ssid.subSequence(1, ssid.length() - 1) != null)
                devicewifisettingvalue.setText(ssid.subSequence(1,
                        ssid.length() - 1));
        } else {
            devicewifisettingvalue.setText(ssid);
        }

        devicereflash = (TextView) findViewById(R.id.devicereflash);

        // Opens the app's preference file in private mode (0).
        settings = getSharedPreferences("ihavespeaker", 0);

        imge_playername = (ImageView) findViewById(R.id.imge_playername);

        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                imge_playername.setImageResource(R.drawable.btn_playername);
            }
        } else if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            imge_playername.setImageResource(R.drawable.btn_playername_bt);
        } else {
            imge_playername.setImageResource(R.drawable.btn_playername);
        }

        timeclose_line = (LinearLayout) findViewById(R.id.timeclose_line);
        timeclose_set = (LinearLayout) findViewById(R.id.timeclose_set);
        deviceclosevalue = (TextView) findViewById(R.id.deviceclosevalue);
        // The range bar maps its right thumb to the timer: the listener handles indices 0 to 4 as
        // off, 10, 30, 60 and 90 minutes.
        startTimeMillis = System.currentTimeMillis();
        rangebar = (RangeBar) findViewById(R.id.rangebar1);
        rangebar.setTickCount(5);
        iOpenNum = 0;
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
                                              int rightThumbIndex) {
                // A move to a different index than the device last reported marks a user choice.
                // The flag stays true after a send until mHandler or the panel toggle clears it.
                if (rightThumbIndex != mRangebarPos) {
                    bSendMsg = true;
                }

                // Commands go out only while the timer panel is open, so a thumb move made while
                // it is hidden (for example one caused by device data) sends nothing.
                if (timeclose_set.getVisibility() != View.GONE && bSendMsg) {
                    switch (rightThumbIndex) {
                        case 0:
                            // Index 0 turns the timer off: timeMillis becomes 0 and all four
                            // command bytes are zero.
                            synchronized (DeviceDetailActivity.this) { timeMillis = 0; }

                            // Nulling the old reference does not stop a thread that is already
                            // running; two quick moves can leave two sends in flight.
                            if (setDeviceTimeCloseThread != null) {
                                setDeviceTimeCloseThread = null;
                            }
                            setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceDetailActivity.this, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                            setDeviceTimeCloseThread.start();
                            break;
                        case 1:
                            // Each index sets the local countdown and sends the four bytes (state,
                            // H, M, S) to the device. Example: index 1 gives timeMillis 600000 and
                            // bytes 1, 10, 10, 0; one countdown tick later the label reads
                            // "09:59".
                            synchronized (DeviceDetailActivity.this) { timeMillis = 10 * 60 * 1000; }
                            startTimeMillis = System.currentTimeMillis();
                            if (setDeviceTimeCloseThread != null) {
                                setDeviceTimeCloseThread = null;
                            }
                            setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceDetailActivity.this, (byte) 1, (byte) 10, (byte) 10, (byte) 0);
                            setDeviceTimeCloseThread.start();
                            break;
                        case 2:
                            // Index 2: 30 minutes, 1800000 ms, bytes 1, 30, 30, 0.
                            synchronized (DeviceDetailActivity.this) { timeMillis = 30 * 60 * 1000; }
                            startTimeMillis = System.currentTimeMillis();
                            if (setDeviceTimeCloseThread != null) {
                                setDeviceTimeCloseThread = null;
                            }
                            setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceDetailActivity.this, (byte) 1, (byte) 30, (byte) 30, (byte) 0);
                            setDeviceTimeCloseThread.start();

                            break;
                        case 3:
                            // Index 3: 60 minutes, 3600000 ms, bytes 1, 60, 60, 0.
                            synchronized (DeviceDetailActivity.this) { timeMillis = 60 * 60 * 1000; }
                            startTimeMillis = System.currentTimeMillis();
                            if (setDeviceTimeCloseThread != null) {
                                setDeviceTimeCloseThread = null;
                            }
                            setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceDetailActivity.this, (byte) 1, (byte) 60, (byte) 60, (byte) 0);
                            setDeviceTimeCloseThread.start();
                            break;
                        case 4:
                            // Index 4: 90 minutes, 5400000 ms, bytes 1, 90, 90, 0.
                            synchronized (DeviceDetailActivity.this) { timeMillis = 90 * 60 * 1000; }
                            startTimeMillis = System.currentTimeMillis();
                            if (setDeviceTimeCloseThread != null) {
                                setDeviceTimeCloseThread = null;
                            }
                            setDeviceTimeCloseThread = new SetDeviceTimeCloseThread(DeviceDetailActivity.this, (byte) 1, (byte) 90, (byte) 90, (byte) 0);
                            setDeviceTimeCloseThread.start();
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // The countdown starts only now because its first message is posted at once and msgHandler
        // needs rangebar and deviceclosevalue, both found above.
        timeCloseThread = null;
        timeCloseThread = new TimeCloseThread(this);
        timeCloseThread.start();

        deviceduogndyvalue = (TextView) findViewById(R.id.deviceduogndyvalue);

        devicename = (TextView) findViewById(R.id.devicename);

        devicedlvalue = (TextView) findViewById(R.id.devicedlvalue);

        timeclose_10 = (TextView) findViewById(R.id.timeclose_10);
        timeclose_30 = (TextView) findViewById(R.id.timeclose_30);
        timeclose_60 = (TextView) findViewById(R.id.timeclose_60);
        timeclose_90 = (TextView) findViewById(R.id.timeclose_90);
        // The four tick labels under the range bar are filled from string resources in index
        // order.
        timeclose_10.setText(getString(R.string.timeclose_10));
        timeclose_30.setText(getString(R.string.timeclose_30));
        timeclose_60.setText(getString(R.string.timeclose_60));
        timeclose_90.setText(getString(R.string.timeclose_90));

        soundeffect_layout = (LinearLayout) findViewById(R.id.soundeffect_layout);
        // Opens the sound-effect screen; REORDER_TO_FRONT reuses an existing instance in the task
        // instead of stacking a new one.
        soundeffect_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceDetailActivity.this,
                        SoundEffectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        reset_musiclist_layout = (LinearLayout) findViewById(R.id.reset_musiclist_layout);
        reset_musiclist_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting the music list needs Wi-Fi mode with a known device; otherwise a
                // notice is shown and nothing opens.
                if (MusicApp.useBluetooth || MusicApp.wifiDeviceInfo == null) {
                    Toast.makeText(DeviceDetailActivity.this, getResources().getString(R.string.reset_musiclist_notice), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(DeviceDetailActivity.this,
                        ResetMusicListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // Found here, before any device query starts, because the mHandler cases for sound effect
        // and combined data write to these two views.
        sound_effect_name = (TextView) findViewById(R.id.sound_effect_name);
        sound_effect_img = (ImageView) findViewById(R.id.sound_effect_img);
        // Same cached sound-effect mapping as in onNewIntent and onRestart; case 0 leaves the
        // image unchanged.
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

            default:
                break;
        }

        // Same cached EQ label mapping as in onNewIntent.
        switch (MusicApp.getEqType()) {

            case 1:
                deviceduogndyvalue
                        .setText(R.string.eq_custom);
                break;

            case 2:
                deviceduogndyvalue
                        .setText(R.string.eq_pure);
                break;

            case 3:
                deviceduogndyvalue
                        .setText(R.string.eq_pop);
                break;

            case 4:
                deviceduogndyvalue
                        .setText(R.string.eq_rock);
                break;

            case 5:
                deviceduogndyvalue
                        .setText(R.string.eq_jazz);
                break;

            default:
                break;
        }

        // Each settings row opens its own screen through a listener class defined at the end of
        // this class.
        deviceshareline = (LinearLayout) findViewById(R.id.deviceshareline);
        deviceshareline.setOnClickListener(new LayoutchangedevicenameListener());

        linearLayout_btset = (LinearLayout) findViewById(R.id.deviceduogndy);
        linearLayout_btset.setOnClickListener(new textview1Listener());

        linearLayout_alarmset = (LinearLayout) findViewById(R.id.deviceck);
        linearLayout_alarmset.setOnClickListener(new textview2Listener());

        linearLayout_wifiset = (LinearLayout) findViewById(R.id.devicewifisetting);
        linearLayout_wifiset.setOnClickListener(new textview3Listener());

        // The battery row is looked up but given no click listener.
        linearLayout_powerview = (LinearLayout) findViewById(R.id.devicedl);

        linearLayout_hardware = (LinearLayout) findViewById(R.id.deviceupdate);
        linearLayout_hardware.setOnClickListener(new textview5Listener());

        linearLayout_timeswitch = (LinearLayout) findViewById(R.id.deviceclose);
        linearLayout_timeswitch.setOnClickListener(new textview6Listener());

        devicedetailtopname = (TextView) findViewById(R.id.devicedetailtopname);
        devicedetailreturnimg = (ImageView) findViewById(R.id.devicedetailreturnimg);
        // The top-left image finishes the activity directly, without the MusicPlay relaunch that
        // the back key performs.
        devicedetailreturnimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DeviceDetailActivity.this.finish();
            }
        });

        devicedetailplayimg = (ImageView) findViewById(R.id.devicedetailplayimg);
        // CLEAR_TOP plus SINGLE_TOP brings an existing MusicPlay in the task to the top, closing
        // the activities above it (this one included), and hands it the intent instead of creating
        // a new instance. This activity does not call finish itself here.
        devicedetailplayimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(DeviceDetailActivity.this, MusicPlay.class);
                intent.putExtra("musicid", "user");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        deviceqiehline = (LinearLayout) findViewById(R.id.deviceqiehline);
        // Opens the device list with requestname 1.
        deviceqiehline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this,
                        DeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("requestname", 1);
                startActivity(intent);
            }
        });

        // The battery poller and the one-shot data fetch start last, once every view their replies
        // reach has been found. setViewVisibility then shows or hides rows for the current mode.
        getDeviceBatDataThread = new GetDeviceBatDataThread();
        getDeviceBatDataThread.start();

        new GetDeviceDataThread(this).start();

        setViewVisibility();
    }


    /**
     * Receives every device reply, whether from the Wi-Fi callbacks in this class or from
     * MyBluetoothManager's Bluetooth calls that are handed this handler. It dispatches on msgType,
     * and in most cases acts only when msgState is 1. Because it is created during construction on
     * the main thread, it updates views safely from the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int msgType = data.getInt("msgType", -1);
            int msgState = 0;
            switch (msgType) {
                case 0:
                    //EQ
                {
                    // Only eqmodel drives the UI: it is stored in MusicApp and mapped to the
                    // label. A value outside 1 to 5 is still stored but leaves the label text
                    // unchanged.
                    msgState = data.getInt("msgState", 0);
                    if (msgState == 1) {
                        int eqmodel = data.getInt("eqmodel");
                        int eq1 = data.getInt("eq1");
                        int eq2 = data.getInt("eq2");
                        int eq3 = data.getInt("eq3");
                        int eq4 = data.getInt("eq4");
                        int eq5 = data.getInt("eq5");
                        int eq6 = data.getInt("eq6");
                        int eq7 = data.getInt("eq7");

                        System.out.println("---------------eqmodel=" + eqmodel);

                        MusicApp.setEqType(eqmodel);

                        switch (eqmodel) {
                            case 1:
                                deviceduogndyvalue
                                        .setText(R.string.eq_custom);
                                break;

                            case 2:
                                deviceduogndyvalue
                                        .setText(R.string.eq_pure);
                                break;

                            case 3:
                                deviceduogndyvalue
                                        .setText(R.string.eq_pop);
                                break;

                            case 4:
                                deviceduogndyvalue
                                        .setText(R.string.eq_rock);
                                break;

                            case 5:
                                deviceduogndyvalue
                                        .setText(R.string.eq_jazz);
                                break;
                        }
                    }
                }
                break;

                case 1:
                    //battery
                {
                    msgState = data.getInt("msgState", 0);
                    if (msgState == 1) {
                        // Battery values below 20 turn the text red. Example: 19 shows "19%" in
                        // red, while 20 shows "20%" in the rightcharacters color.
                        int battery = data.getInt("battery");
                        if (battery < 20) {
                            devicedlvalue.setTextColor(Color.RED);
                        } else {
                            devicedlvalue.setTextColor(getResources().getColor(R.color.rightcharacters));
                        }


                        devicedlvalue.setText(battery + "%");
                    }
                }
                break;

                case 5:
                    //GET_TimeClose
                {

                    // Device timer reply. The panel is hidden first, so if setThumbIndices
                    // notifies the listener, that listener's visibility check fails and no command
                    // is echoed back to the device.
                    msgState = data.getInt("msgState", 0);
                    if (msgState == 1) {
                        timeclose_set.setVisibility(View.GONE);
                        timeclose_line
                                .setBackgroundResource(R.drawable.edittext);
                        int timeCloseState = data.getInt("TimeCloseState");
                        int timeCloseH = data.getInt("TimeCloseH");
                        int timeCloseM = data.getInt("TimeCloseM");
                        int timeCloseS = data.getInt("TimeCloseS");

                        // Only minutes and seconds form the remaining time; TimeCloseH only
                        // selects the thumb position. Example: M 12 and S 30 give 12 * 60000 + 30
                        // * 1000 = 750000 ms, shown as "12:30".
                        synchronized (DeviceDetailActivity.this) { timeMillis = timeCloseM * 60 * 1000 + timeCloseS * 1000; }
                        startTimeMillis = System.currentTimeMillis();
                        int pos = 0;
                        // The timer counts as off if the state is 0, the hours byte is 0 or the
                        // time is zero; the thumb then goes to index 0.
                        if (timeCloseState == 0 || timeCloseH == 0 || timeMillis == 0) {
                            pos = 0;
                            deviceclosevalue.setText(R.string.timeclose_0);
                            deviceclosevalue.setTextColor(getResources()
                                    .getColor(R.color.gray));
                        } else {
                            deviceclosevalue
                                    .setText(String.format("%02d", timeMillis / (1000 * 60))
                                            + ":"
                                            + String.format("%02d",
                                            (timeMillis % (1000 * 60)) / 1000));
                            // The label starts in battery_color, and the next countdown tick
                            // repaints it in maincolor.
                            deviceclosevalue
                                    .setTextColor(getResources()
                                            .getColor(R.color.battery_color));

                            bSendMsg = false;
                            // Maps the hours byte to a thumb index: 10, 30, 60 and 90 give 1 to 4;
                            // any other nonzero value leaves pos at 0 while the countdown still
                            // runs.
                            switch (timeCloseH) {
                                case 10:
                                    pos = 1;
                                    break;
                                case 30:
                                    pos = 2;
                                    break;
                                case 60:
                                    pos = 3;
                                    break;
                                case 90:
                                    pos = 4;
                                    break;
                            }
                        }
                        // Here the thumb moves before mRangebarPos is updated, the reverse of the
                        // order in the combined-data case below.
                        rangebar.setThumbIndices(0, pos);
                        mRangebarPos = pos;
                    }
                }
                break;
                case 6:
                    //GET_Version
                {
                    // Unlike the other cases, this one does not check msgState. A nonzero MCU
                    // version is stored as text and checked against the update server on a new
                    // thread, and the result arrives in getversionHandler with what 1.
                    int mcuversion = data.getInt("MCU");
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MCU:" + mcuversion);

                    mcu_version_name = String.valueOf(mcuversion);
                    if (mcuversion != 0) {
                        new Thread(getmcuversionRunnable).start();
                    } else {
                        System.out.println("````````````````````````````````wifi空");
                    }
                }
                break;
                case 7:
                    //GET_DeviceName
                {
                    msgState = data.getInt("msgState", 0);
                    if (msgState == 1) {
                        String deviceName = data.getString("deviceName");

                        // A null or empty name is only logged, so both name labels keep their
                        // previous text.
                        if (deviceName == null || deviceName.equals("")) {
                            System.out.println("-------device name is null-------");
                        } else {
                            devicename.setText(deviceName);
                            devicedetailtopname.setText(deviceName);
                        }
                    }
                }
                break;

                case 9:
                    //GET_Wifi
                {
                    System.out.println("--------GET_Wifi  ssid=" + data.getString("wifiSSID"));
                    // Read without a default, so a missing msgState reads as 0 and clears the SSID
                    // label.
                    msgState = data.getInt("msgState");

                    if (msgState == 1) {
                        System.out.println("--------ssid=" + data.getString("wifiSSID"));
                        devicewifisettingvalue.setText(data.getString("wifiSSID"));
                    } else {
                        devicewifisettingvalue.setText("");
                    }
                }
                break;

                case 12:
                    //GET_3D 音效模式
                {
                    msgState = data.getInt("msgState", 0);
                    if (msgState == 1) {
                        // Only musicmodel is stored and shown; musiclow and music3d are read but
                        // change nothing on screen.
                        int musicmodel = data.getInt("musicmodel");
                        int musiclow = data.getInt("musiclow");
                        int music3d = data.getInt("music3d");

                        MusicApp.setSoundEffect(musicmodel);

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
                }
                break;


                case 13:
                    //GET_WiFiInfo
                {
                    msgState = data.getInt("msgState");
                    if (msgState == 1) {
                        // The payload is a semicolon-separated string. Field 0 and 1 are logged,
                        // field 4 is logged when present, and field 2 is taken as the Wi-Fi
                        // firmware version. Example: "a;b;c" gives txt[2] = "c", which starts the
                        // Wi-Fi version check.
                        String curDeviceTitle = data.getString("WiFiInfo");
                        //显示wifi ssid 
                        String[] txt = curDeviceTitle.split(";");
                        if (txt.length > 1) {
                            System.out.println("wifi ssid=" + txt[0] + " " + txt[1]);
                        }
                        if (txt.length > 4)
                            System.out.println("--------------ip=" + txt[4]);
                        if (txt.length > 2) {
                            wifi_version_name = txt[2];
                            if (wifi_version_name != null) {
                                new Thread(getwifiversionRunnable).start();
                            }
                        }
                    }
                }
                break;

                case 14:
                    //GET_DeviceAll
                {
                    System.out.println("---------------GET_DeviceAll------------------");
                    msgState = data.getInt("msgState");
                    if (msgState == 1) {
                        System.out.println("---------------GET_DeviceAll------------------");

                        // The combined reply covers the timer, EQ, sound effect, battery and MCU
                        // version in one message. Each part follows the same rules as its
                        // single-value case above.
                        int timeCloseState = data.getInt("TimeCloseState");
                        int timeCloseH = data.getInt("TimeCloseH");
                        int timeCloseM = data.getInt("TimeCloseM");
                        int timeCloseS = data.getInt("TimeCloseS");

                        synchronized (DeviceDetailActivity.this) { timeMillis = timeCloseM * 60 * 1000 + timeCloseS * 1000; }
                        startTimeMillis = System.currentTimeMillis();

                        timeclose_set.setVisibility(View.GONE);
                        timeclose_line
                                .setBackgroundResource(R.drawable.edittext);
                        int pos = 0;
                        if (timeCloseState == 0 || timeCloseH == 0 || timeMillis == 0) {
                            pos = 0;
                            deviceclosevalue.setText(R.string.timeclose_0);
                            deviceclosevalue.setTextColor(getResources()
                                    .getColor(R.color.gray));
                        } else {
                            deviceclosevalue
                                    .setText(String.format("%02d", timeMillis / (1000 * 60))
                                            + ":"
                                            + String.format("%02d",
                                            (timeMillis % (1000 * 60)) / 1000));
                            deviceclosevalue
                                    .setTextColor(getResources()
                                            .getColor(R.color.battery_color));

                            bSendMsg = false;
                            switch (timeCloseH) {
                                case 10:
                                    pos = 1;
                                    break;
                                case 30:
                                    pos = 2;
                                    break;
                                case 60:
                                    pos = 3;
                                    break;
                                case 90:
                                    pos = 4;
                                    break;
                            }
                        }

                        // In this case mRangebarPos is updated before the thumb moves, so a
                        // listener call for this move sees no change from the reported position.
                        mRangebarPos = pos;
                        rangebar.setThumbIndices(0, pos);


                        int eqmodel = data.getInt("eqmodel");

                        MusicApp.setEqType(eqmodel);

                        switch (eqmodel) {
                            case 1:
                                deviceduogndyvalue
                                        .setText(R.string.eq_custom);
                                break;

                            case 2:
                                deviceduogndyvalue
                                        .setText(R.string.eq_pure);
                                break;

                            case 3:
                                deviceduogndyvalue
                                        .setText(R.string.eq_pop);
                                break;

                            case 4:
                                deviceduogndyvalue
                                        .setText(R.string.eq_rock);
                                break;

                            case 5:
                                deviceduogndyvalue
                                        .setText(R.string.eq_jazz);
                                break;
                        }

                        int musicmodel = data.getInt("musicmodel");
                        int musiclow = data.getInt("musiclow");
                        int music3d = data.getInt("music3d");

                        int musicdefault = data.getInt("musicdefault");

                        System.out.println("--------------musicdefault=" + musicdefault);

                        // The device's effect is used only when musicdefault is 0. Any other value
                        // resets MusicApp to effect 0 and the label to the default string, with
                        // the image left as it was.
                        if (musicdefault == 0) {
                            MusicApp.setSoundEffect(musicmodel);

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

                        int battery = data.getInt("battery");
                        if (battery < 20) {
                            devicedlvalue.setTextColor(Color.RED);
                        } else {
                            devicedlvalue.setTextColor(getResources().getColor(R.color.rightcharacters));
                        }

                        devicedlvalue.setText(battery + "%");

                        // The MCU version check runs after each combined reply carrying a nonzero
                        // version, so every refresh can start another HTTP request.
                        int mcuversion = data.getInt("MCU");
                        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MCU:" + mcuversion);
                        mcu_version_name = String.valueOf(mcuversion);
                        if (mcuversion != 0)
                            new Thread(getmcuversionRunnable).start();
                        else
                            System.out.println("````````````````````````````````wifi空");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    // Polls the battery level once a minute until the activity is destroyed
    class GetDeviceBatDataThread extends Thread {
        /**
         * Runs until bExit is set. In Wi-Fi mode it asks for the battery only when it is already
         * connected to the current device IP; otherwise it points the manager at wifiDeviceInfo.ip
         * and connects, and the connect callback (-200) then asks for the battery along with other
         * values. In Bluetooth mode it asks through mHandler with type 1. With neither route
         * available the pass does nothing. The request comes before the 60-second sleep, so the
         * first poll happens at start.
         */
        @Override
        public void run() {
            while (!bExit) {
                if (!MusicApp.useBluetooth) {
                    if (MusicApp.wifiDeviceInfo != null) {
                        if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                            if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
                                MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                            } else {
                                MyBluetoothManager.getInstance().getWifiMCUManager().getBattery(myIWiFiMCUCallback);
                            }
                        } else {
                            MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                            MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                        }
                    }
                } else if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                    MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 1);
                }
                // An interrupt during the sleep is only printed, so the loop goes straight into
                // its next pass.
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ;

    /**
     * One-shot fetch that holds the activity weakly; a new one is started from onCreate,
     * onNewIntent and onRestart.
     */
    private static class GetDeviceDataThread extends Thread {
        WeakReference<DeviceDetailActivity> mThreadActivityRef;

        public GetDeviceDataThread(DeviceDetailActivity activity) {
            mThreadActivityRef = new WeakReference<DeviceDetailActivity>(activity);
        }

        @Override
        public void run() {
            super.run();
            if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doGetDeviceData();
            }
        }
    }

    ;

    private void doGetDeviceData() {
        // Wi-Fi path: if already connected to the current device IP it requests the name and the
        // combined data; otherwise it reconnects, and the connect callback issues its own set of
        // requests. Bluetooth path: requests types 9, 13, 7 and 14 in that order, the same numbers
        // mHandler dispatches on for SSID, Wi-Fi info, name and combined data.
        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                    if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
                        MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                        MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                    } else {
                        MyBluetoothManager.getInstance().getWifiMCUManager().getDevicename(myIWiFiMCUCallback);
                        MyBluetoothManager.getInstance().getWifiMCUManager().getDeviceAll(myIWiFiMCUCallback);
                    }
                } else {
                    MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                    MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                }
            }
        } else if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 9);
            MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 13);
            MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 7);
            MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 14);
        }
    }

    /**
     * Carries the four timer bytes chosen by the range bar listener (state, then the H, M and S
     * values) to a background thread, and sends them once.
     */
    private static class SetDeviceTimeCloseThread extends Thread {
        WeakReference<DeviceDetailActivity> mThreadActivityRef;
        byte timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3;

        public SetDeviceTimeCloseThread(DeviceDetailActivity activity, byte timeCloseByte0, byte timeCloseByte1, byte timeCloseByte2, byte timeCloseByte3) {
            mThreadActivityRef = new WeakReference<DeviceDetailActivity>(activity);
            this.timeCloseByte0 = timeCloseByte0;
            this.timeCloseByte1 = timeCloseByte1;
            this.timeCloseByte2 = timeCloseByte2;
            this.timeCloseByte3 = timeCloseByte3;
        }

        @Override
        public void run() {
            super.run();
            if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doSetDeviceTimeClose(timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3);
            }
        }
    }

    private void doSetDeviceTimeClose(byte timeCloseByte0, byte timeCloseByte1, byte timeCloseByte2, byte timeCloseByte3) {
        // Bluetooth is used when it is selected and a device is connected. Otherwise Wi-Fi is used
        // when a device is known and the MCU link reports connected. If neither holds, the setting
        // is not sent and the local countdown still runs.
        if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            MyBluetoothManager.getInstance().setTimeCloseByBlueTooth(mHandler, timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3);
        } else if (MusicApp.wifiDeviceInfo != null && MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
            // The four bytes go over Wi-Fi in the order given; for a 30-minute timer that is 1,
            // 30, 30, 0.
            byte[] timeCloseByte = new byte[]{timeCloseByte0, timeCloseByte1, timeCloseByte2, timeCloseByte3};
            MyBluetoothManager.getInstance().getWifiMCUManager().setTimeClose(timeCloseByte, myIWiFiMCUCallback);
        }
    }

    /**
     * Results of the firmware checks: what 1 comes from the MCU check and what 2 from the Wi-Fi
     * check. Both show devicereflash only when status is 200 and hasNew is 1, and nothing in this
     * class hides it again.
     */
    Handler getversionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message1 = "";
            int hasNew = 0;
            int status = -1;
            String downloadUrl = null;
            Bundle data = msg.getData();
            if (msg.what == 1) {
                message1 = data.getString("message");
                downloadUrl = data.getString("downloadUrl");
                hasNew = data.getInt("hasNew", 0);
                status = data.getInt("status", -1);
                System.out.println("message1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" + downloadUrl);
                // A status of -1 means either no response or a JSON error before the message was
                // built; either way only the failure line is printed.
                if (status == 200) {
                    if (hasNew == 1) {
                        if (hasNew == 1) {
                            System.out.println(hasNew);
                            System.out.println(message1);
                            devicereflash.setVisibility(View.VISIBLE);
                        }
                        System.out.println("!!!!!!!!!!!!!!message——————————————————————mcu:" + message1);
                    }
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息成功！");
                } else {
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息失败！");
                }
            } else if (msg.what == 2) {
                message1 = data.getString("message");
                hasNew = data.getInt("hasNew", 0);
                status = data.getInt("status", -1);
                downloadUrl = data.getString("downloadUrl");
                System.out.println("message1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" + downloadUrl);
                if (status == 200) {
                    if (hasNew == 1) {
                        if (hasNew == 1) {
                            System.out.println(hasNew);
                            System.out.println(message1);
                            devicereflash.setVisibility(View.VISIBLE);
                        }
                        System.out.println("!!!!!!!!!!!!!!message——————————————————————mcu:" + message1);
                    }
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息成功！");
                } else {
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息失败！");
                }
            }
        }
    };

    // Asks the update server whether a newer MCU firmware exists
    Runnable getmcuversionRunnable = new Runnable() {
        @Override
        public void run() {
            // Posts a JSON body with name and version to the update endpoint through
            // Tools.HttpPost on the calling thread, so it must run off the main thread, as the new
            // Thread calls in mHandler do.
            String appname_mcu = "ihave_mcu";
            String message = "";
            int status = -1;
            int hasNew1 = 0;
            String downloadUrl = null;
            String url = "http://203.0.113.10:7001//app/version/latest";
            JSONObject param = new JSONObject();
            try {
                param.put("name", appname_mcu);
                param.put("version", mcu_version_name);
                JSONObject result = Tools.HttpPost(url, param);
                // A null result leaves status at -1, which getversionHandler treats as failure.
                // hasNew and downloadUrl are read only when status is 200.
                if (result != null) {
                    status = result.getInt("status");
                    if (!result.isNull("message")) {
                        message = result.getString("message");
                    }
                    if (status == 200) {
                        hasNew1 = result.getInt("hasNew");
                        downloadUrl = result.getString("downloadUrl");
                    }
                }
                System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew1);
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("message", message);
                data.putString("downloadUrl", downloadUrl);
                data.putInt("hasNew", hasNew1);
                data.putInt("status", status);
                msg.setData(data);
                getversionHandler.sendMessage(msg);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Both version strings are set by mHandler on the main thread just before the matching check
     * thread starts, and are read on that thread.
     */
    private String wifi_version_name;
    private String mcu_version_name;

    // Asks the update server whether a newer WiFi module firmware exists
    Runnable getwifiversionRunnable = new Runnable() {
        @Override
        public void run() {
            // Same request as the MCU check but with the Wi-Fi name and version, and its result is
            // posted with what 2.
            String appname_wifi = "ihave_wifi";
            String message = "";
            int status = -1;
            int hasNew1 = 0;
            String downloadUrl = null;
            String url = "http://203.0.113.10:7001//app/version/latest";
            JSONObject param = new JSONObject();
            try {
                param.put("name", appname_wifi);
                param.put("version", wifi_version_name);
                JSONObject result = Tools.HttpPost(url, param);
                if (result != null) {
                    status = result.getInt("status");
                    if (!result.isNull("message")) {
                        message = result.getString("message");
                    }
                    if (status == 200) {
                        hasNew1 = result.getInt("hasNew");
                        downloadUrl = result.getString("downloadUrl");
                    }
                }
                System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew1);
                Message msg = new Message();
                Bundle data = new Bundle();
                msg.what = 2;
                data.putString("message", message);
                data.putString("downloadUrl", downloadUrl);
                data.putInt("hasNew", hasNew1);
                data.putInt("status", status);
                msg.setData(data);
                getversionHandler.sendMessage(msg);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Wi-Fi mode hides the Wi-Fi setup row and shows the music-list reset and alarm rows; any
     * other state shows the reverse.
     */
    private void setViewVisibility() {
        boolean isWifiMode = false;
        if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
            isWifiMode = true;
        }

        if (isWifiMode) {
            linearLayout_wifiset.setVisibility(View.GONE);
            reset_musiclist_layout.setVisibility(View.VISIBLE);
            linearLayout_alarmset.setVisibility(View.VISIBLE);
        } else {
            linearLayout_wifiset.setVisibility(View.VISIBLE);
            reset_musiclist_layout.setVisibility(View.GONE);
            linearLayout_alarmset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen triggers a fresh device query before the cached labels are
        // redrawn.
        new GetDeviceDataThread(this).start();

        if (!MusicApp.useBluetooth) {
            if (MusicApp.wifiDeviceInfo != null) {
                imge_playername.setImageResource(R.drawable.btn_playername_wifi);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.devicedisconnectedwifi), Toast.LENGTH_LONG).show();
                imge_playername.setImageResource(R.drawable.btn_playername);
                finish();
            }
        } else if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
            imge_playername.setImageResource(R.drawable.btn_playername_bt);
        } else {
            imge_playername.setImageResource(R.drawable.btn_playername);
        }

        // Same cached mappings as in onCreate; the case-0 text is fetched with getString, which
        // has the same effect as passing the resource id.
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

            default:
                break;
        }

        switch (MusicApp.getEqType()) {
            case 1:
                deviceduogndyvalue
                        .setText(R.string.eq_custom);
                break;

            case 2:
                deviceduogndyvalue
                        .setText(R.string.eq_pure);
                break;

            case 3:
                deviceduogndyvalue
                        .setText(R.string.eq_pop);
                break;

            case 4:
                deviceduogndyvalue
                        .setText(R.string.eq_rock);
                break;

            case 5:
                deviceduogndyvalue
                        .setText(R.string.eq_jazz);
                break;

            default:
                break;
        }

        setViewVisibility();
    }

    /**
     * Turns Wi-Fi MCU replies into Bundles keyed like the Bluetooth replies and posts them to
     * mHandler, so one handler serves both routes. It touches no views itself. Each reply value is
     * a hex string looked up in the map by its own key and turned into bytes; & 0xff then reads
     * each byte as 0 to 255, so (byte) 0xC8 becomes 200 instead of -56.
     */
    private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

        @Override
        public void success(int type, Map<String, String> map) {
            Message msg = new Message();
            Bundle data = new Bundle();
            switch (type) {
                // A successful connect (-200) queues battery, timer, EQ, SSID, Wi-Fi state and
                // effect requests, whose replies come back here one by one.
                case -200:
                    System.out.println("-----------connect ok---------------");
                    MyBluetoothManager.getInstance().getWifiMCUManager().getBattery(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getTimeClose(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getEq(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiSSID(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiState(myIWiFiMCUCallback);
                    MyBluetoothManager.getInstance().getWifiMCUManager().getEffect(myIWiFiMCUCallback);
                    break;

                case 14:
                    // Combined reply: byte 0 is the timer state, bytes 1 to 3 are H, M and S, byte
                    // 5 is the EQ mode, bytes 7 to 10 are the effect fields and the default flag,
                    // byte 12 is the battery and bytes 14 to 16 are the versions. The payload
                    // therefore needs at least 17 bytes.
                    byte[] deviceAllbyte = IhaveBTControl.hexStringToBytes(map.get("010E"));
                    data.putInt("msgType", 14);
                    data.putInt("msgState", 1);
                    data.putInt("TimeCloseState", deviceAllbyte[0] & 0xff);

                    if (deviceAllbyte[0] == 0) {
                        System.out.println("-------------定时关闭功能关闭");
                    } else if (deviceAllbyte[0] == 1) {
                        System.out.println("-------------定时关闭功能开启");
                    }

                    data.putInt("TimeCloseH", deviceAllbyte[1] & 0xff);
                    data.putInt("TimeCloseM", deviceAllbyte[2] & 0xff);
                    data.putInt("TimeCloseS", deviceAllbyte[3] & 0xff);
                    System.out.println("-------------定时关闭时间(" + (deviceAllbyte[1] & 0xff) + ":" + (deviceAllbyte[2] & 0xff) + ":" + (deviceAllbyte[3] & 0xff) + ")");
                    data.putInt("eqmodel", deviceAllbyte[5] & 0xff);
                    data.putInt("musicmodel", deviceAllbyte[7] & 0xff);
                    data.putInt("musiclow", deviceAllbyte[8] & 0xff);
                    data.putInt("music3d", deviceAllbyte[9] & 0xff);
                    data.putInt("musicdefault", deviceAllbyte[10] & 0xff);
                    data.putInt("battery", deviceAllbyte[12] & 0xff);
                    data.putInt("MCU", deviceAllbyte[14] & 0xff);
                    data.putInt("WIFI", deviceAllbyte[15] & 0xff);
                    data.putInt("BT", deviceAllbyte[16] & 0xff);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;

                case 0:
                    System.out.println("WIFIGETEQ=" + map.get("0103"));
                    // EQ reply: byte 0 is the mode and bytes 1 to 7 are the band values, so eight
                    // bytes are needed.
                    byte[] eqbyte = IhaveBTControl.hexStringToBytes(map.get("0103"));
                    data.putInt("msgType", 0);
                    data.putInt("msgState", 1);
                    data.putInt("eqmodel", eqbyte[0] & 0xff);
                    data.putInt("eq1", eqbyte[1] & 0xff);
                    data.putInt("eq2", eqbyte[2] & 0xff);
                    data.putInt("eq3", eqbyte[3] & 0xff);
                    data.putInt("eq4", eqbyte[4] & 0xff);
                    data.putInt("eq5", eqbyte[5] & 0xff);
                    data.putInt("eq6", eqbyte[6] & 0xff);
                    data.putInt("eq7", eqbyte[7] & 0xff);
                    msg.setData(data);

                    System.out.println("-------------get eqmodel=" + (eqbyte[0] & 0xff));
                    System.out.println("-------------get eq1=" + (eqbyte[1] & 0xff));
                    System.out.println("-------------get eq2=" + (eqbyte[2] & 0xff));
                    System.out.println("-------------get eq3=" + (eqbyte[3] & 0xff));
                    System.out.println("-------------get eq4=" + (eqbyte[4] & 0xff));
                    System.out.println("-------------get eq5=" + (eqbyte[5] & 0xff));
                    System.out.println("-------------get eq6=" + (eqbyte[6] & 0xff));
                    System.out.println("-------------get eq7=" + (eqbyte[7] & 0xff));

                    mHandler.sendMessage(msg);
                    break;

                case 12:
                    System.out.println("WIFIGETEFFECT=" + map.get("010C"));
                    // Effect reply: model, low and 3D in the first three bytes.
                    byte[] effectbyte = IhaveBTControl.hexStringToBytes(map.get("010C"));
                    data.putInt("msgType", 12);
                    data.putInt("msgState", 1);
                    data.putInt("musicmodel", effectbyte[0] & 0xff);
                    data.putInt("musiclow", effectbyte[1] & 0xff);
                    data.putInt("music3d", effectbyte[2] & 0xff);
                    msg.setData(data);
                    System.out.println("-------------get musicmodel=" + (effectbyte[0] & 0xff));
                    System.out.println("-------------get musiclow=" + (effectbyte[1] & 0xff));
                    System.out.println("-------------get music3d=" + (effectbyte[2] & 0xff));

                    mHandler.sendMessage(msg);
                    break;

                case 2:
                    System.out.println("WIFIGETVOL=" + map.get("0104"));
                    data.putInt("msgType", 2);
                    data.putInt("msgState", 1);
                    data.putInt("vol", IhaveBTControl.hexStringToBytes(map.get("0104"))[0] & 0xff);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;
                case 5:
                    System.out.println("WIFIGETTIMECLOSE=" + map.get("0106"));
                    System.out.println("WIFIGETTIMECLOSE=" + IhaveBTControl.printHexString(IhaveBTControl.hexStringToBytes(map.get("0106"))));
                    // Timer reply uses the same four-byte layout as the start of the combined
                    // reply.
                    byte[] timeclosebyte = IhaveBTControl.hexStringToBytes(map.get("0106"));
                    data.putInt("msgType", 5);
                    data.putInt("msgState", 1);
                    data.putInt("TimeCloseState", timeclosebyte[0] & 0xff);

                    if (timeclosebyte[0] == 0) {
                        System.out.println("-------------定时关闭功能关闭");
                    } else if (timeclosebyte[0] == 1) {
                        System.out.println("-------------定时关闭功能开启");
                    }

                    data.putInt("TimeCloseH", timeclosebyte[1] & 0xff);
                    data.putInt("TimeCloseM", timeclosebyte[2] & 0xff);
                    data.putInt("TimeCloseS", timeclosebyte[3] & 0xff);
                    System.out.println("-------------定时关闭时间(" + (timeclosebyte[1] & 0xff) + ":" + (timeclosebyte[2] & 0xff) + ":" + (timeclosebyte[3] & 0xff) + ")");
                    msg.setData(data);

                    mHandler.sendMessage(msg);
                    break;

                case 6:
                    System.out.println("WIFIGETVERSION=" + map.get("0108"));
                    // Version reply: MCU, Wi-Fi and Bluetooth versions in the first three bytes;
                    // mHandler starts the MCU check from the first.
                    byte[] versionbyte = IhaveBTControl.hexStringToBytes(map.get("0108"));
                    data.putInt("msgType", 6);
                    data.putInt("msgState", 1);
                    data.putInt("MCU", versionbyte[0] & 0xff);
                    data.putInt("WIFI", versionbyte[1] & 0xff);
                    data.putInt("BT", versionbyte[2] & 0xff);
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                    System.out.println("---------------MCU版本(" + (versionbyte[0] & 0xff) + ") WIFI版本(" + (versionbyte[1] & 0xff) + ") BT版本(" + (versionbyte[2] & 0xff) + ")");
                    break;

                case 1:
                    System.out.println("BATTERY=" + map.get("0102"));

                    data.putInt("msgType", 1);
                    data.putInt("msgState", 1);
                    // The battery is the first byte of its reply, as a percentage that mHandler
                    // prints with a "%" sign.
                    data.putInt("battery", IhaveBTControl.hexStringToBytes(map.get("0102"))[0] & 0xff);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;

                case 7:
                    // The name is hex-encoded twice. The map value is decoded to bytes read as
                    // UTF-8 text, that text is again hex, and decoding it gives the name. Example:
                    // name "A" (0x41) arrives as "3431", which gives "41" and then "A". An empty
                    // or null first decode posts nothing.
                    byte[] recvDeviceName = IhaveBTControl.hexStringToBytes(map.get("0107"));
                    if (recvDeviceName != null && recvDeviceName.length > 0) {
                        String deviceName;
                        try {
                            deviceName = new String(recvDeviceName, "utf-8");
                            System.out.println("deviceName=" + deviceName);
                            data.putInt("msgType", 7);
                            data.putInt("msgState", 1);
                            deviceName = new String(IhaveBTControl.hexStringToBytes(deviceName), "utf-8");
                            data.putString("deviceName", deviceName);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    System.out.println("WIFIGETALLALARM=" + map.get("010B"));
                    // Alarm list: records of 12 bytes each, with integer division dropping a
                    // partial tail; a 30-byte payload gives two records. The result is a JSON-like
                    // string with unquoted keys, with the fields in byte order 0 to 11.
                    byte[] recv = IhaveBTControl.hexStringToBytes(map.get("010B"));

                    data.putInt("msgType", 11);
                    data.putInt("msgState", 1);

                    StringBuffer alarmInfo = new StringBuffer();
                    alarmInfo.append("{alarmInfo:[");
                    boolean bFirst = true;

                    // Each alarm takes 12 bytes; entries whose last byte is 0 are skipped
                    for (int i = 0; i < recv.length / 12; ++i) {
                        if (recv[i * 12 + 11] == 0) {
                            continue;
                        }

                        // bFirst keeps the separator out of the first kept record, so a comma
                        // comes before every later record only.
                        if ( bFirst) {
                            alarmInfo.append("{alarmIndex:");
                            bFirst = false;
                        } else {
                            alarmInfo.append(",{alarmIndex:");
                        }
                        alarmInfo.append(recv[i * 12 + 0] & 0xff);
                        System.out.println("-------------闹钟=" + (recv[i * 12 + 0] & 0xff));

                        alarmInfo.append(",alarmState:");
                        alarmInfo.append(recv[i * 12 + 1] & 0xff);

                        alarmInfo.append(",alarmH:");
                        alarmInfo.append(recv[i * 12 + 2] & 0xff);
                        alarmInfo.append(",alarmM:");
                        alarmInfo.append(recv[i * 12 + 3] & 0xff);
                        System.out.println("-------------闹钟运行时间(" + (recv[i * 12 + 2] & 0xff) + ":" + (recv[i * 12 + 3] & 0xff) + ")");

                        alarmInfo.append(",alarmD:");
                        alarmInfo.append(recv[i * 12 + 4] & 0xff);
                        System.out.println("-------------星期=" + (recv[i * 12 + 4] & 0xff));

                        alarmInfo.append(",alarmRepeat:");
                        alarmInfo.append(recv[i * 12 + 5] & 0xff);
                        if (recv[i * 12 + 5] == 0) {
                            System.out.println("-------------repeat关闭");
                        } else if (recv[i * 12 + 5] == 1) {
                            System.out.println("-------------repeat开启");
                        }

                        alarmInfo.append(",alarmLanRen:");
                        alarmInfo.append(recv[i * 12 + 6] & 0xff);
                        if (recv[i * 12 + 6] == 0) {
                            System.out.println("-------------懒人模式关闭");
                        } else if (recv[i * 12 + 6] == 1) {
                            System.out.println("-------------懒人模式开启");
                        }

                        alarmInfo.append(",alarmLanRenM:");
                        alarmInfo.append(recv[i * 12 + 7] & 0xff);
                        System.out.println("-------------懒人模式分钟=" + (recv[i * 12 + 7] & 0xff));

                        alarmInfo.append(",alarmVolM:");
                        alarmInfo.append(recv[i * 12 + 8] & 0xff);
                        System.out.println("-------------最大音量=" + (recv[i * 12 + 8] & 0xff));

                        alarmInfo.append(",alarmVolChangeModel:");
                        alarmInfo.append(recv[i * 12 + 9] & 0xff);
                        System.out.println("-------------音量渐变设置=" + (recv[i * 12 + 9] & 0xff));

                        alarmInfo.append(",alarmVolType:");
                        alarmInfo.append(recv[i * 12 + 10] & 0xff);
                        System.out.println("-------------闹铃类型=" + (recv[i * 12 + 10] & 0xff));

                        alarmInfo.append(", alarmDel:");
                        alarmInfo.append(recv[i * 12 + 11] & 0xff);

                        alarmInfo.append("}");
                    }

                    alarmInfo.append("]}");
                    System.out.println("---------alarmInfo=" + alarmInfo.toString());
                    data.putString("alarmInfo", alarmInfo.toString());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;
                case 8:
                    // The Wi-Fi state reply is only logged; nothing is posted.
                    System.out.println("WIFIGETWIFISTATE=" + map.get("0109"));
                    System.out.println("WIFIGETWIFISTATE=" + IhaveBTControl.printHexString(IhaveBTControl.hexStringToBytes(map.get("0109"))));
                    break;

                case 13:
                    System.out.println("WIFIGETWIFISSID=" + map.get("010A"));
                    // A null decode stops here. The bytes are otherwise turned into text with the
                    // platform default charset and parsed as semicolon-separated fields by
                    // mHandler.
                    byte[] wifiInfoBytes = IhaveBTControl.hexStringToBytes(map.get("010A"));
                    if (wifiInfoBytes == null) {
                        break;
                    }
                    System.out.println("WIFIGETWIFISSID=" + IhaveBTControl.printHexString(wifiInfoBytes));

                    data.putInt("msgType", 13);
                    data.putInt("msgState", 1);
                    data.putString("WiFiInfo", new String(wifiInfoBytes));
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * Failures post nothing, so the screen keeps its last values until a later reply.
         */
        @Override
        public void fail(int type, String errMsg) {
        }
    }

    ;

    /**
     * Maps a type 5 audio reply's DeviceName entry onto msgType 7, so mHandler shows it as it does
     * an MCU name reply.
     */
    private class MyIWiFiAudioCallback implements IWiFiAudioCallback {

        @Override
        public void success(int type, Map<String, String> map) {
            switch (type) {
                case 5:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("msgType", 7);
                    data.putInt("msgState", 1);
                    System.out.println("设备名称=" + map.get("DeviceName"));
                    data.putString("deviceName", map.get("DeviceName"));
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void fail(int type, String errMsg) {
            // Only the type 5 failure is logged; other failures are ignored.
            switch (type) {
                case 5:
                    System.out.println("------fail WIFIAudio_INFO---------");
                    break;

                default:
                    break;
            }
        }
    }

    ;

    /**
     * Registered without a handler, so onReceive runs on the main thread and can set the label
     * directly. Only the Wi-Fi state action with BROADCAST_MODEL 2 changes anything; the music
     * broadcast action also reaches here but is ignored.
     */
    private class WiFiStateBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Passes the name currently on screen, as a CharSequence extra, to the rename screen.
     */
    class LayoutchangedevicenameListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(DeviceDetailActivity.this, ChangeDeviceName.class);
            intent.putExtra("deviceName", DeviceDetailActivity.this.devicename.getText());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    class textview2Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Alarm settings are refused only when Bluetooth mode is on and a device is connected.
            // Bluetooth mode with no device, and Wi-Fi mode, both open the screen.
            if (MusicApp.useBluetooth) {
                if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                    String s = DeviceDetailActivity.this.getResources()
                            .getString(R.string.bluetoothcannotsetalarm);
                    Toast.makeText(DeviceDetailActivity.this, s, Toast.LENGTH_LONG)
                            .show();

                    return;
                }
            }

            Intent intent = new Intent();
            intent.setClass(DeviceDetailActivity.this, AlarmSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceDetailActivity.this.startActivity(intent);
        }
    }

    class textview3Listener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Wi-Fi setup opens only in Bluetooth mode with a connected device; every other state
            // shows the set_alarm_notice string instead.
            if (MusicApp.useBluetooth) {
                if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
                    Intent intent = new Intent();
                    intent.setClass(DeviceDetailActivity.this, WifiSet.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    DeviceDetailActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(DeviceDetailActivity.this, DeviceDetailActivity.this.getResources().getString(R.string.set_alarm_notice), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DeviceDetailActivity.this, DeviceDetailActivity.this.getResources().getString(R.string.set_alarm_notice), Toast.LENGTH_LONG).show();

            }

        }
    }

    class textview5Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the hardware version screen with isFromMusicPlay false, telling it that this
            // screen opened it.
            Intent intent = new Intent();
            intent.setClass(DeviceDetailActivity.this, VersionHardware.class);
            intent.putExtra("isFromMusicPlay", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceDetailActivity.this.startActivity(intent);
        }
    }

    // Toggles the shutdown timer panel
    class textview6Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears bSendMsg on every toggle, so opening the panel does not itself send a timer;
            // the next thumb move to an index other than mRangebarPos sets the flag again. The
            // closed style matches the one mHandler applies when a timer reply collapses the
            // panel.
            DeviceDetailActivity.this.bSendMsg = false;
            if (timeclose_set.getVisibility() == View.GONE) {
                timeclose_set.setVisibility(View.VISIBLE);
                timeclose_line.setBackgroundColor(getResources().getColor(
                        R.color.white));


            } else {
                timeclose_set.setVisibility(View.GONE);
                timeclose_line.setBackgroundResource(R.drawable.edittext);
            }
        }
    }

    class textview1Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens the EQ screen; the label here updates from MusicApp on onRestart or
            // onNewIntent, or from the next device reply.
            intent.setClass(DeviceDetailActivity.this, EqSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DeviceDetailActivity.this.startActivity(intent);
        }
    }
}
