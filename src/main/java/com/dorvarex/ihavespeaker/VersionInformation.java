/*
 * Shows the phone app's version and checks a server for a newer release. onCreate starts a
 * background thread that calls doGetversion while the activity is still reachable. That method
 * reads the installed version name and posts it with the app name as JSON through Tools.HttpPost.
 * From a finally block it then sends the outcome in a Message to getversionHandler. When status is
 * 200 and hasNew is 1, the handler writes the server message into the text view and reveals the
 * download button.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.util.UpdateManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 手机端版本信息设置
 */
public class VersionInformation extends BaseActivity {

    private SharedPreferences settings;
    private ImageView button_back_4;
    private TextView version_num;    //当前版本号
    private LinearLayout welcomepage;//欢迎界面
    private ImageView versionplayimg;//音乐播放图标
    private UpdateManager mUpdateManager;
    private TextView textview_have_lastversion;
    private Button button_download_lastversion;

    private String versionName = null;
    private int hasNew = 0 ;
    private String message = null;
    private String downloadUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_version_information);

        settings = getSharedPreferences("ihavespeaker", 0);

        // Starting the request before the views are looked up works because the reply is handled
        // by getversionHandler on the main thread, which cannot run until onCreate returns and the
        // view fields are assigned.
        new GetversionThread(this).start();

        textview_have_lastversion = (TextView) findViewById(R.id.textview_have_lastversion);

        version_num = (TextView) findViewById(R.id.version_num);
        //获取当前版本号
        String versionNum = getString(R.string.versionHardware_curversion) + MusicApp.versionName;
        version_num.setText(versionNum);


        //欢迎界面按钮
        welcomepage = (LinearLayout) findViewById(R.id.welcomepage);
        welcomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before startActivity, so it already holds 1 when Description is
                // created.
                MusicApp.welcomeflag = 1;
                Intent intent = new Intent();
                intent.setClass(VersionInformation.this, Description.class);
                startActivity(intent);

            }
        });


        //手机端版本信息取消按钮
        button_back_4 = (ImageView) findViewById(R.id.button_back4);
        button_back_4.setOnClickListener(new MyButtonBackListener());

        //音乐播放图标
        versionplayimg = (ImageView) findViewById(R.id.imageview_version);
        versionplayimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VersionInformation.this, MusicPlay.class);
                intent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        button_download_lastversion = (Button)findViewById(R.id.button_download_lastversion);
        button_download_lastversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(HostSetting.url("https://app-download.example/latest"));
		        // ACTION_VIEW lets the system pick an app that handles this URI to open the
		        // download link.
		        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

    }

    /**
     * A static nested class holds no implicit reference to the activity, and the weak reference
     * lets a closed activity be collected while the request runs.
     */
    private static class GetversionThread extends Thread {
        WeakReference<VersionInformation> mThreadActivityRef;

        public GetversionThread(VersionInformation activity) {
            mThreadActivityRef = new WeakReference<VersionInformation>(activity);
        }
        @Override
        public void run() {
            super.run();
            // If the activity is already gone, the thread ends without sending any request.
            if (mThreadActivityRef != null && mThreadActivityRef.get() != null){
                mThreadActivityRef.get().doGetversion();
            }
        }
    }

    /**
     * status starts at -1 and hasNew1 at 0, and they keep those values when Tools.HttpPost returns
     * null or parsing fails, so the handler sees a failure. If the reply has status 200 but no
     * hasNew, getInt throws after status is already 200, so the handler reports success with
     * hasNew 0 and the button stays hidden.
     */
    private void doGetversion() {
        String message = "";
        int status = -1;
        String appname = "";
        int hasNew1 = 0;
        String url = "http://203.0.113.10:7001//app/version/latest";
        JSONObject param = new JSONObject();
        try {
            appname = "ihave_android_cn";
            PackageManager manager = getPackageManager();
            int versionCode = 0;
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                String packageName = info.packageName;
                versionCode = info.versionCode;
                // On NameNotFoundException versionName stays null, and org.json's put with a null
                // value removes the key, so the request then carries only the name.
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            param.put("name", appname);
            param.put("version", versionName);

            JSONObject json = Tools.HttpPost(url, param);
            if(json != null){
                status = json.getInt("status");
                if (!json.isNull("message")) {
                    message = json.getString("message");
                }
                if( status == 200 ){
                    hasNew1 = json.getInt("hasNew");
                    downloadUrl = json.getString("downloadUrl");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            System.out.println("----send msg----namessageme="+message+" hasNew1="+hasNew1);
            // Building the message in finally means the handler gets a reply even after a
            // JSONException.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("message", message);
            data.putInt("hasNew", hasNew1);
            data.putInt("status", status);
            msg.setData(data);
            getversionHandler.sendMessage(msg);
        }
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so this
     * no-argument Handler is bound to the main looper and may touch views.
     */
    Handler getversionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String message = data.getString("message");
            // These defaults match the failure values doGetversion starts from.
            int hasNew = data.getInt("hasNew", 0);
            int status = data.getInt("status", -1);

            System.out.println("message1="+message+" status="+status+" hasNew="+hasNew);
            if(status == 200){
                if (hasNew == 1){
                    if (hasNew == 1){
                        System.out.println(hasNew);
                        System.out.println(message);
                        String lastNumber = getResources().getString(R.string.have_latest_version);
                        textview_have_lastversion.setText(lastNumber+":"+message);
                        button_download_lastversion.setVisibility(View.VISIBLE);
                    }
                    System.out.println("!!!!!!!!!!!!!!message1:"+message);
                }
                System.out.println("获取版本信息成功！");
            }
            else{
                System.out.println("获取版本信息失败");
            }
        }
    };

    /**
     * 实现手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Only the first Back press finishes the screen; auto-repeat events from a held key go to
        // the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            this.finish();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 手机端版本信息取消
     */
    class MyButtonBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VersionInformation.this.finish();//版本信息退出界面
        }
    }
}
