/*
 * Stand-in for the speaker's Bluetooth side (a device; it is not rebuilt), the same speaker as
 * standin.Speaker with the same state: its serial port (RFCOMM), where each frame of
 * util.IhaveBTControl (E5, type, sequence, big-endian length, group and sub-command, data, sum, EA)
 * is answered through Speaker.mcu (the frame's group and sub-command are the MCU's command code),
 * and its audio link (A2DP with AVRCP absolute volume). It is fed through Robolectric's Bluetooth
 * shadows, which is the host's part that install(context) sets up: the speaker paired with the
 * phone's adapter and connected on A2DP, the phone's RFCOMM socket streams led to it, and, as
 * Android's Bluetooth service does, discovery and PIN pairing once unpair() made the phone forget
 * it, and what the phone plays and its music volume passed on to it.
 */
package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

public class SpeakerBluetooth {

	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	/** Its Bluetooth name: a "rock" speaker for the app's lists, an "HFX" one for its PIN answer. */
	public static final String NAME = "Rock HFX Speaker";
	public static final String PIN = "0000";

	private static SpeakerBluetooth installed;

	public final Speaker speaker;
	private final Context context;
	private final BluetoothDevice device;
	private final ShadowBluetoothDevice shadowDevice;
	private final ShadowBluetoothAdapter shadowAdapter;
	private final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	private volatile boolean on;
	private boolean paired = true;
	private boolean found;
	private long pinAsked;
	private Link link;

	private SpeakerBluetooth(Context context, Speaker speaker) {
		this.context = context;
		this.speaker = speaker;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowAdapter = Shadow.extract(adapter);
		shadowAdapter.setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowDevice = Shadow.extract(device);
		shadowDevice.setName(NAME);
		shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
		shadowAdapter.setBondedDevices(Collections.singleton(device));
		shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	/**
	 * Pairs the speaker with the phone of this app (Speaker started first) and switches it on; one
	 * call in each run of the app, before its screens start.
	 */
	public static synchronized SpeakerBluetooth install(Context context) throws IOException {
		if (installed != null) {
			installed.on = false;
		}
		installed = new SpeakerBluetooth(context, Speaker.start());
		installed.setOn(true);
		installed.new Service().start();
		installed.scanWifi();
		return installed;
	}

	/**
	 * Switches the speaker on (paired, it comes up on A2DP; it takes one RFCOMM connection at a
	 * time) or off (its links drop and a connect is refused), and tells the phone as Android does.
	 */
	public synchronized void setOn(boolean power) {
		on = power;
		ShadowBluetoothA2dp shadowA2dp = Shadow.extract(a2dp);
		shadowA2dp.addDevice(device, power && paired ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
		if (link != null) {
			link.close();
		}
		link = new Link();
		if (paired) {
			tell(new Intent(power ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED));
		}
	}

	/**
	 * The phone's Wi-Fi scan, as Android's Wi-Fi service gives it: the networks in the speaker's
	 * reach (Speaker.networks), the phone being beside it.
	 */
	public void scanWifi() {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String[] n : speaker.networks) {
			results.add(ShadowScanResult.newInstance(n[0], String.format("02:00:00:00:00:%02X", results.size() + 1), n[1],
					Integer.parseInt(n[2]), 2412));
		}
		ShadowWifiManager wifi = Shadow.extract(context.getSystemService(Context.WIFI_SERVICE));
		wifi.setScanResults(results);
	}

	/**
	 * The phone forgets the speaker: it is no longer paired and waits to be found by a discovery
	 * and paired with its PIN.
	 */
	public synchronized void unpair() {
		setOn(false);
		paired = false;
		shadowDevice.setBondState(BluetoothDevice.BOND_NONE);
		shadowDevice.setCreatedBond(true);
		device.setPin(new byte[0]);
		shadowAdapter.setBondedDevices(Collections.<BluetoothDevice> emptySet());
		setOn(true);
	}

	/**
	 * The speaker's part in discovery and pairing while it is not paired: a discovery finds it;
	 * once the phone bonds, it asks for its PIN (the pairing request) and is paired when the
	 * phone's PIN is right, or drops the bond after 10 s.
	 */
	private synchronized void pairing(boolean discovering) {
		if (discovering && !found && device.getBondState() == BluetoothDevice.BOND_NONE) {
			tell(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_NAME, NAME));
		}
		found = discovering;
		if (pinAsked == 0 && device.getBondState() == BluetoothDevice.BOND_BONDED) {
			pinAsked = System.currentTimeMillis();
			shadowDevice.setBondState(BluetoothDevice.BOND_BONDING);
			tell(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
					.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN));
		} else if (pinAsked != 0 && PIN.equals(new String(shadowDevice.getPin()))) {
			pinAsked = 0;
			paired = true;
			shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
			shadowAdapter.setBondedDevices(Collections.singleton(device));
			tell(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
			setOn(true);
		} else if (pinAsked != 0 && System.currentTimeMillis() - pinAsked > 10000) {
			pinAsked = 0;
			shadowDevice.setBondState(BluetoothDevice.BOND_NONE);
			tell(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}
	}

	private void tell(Intent intent) {
		context.sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	/**
	 * The RFCOMM socket that the phone's next connect gets: the speaker reads what the phone writes
	 * to it and writes its answers to the phone's side. It refuses the connect while the speaker is
	 * off; once either side closes it, a new one waits for the next connect.
	 */
	private class Link extends PipedOutputStream {
		private final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		private final ShadowBluetoothSocket shadow = Shadow.extract(socket);
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		private boolean closed;
		private byte reports;

		Link() {
			shadow.setOutputStream(this);
			if (!on) {
				shadow.setConnectException(new IOException("Connection refused: the speaker is off"));
				closed = true;
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		/** Takes the phone's bytes and answers each whole frame among them. */
		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("Broken pipe");
			}
			pending.write(b, off, len);
			byte[] in = pending.toByteArray();
			int at = 0;
			for (int i = 0; i + 7 <= in.length; i++) {
				long end = i + 9L + (read(in, i + 3) & 0xFFFFFFFFL);
				if (in[i] == (byte) 0xE5 && end > in.length) {
					break;
				} else if (in[i] == (byte) 0xE5) {
					answer(in, i, (int) end);
					at = (int) end;
					i = at - 1;
				}
			}
			pending.reset();
			pending.write(in, at, in.length - at);
		}

		/**
		 * Answers one request (type 1, a good sum and tail) with a reply of type 0 and the same
		 * sequence: the MCU's answer, or no data for a command that has none. The phone's replies
		 * to the speaker's reports (type 0) need no answer.
		 */
		private void answer(byte[] in, int from, int end) throws IOException {
			byte sum = 0;
			for (int i = from + 1; i < end - 2; i++) {
				sum += in[i];
			}
			if (in[from + 1] != 1 || in[end - 2] != sum || in[end - 1] != (byte) 0xEA) {
				return;
			}
			byte[] command = new byte[end - from - 9];
			System.arraycopy(in, from + 7, command, 0, command.length);
			String code = Speaker.hex(command);
			send(0, in[from + 2], speaker.mcu("bt:", code));
			if (code.startsWith("0301")) {
				new Thread("speaker-joins-wifi") {
					@Override
					public void run() {
						// two seconds later, having joined the Wi-Fi, the speaker reports its
						// Wi-Fi state and network
						try {
							Thread.sleep(2000);
							synchronized (Link.this) {
								if (!closed) {
									send(1, ++reports, speaker.answer("0109"));
									send(1, ++reports, speaker.answer("010A"));
								}
							}
						} catch (InterruptedException e) {
						} catch (IOException e) {
						}
					}
				}.start();
			}
		}

		/** Writes one frame to the phone: a reply (type 0) or the speaker's own report (type 1). */
		private void send(int type, byte sequence, String data) throws IOException {
			byte[] bytes = Speaker.bytes(data == null ? "" : data);
			byte[] frame = new byte[bytes.length + 9];
			frame[0] = (byte) 0xE5;
			frame[1] = (byte) type;
			frame[2] = sequence;
			for (int i = 0; i < 4; i++) {
				frame[3 + i] = (byte) (bytes.length >> (24 - 8 * i));
			}
			System.arraycopy(bytes, 0, frame, 7, bytes.length);
			for (int i = 1; i < frame.length - 2; i++) {
				frame[frame.length - 2] += frame[i];
			}
			frame[frame.length - 1] = (byte) 0xEA;
			shadow.getInputStreamFeeder().write(frame);
		}

		/** The phone closed its side, or the speaker went off: the next connect gets a new socket. */
		@Override
		public void close() {
			synchronized (SpeakerBluetooth.this) {
				if (!closed) {
					closed = true;
					try {
						shadow.getInputStreamFeeder().close();
					} catch (IOException e) {
					}
					if (link == this && on) {
						link = new Link();
					}
				}
			}
		}
	}

	private static int read(byte[] b, int at) {
		return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
	}

	/**
	 * Android's Bluetooth service for the speaker while it is installed, every 100 ms: it serves
	 * the A2DP profile again after a screen closed it, carries discovery and pairing while the
	 * speaker is not paired, and passes the phone's audio to the speaker while it is on: the music
	 * volume as AVRCP absolute volume (the speaker's one volume, of 100) and the media that starts
	 * playing as its A2DP stream; the speaker records each change.
	 */
	private class Service extends Thread {
		private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		Service() {
			super("speaker-bluetooth");
			setDaemon(true);
		}

		@Override
		public void run() {
			int volume = -1;
			Object playing = null;
			while (installed == SpeakerBluetooth.this) {
				if (!shadowAdapter.hasActiveProfileProxy(BluetoothProfile.A2DP)) {
					shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
				}
				if (on && !paired) {
					pairing(BluetoothAdapter.getDefaultAdapter().isDiscovering());
				}
				int now = on ? audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : -1;
				if (now != volume && now >= 0) {
					synchronized (speaker) {
						speaker.volume = now;
						speaker.received.add("avrcp:volume " + now);
					}
				}
				volume = now;
				for (ShadowMediaPlayer player : players) {
					if (player.getState() == ShadowMediaPlayer.State.END) {
						players.remove(player);
					} else if (on && player.getState() == ShadowMediaPlayer.State.STARTED && !player.getDataSource().equals(playing)) {
						playing = player.getDataSource();
						speaker.received.add("a2dp:" + ReflectionHelpers.getField(playing, "dataSource"));
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
