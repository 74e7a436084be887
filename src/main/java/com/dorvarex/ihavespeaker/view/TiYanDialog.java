/*
 * Shows a trial dialog with one commit button and two ways to close without committing. The commit
 * button calls TiYanDialogClose with 1, while the image and the main layout both pass 0; the close
 * method always dismisses but notifies the callback only for 1, so the callback hears only about
 * commits.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvarex.ihavespeaker.R;

/**
 * 体验界面
 */
public class TiYanDialog extends Dialog {


    private OnCloseCallback onCloseCallback;

    Context context;
    LinearLayout tiyanmain;

    public TiYanDialog(Context context){
        super(context);
        this.context=context;
    }

    public TiYanDialog(Context context, int theme){
        super(context,theme);
        this.context=context;
    }
    /**
     * With no callback set, or with any type other than 1, this just dismisses.
     */
    public void TiYanDialogClose(int type){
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
        setContentView(R.layout.tiyan_dialog);

        Button tiyancommit=(Button) this.findViewById(R.id.tiyancommit);
        tiyancommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TiYanDialogClose(1);
            }
        });

        // The image and the main layout share the same non-committing close path, so tapping
        // either behaves like cancel.
        ImageView tiyanimg=(ImageView) this.findViewById(R.id.tiyanimg);
        tiyanimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TiYanDialogClose(0);
            }
        });

        // tiyanmain is kept as a field, while the button and the image stay local to onCreate.
        tiyanmain=(LinearLayout) this.findViewById(R.id.tiyanmain);
        tiyanmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiYanDialogClose(0);
            }
        });

    }
}
