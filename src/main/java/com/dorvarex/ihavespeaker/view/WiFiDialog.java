/*
 * Asks for Wi-Fi credentials in one of two layouts chosen by style: 0 shows the preset network
 * name as the title and hides the name field, anything else shows a fixed title and an editable
 * name field. setWifiSSID must be called before the dialog is first shown, since onCreate reads it
 * once to fill the title and field. Join hides the keyboard and returns the trimmed name and
 * password through WiFiDialogClose; cancel dismisses without notifying.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;

/**
 * wifi连接或修改密码
 */
public class WiFiDialog extends Dialog {

	private OnCloseCallback onCloseCallback;

	private EditText ssid,password;
	Context context;
	LinearLayout tiyanmain;
	private Button commit,cancle;
	private TextView wifi_theme;

	/**
	 * Set only by the three-argument constructor; the one-argument constructor leaves it 0, the
	 * hidden-name layout.
	 */
	int style=0;

	private String wifissid;

	public WiFiDialog(Context context){
		super(context);
		this.context=context;
	}

	public WiFiDialog(Context context, int theme,int style){
		super(context,theme);
		this.context=context;
		this.style=style;
	}
	public void WiFiDialogClose(int type,String ssid,String password){
		if(onCloseCallback!=null){
			if(type==1){
				onCloseCallback.onDismiss(type,ssid,password);
			}
		}
		dismiss();
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	public void setWifiSSID(String wifissid){
			this.wifissid=wifissid;
	}

	public interface OnCloseCallback{
		void onDismiss(int type,String ssid,String password);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_dialog);

		wifi_theme=(TextView) this.findViewById(R.id.wifi_theme);
		ssid=(EditText) this.findViewById(R.id.wifi_ssid);
		ssid.setHint(R.string.network_name);
		// The name field is filled even when it is hidden, because the join check reads it; in
		// style 0 without a preset name it stays empty and join only shows a toast.
		if(wifissid!=null){
			ssid.setText(wifissid);
		}

		if(style==0){
			if(wifissid!=null){
				wifi_theme.setText(wifissid);
			}
			ssid.setVisibility(View.GONE);
		}else {
			wifi_theme.setText(R.string.other_wifis);
			ssid.setVisibility(View.VISIBLE);
		}


		password=(EditText) this.findViewById(R.id.wifi_password);
		password.setHint(R.string.password);
		cancle=(Button) this.findViewById(R.id.cancle);
		cancle.setText(R.string.wifi_cancle);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WiFiDialogClose(0,null,null);
			}
		});

		commit=(Button) this.findViewById(R.id.commit);
		commit.setText(R.string.wifi_join);
		commit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ssid.getText().toString().trim().equals("")) {

					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

					// The password may be empty here, since only the name is checked.
					WiFiDialogClose(1, ssid.getText().toString().trim(), password.getText().toString().trim());
				}else{
					Toast.makeText(context,R.string.showpsd,Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
