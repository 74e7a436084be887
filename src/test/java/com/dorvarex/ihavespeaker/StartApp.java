package com.dorvarex.ihavespeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountWeb;
import standin.DoubanWeb;
import standin.HimalayaWeb;
import standin.MusicLibrary;
import standin.RadioCnWeb;
import standin.Speaker;
import standin.TtpodWeb;
import standin.WebServer;

/**
 * The start command (README): the app run from its launcher as Android runs it, with the stand-ins
 * of stubs/ started first. Not part of the test run (its name matches no surefire pattern):
 *   mvn -o test -Dtest=StartApp [-Dstart.seconds=12] [-Dstart.click="Living Room Speaker,Menu"]
 * It keeps the main looper going, opens each screen that the app starts, clicks the views that show
 * the start.click texts, each once it shows ("Back" presses the Back key), and at the end saves
 * target/start.png (the screen and the dialog on it) and prints the texts of the screen that it
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", application = Phone.App.class, shadows = Phone.Player.class)
public class StartApp {
	public static final String BT_SPEAKER = "Rock Speaker BT";

	@BeforeClass
	public static void standIns() throws Exception {
		Speaker.start();
		WebServer.start();
		DoubanWeb.start();
		HimalayaWeb.start();
		RadioCnWeb.start();
		AccountWeb.start();
		TtpodWeb.start();
	}

	/**
	 * The phone's side before the app starts: Bluetooth on with the stand-in speaker paired, and
	 * the app run once before (its guide pages seen), then the launcher activity.
	 */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		if (adapter.getBondedDevices().isEmpty()) { // no Bluetooth stand-in installed: a paired name only
			BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
			shadowOf(speaker).setName(BT_SPEAKER);
			shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
			shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
		}
		app.getSharedPreferences("ihavespeaker", 0).edit().putInt("firstflag", 1)
				.putInt("ihaveVersion", MusicApp.versionCode).commit();

		Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return current();
	}

	/** The screen on top. */
	public static Activity current() {
		return Phone.top();
	}

	/**
	 * Runs the main looper (its clock with the real one) for up to millis, the phone carrying out
	 * what the app asks of Android (Phone.step); stops early once a screen of type until is on top.
	 */
	public static Activity run(long millis, Class<?> until) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Phone.step();
			if (until != null && until.isInstance(current())) {
				break;
			}
		}
		return current();
	}

	/** Presses the phone's Back key on the screen on top. */
	public static void back() {
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The view on screen whose text begins with this, or null. */
	public static View find(View view, String text) {
		if (onScreen(view) && view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the view as a finger on it would: a list's row as an item click, a label as its icon (a
	 * clickable view beside it) or as the clickable view that holds it.
	 */
	public static void tap(View view) {
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			for (int i = 0; i < parent.getChildCount() && !target.isClickable(); i++) {
				target = parent.getChildAt(i).isClickable() ? parent.getChildAt(i) : target;
			}
			target = target.isClickable() ? target : parent;
		}
		target.performClick();
	}

	/** The texts on screen, in layout order. */
	public static List<String> texts(View view, List<String> into) {
		if (onScreen(view) && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	@Test
	public void start() throws Exception {
		standin.SpeakerBluetooth.install(RuntimeEnvironment.getApplication());
		// the phone's songs, added once the app's start loading is done
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		MusicLibrary.install(RuntimeEnvironment.getApplication());
		launch();
		long millis = Long.getLong("start.seconds", 12) * 1000;
		String click = System.getProperty("start.click"); // texts to click in turn, "," between
		for (long t = 0; t < millis; t += 250) {
			run(250, null);
			String text = click == null ? null : click.split(",")[0];
			Dialog dialog = ShadowDialog.getLatestDialog();
			if ("Back".equals(text)) { // the phone's Back key
				System.out.println("START click: Back");
				back();
				click = click.indexOf(',') < 0 ? null : click.substring(click.indexOf(',') + 1);
				continue;
			}
			View target = text == null ? null : find((dialog != null && dialog.isShowing() ? dialog.getWindow() : current().getWindow()).getDecorView(), text);
			if (target != null) {
				System.out.println("START click: " + text);
				tap(target);
				click = click.indexOf(',') < 0 ? null : click.substring(click.indexOf(',') + 1);
			}
		}

		Activity screen = current();
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.translate((decor.getWidth() - top.getWidth()) / 2, (decor.getHeight() - top.getHeight()) / 2);
			top.draw(canvas);
		}
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("START screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
		for (String text : texts(decor, new ArrayList<String>())) {
			System.out.println("START text: " + text);
		}
		if (dialog != null && dialog.isShowing()) {
			System.out.println("START dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString().replace('\n', ' '));
		}
		System.out.println("START speaker received: " + new LinkedHashSet<String>(Speaker.get().received));
	}
}
