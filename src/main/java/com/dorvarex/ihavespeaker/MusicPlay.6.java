package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlay extends BaseActivity
{
	private RelativeLayout mainLayout;
	private RelativeLayout leftLayout,rightLayout,mainroot_layout;
	private boolean bNextWorkOver = true;
	private RelativeLayout next_layout;
	private View next_mohuimg;
	private RoundImageView next_musicplayerimg;
	private TextView next_musicname;
	private TextView next_musicsinger;
	private String device_bt_version = "";
	private String device_mcu_version = "";
	private String device_wifi_version = "";
	private String device_mcu_showVersion = "";
	private String device_wifi_showVersion = "";
	private boolean isMcuHasNew = false;
	private boolean isWifiHasNew = false;
	private int device_mcu_hasNew = 0;
	private int device_wifi_hasNew = 0;
	private String device_mcu_urlDownload = "";
	private String device_wifi_urlDownload = "";
	private String orign_mcu_showVersion = "";
	private String orign_wifi_showVersion = "";
	private Intent intent;
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	private GetDeviceVersionThread getDeviceVersionThread;
	
	private boolean next_default = true;


	private static class GetDeviceVersionThread extends Thread
	{
		WeakReference<MusicPlay> mThreadActivityRef;
		public GetDeviceVersionThread(MusicPlay activity)
		{
			mThreadActivityRef = new WeakReference<MusicPlay>(activity);
		}

		@Override
		public void run()
		{
			super.run();
			if (mThreadActivityRef != null && mThreadActivityRef.get() != null)
			{
				mThreadActivityRef.get().doGetDeviceVersion();
			}
		
		}
	}

	/**
	 * 更新下一首进入的专辑信息
	 */
	private void updateWiFiNextAblum()
	{
		ViewPropertyAnimator.animate(mainLayout).translationX(0f).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				int nextIndex = MusicApp.mDeviceMusicIndex + 1;
				if (nextIndex > MusicApp.devicePlaylist.size() - 1)
				{
					nextIndex = 0;
				}
				if (MusicApp.devicePlaylist.isEmpty())
				{
					bNextWorkOver = true;
					return;
				}
				MusicInfo nextMusicInfo = MusicApp.devicePlaylist.get(nextIndex);// 直接取得下一首的值
				Log.e("test", "----------------next ablum begin-------------------nextIndex=" + nextIndex
						+ " name=" + nextMusicInfo.musicName);
				mainLayout.setVisibility(View.VISIBLE);
				next_layout.setVisibility(View.INVISIBLE);

				if (nextMusicInfo == null)
				{
					bNextWorkOver = true;
					return;
				} else
				{
					next_musicname.setText(nextMusicInfo.musicName);
					next_musicsinger.setText(nextMusicInfo.artist);
					if (nextMusicInfo.albumId > -1 || nextMusicInfo.type == 2)// 专辑封面是本地专辑或者电台节目
					{
						if (nextMusicInfo.type == 1)
						{
							String nextUrl = MusicUtils.getAlbumArt(MusicPlay.this, nextMusicInfo.albumId);
							Log.e("test", "nextUrl=" + nextUrl);
							if (nextUrl != null && !nextUrl.trim().equals(""))
							{
								next_default = false;
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageBitmap(MusicUtils.createImageThumbnail(nextUrl));
								next_layout.setBackgroundDrawable(new BitmapDrawable(ThirdUtil.readBitmap(nextUrl)));
								next_mohuimg.setVisibility(View.VISIBLE);
							} else
							{
								next_default = true;
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageResource(R.drawable.chanpian);
								next_layout.setBackgroundResource(R.drawable.no_music);
								next_mohuimg.setVisibility(View.GONE);
							}
						} else if (nextMusicInfo.type == 1
								&& (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad))
						{
							GetAlbumThread getAlbumThread = new GetAlbumThread(nextMusicInfo.artist);
							getAlbumThread.setType(1);
							getAlbumThread.start();
						} else
						// 设置为默认专辑封面
						{
							next_default = true;
							switch (nextMusicInfo.type)
							{
							case 2:
							{
								next_musicplayerimg.setVisibility(View.GONE);
								next_layout.setBackgroundResource(R.drawable.bg_diantai_radio);
								next_mohuimg.setVisibility(View.GONE);

							}
								break;
							case 3:
							{
								next_musicplayerimg.setVisibility(View.GONE);
								next_layout.setBackgroundResource(R.drawable.bg_douban);
								next_mohuimg.setVisibility(View.GONE);

							}
								break;
							default:
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageResource(R.drawable.chanpian);
								next_layout.setBackgroundResource(R.drawable.no_music);
								break;
							}
						}
						bNextWorkOver = true;
					} else
					// 专辑封面是原始封面
					{
						Log.e("albumId", "next -----------------albumId=" + nextMusicInfo.albumId);
						switch (nextMusicInfo.albumId)
						{
						case -1:
							GetAlbumThread getAlbumThread1 = new GetAlbumThread(nextMusicInfo.albumUrl);
							getAlbumThread1.setType(2);
							getAlbumThread1.start();
							break;
						case -2:
							Log.e("albumId", "next -----------------albumId artist=" + nextMusicInfo.artist);
							GetAlbumThread getAlbumThread2 = new GetAlbumThread(nextMusicInfo.artist);
							getAlbumThread2.setType(3);
							getAlbumThread2.start();
							break;
						case -3:
							GetAlbumThread getAlbumThread3 = new GetAlbumThread(nextMusicInfo.albumUrl);
							getAlbumThread3.setType(-4);
							getAlbumThread3.start();
							break;
						}
					}
				}
			}

		});
	}

	private boolean bMenuWork;
	private int ismenu;

	private void closeMenu()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(0);
			}
		}, 500);
	}

	private void resizeLayout()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
				.getLayoutParams();
		linearParams.width = dm.widthPixels;
		mainroot_layout.setLayoutParams(linearParams);

		android.widget.RelativeLayout.LayoutParams linearParams1 = (android.widget.RelativeLayout.LayoutParams) leftLayout
				.getLayoutParams();
		linearParams1.leftMargin = -linearParams1.width;
		leftLayout.setLayoutParams(linearParams1);

		android.widget.RelativeLayout.LayoutParams linearParams2 = (android.widget.RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		linearParams2.leftMargin = dm.widthPixels;
		linearParams2.rightMargin = -linearParams2.width;
		rightLayout.setLayoutParams(linearParams2);
	}

	public void leftOp()
	{
		if (!bMenuWork)
		{
			android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
					.getLayoutParams();
			if (linearParams.leftMargin == 0 && ismenu != 0)// 最前显示
			{
				ismenu = 0;
				new SlideMenu().execute(new Integer[]
				{ leftLayout.getLayoutParams().width, 10 });
			} else
			{
				ismenu = -1;
				new SlideMenu().execute(new Integer[]
				{ leftLayout.getLayoutParams().width, -10 });
			}
		}

	}

	public void rightOp()
	{
		if (!bMenuWork)
		{
			android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
					.getLayoutParams();
			if (linearParams.leftMargin == 0 && ismenu != 1)// 最前显示
			{
				new SlideMenu().execute(new Integer[]
				{ rightLayout.getLayoutParams().width, -10 });
				ismenu = 1;
			} else
			{
				new SlideMenu().execute(new Integer[]
				{ rightLayout.getLayoutParams().width, 10 });
				ismenu = -1;
			}
		}
	}
	private void rollLayout(int margin)
	{
		android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
				.getLayoutParams();
		linearParams.leftMargin = linearParams.leftMargin + margin;
		linearParams.rightMargin = linearParams.rightMargin - margin;
		mainroot_layout.setLayoutParams(linearParams);

		android.widget.RelativeLayout.LayoutParams linearParams1 = (android.widget.RelativeLayout.LayoutParams) leftLayout
				.getLayoutParams();
		linearParams1.leftMargin = linearParams1.leftMargin + margin;
		leftLayout.setLayoutParams(linearParams1);

		android.widget.RelativeLayout.LayoutParams linearParams2 = (android.widget.RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		linearParams2.leftMargin = linearParams2.leftMargin + margin;
		linearParams2.rightMargin = linearParams2.rightMargin - margin;
		rightLayout.setLayoutParams(linearParams2);
	}

	private boolean doMenu()
	{
		boolean flag = false;
		switch (ismenu)
		{
		case 0:
			leftOp();
			flag = true;
			break;
		case 1:
			rightOp();
			flag = true;
			break;
		case -1:
			break;
		}
		return flag;
	}

	private void checkVersion()
	{
		if (!MusicApp.bIsCheckedApp)
		{
			new GetversionThread(this).start();
		} else
		{
			if (MusicApp.bIsCheckedHardware)
			{
				if (getDeviceVersionThread == null)
				{
					getDeviceVersionThread = new GetDeviceVersionThread(this);
				}
				getDeviceVersionThread.start();
			}
		}
	}

	Handler getAppVersionHandler;

	private void doGetversion()
	{
		String message = "";
		int status = -1;
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		int hasNew1 = 0;
		try
		{
			String appname = "ihave_android_cn";
			String versionName = "";
			PackageManager manager = this.getPackageManager();
			try
			{
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				String packageName = info.packageName;
				int versionCode = info.versionCode;
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			param.put("name", appname);
			param.put("version", versionName);
			JSONObject result = Tools.HttpPost(url_option, param);
			if (result != null)
			{
				status = result.getInt("status");
				if (!result.isNull("message"))
				{
					message = result.getString("message");
				}
				if (status == 200)
				{
					hasNew1 = result.getInt("hasNew");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew1);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			data.putInt("hasNew", hasNew1);
			data.putInt("status", status);
			msg.setData(data);
			getAppVersionHandler.sendMessage(msg);
		}
	}

	private void doGetDeviceVersion()
	{
		if (MusicApp.wifiDeviceInfo != null)
		{
			String mDeviceIP = MusicApp.wifiDeviceInfo.ip;
			if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState())// 已建立连接
			{
				if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(mDeviceIP))
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(mDeviceIP);
					MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
				} else
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().getWifiInfo(myIWiFiMCUCallback);
					MyBluetoothManager.getInstance().getWifiMCUManager().getVersion(myIWiFiMCUCallback);
				}
			}
		}
	}

	private final Handler showDialogHandler;

	private void doGetMcuVersion()
	{
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		try
		{
			String appname_mcu = "ihave_mcu";
			param.put("name", appname_mcu);
			param.put("version", device_mcu_version);
			JSONObject result = Tools.HttpPost(url_option, param);
			if (result != null)
			{
				int status = result.getInt("status");
				if (status == 200)
				{
					int hasNew = result.getInt("hasNew"); // 0没有新版本，1有新版本
					if (hasNew == 1)
					{
						isMcuHasNew = true;
						device_mcu_hasNew = hasNew;
						device_mcu_urlDownload = result.getString("downloadUrl");// 软件下载路径
						orign_mcu_showVersion = result.getString("showVersion");

					}
					Log.e("MusicPlay", "获取MCU版本成功");
				}
				showDialogHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void doGetWifiVersion()
	{
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		try
		{
			String appname_wifi = "ihave_wifi";
			param.put("name", appname_wifi);
			param.put("version", "WiiMu." + device_wifi_version);
			JSONObject result = Tools.HttpPost(url_option, param);
			if (result != null)
			{
				int status = result.getInt("status");
				if (status == 200)
				{
					int hasNew = result.getInt("hasNew"); // 0没有新版本，1有新版本
					if (hasNew == 1)
					{
						isWifiHasNew = true;
						device_wifi_hasNew = hasNew;
						device_wifi_urlDownload = result.getString("downloadUrl");// 软件下载路径
						orign_wifi_showVersion = result.getString("showVersion");
					}
					Log.e("MusicPlay", "获取WIFI版本成功");
				}
				showDialogHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void showUpHardwareDialog()
	{
		if (!isMcuHasNew && !isWifiHasNew)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
				.setMessage(mContext.getString(
						R.string.device_has_newversion))
				.setCancelable(false)
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						Intent intent = new Intent();
						intent.setClass(mContext, VersionHardware.class);
						intent.putExtra("isFromMusicPlay", true);
						intent.putExtra("isMcuHasNew", isMcuHasNew);
						intent.putExtra("isWifiHasNew", isWifiHasNew);
						intent.putExtra("device_mcu_hasNew", device_mcu_hasNew);
						intent.putExtra("device_wifi_hasNew", device_wifi_hasNew);
						intent.putExtra("device_mcu_urlDownload", device_mcu_urlDownload);
						intent.putExtra("device_wifi_urlDownload", device_wifi_urlDownload);
						intent.putExtra("device_mcu_showVersion", device_mcu_showVersion);
						intent.putExtra("device_wifi_showVersion", device_wifi_showVersion);

						intent.putExtra("device_mcu_version", device_mcu_version);
						intent.putExtra("device_wifi_version", device_wifi_version);
						intent.putExtra("device_bt_version", device_bt_version);
						intent.putExtra("orign_mcu_showVersion", orign_mcu_showVersion);
						intent.putExtra("orign_wifi_showVersion", orign_wifi_showVersion);

						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private static class GetversionThread extends Thread
	{

		WeakReference<MusicPlay> mThreadActivityRef;

		public GetversionThread(MusicPlay activity)
		{
			mThreadActivityRef = new WeakReference<MusicPlay>(activity);
		}

		@Override
		public void run()
		{
			super.run();
			if (mThreadActivityRef != null && mThreadActivityRef.get() != null)
			{
				mThreadActivityRef.get().doGetversion();
			}
		}
	}

}
