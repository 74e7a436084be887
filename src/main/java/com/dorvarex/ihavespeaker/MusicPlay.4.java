package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvarex.ihavespeaker.adapter.MusicLeftMenuAdapter;
import com.dorvarex.ihavespeaker.adapter.MusicMenuInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.util.Utils;
import com.dorvarex.ihavespeaker.view.DouBanPlayListDialog;
import com.dorvarex.ihavespeaker.view.PlayListDialog;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.dorvarex.ihavespeaker.view.TTPODNoticeDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Main player screen: the side menu of music sources, the speaker device button, the cover display
 * and the play list dialogs.
 */
public class MusicPlay extends BaseActivity {

	private List<MusicMenuInfo> music_left_menu_list;

	private ImageView musicplaydevice, musicplayset;
	private ListView list_left_menu;
	private ImageView add_menu;

	private TTPODNoticeDialog ttpodNoticeDialog;
	private int searchMusicPlatType = -1;
	private TextView musicname, musicsinger;

	private long closetime;
	private Intent intent;

	public static PlayListDialog playListDialog;
	public static DouBanPlayListDialog douban_playListDialog;

	private RoundImageView musicplayerimg;
	private View main_mohuimg;
	private ImageView pauseimg;

	private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();
	private RelativeLayout musicplaydevicelayout, mainLayout; 
	private LinearLayout musicplaysetlayout;

	private void initSlidingMenu() {

		musicplayset = (ImageView) findViewById(R.id.musicplayset);
		musicplaysetlayout = (LinearLayout) findViewById(R.id.musicplaysetlayout);
		
		musicplaysetlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					musicplayset.setImageDrawable(getResources().getDrawable(R.drawable.btn_settingc));
					musicplaysetlayout.setBackgroundColor(getResources().getColor(R.color.click));

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
					musicplayset.setImageDrawable(getResources().getDrawable(R.drawable.btn_setting));
					musicplaysetlayout.setBackgroundColor(getResources().getColor(R.color.vifrification));

				}
				
				
				// Returning false leaves the event unconsumed, so the click listener below still
				// gets the tap. This listener only swaps the pressed look.
				return false;
			}
		});
		
		musicplaysetlayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent intent = new Intent(MusicPlay.this,
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				closeMenu();
			}
		});

		musicplaydevice = (ImageView) findViewById(R.id.musicplaydevice);
		
		// Resting icon: the Bluetooth or Wi-Fi icon while a device is connected in the current
		// mode, otherwise btn_cube.
		if (MusicApp.useBluetooth) {
			if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
			} else {
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
			}
		} else {
			if (MusicApp.wifiDeviceInfo != null)
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
			else
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
		}

		musicplaydevicelayout = (RelativeLayout) findViewById(R.id.musicplaydevicelayout);
		
		musicplaydevicelayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					// While pressed, only the unconnected icon changes, to btn_cubec. Connected
					// icons stay the same.
					if (MusicApp.useBluetooth) {
						if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
						} else {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec));
						}
					} else {
						if (MusicApp.wifiDeviceInfo != null)
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
						else
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec));
					}
					
					musicplaydevicelayout.setBackgroundColor(getResources().getColor(R.color.click));

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
					if (MusicApp.useBluetooth) {
						if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
						} else {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
						}
					} else {
						if (MusicApp.wifiDeviceInfo != null)
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
						else
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
					}
					
					musicplaydevicelayout.setBackgroundColor(getResources().getColor(R.color.vifrification));

				}
				
				return false;
			}
		});
		
		musicplaydevicelayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// With a device connected in the current mode, the detail screen opens and the
				// menu closes. With none, selectDevice runs and the menu stays open.
				if (!MusicApp.useBluetooth) {

					if (MusicApp.wifiDeviceInfo != null) {

						Intent intent = new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

						closeMenu();
					} else {

						selectDevice();
					}
				} else {

					if (MyBluetoothManager.getInstance().getConnectedDevice() == null) {
						selectDevice();
					} else {

						Intent intent = new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

						closeMenu();
					}
				}
			}
		});

		list_left_menu = (ListView) findViewById(R.id.list_left_menu);

		// List order is display order only. The click handler switches on the menu type, not the
		// position, so entries can be reordered or left out safely.
		music_left_menu_list = new ArrayList<MusicMenuInfo>();

		System.out.println("-------------------手机是中文系统-------------");
		MusicMenuInfo m = new MusicMenuInfo();
		m.setMenuName(getResources().getString(R.string.mymusic));
		m.setMenuType(8);
		music_left_menu_list.add(m);
		
		MusicMenuInfo m1 = new MusicMenuInfo();
		m1.setMenuName(getResources().getString(R.string.diantai));
		m1.setMenuType(7);
		music_left_menu_list.add(m1);
		
		MusicMenuInfo m2 = new MusicMenuInfo();
		m2.setMenuName(getResources().getString(R.string.doub));
		m2.setMenuType(1);
		music_left_menu_list.add(m2);

		MusicMenuInfo m3 = new MusicMenuInfo();
		m3.setMenuName(getResources().getString(R.string.himalayamusic));
		m3.setMenuType(4);
		music_left_menu_list.add(m3);

		MusicMenuInfo m4 = new MusicMenuInfo();
		m4.setMenuName(getResources().getString(R.string.ttpodmusic));
		m4.setMenuType(3);
		music_left_menu_list.add(m4);

		// The QQ music entry exists only if the package was installed when the menu was built. The
		// launch in case 5 relies on that.
		if (Utils.installSoftware(this, "com.tencent.qqmusic")) {

			System.out.println("-------------------install qqmusic-------------");

			MusicMenuInfo m5 = new MusicMenuInfo();
			m5.setMenuName(getResources().getString(R.string.qqmusic));
			m5.setMenuType(5);
			music_left_menu_list.add(m5);

		} else {

			System.out.println("-------------------not install qqmusic-------------");
		}

		list_left_menu.setAdapter(new MusicLeftMenuAdapter(this, music_left_menu_list));
		list_left_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				Toast.makeText(
						MusicPlay.this,
						music_left_menu_list.get(position).getMenuName(),
						Toast.LENGTH_SHORT).show();

				// searchMusicPlatType is -1 for my music, 0 for Himalaya, 1 for TTPOD and 2 for
				// Douban. The radio and QQ music entries leave it unchanged.
				switch (music_left_menu_list.get(position).getMenuType()) {
				case 8:

					MusicApp.isAlarmMusicSetting = 0;
					searchMusicPlatType	= -1;
					closetime = System.currentTimeMillis();
					Intent intent = new Intent(MusicPlay.this, MyMusicActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

					
					break;
				case 4:

					MusicApp.isAlarmMusicSetting = 0;
					searchMusicPlatType = 0;
					Intent intent1 = new Intent();
					intent1.setClass(MusicPlay.this, HimalayaFirstActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent1);
					break;
				case 3:

					// TTPOD opens only in Wi-Fi mode with a device set. In every other case the
					// notice dialog shows; it is created once and reused.
					if (!MusicApp.useBluetooth) {

						if (MusicApp.wifiDeviceInfo != null) {

							MusicApp.isAlarmMusicSetting = 0;
							searchMusicPlatType = 1;
							Intent intent2 = new Intent();
							intent2.setClass(MusicPlay.this, TTPODIndexActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent2);

						} else {

							if (ttpodNoticeDialog == null) {
								ttpodNoticeDialog = new TTPODNoticeDialog(MusicPlay.this,
										R.style.musicFolderDialogstyle);
							}
							ttpodNoticeDialog.setCanceledOnTouchOutside(false);
							Window window = ttpodNoticeDialog.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
							ttpodNoticeDialog.show();
						}

					} else {

						if (ttpodNoticeDialog == null) {
							ttpodNoticeDialog = new TTPODNoticeDialog(MusicPlay.this,
									R.style.musicFolderDialogstyle);
						}
						ttpodNoticeDialog.setCanceledOnTouchOutside(false);
						Window window = ttpodNoticeDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
						ttpodNoticeDialog.show();
					}

					break;
				case 5:

					Intent intent3 = getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
					startActivity(intent3);

					break;
				case 1:
					
					MusicApp.isAlarmMusicSetting = 0;
					searchMusicPlatType = 2;
					Intent intent4 = new Intent();
					intent4.setClass(MusicPlay.this, DouBanChannelActivity.class);
					intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent4);
					break;
					
				case 7:
					
					MusicApp.isAlarmMusicSetting = 0;
					Intent intent5 = new Intent(MusicPlay.this, DianTaiListActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent5);
					
					break;

				default:
					break;
				}

				// The menu closes after every item, including unknown types and the notice dialog
				// case.
				closeMenu();

			}
		});

		add_menu = (ImageView) findViewById(R.id.add_menu);
		add_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This only records the time; nothing else happens on the tap.
				closetime = System.currentTimeMillis();
			}
		});

	}

	@SuppressLint("NewApi")
	private void setAblumImg() {
		
		// Stays true only if no cover thread was started. When a thread fetches the cover,
		// updateNextAblum is not called from here.
		boolean bWorkNext = true;
		
		musicname.setText(MusicApp.mServiceManager.getCurMusic().musicName);
		musicsinger.setText(MusicApp.mServiceManager.getCurMusic().artist);

		// Type 2 is excluded so that a radio item with a negative album id still gets the radio
		// background below. Ids below -3 match no case: the cover is left as it was and
		// updateNextAblum still runs.
		if (MusicApp.mServiceManager.getCurMusic().albumId <= -1
				&& MusicApp.mServiceManager.getCurMusic().type != 2) {

			Log.e("albumId", "-----------------albumId=" + MusicApp.mServiceManager.getCurMusic().albumId
					+ " albumUrl=" + MusicApp.mServiceManager.getCurMusic().albumUrl);

			// the negative album id selects how the cover is fetched
			switch (MusicApp.mServiceManager.getCurMusic().albumId) {

			case -3: {

				Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().albumUrl);
				getAlbumThread.setType(-3);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			case -2: {

				Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
				// Looks up by artist name and passes thread type 1, not -2.
				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().artist);
				getAlbumThread.setType(1);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			case -1: {

				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().albumUrl);
				getAlbumThread.setType(0);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			default:
				break;
			}

		} else if (MusicApp.mServiceManager.getCurMusic().type == 1) {

			String curUrl = MusicUtils.getAlbumArt(this,
					MusicApp.mServiceManager.getCurMusic().albumId);

			Log.e("test", "curUrl=" + curUrl);

			// With no art path, a placeholder disc and the no_music background are shown, and the
			// blur overlay is hidden.
			if (curUrl == null || curUrl.trim().equals("")) {

				musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg
						.setImageResource(R.drawable.chanpian);

				mainLayout.setBackgroundResource(R.drawable.no_music);
				main_mohuimg.setVisibility(View.GONE);

			} else {

				musicplayerimg.setVisibility(View.VISIBLE);
				// The same bitmap serves as the round cover and the screen background, and the
				// overlay is shown over it.
				Bitmap bitmap = MusicUtils
						.createImageThumbnail(curUrl);

				musicplayerimg.setImageBitmap(bitmap);
				mainLayout
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
				main_mohuimg.setVisibility(View.VISIBLE);
			}

		} else if (MusicApp.mServiceManager.getCurMusic().type==1 && ((MusicApp.bWifiLoad&&Tools.isWifi(this)) || !MusicApp.bWifiLoad)) {

			GetAlbumThread getAlbumThread = new GetAlbumThread(
					MusicApp.mServiceManager.getCurMusic().artist);
			getAlbumThread.setType(1);
			getAlbumThread.start();
			
			
		} else {

			switch (MusicApp.mServiceManager.getCurMusic().type) {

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

			// Any other type, including 0, gets the placeholder disc. The overlay's visibility is
			// left as it was.
			default:

				musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg
						.setImageResource(R.drawable.chanpian);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				break;

			}

		}
		
		if(bWorkNext){
			updateNextAblum();
		}
	}
	
	/**
	 * Returns true when the point is inside the circle or on its edge. Squared lengths are
	 * compared, so no square root is needed. Example: center (0,0) and radius 5; for point (3,4),
	 * 9 + 16 = 25 is not greater than 25, so the result is true.
	 */
	public boolean isCirimge(float mCurrentPosX,float mCurrentPosY, float x, float y, float radis)  
    {  
        float len_x = mCurrentPosX - x;  
        float len_y = mCurrentPosY - y;  
  
        return !(len_x * len_x + len_y * len_y > radis * radis);  
  
    }
	
	/**
	 * Each call builds a new dialog and replaces the static playListDialog.
	 */
	private void initToastLeft() {

		playListDialog = new PlayListDialog(this, R.style.playListStyle);

		Window window = playListDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.playListStyle);
		
		playListDialog.setCanceledOnTouchOutside(true);
		playListDialog.show();
		
		// Runs after show(). The attributes set here replace the MATCH_PARENT size set above.
		// Example: on a 1080×1920 portrait screen, the height is (int)(1920 × 0.8) = 1536 and the
		// width is (int)(1080 × 0.9) = 972.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		window.setAttributes(p); 

	}
	
	/**
	 * Same as initToastLeft, but for the Douban list; each call replaces the static
	 * douban_playListDialog.
	 */
	private void initToastLeft_DouBan() {

		douban_playListDialog = new DouBanPlayListDialog(this, R.style.playListStyle);
			
		Window window = douban_playListDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.playListStyle);
		
		douban_playListDialog.setCanceledOnTouchOutside(true);
		douban_playListDialog.show();
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		window.setAttributes(p); 
		
	}
	
	/**
	 * Skips to the next track. With a Wi-Fi device, the command goes to the device at its ip and
	 * the pause image is hidden. Otherwise the local service advances only while playing or
	 * paused, so a tap in any other state is ignored.
	 */
	private void initToastRight() {

		if (!MusicApp.useBluetooth) {

			if (MusicApp.wifiDeviceInfo != null) {

				pauseimg.setVisibility(View.GONE);

				MyBluetoothManager.getInstance().getWifiMCUManager()
						.WIFIAudioNext(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
			} else {

				// 3 and 2 are the playing and paused states
				if (MusicApp.mServiceManager.getPlayState() == 3 || MusicApp.mServiceManager
								.getPlayState() == 2) {

					Toast.makeText(this, R.string.nextmusic, Toast.LENGTH_LONG).show();
					
					MusicApp.mServiceManager.next();
				}

			}

		} else {

			if (MusicApp.mServiceManager.getPlayState() == 3 || MusicApp.mServiceManager.getPlayState() == 2) {

				Toast.makeText(this, R.string.nextmusic, Toast.LENGTH_LONG).show();
				
				MusicApp.mServiceManager.next();
			}

		}

	}

}
