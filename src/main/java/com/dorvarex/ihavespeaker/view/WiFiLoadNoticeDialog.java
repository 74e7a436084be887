/*
 * Asks a yes-or-no question and reports the answer through the close callback. Yes passes 1 and no
 * passes 0 to Close, which forwards every type to the callback before dismissing, so the caller
 * hears both answers.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

public class WiFiLoadNoticeDialog  extends Dialog {


    private OnCloseCallback onCloseCallback;

    Context context;
    TextView wifiload_yes,wifiload_no;

    public WiFiLoadNoticeDialog(Context context){
        super(context);
        this.context=context;
    }

    public WiFiLoadNoticeDialog(Context context, int theme){
        super(context,theme);
        this.context=context;
    }
    /**
     * With no callback set, either answer just dismisses the dialog.
     */
    public void Close(int type){
        if(onCloseCallback!=null){
            onCloseCallback.onClose(type);
        }
        dismiss();
    }

    public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    public interface OnCloseCallback{
        void onClose(int type);//1-是   0-否
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_load_notice_dialog);

        // These lookups rely on setContentView having run first; called earlier they would find
        // nothing.
        wifiload_yes=(TextView) this.findViewById(R.id.wifiload_yes);
        wifiload_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Close(1);
            }
        });

        wifiload_no=(TextView) this.findViewById(R.id.wifiload_no);
        wifiload_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Close(0);
            }
        });

    }
}
