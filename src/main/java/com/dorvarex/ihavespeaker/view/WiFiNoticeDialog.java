/*
 * Shows a Wi-Fi notice with a confirm text and a tappable main layout. Confirm calls Close with 1
 * and the layout with 0; Close always dismisses but notifies the callback only for 1, so the
 * caller learns of confirmation and not of a close through the layout.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

public class WiFiNoticeDialog  extends Dialog {


    private OnCloseCallback onCloseCallback;

    Context context;
    TextView wifi_notice_ok;
    LinearLayout wifi_notice_main;

    public WiFiNoticeDialog(Context context){
        super(context);
        this.context=context;
    }

    public WiFiNoticeDialog(Context context, int theme){
        super(context,theme);
        this.context=context;
    }
    /**
     * Type 0 and a missing callback end the same way: a plain dismiss.
     */
    public void Close(int type){
        if(onCloseCallback!=null){
            if(type==1){
                onCloseCallback.onDismiss(type);
            }
        }
        dismiss();
    }

    public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    public interface OnCloseCallback{
        void onDismiss(int type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_notice_dialog);


        wifi_notice_ok=(TextView) this.findViewById(R.id.wifi_notice_ok);
        wifi_notice_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Close(1);
            }
        });

        // The main layout is a second way out that never reaches the callback.
        wifi_notice_main=(LinearLayout) this.findViewById(R.id.wifi_notice_main);
        wifi_notice_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Close(0);

            }
        });

    }
}
