/*
 * Shows the timed power on/off screen, whose wired actions either close it or jump to the music
 * player. onCreate inflates the layout before the two image views are looked up and given click
 * listeners. The cancel image and the Back key both finish the activity.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/*
 * 定时开关机设置
 * 取消
 */
public class TimeSwitch extends BaseActivity {
    private ImageView buttonbc_timeswitch;//取消按钮
    private ImageView imageview_timeswitch;//音乐播放图标


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_switch);

        buttonbc_timeswitch = (ImageView) findViewById(R.id.buttonbc_timeswitch);
        buttonbc_timeswitch.setOnClickListener(new MyButtonListener());
        imageview_timeswitch = (ImageView) findViewById(R.id.imageview_timeswitch);
        imageview_timeswitch.setOnClickListener(new MyImageViewListener());
    }


    /**
     * 实现手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back finishes the screen and returns true to consume the event; every other key falls
        // through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    //取消定时开关按钮
    class MyButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TimeSwitch.this.finish();
        }

    }


    //音乐播放图标
    class MyImageViewListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TimeSwitch.this, MusicPlay.class);
            // With CLEAR_TOP plus SINGLE_TOP, a MusicPlay already in the task gets this intent
            // instead of a new instance being made, and the screens above it, this one included,
            // are closed.
            intent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
