package com.dorvarex.ihavespeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.Speaker;

/**
 * The phone that the start command (StartApp) runs the app on: the part of Android that every app
 * gets, done on Robolectric (the host's part; the app's code is not changed for it).
 * setUp() (run by App, StartApp's application, before MusicApp starts): external storage mounted; the phone on the speaker's Wi-Fi network (active network
 * Wi-Fi, connected, its Wi-Fi address 127.0.0.1); a MediaPlayer (Player, named in StartApp's
 * Config) that plays what a file or an address serves and fails as Android's does when nothing is
 * served.
 * step(): what the app asked of Android since the last step, carried out as Android's activity and
 * service managers do. Screens: one task, every screen covering the one below it; a new screen is
 * created, started and resumed, the one below paused and stopped; a finished screen is paused,
 * stopped and destroyed, and the one that comes back on top restarted and resumed (with the result
 * of a startActivityForResult first); CLEAR_TOP, SINGLE_TOP (onNewIntent) and REORDER_TO_FRONT
 * as Android takes them. Another app's screen (camera, gallery, crop, the Bluetooth request) is
 * left at once, as by Back: RESULT_CANCELED. Services: startService creates the service once and
 * runs onStartCommand; stopService or stopSelf destroys it.
 */
public class Phone {
	/** The task's screens, the bottom one first. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/** For a screen started for a result: the screen that asked, and the request code. */
	private static final Map<Activity, Object[]> resultTo = new HashMap<Activity, Object[]>();
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	/** The manifest's MusicApp, started on the phone once the phone is set up (as on a phone, before any app). */
	public static class App extends MusicApp {
		@Override
		public void onCreate() {
			try {
				setUp(this);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	public static void setUp(Application app) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID(Speaker.get().ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE); // a phone's music volume as it comes
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return media((String) ReflectionHelpers.getField(source, "dataSource"));
			}
		});
	}

	/**
	 * What a media source is to the phone's player: a file or an address that answers 200 plays
	 * (its length at 128 kbit/s; a live stream, a playlist or an answer without a length, until
	 * stopped); else it does not prepare (preparation delay -1) and Player reports the error.
	 */
	static ShadowMediaPlayer.MediaInfo media(String source) {
		long length = -2;
		boolean live = false;
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				if (connection.getResponseCode() == 200) {
					length = connection.getContentLengthLong();
					live = length < 0 || source.contains(".m3u8") || String.valueOf(connection.getContentType()).contains("mpegurl");
				}
				connection.disconnect();
			} else if (new File(source.replaceFirst("^file://", "")).isFile()) {
				length = new File(source.replaceFirst("^file://", "")).length();
			}
		} catch (IOException e) {
			length = -2;
		}
		if (length == -2) {
			return new ShadowMediaPlayer.MediaInfo(0, -1);
		}
		if (live) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(-1, 0);
			info.events.clear(); // no completion: one far event only, so that it plays on
			info.scheduleInfoAtOffset(Integer.MAX_VALUE, MediaPlayer.MEDIA_INFO_UNKNOWN, 0);
			return info;
		}
		return new ShadowMediaPlayer.MediaInfo((int) Math.min(Integer.MAX_VALUE, length / 16), 0);
	}

	/** Android's MediaPlayer for a source that does not prepare: onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO). */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void prepareAsync() {
			super.prepareAsync();
			if (getMediaInfo().getPreparationDelay() < 0) {
				postEvent(new MediaEvent() {
					public void run(MediaPlayer player, ShadowMediaPlayer shadow) {
						shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
					}
				});
			}
		}
	}

	/** The screen on top, or null. */
	public static Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** Starts the app's task with this screen (the launcher's intent). */
	public static void launch(Intent intent) throws Exception {
		screens.clear();
		resultTo.clear();
		services.clear();
		open(intent, -1);
	}

	/** Starts a screen as the app's screens do (requestCode -1: no result asked). */
	public static void open(Intent intent, int requestCode) throws Exception {
		Activity caller = top();
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("START another app's screen, left with Back: " + intent);
			if (requestCode >= 0 && caller != null) {
				shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		int flags = intent.getFlags();
		int at = -1;
		for (int i = 0; i < screens.size(); i++) {
			at = type.isInstance(screens.get(i).get()) && !screens.get(i).get().isFinishing() ? i : at;
		}
		ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		ActivityController<? extends Activity> existing = at < 0 ? null : screens.get(at);
		List<ActivityController<? extends Activity>> closed = new ArrayList<ActivityController<? extends Activity>>();
		if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			closed.addAll(screens.subList(at + 1, screens.size()));
			if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
				closed.add(0, existing);
				existing = null;
			}
		} else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0
				&& !((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && existing == below)) {
			existing = null;
		}
		if (existing == below && existing != null) { // on top already: onNewIntent while paused
			below.pause().newIntent(intent).resume();
			return;
		}
		if (below != null) {
			below.pause();
		}
		screens.removeAll(closed);
		if (existing != null) {
			screens.remove(existing);
			screens.add(existing);
			existing.newIntent(intent).restart().resume();
		} else {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
			screens.add(screen);
			if (requestCode >= 0 && caller != null) {
				resultTo.put(screen.get(), new Object[] { caller, requestCode });
			}
			screen.setup();
		}
		if (below != null && !closed.contains(below)) {
			below.stop();
		}
		for (int i = closed.size() - 1; i >= 0; i--) {
			closed.get(i).get().finish();
			destroy(closed.get(i), closed.get(i) == below);
		}
	}

	private static void destroy(ActivityController<? extends Activity> screen, boolean wasOnTop) {
		if (wasOnTop) {
			screen.stop();
		}
		screen.destroy();
		resultTo.remove(screen.get());
	}

	/** Carries out what the app asked of Android since the last step. */
	public static void step() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		while (shadowOf(app).getNextStartedActivity() != null) { // newest first; the list for results runs beside it
			started.add(0, (IntentForResult) ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult"));
		}
		for (IntentForResult next : started) {
			open(next.intent, next.requestCode);
		}
		ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		List<ActivityController<? extends Activity>> finished = new ArrayList<ActivityController<? extends Activity>>();
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get().isFinishing()) {
				finished.add(screen);
			}
		}
		screens.removeAll(finished);
		if (finished.contains(top)) {
			top.pause();
		}
		for (ActivityController<? extends Activity> screen : finished) {
			Object[] result = resultTo.get(screen.get());
			if (result != null && screens.contains(controller((Activity) result[0]))) {
				shadowOf((Activity) result[0]).callOnActivityResult((Integer) result[1], shadowOf(screen.get()).getResultCode(),
						shadowOf(screen.get()).getResultIntent());
			}
		}
		if (finished.contains(top) && !screens.isEmpty()) {
			screens.get(screens.size() - 1).restart().resume();
		}
		for (ActivityController<? extends Activity> screen : finished) {
			destroy(screen, screen == top);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
			}
		}
	}

	private static ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get() == activity) {
				return screen;
			}
		}
		return null;
	}
}
