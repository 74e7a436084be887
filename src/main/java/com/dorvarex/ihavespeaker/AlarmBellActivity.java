/*
 * Screen for picking an alarm ringtone from three built-in rings, with a link to other music
 * sources. Tapping a ring stores its index and title in mMusic and opens a confirmation dialog.
 * Confirming copies the choice into the shared MusicApp.mAlarmBellInfo, clears any selected music,
 * and returns to AlarmAddActivity. The "source" extra is kept in MusicApp.isAlarmMusicSetting
 * while this screen is open.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog.OnAlarmMusicSetListener;

public class AlarmBellActivity extends BaseActivity {

	/** 返回按钮 */
	private ImageView mImgBack = null;
	/** 保存按钮 */
	private TextView mImgSave = null;
	private TextView ring1,ring2,ring3;
	private LinearLayout alarm_othermusic;
	private Context mContext;
	/** 闹钟铃声 */
	private MusicInfo mMusic = new MusicInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_music);
		init_View();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the starting intent has no extras, so this screen must be
		// started with extras. A missing "source" key reads as 0.
		int value = bundle.getInt("source");
		MusicApp.isAlarmMusicSetting = value;
	}

	private void init_View() {
		mContext = this;
		ClickListener listener = new ClickListener();
		mImgBack = (ImageView) findViewById(R.id.back);
		mImgBack.setOnClickListener(listener);
		mImgSave = (TextView) findViewById(R.id.save);
		mImgSave.setOnClickListener(listener);
		alarm_othermusic = (LinearLayout) findViewById(R.id.alarm_othermusic);
		ring1 = (TextView) findViewById(R.id.ring1);
		ring2 = (TextView) findViewById(R.id.ring2);
		ring3 = (TextView) findViewById(R.id.ring3);
		ring1.setOnClickListener(listener);
		ring2.setOnClickListener(listener);
		ring3.setOnClickListener(listener);

		alarm_othermusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmBellActivity.this,
						AlarmOtherMusicActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				// Finishing here means this screen is not left underneath AlarmOtherMusicActivity.
				AlarmBellActivity.this.finish();

			}
		});
		
		
		
		
	}

	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				reBack();
				break;
			case R.id.save:
					if (MusicApp.useBluetooth
							&& null != MyBluetoothManager.getInstance()
									.getConnectedDevice()) {

					} else {
						DeviceInfo wifiDeviceInfo = MusicApp.wifiDeviceInfo;
					}
				
				break;
			
			case R.id.ring1:
				// Each ring is recorded as an index string ("0", "1" or "2"). On confirm, that
				// same string becomes both bellName and source.
				mMusic.data = "0";
				setShowDialog(v);
				break;
			case R.id.ring2:
				mMusic.data = "1";
				setShowDialog(v);
				break;
			case R.id.ring3:
				mMusic.data = "2";
				setShowDialog(v);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			reBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void reBack() {
		// The back path resets isAlarmMusicSetting to 0; the confirm path in the dialog leaves it
		// unchanged.
		MusicApp.isAlarmMusicSetting = 0;
		Intent intent = new Intent(this, AlarmAddActivity.class);
		// REORDER_TO_FRONT brings an existing AlarmAddActivity forward instead of stacking a new
		// instance on top of this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	public void setShowDialog(View v) {
		TextView tv = (TextView) v;
		mMusic.musicName = (String) tv.getText();
		// The message is the R.string.setting text, the ring title in quotes, a space, then the
		// R.string.as_play_content text.
		String s = getString(R.string.setting) + "\""
				+ (String) tv.getText() + "\" "
				+ getString(R.string.as_play_content);
		Log.e("---------------", s);
		AlarmMusicSetDialog dialog = new AlarmMusicSetDialog(mContext,
				R.style.wifisetdialogstyle);
		// A touch outside the dialog cannot dismiss it. Cancel leaves mMusic filled in but changes
		// nothing shared.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnAlarmMusicSetListener(new OnAlarmMusicSetListener() {
			@Override
			public void onAlarmMusicSetOk() {
				MusicApp.mAlarmBellInfo.bellName = mMusic.data;
				MusicApp.mAlarmBellInfo.source = mMusic.data;
				// Clearing the queue XML and the selected music list leaves the built-in ring as
				// the alarm's only content.
				MusicApp.mAlarmBellInfo.backQueueXml = "";
				MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
				Intent intent = new Intent(mContext, AlarmAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}

			@Override
			public void onAlarmMusicCancel() {
			}
		});
		// Gravity and layout are set before show, so the dialog appears centred and at full width.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setMsg(s);
		dialog.show();
	}
}
