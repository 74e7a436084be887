package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvarex.ihavespeaker.R;

/**
 * How the speaker gets the Wi-Fi name and password: 1 sends them over the Bluetooth connection,
 * 2 broadcasts them by one-key pairing. The choice goes to the OnCloseCallback once the dialog is
 * closed; cancel only closes it.
 */
public class WiFiPairSelectDialog extends Dialog {

	private OnCloseCallback onCloseCallback;

	public WiFiPairSelectDialog(Context context) {
		super(context);
	}

	public WiFiPairSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface OnCloseCallback {
		void onDismiss(int dismiss);
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	private void close(int dismiss) {
		dismiss();
		if (onCloseCallback != null) {
			onCloseCallback.onDismiss(dismiss);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_pair_select_dialog);

		findViewById(R.id.wifipair_bluetooth).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(1);
			}
		});
		findViewById(R.id.wifipair_easylink).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(2);
			}
		});
		findViewById(R.id.wifipair_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
