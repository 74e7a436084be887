package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.AdvancedAutoCompleteTextView;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlay extends BaseActivity {
	private TextView AdvancedAutoCompleteTextView_a;
	private LinearLayout search_layout;
	private AdvancedAutoCompleteTextView tv;

	private RelativeLayout next_layout;

	private RoundImageView musicplayerimg;
	private RoundImageView next_musicplayerimg;

	private TextView musicname, musicsinger;
	private TextView next_musicname, next_musicsinger;

	private ImageView musichistory;

	private Timer timer;

	private View main_mohuimg;
	private View next_mohuimg;

	private VerticalSeekBar volumeprogressBar;

	private LinearLayout musicinfo;
	private LinearLayout musicplaybottom;
	private RelativeLayout mainLayout;
	private ImageView pauseimg;
	private ImageView searchimage1;
	private ImageView searchimage2;
	private boolean isshowsearch = false;
	private boolean bNextWorkOver = true;
	private IWifiMusicActionCallback iWiimuActionCallback = new IWifiMusicActionCallback();

	private int maxVolume;
	private int currentVolume;
	private static long mOpVolumeTime = 0;

	private boolean bGetDevicePlayInfoThreadFlag = true;
	private GetDevicePlayInfoThread getDevicePlayInfoThread;

	private boolean bGetPlayInfo = true;

	private boolean next_default = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the search panel if it is open. Only otherwise does it ask whether
			// to exit.
			if (isshowsearch) {
				searchimage1.setVisibility(View.GONE);
				searchimage2.setVisibility(View.VISIBLE);
				AdvancedAutoCompleteTextView_a.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				search_layout.setVisibility(View.GONE);

				musicinfo.setVisibility(View.VISIBLE);
				musicplaybottom.setVisibility(View.VISIBLE);

				search_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exitalpha));
				musicinfo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
				musicplaybottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));

				isshowsearch = false;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MusicPlay.this);
				builder.setMessage(R.string.sureexit).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stops the play-info work and the UPnP search before the activity
						// finishes and the app exits.
						bGetDevicePlayInfoThreadFlag = false;
						getDevicePlayInfoThread = null;
						MusicApp.instance.getWiimuUpnpTemplate().stopUpnpSearch();
						MusicPlay.this.finish();
						MusicApp.exit();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			// The key is always consumed, so Back never closes the screen without the dialog.
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Records the uptime of the last manual volume change. The field is static, so it is
			// shared by every instance of this screen.
			mOpVolumeTime = SystemClock.uptimeMillis();
			if(volumeprogressBar.getVisibility() != View.VISIBLE){
				volumeprogressBar.setVisibility(View.VISIBLE);
			}
			
			System.out.println("------------index="+volumeprogressBar.getProgress()+ " maxVolume="+maxVolume);
			int index = currentVolume;
			// When a Wi-Fi device is connected and Bluetooth is off, the step starts from the
			// device's volume, not the local one.
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
				index = MusicApp.deviceVolume;

			index += 1;
			// The result is clamped to the range 0 to maxVolume, so holding the key at either end
			// changes nothing.
			if (index > maxVolume)
				index = maxVolume;

			if (!MusicApp.useBluetooth) {
				currentVolume = index;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				if (MusicApp.wifiDeviceInfo != null) {
					try {
						MusicApp.deviceVolume = index;

						// The callback is tagged with type 13 before the call that reports back to
						// it.
						iWiimuActionCallback.setType(13);
						// The device takes volume as a percentage, so the local step is scaled
						// with integer division: index 7 with maxVolume 15 sends 46.
						WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(index * 100 / maxVolume, MusicApp.wifiDeviceInfo.device, iWiimuActionCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				currentVolume = index;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}

			// The bar also shows a percentage rather than the raw step, using the same scaling as
			// the device call.
			volumeprogressBar.setProgress(index * 100 / maxVolume);

			// Each key press cancels the pending timer, so message 13 is sent only 2000 ms after
			// the last press in a burst.
			if (timer != null)
				timer.cancel();

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(13);
				}
			}, 2000);

			// Returning true consumes the key, so the system does not also apply its own volume
			// change.
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mOpVolumeTime = SystemClock.uptimeMillis();
			if(volumeprogressBar.getVisibility() != View.VISIBLE){
				volumeprogressBar.setVisibility(View.VISIBLE);
			}
			
			int index1 = currentVolume;
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
				index1 = MusicApp.deviceVolume;

			index1 -= 1;

			if (index1 < 0)
				index1 = 0;

			if (!MusicApp.useBluetooth) {
				currentVolume = index1;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index1, 0);

				if (MusicApp.wifiDeviceInfo != null) {
					try {
						MusicApp.deviceVolume = index1;

						iWiimuActionCallback.setType(13);
						WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(index1 * 100 / maxVolume, MusicApp.wifiDeviceInfo.device, iWiimuActionCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				currentVolume = index1;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index1, 0);
			}

			volumeprogressBar.setProgress(index1 * 100 / maxVolume);

			if (timer != null)
				timer.cancel();

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(13);
				}
			}, 2000);

			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setDrawRecycle(View view) {
		BitmapDrawable gatLayoutbd = (BitmapDrawable) view.getBackground();
		// The background is detached before its bitmap is recycled, so the view never keeps a
		// recycled bitmap. The cast expects a BitmapDrawable or null; any other drawable throws
		// ClassCastException.
		view.setBackgroundDrawable(null);
		if (gatLayoutbd != null) {
			Bitmap bitmap = ((BitmapDrawable) gatLayoutbd).getBitmap();
			if (bitmap != null) {
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}

	private void updateNextAblum() {
		// Slides the main layout back to its rest position. Only when the animation ends is the
		// next page hidden and refilled with the next track.
		ViewPropertyAnimator.animate(mainLayout).translationX(0f).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.e("test", "----------------next ablum begin-------------------");
				mainLayout.setVisibility(View.VISIBLE);
				next_layout.setVisibility(View.INVISIBLE);
				 // With no next track, the flag is set straight away so further next-page work is
				 // not blocked.
				 if (MusicApp.mServiceManager.getNextMusic() == null) {
				 bNextWorkOver = true;
				 return;
				 }
				 
				 next_musicname.setText(MusicApp.mServiceManager.getNextMusic().musicName);
				 next_musicsinger.setText(MusicApp.mServiceManager.getNextMusic().artist);

				// A negative albumId means the art is not in the local media store. The value
				// picks the source: -3 a local path, -2 a lookup by artist, -1 an album URL.
				if (MusicApp.mServiceManager.getNextMusic().albumId <= -1 && MusicApp.mServiceManager.getNextMusic().type != 2) {
					Log.e("albumId", "-----------------albumId=" + MusicApp.mServiceManager.getNextMusic().albumId);
					switch (MusicApp.mServiceManager.getNextMusic().albumId) {
					case -3:// 加载本地的路径
						Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
						GetAlbumThread getAlbumThread = new GetAlbumThread(MusicApp.mServiceManager.getCurMusic().albumUrl);
						getAlbumThread.setType(-4);
						getAlbumThread.start();

						break;
					case -2:// 第三方
						Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getNextMusic().artist);
						GetAlbumThread getAlbumThread1 = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().artist);
						getAlbumThread1.setType(3);
						getAlbumThread1.start();
						break;
					case -1:// 第三方
						GetAlbumThread getAlbumThread2 = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().albumUrl);
						getAlbumThread2.setType(2);
						getAlbumThread2.start();
						break;
					default:
						break;
					}
				} else {
					if(MusicApp.mServiceManager.getNextMusic().type == 1){
						String nextUrl = MusicUtils.getAlbumArt(MusicPlay.this, MusicApp.mServiceManager.getNextMusic().albumId);
						Log.e("test", "nextUrl=" + nextUrl);
						if (nextUrl != null && !nextUrl.trim().equals("")) {
							// next_default records whether the next page shows real art (false) or
							// a built-in image (true).
							next_default = false;

							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageBitmap(MusicUtils.createImageThumbnail(nextUrl));
							next_layout.setBackgroundDrawable(new BitmapDrawable(ThirdUtil.readBitmap(nextUrl)));
							next_mohuimg.setVisibility(View.VISIBLE);
						}else{
							next_default = true;
							
							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageResource(R.drawable.chanpian);
							next_layout.setBackgroundResource(R.drawable.no_music);
							next_mohuimg.setVisibility(View.GONE);
						}
					}else if(MusicApp.mServiceManager.getNextMusic().type == 1 && (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad)){
						GetAlbumThread getAlbumThread = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().artist);
						getAlbumThread.setType(1);
						getAlbumThread.start();
					}else{
						next_default = true;
						
						switch (MusicApp.mServiceManager.getNextMusic().type) {
						case 2:
							next_musicplayerimg.setVisibility(View.GONE);
							next_layout.setBackgroundResource(R.drawable.bg_diantai_radio);
							next_mohuimg.setVisibility(View.GONE);
							break;
						case 3:
							next_musicplayerimg.setVisibility(View.GONE);
							next_layout.setBackgroundResource(R.drawable.bg_douban);
							next_mohuimg.setVisibility(View.GONE);
							break;
						default:
							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageResource(R.drawable.chanpian);
							next_layout.setBackgroundResource(R.drawable.no_music);
							break;
						}
					}
					bNextWorkOver = true;
				}
			}
		});
	}

	private void setFavoriteImage() {
		MusicInfo cur = Tools.getCurPlayMusic();
		// A track counts as a favourite when its data key is in the favourite map. With no current
		// track, the plain icon is shown.
		if (cur != null && MusicUtils.mFavoriteHashmap.containsKey(cur.data)) {
			musichistory.setImageResource(R.drawable.btn_favoitec);
		} else {
			musichistory.setImageResource(R.drawable.btn_favoite);
		}
	}

	protected void onRestart() {
		super.onRestart();

		bGetPlayInfo = true;

		// If Bluetooth was switched off while the screen was away, playback falls back to Wi-Fi
		// mode.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			MusicApp.useBluetooth = false;
		}

		// With no connected device remembered, a background thread looks for one.
		if (MyBluetoothManager.getInstance().getConnectedDevice() == null) {
			BluetoothConnectedThread bluetoothConnectedThread = new BluetoothConnectedThread(this);
			bluetoothConnectedThread.start();
			bluetoothConnectedThread.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {

				@Override
				public void onConnected(int connectState, String address) {

					// The address is kept only while Bluetooth mode is still on and the reported
					// state is 1 or 2.
					if (MusicApp.useBluetooth && (connectState == 1 || connectState == 2)) {
						System.out.println("---------------connected ok------------------address=" + address);
						MyBluetoothManager.getInstance().setBluetoothDevice(address);
					}
				}
			});
		}

		setFavoriteImage();

		// Play state 2 hides the pause overlay.
		if (MusicApp.mServiceManager.getPlayState() == 2)
			pauseimg.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void setWiFiAblumImg() {
		boolean bWorkNext = true;
		// The index must fall inside the device playlist. Otherwise nothing on screen is changed.
		if (MusicApp.mDeviceMusicIndex >= 0 && MusicApp.mDeviceMusicIndex < MusicApp.devicePlaylist.size() && !MusicApp.devicePlaylist.isEmpty()) {
			MusicInfo curMusicInfo = MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex);

			Log.e("test", "wifi----------------cur ablum begin-------------------curIndex=" + MusicApp.mDeviceMusicIndex + " name=" + curMusicInfo.musicName);

			// 更新当前歌曲的数据
			musicname.setText(curMusicInfo.musicName);
			musicsinger.setText(curMusicInfo.artist);

			// Radio entries (type 2) skip this branch even with a negative albumId and get the
			// radio background below.
			if (curMusicInfo.albumId <= -1 && curMusicInfo.type != 2) {
				// Types 6 and 7 show the default art and return early, so the next-album update at
				// the end is skipped.
				if (curMusicInfo.type == 6 || curMusicInfo.type == 7) {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageResource(R.drawable.chanpian);
					mainLayout.setBackgroundResource(R.drawable.no_music);
					return;
				} else{
					Log.e("test", "wifi-----------------albumId=" + curMusicInfo.albumId + " albumUrl=" + curMusicInfo.albumUrl);
					switch (curMusicInfo.albumId) {
					case -3:// 加载本地的路径
						GetAlbumThread getAlbumThread = new GetAlbumThread(curMusicInfo.albumUrl);
						getAlbumThread.setType(-3);
						getAlbumThread.start();
						// The album is loaded by a thread here, so updateWiFiNextAblum is not
						// called at the end of this method.
						bWorkNext = false;
						break;
					case -2:// 第三方
						Log.e("test", "wifi-----------------albumId artist=" + curMusicInfo.artist);
						GetAlbumThread getAlbumThread1 = new GetAlbumThread(curMusicInfo.artist);
						getAlbumThread1.setType(1);
						getAlbumThread1.start();
						bWorkNext = false;
						break;
					case -1:// 第三方
						GetAlbumThread getAlbumThread2 = new GetAlbumThread(curMusicInfo.albumUrl);
						getAlbumThread2.setType(0);
						getAlbumThread2.start();
						bWorkNext = false;
						break;
					default:
						break;
					}
				} 
			} else {
				if(curMusicInfo.type == 1){
					String curUrl = MusicUtils.getAlbumArt(MusicPlay.this, curMusicInfo.albumId);
					Log.e("test", "curUrl=" + curUrl);
					if (curUrl != null && !curUrl.trim().equals("")) {
						musicplayerimg.setVisibility(View.VISIBLE);

						// The same thumbnail bitmap serves as both the cover image and the page
						// background.
						Bitmap bitmap = MusicUtils.createImageThumbnail(curUrl);
						musicplayerimg.setImageBitmap(bitmap);
						mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
						main_mohuimg.setVisibility(View.VISIBLE);
					}else{
						musicplayerimg.setVisibility(View.VISIBLE);
						musicplayerimg.setImageResource(R.drawable.chanpian);
						mainLayout.setBackgroundResource(R.drawable.no_music);
						main_mohuimg.setVisibility(View.GONE);
					}
				}else if(curMusicInfo.type == 1 && (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad) ){
					GetAlbumThread getAlbumThread = new GetAlbumThread(curMusicInfo.artist);
					getAlbumThread.setType(1);
					getAlbumThread.start();
				}else{
					switch (curMusicInfo.type) {
					case 2:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_diantai_radio);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 3:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_douban);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 4:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 5:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
						main_mohuimg.setVisibility(View.GONE);
						break;
					default:
						musicplayerimg.setVisibility(View.VISIBLE);
						musicplayerimg.setImageResource(R.drawable.chanpian);
						mainLayout.setBackgroundResource(R.drawable.no_music);
						break;
					}
				} 
			}

			if (bWorkNext)
				updateWiFiNextAblum();
		}
	}
}
