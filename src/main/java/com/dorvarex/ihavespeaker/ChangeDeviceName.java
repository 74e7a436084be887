/*
 * Edits the name of the connected speaker, starting from the "deviceName" extra. Leaving by back
 * or by the back image asks for confirmation once the trimmed text differs from the original. The
 * finish button sends the name over Wi-Fi, as hex text of its UTF-8 bytes through the Wi-Fi MCU
 * manager, or over Bluetooth with mHandler passed along. Results arrive at mHandler as a msgType:
 * 103 returns to DeviceDetailActivity, -2 reports no reply, and -1 reports failure and closes.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ChangeDeviceName extends BaseActivity {
	private EditText edittext_divicename;
	private ImageView delect_devicename;
	private TextView finishchangedvc_textview;
	private ImageView buttonbc_devicename;
	/**
	 * The name the screen opened with; it stays null when the extra was missing or empty.
	 */
	private String devicename1;
	private String devicename2;
	/**
	 * Once set true it is never reset, so after one detected change every later exit asks for
	 * confirmation, even if the original text is typed back.
	 */
	private boolean isedit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_devicename);
		edittext_divicename = (EditText) findViewById(R.id.edittext_divicename);
		edittext_divicename.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Requires the launching intent to carry extras, because getExtras() returns null
		// otherwise and this call would throw.
		String devicename = getIntent().getExtras().getString("deviceName");
		// With no original name, devicename1 stays null, so the changed-check never passes and
		// leaving never prompts.
		if (devicename != null && !devicename.equals("")) {
			edittext_divicename.setText(devicename);
			devicename1 = devicename;
		}
		delect_devicename = (ImageView) findViewById(R.id.delect_devicename);
		delect_devicename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_divicename.setText("");
			}
		});
		finishchangedvc_textview = (TextView) findViewById(R.id.finishchangedvc_textview);
		finishchangedvc_textview
				.setOnClickListener(new MytextviewfinishListener());
		buttonbc_devicename = (ImageView) findViewById(R.id.buttonbc_devicename);
		buttonbc_devicename.setOnClickListener(new MyButtonbcListener());
	}

	// 监听回退键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check keeps a held back key from opening several dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Only the edited text is trimmed. For example, original "Speaker" and typed "Speaker
			// " compare equal, so there is no prompt.
			devicename2 = edittext_divicename.getText().toString().trim();
			if (devicename1 != null && devicename2 != null
					&& !devicename1.equals(devicename2)) {
				isedit = true;
			}
			if (isedit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.sure_ummodifydevicename);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(ChangeDeviceName.this,
										R.string.unmodifieddevicename,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(ChangeDeviceName.this,
										R.string.continue_modifydevicename,
										Toast.LENGTH_SHORT).show();
							}
						});
				builder.show();
			} else {
				finish();
			}
			// Back is consumed in both cases; the screen closes only through finish().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same discard check as the back key, but cancelling here shows no toast.
	 */
	class MyButtonbcListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			devicename2 = edittext_divicename.getText().toString().trim();
			if (devicename1 != null && devicename2 != null
					&& !devicename1.equals(devicename2)) {
				isedit = true;
			}
			if (isedit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDeviceName.this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.sure_ummodifydevicename);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(ChangeDeviceName.this,
										R.string.unmodifieddevicename,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			} else {
				finish();
			}
		}

	}

	class MytextviewfinishListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Wi-Fi mode needs a known Wi-Fi device, otherwise a toast is shown. If the manager
			// reports no connection, the tap does nothing.
			if(!MusicApp.useBluetooth){//wifi模式
				if(MusicApp.wifiDeviceInfo != null){
					if(MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()){
						try {
							// The name's UTF-8 bytes are turned into hex text by printHexString,
							// and the bytes of that text are what is sent, not the raw name bytes.
							byte[] deviceNameBytes = edittext_divicename.getText().toString().trim().getBytes("UTF-8");
							String devicename = IhaveBTControl.printHexString(deviceNameBytes);
							System.out.println(" hex="+devicename);
							deviceNameBytes = devicename.getBytes("UTF-8");//转化为十六进制设备名修改
							MyBluetoothManager.getInstance().getWifiMCUManager().setDeviceName(deviceNameBytes, myIWiFiMCUCallback);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else{
					String wifiexception = getResources().getString(R.string.devicewifiexception);
					Toast.makeText(ChangeDeviceName.this, wifiexception, Toast.LENGTH_LONG).show();
		          }
			}else{//蓝牙模式
				// mHandler is passed along so the Bluetooth manager can report the outcome back to
				// this screen.
				MyBluetoothManager.getInstance().setDeviceNameByBlueTooth(mHandler, edittext_divicename.getText().toString().trim());
			}
		}
	}
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			// A message without msgType defaults to -1 and is therefore treated as a failure,
			// which closes the screen.
			int msgType = bundle.getInt("msgType",-1);
			switch (msgType) {
			case 103:
				Intent intent = new Intent();
				intent.setClass(ChangeDeviceName.this, DeviceDetailActivity.class);
				// REORDER_TO_FRONT brings back an existing DeviceDetailActivity instead of
				// stacking a new one, and this screen then finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				break;
			case -2:
				String devicenotreturndata = getResources().getString(R.string.devicenotreturndata);
				Toast.makeText(ChangeDeviceName.this, devicenotreturndata, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				String devicenamechangefailed = getResources().getString(R.string.devicenamechangefailed);
				Toast.makeText(ChangeDeviceName.this, devicenamechangefailed, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
	
	/**
	 * One callback instance serves the rename request and the follow-up Wi-Fi queries.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		@Override
		public void success(int type, Map<String, String> map) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Success for type 103 is posted to mHandler, so the screen change happens on the UI
			// thread. The msgState value is never read there.
			switch (type) {
			case 103://设备名
				bundle.putInt("msgType", 103);
				bundle.putInt("msgState", 1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;
			case -200:
				// For -200 the state and SSID are queried with this same callback; their result
				// types do not match any case here, so they are dropped.
				MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiState(myIWiFiMCUCallback);
				MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiSSID(myIWiFiMCUCallback);
				break;
		}
		}
		@Override
		public void fail(int type, String errMsg) {
			
		}

	}
}
