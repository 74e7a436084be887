/*
 * A small screen with two actions: one image opens the player, reusing MusicPlay and closing the
 * activities above it, and the other closes this screen. The back key also closes it, but only on
 * the first press, not on the repeats of a held key.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class PowerView extends BaseActivity{


    private ImageView powerviewplayimg,buttonbc_powerview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_powerview);

        powerviewplayimg = (ImageView)findViewById(R.id.powerviewplayimg);
        powerviewplayimg.setOnClickListener(new MyImageviewListener());

        buttonbc_powerview = (ImageView)findViewById(R.id.buttonbc_powerview);
        buttonbc_powerview.setOnClickListener(new MyButtonListener());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 marks the first down event; auto-repeats from a held back key fall
        // through to the default handling instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
            return true;
        }
        // 继续执行父类的其他点击事件
        return super.onKeyDown(keyCode, event);
    }

    class MyButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    class MyImageviewListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PowerView.this, MusicPlay.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PowerView.this.startActivity(intent);
        }

    }


}
