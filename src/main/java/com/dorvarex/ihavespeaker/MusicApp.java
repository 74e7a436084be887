package com.dorvarex.ihavespeaker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.upnp.WiimuUpnpTemplate;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.model.AlarmBellInfo;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.ServiceManager;
import com.dorvarex.ihavespeaker.util.MusicContext;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.RadioDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * The application: the state that the screens, services and dialogs share, the open screens
 * (registered by BaseActivity), and the user's settings kept in the "ihavespeaker" preferences.
 */
public class MusicApp extends WiimuUpnpApplication {

	private static final String PREFS = "ihavespeaker";
	private static final String LOAD_DATA_ACTION = "com.dorvarex.music.loadData.broadcast";
	/** Tells the device screen (DeviceActivity) that wifiDeviceInfolist changed. */
	private static final String WIFI_DEVICE_ACTION = "com.dorvarex.music.wifidevice.broadcast";

	public static MusicApp instance;

	public static int versionCode;
	public static String versionName = "";

	/** The playback service's manager, made in onCreate and bound to service.MediaService. */
	public static ServiceManager mServiceManager;

	// The devices and the connection
	public static boolean useBluetooth = true;
	public static boolean autoConnectDevice = true;
	public static boolean isFromChangeDevice = false;
	public static boolean bSearchDeviceExit = false;
	public static String lastDeviceWiFiUUID;
	/** The Wi-Fi speakers that UPnP has found (filled by the registry listener, on UPnP threads). */
	public static List<DeviceInfo> wifiDeviceInfolist = new CopyOnWriteArrayList<DeviceInfo>();
	/** The Wi-Fi speaker in use, or null. */
	public static DeviceInfo wifiDeviceInfo;

	// The speaker's play queue
	public static List<MusicInfo> devicePlaylist = new ArrayList<MusicInfo>();
	public static int mDeviceMusicIndex = -1;
	public static int mDeviceMusicSourceName = 0;
	public static String mDeviceListName = "";
	public static int deviceVolume;
	/** The tracks of the queue that createWifiMusicQueue built last. */
	public static List<MusicContext> musicContextList = new ArrayList<MusicContext>();

	// Playback and screens
	public static boolean ispause = false;
	public static boolean bPhoneStateReceiverPlay = false;
	public static boolean bWifiLoad = true;
	public static boolean bIsCheckedApp = false;
	public static boolean bIsCheckedHardware = false;
	public static String curPlayListName = "";
	/** 0: plain playing; 1: choosing a key preset's content; 2: choosing an alarm's music. */
	public static int isAlarmMusicSetting = 0;
	public static AlarmBellInfo mAlarmBellInfo = new AlarmBellInfo();
	/** The radio stations by area, or null while there is no radio data. */
	public static Map<String, List<RadioInfo>> mRadioMap;
	public static int welcomeflag = 0;
	public static int loginflag1 = 0;

	private static List<Activity> activityList = new ArrayList<Activity>();
	private static List<MusicInfo> listView = new ArrayList<MusicInfo>();
	private static boolean setting_activity_state = false;
	private static boolean animation = true;
	private static String selectChannelName = "";

	private static volatile boolean loadLocalMusic = false;
	private static volatile boolean loadMusicHistory = false;
	private static volatile boolean loadPlayHistory = false;
	private static volatile boolean loadMusicRadioHistory = false;

	private WiimuUpnpTemplate mWiimuUpnpTemplate;

	/** Keeps wifiDeviceInfolist in step with the speakers (UPnP media renderers) that are found. */
	private final RegistryListener wifiDeviceListener = new RegistryListener() {
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			if (!WiimuDeviceUtils.isMediaRenderDevice(device)) {
				return;
			}
			DeviceInfo info = new DeviceInfo();
			info.devicename = device.getDetails().getFriendlyName();
			info.ip = WiimuDeviceUtils.getDeviceIP(device);
			info.device = device;
			info.devicetype = 2;
			synchronized (wifiDeviceInfolist) {
				int i = indexOfWifiDevice(device);
				if (i < 0) {
					wifiDeviceInfolist.add(info);
				} else {
					wifiDeviceInfolist.set(i, info);
				}
			}
			sendBroadcast(new Intent(WIFI_DEVICE_ACTION));
		}

		public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
		}

		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			synchronized (wifiDeviceInfolist) {
				int i = indexOfWifiDevice(device);
				if (i >= 0) {
					wifiDeviceInfolist.remove(i);
				}
			}
			sendBroadcast(new Intent(WIFI_DEVICE_ACTION).putExtra("type", "REMOVE"));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences settings = getSharedPreferences(PREFS, 0);
		bWifiLoad = settings.getInt("wifiload", 1) == 1;
		autoConnectDevice = settings.getBoolean("autoConnectDevice", true);
		lastDeviceWiFiUUID = settings.getString("lastDeviceWiFiUUID", null);

		// The phone's own playback: MediaService, bound through the ServiceManager.
		mServiceManager = new ServiceManager(this);
		mServiceManager.connectService();

		// The speaker's managers (Bluetooth data and the Wi-Fi MCU port) that the screens reach.
		MyBluetoothManager.getInstance().setContext(this);

		// Speakers on Wi-Fi: the UPnP service is bound and searches; the listener lists them.
		mWiimuUpnpTemplate = new WiimuUpnpTemplate(this, wifiDeviceListener);
		mWiimuUpnpTemplate.initUpnpSearch();

		new Thread() {
			@Override
			public void run() {
				loadRadioMap();
				loadMusicData();
			}
		}.start();
	}

	/**
	 * Reads the radio stations of radios.db (ihave_file/radio on external storage, put there from
	 * the app's own copy) grouped by area; mRadioMap stays null without external storage or when
	 * the file holds no station.
	 */
	private void loadRadioMap() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		RadioDBManager.onInit(this);
		Map<String, List<RadioInfo>> map = RadioDBManager.getInstance().queryAllRadio();
		if (!map.isEmpty()) {
			mRadioMap = map;
		}
	}

	/**
	 * Loads the music lists off the main thread; each part sets its getLoad flag and tells the
	 * open screens with the loadData broadcast (loadKey 0 local music, 1 music history, 2 play
	 * history).
	 */
	private void loadMusicData() {
		MusicUtils.mMusicInfoDao.getMusicInfo();
		loadLocalMusic = true;
		sendLoadBroadcast(0);

		MusicUtils.mFavoriteDao.getMusicInfo();
		loadMusicHistory = true;
		sendLoadBroadcast(1);

		MusicUtils.mPlayListDao.getMusicInfo();
		loadPlayHistory = true;
		sendLoadBroadcast(2);

		MusicUtils.mFavoriteRadioInfoDao.getRadioInfo();
		MusicUtils.mPlayRadioInfoDao.getRadioInfo();
		loadMusicRadioHistory = true;
	}

	private void sendLoadBroadcast(int loadKey) {
		Intent intent = new Intent(LOAD_DATA_ACTION);
		intent.putExtra("loadKey", loadKey);
		sendBroadcast(intent);
	}

	public WiimuUpnpTemplate getWiimuUpnpTemplate() {
		return mWiimuUpnpTemplate;
	}

	/** The index in wifiDeviceInfolist of the entry for this device (by its UDN), or -1. */
	private static int indexOfWifiDevice(RemoteDevice device) {
		for (int i = 0; i < wifiDeviceInfolist.size(); i++) {
			RemoteDevice listed = wifiDeviceInfolist.get(i).device;
			if (listed != null && listed.getUdn().equals(device.getUdn())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The speakers of wifiDeviceInfolist, in the list's order.
	 */
	public static List<RemoteDevice> getWifiDevices() {
		List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
		for (int i = 0; i < wifiDeviceInfolist.size(); i++) {
			DeviceInfo info = wifiDeviceInfolist.get(i);
			if (info.device != null) {
				devices.add(info.device);
			}
		}
		return devices;
	}

	/**
	 * Rebuilds musicContextList from the songs, one track each, for the speaker to play. A song
	 * whose data is not an http:// or mms:// address is served by this phone, at baseUrl followed
	 * by its path.
	 */
	public static void createWifiMusicQueue(List<MusicInfo> musicList, Device device, String baseUrl) {
		List<MusicContext> list = new ArrayList<MusicContext>();
		for (int i = 0; i < musicList.size(); i++) {
			MusicInfo music = musicList.get(i);
			StringBuffer url = new StringBuffer("");
			if (music.data != null) {
				if (music.data.trim().startsWith("http://") || music.data.trim().startsWith("mms://")) {
					url.append(music.data);
				} else {
					url.append(baseUrl);
					url.append(Uri.encode(music.data, "/"));
				}
			}
			MusicContext item = new MusicContext();
			item.setAlbumArtURI(music.albumUrl);
			item.setArtist(music.artist);
			item.setTitle(music.musicName);
			item.setAlbum(url.toString());
			item.setUrl(url.toString());
			item.setUuid(device.getDetails().getUuid());
			list.add(item);
		}
		musicContextList = list;
	}

	/** The songs that the search list shows. */
	public static List<MusicInfo> getListView() {
		return listView;
	}

	// The open screens

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every open screen.
	 */
	public static void exit() {
		List<Activity> list = new ArrayList<Activity>(activityList);
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	// Load state of the music lists

	public static boolean getLoadLocalMusic() {
		return loadLocalMusic;
	}

	public static boolean getLoadAllMusic() {
		return loadLocalMusic;
	}

	public static boolean getLoadMusicHistory() {
		return loadMusicHistory;
	}

	public static boolean getLoadPlayHistory() {
		return loadPlayHistory;
	}

	public static boolean getLoadMusicRadioHistory() {
		return loadMusicRadioHistory;
	}

	public static void setAnimation(boolean animation) {
		MusicApp.animation = animation;
	}

	public static void setSelectChannelName(String name) {
		selectChannelName = name;
	}

	/** True once the settings screen has been opened. */
	public static boolean getSetting_activity_state() {
		return setting_activity_state;
	}

	public static void setSetting_activity_state(boolean state) {
		setting_activity_state = state;
	}

	// The settings kept in the preferences

	private static SharedPreferences settings() {
		return instance.getSharedPreferences(PREFS, 0);
	}

	public static int getEqType() {
		return settings().getInt("eqType", 0);
	}

	public static void setEqType(int eqType) {
		settings().edit().putInt("eqType", eqType).commit();
	}

	public static int getSoundEffect() {
		return settings().getInt("soundEffect", 0);
	}

	public static void setSoundEffect(int soundEffect) {
		settings().edit().putInt("soundEffect", soundEffect).commit();
	}

	public static boolean getLoginState() {
		return settings().getBoolean("loginState", false);
	}

	public static void setLoginState(boolean state) {
		settings().edit().putBoolean("loginState", state).commit();
	}

	/** 1: signed in with the app's own account. */
	public static int getLoginModel() {
		return settings().getInt("loginModel", 0);
	}

	public static void setLoginModel(int model) {
		settings().edit().putInt("loginModel", model).commit();
	}

	/** The signed-in user's id, the same "userId" that Information saves. */
	public static String getUserId_2() {
		return settings().getString("userId", "");
	}

	public static void setUserId(String userId) {
		settings().edit().putString("userId", userId).commit();
	}

	/** The user's nick name, the same "name" that Information shows and saves. */
	public static String getUserName() {
		return settings().getString("name", "");
	}

	public static void setUserName(String name) {
		settings().edit().putString("name", name).commit();
	}

	public static String getUserimgUrl() {
		return settings().getString("userimgUrl", "");
	}

	public static void setUserimgUrl(String url) {
		settings().edit().putString("userimgUrl", url).commit();
	}
}
