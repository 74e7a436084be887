/*
 * Registers every subclass instance with MusicApp.addActivity in onCreate and removes it with
 * MusicApp.removeActivity in onDestroy, logging both. Subclasses must call through to super to
 * keep this pairing.
 */
package com.dorvarex.ihavespeaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity{

    /**
     * Set when the object is constructed, so subclasses can use it as a Context anywhere,
     * including inside anonymous listeners.
     */
    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MusicApp.addActivity(this);
        Log.i("BaseActivity", "Add " + getLocalClassName());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicApp.removeActivity(this);
        Log.i("BaseActivity", "Remove " + getLocalClassName());
    }
}
