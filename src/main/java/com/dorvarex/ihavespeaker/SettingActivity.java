/*
 * Shows the settings screen: clearing cached playlist and radio data, opening account, feedback,
 * about and version screens, two switches saved to the "ihavespeaker" preferences, and a version
 * check. The check runs on a GetversionThread, which calls doGetversion. doGetversion posts the
 * server reply into a Bundle, and getversionHandler reads it on the thread that built the activity
 * to update textview_newversion. Back navigation, by arrow or by key, returns to MusicPlay with
 * clear-top and single-top flags rather than just finishing this screen.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private RelativeLayout settingdelhcline, myinformation, settingfeedbackline, settinggyuline, settingbbenline;
    private SwitchButton switch_wifiload, switch_auto_connect_shout;
    private ImageView setting_back, settingplayimg;
    private SharedPreferences settings;
    public int hasNew;
    private String message;
    private TextView textview_newversion;
    String versionName = null;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper and
     * handleMessage runs there, not on the worker thread. Missing keys fall back to status -1 and
     * hasNew 0, so a reply with only status 200 is logged as success but leaves the label
     * unchanged.
     */
    Handler getversionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String message = data.getString("message");
            int hasNew = data.getInt("hasNew", 0);
            int status = data.getInt("status", -1);
            System.out.println("message1=" + message + " status=" + status + " hasNew=" + hasNew);
            // The label is only ever set here, never cleared, so once a newer version has been
            // reported it stays shown until the view is rebuilt.
            if (status == 200) {
                if (hasNew == 1) {
                    textview_newversion.setText(R.string.have_latest_version);
                    System.out.println("!!!!!!!!!!!!!!message1:" + message);
                }
                System.out.println("获取版本信息成功！");
            } else {
                System.out.println("获取版本信息失败");
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the version check each time the activity comes back after being stopped, not
        // only on first creation.
        new GetversionThread(this).start();
        System.out.println("进入设置 SettingActivity 的 onRestart");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        settings = getSharedPreferences("ihavespeaker", Context.MODE_PRIVATE);
        // Starting the worker before textview_newversion is looked up is harmless. The handler
        // runs on this same thread, so it cannot process the reply until onCreate has returned and
        // the field is assigned.
        new GetversionThread(this).start();
        textview_newversion = (TextView) findViewById(R.id.textview_newversion);
        MusicApp.setSetting_activity_state(true);

        // 清除缓存
        settingdelhcline = (RelativeLayout) findViewById(R.id.settingdelhcline);
        settingdelhcline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String show_message;
                // The && short-circuits: if the playlist table fails to clear, the radio info
                // table is not attempted and the failure toast is shown.
                if (MusicUtils.mPlayListDao.clearData() && MusicUtils.mPlayRadioInfoDao.clearData()) {
                    show_message = getResources().getString(R.string.settingactivity_clearsuccess);
                } else {
                    show_message = getResources().getString(R.string.settingactivity_clearfailed);
                }
                Toast.makeText(SettingActivity.this, show_message, Toast.LENGTH_SHORT).show();
            }
        });

        myinformation = (RelativeLayout) findViewById(R.id.myinformation);
        myinformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent;
                if (MusicApp.getLoginState()) {
                    intent = new Intent(SettingActivity.this, Information.class);
                    // REORDER_TO_FRONT brings an existing instance of the target forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    MusicApp.setLoginState(false);
                    intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        settingfeedbackline = (RelativeLayout) findViewById(R.id.settingfeedbackline);
        settingfeedbackline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, FeedbackProblemActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        /**
         * 返回箭头image
         */
        setting_back = (ImageView) findViewById(R.id.setting_back);
        setting_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MusicPlay.class);
                // The "musicid" extra is "user" here and on the back key, but the play icon sends
                // no extra, so MusicPlay can tell these entries apart.
                intent.putExtra("musicid", "user");
                // With CLEAR_TOP plus SINGLE_TOP, when MusicPlay is already in the task, every
                // activity above it, this one included, is finished. The existing MusicPlay then
                // receives the intent instead of being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        /**
         * 返回播放页面
         */
        settingplayimg = (ImageView) findViewById(R.id.settingplayimg);
        settingplayimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, MusicPlay.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        //关于 ihave
        settinggyuline = (RelativeLayout) findViewById(R.id.settinggyuline);
        settinggyuline.setOnClickListener(new MyTextViewListener2());

        //版本信息
        settingbbenline = (RelativeLayout) findViewById(R.id.settingbbenline);
        settingbbenline.setOnClickListener(new MyTextViewListener3());

        //Wi-Fi网络下自动加载
        switch_wifiload = (SwitchButton) findViewById(R.id.switch_wifiload);
        switch_wifiload.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChangeListener(boolean isChecked) {
                // The in-memory flag is updated before the write, so other code sees the change
                // even if commit fails. commit writes synchronously on the UI thread.
                MusicApp.bWifiLoad = isChecked;
                // Stored as int 1/0, while autoConnectDevice is stored as a boolean, so readers
                // must use getInt and getBoolean to match.
                if (isChecked)
                    settings.edit().putInt("wifiload", 1).commit();
                else
                    settings.edit().putInt("wifiload", 0).commit();
            }
        });
        // Restores the switch from the in-memory flag rather than reading the preference file
        // back.
        switch_wifiload.setChecked(MusicApp.bWifiLoad);
        //自动连接设备
        switch_auto_connect_shout = (SwitchButton) findViewById(R.id.switch_auto_connect_shout);
        switch_auto_connect_shout.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChangeListener(boolean isChecked) {
                MusicApp.autoConnectDevice = isChecked;
                settings.edit().putBoolean("autoConnectDevice", isChecked).commit();
            }
        });
        switch_auto_connect_shout.setChecked(MusicApp.autoConnectDevice);
    }

    /**
     * 获取最新版本
     */
    private void doGetversion() {

        // These defaults are what the handler receives whenever the request or parsing fails,
        // because the finally block always sends a message.
        String message = "";
        int status = -1;
        int hasNew = 0;
        int hasBitmap = 0;
        JSONObject jObject;
        Bitmap bitmap = null;

        String url = "http://203.0.113.10:7001//app/version/latest";
        JSONObject param = new JSONObject();
        try {
            String appname = "ihave_android_cn";
            PackageManager manager = this.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                String packageName = info.packageName;
                int versionCode = info.versionCode;
                // Stored in the field so the request carries the installed version name. If lookup
                // fails it keeps its earlier value, null on first run, and org.json drops a key
                // put with a null value.
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            param.put("name", appname);
            param.put("version", versionName);
            jObject = Tools.HttpPost(url, param);
            if (jObject != null) {
                // If "status" is missing, getInt throws, status stays -1 and the handler reports
                // failure.
                status = jObject.getInt("status");

                if (!jObject.isNull("message")) {
                    message = jObject.getString("message");
                }
                if (status == 200) {
                    // Read only on status 200. If this key is absent the JSONException leaves
                    // hasNew at 0 while status is already 200.
                    hasNew = jObject.getInt("hasNew");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew);
            // 异步发送消息
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("message", message);
            data.putInt("hasNew", hasNew);
            // Bitmap不能直接传递，须转换成byte[]发送
            byte[] bitmapByte = null;
            // The "bitmap" key is always written: null when hasBitmap is 0, otherwise PNG bytes at
            // quality 100, which the PNG format ignores.
            if (hasBitmap != 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bitmapByte = baos.toByteArray();
            }
            data.putByteArray("bitmap", bitmapByte);
            data.putInt("status", status);
            msg.setData(data);
            // Posting through the handler hands the result from the worker thread to the handler's
            // looper thread, where views may be touched.
            getversionHandler.sendMessage(msg);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key by returning true, so the default finish does not happen;
        // navigation goes through MusicPlay's clear-top launch instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MusicPlay.class);
            intent.putExtra("musicid", "user");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 清除缓存
    class MyTextViewListener1 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts ClearCache with no flags, so each click launches it the default way.
            Intent intent = new Intent().setClass(SettingActivity.this, ClearCache.class);
            SettingActivity.this.startActivity(intent);
        }

    }

    // 关于iHave
    class MyTextViewListener2 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(SettingActivity.this, AboutIhave.class);
            SettingActivity.this.startActivity(intent);
        }

    }

    // 版本信息
    class MyTextViewListener3 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(SettingActivity.this, VersionInformation.class);
            // setFlags replaces all earlier flags with REORDER_TO_FRONT alone, bringing an
            // existing VersionInformation forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            SettingActivity.this.startActivity(intent);
        }

    }

    /**
     * Static, so it holds no implicit reference to the activity. The WeakReference lets the
     * activity be collected while a request is pending.
     */
    private static class GetversionThread extends Thread {
        WeakReference<SettingActivity> mThreadActivityRef;

        public GetversionThread(SettingActivity activity) {
            mThreadActivityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void run() {
            super.run();
            // 仅在Activity未被回收时请求
            if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
                mThreadActivityRef.get().doGetversion();
            }

        }
    }
}
