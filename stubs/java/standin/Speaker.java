/*
 * Stand-in for the Wi-Fi speaker (a device; it is not rebuilt, only its network side answers from
 * its own state): a UPnP media renderer on 127.0.0.1 with the PlayQueue, AVTransport and
 * RenderingControl actions that the app calls (SpeakerUpnp: SSDP on 127.0.0.1:1900, description,
 * SOAP, GENA), the MCU command port 127.0.0.1:8899 (SpeakerMcu) and the httpapi.asp commands
 * (httpApi), and takes a firmware update (upgrade, httpApi's getUpgradeProgress and reboot). Its
 * online sources answer from stubs/data/speaker_online.txt. It GETs each track that it plays
 * (fetch), outside addresses through util.HostSetting from the web stand-in. Nothing is sent to any address but
 * 127.0.0.1.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import com.dorvarex.ihavespeaker.util.HostSetting;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Speaker {

	public static final String PLAY_QUEUE = "PlayQueue";
	public static final String AV_TRANSPORT = "AVTransport";
	public static final String RENDERING_CONTROL = "RenderingControl";

	private static Speaker running;

	/** A play list that the speaker holds: its XML as given, its tracks, the track it is at (1-based). */
	public static class Queue {
		public final String name;
		public String xml;
		public final List<String> urls = new ArrayList<String>();
		public final List<String> metadata = new ArrayList<String>();
		public int index = 1;
		String login = "";

		Queue(String name) {
			this.name = name;
		}
	}

	/** A UPnP error that an action answers with. */
	public static class Fault extends Exception {
		public final int code;

		public Fault(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	// The speaker's state; guarded by the Speaker.
	public String name = "Living Room Speaker";
	public final String uuid = UUID.nameUUIDFromBytes("standin-speaker".getBytes()).toString();
	public int volume = 30;
	/** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
	public String transportState = "NO_MEDIA_PRESENT";
	/** 0 list repeat, 1 single repeat, 2 shuffle. */
	public int loopMode = 0;
	public final Map<String, Queue> queues = new LinkedHashMap<String, Queue>();
	public final Map<String, Queue> backups = new LinkedHashMap<String, Queue>();
	public Queue current;
	public String keyMapping = emptyKeyMapping();
	public int battery = 80;
	public byte[] eq = {1, 6, 6, 6, 6, 6, 6, 6};
	public byte[] effect = {0, 0, 0, 0};
	public byte[] timeClose = {0, 0, 0, 0};
	public byte[] version = {1, 1, 1, 2, 0, 1, 6, 0, 1, 0, 2};
	public int wifiState = 1;
	public String ssid = "HomeNet";
	/** The Wi-Fi networks in its reach (stubs/data/speaker_wifi.txt): ssid, capabilities, level (dBm), password. */
	public final List<String[]> networks = new ArrayList<String[]>();
	/** Ten alarm records of 13 bytes: index, state, hour, minute, days … alarmDel at 11. */
	public final byte[] alarms = new byte[130];
	/**
	 * Each command received, as "upnp:Action", "mcu:HEX", "bt:HEX" (SpeakerBluetooth),
	 * "httpapi:command", "avrcp:volume N" or "a2dp:source" (what the phone plays to it), in order.
	 */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private long playedMs;
	private long playingSince;
	private final Random random = new Random();
	private final List<String[]> catalogue = new ArrayList<String[]>();
	private SpeakerUpnp upnp;
	private SpeakerMcu mcu;

	private Speaker() {
		for (int i = 0; i < 10; i++) {
			alarms[i * 13] = (byte) (i + 1);
		}
	}

	/** Starts the speaker (once; later calls return the running one). */
	public static synchronized Speaker start() throws IOException {
		if (running == null) {
			Speaker speaker = new Speaker();
			speaker.readCatalogue();
			speaker.readNetworks();
			speaker.upnp = new SpeakerUpnp(speaker);
			try {
				speaker.mcu = new SpeakerMcu(speaker);
			} catch (IOException e) {
				speaker.upnp.stop();
				throw e;
			}
			running = speaker;
		}
		return running;
	}

	/** The running speaker, or null. */
	public static synchronized Speaker get() {
		return running;
	}

	public void stop() {
		synchronized (Speaker.class) {
			if (running == this) {
				running = null;
			}
		}
		upnp.stop();
		mcu.stop();
	}

	/** The port of the speaker's HTTP server (description, control, events, httpapi.asp). */
	public int getHttpPort() {
		return upnp.getHttpPort();
	}

	/**
	 * The answer of the running speaker to "httpapi.asp?command=…" (the command decoded), or null
	 * when none runs.
	 */
	public static String httpApi(String command) {
		Speaker speaker = get();
		return speaker == null ? null : speaker.api(command);
	}

	synchronized String api(String command) {
		received.add("httpapi:" + command);
		if (command.equals("getUpgradeProgress") || command.equals("reboot")) {
			return upgrade(command);
		}
		if (command.equals("getStatusEx")) {
			return "{\"DeviceName\":\"" + json(name) + "\",\"uuid\":\"" + uuid + "\",\"ssid\":\"" + json(ssid)
					+ "\",\"firmware\":\"" + firmware() + "\"}";
		}
		if (command.equals("getPlayerStatus")) {
			String status = transportState.equals("PLAYING") ? "play" : transportState.equals("PAUSED_PLAYBACK") ? "pause" : "stop";
			return "{\"status\":\"" + status + "\",\"curpos\":\"" + position() + "\",\"vol\":\"" + volume + "\",\"loop\":\""
					+ loopMode + "\",\"plicount\":\"" + (current == null ? 0 : current.urls.size()) + "\",\"plicurr\":\""
					+ (current == null ? 0 : current.index) + "\"}";
		}
		if (command.startsWith("setPlayerCmd:")) {
			String cmd = command.substring(13);
			if (current == null || current.urls.isEmpty()) {
				return "Failed";
			}
			if (cmd.equals("play")) {
				play(current, current.index);
			} else if (cmd.equals("pause")) {
				if (transportState.equals("PLAYING")) {
					playedMs = position();
					transportState = "PAUSED_PLAYBACK";
					changed(AV_TRANSPORT);
				}
			} else if (cmd.equals("next") || cmd.equals("prev")) {
				step(cmd.equals("next") ? 1 : -1);
			} else {
				return "unknown command";
			}
			return "OK";
		}
		return "unknown command";
	}

	// The firmware update as service.WifiMCUUpdateManager sends it: the image POSTed to
	// httpapi.asp?command=upgradeWifi or upgradeMCU; the image's first line names what it is for and
	// its version ("ihave_wifi WiiMu.2016.03.01", "ihave_mcu 2"). The MCU burns its image and
	// restarts with it at once. The Wi-Fi module burns its image in two seconds (getUpgradeProgress
	// counts the percent) and runs it from the next reboot: the version's eight digits become the
	// firmware date of version[3..10].
	private String wifiImage;
	private long burnStart;

	/**
	 * The running speaker's answer to a POST of a firmware image to "httpapi.asp?command=…", or
	 * null (HTTP 404) when none runs or the image is not for that command.
	 */
	public static String upgrade(String command, byte[] image) {
		Speaker speaker = get();
		return speaker == null ? null : speaker.take(command, new String(image, java.nio.charset.Charset.forName("UTF-8")));
	}

	private synchronized String take(String command, String image) {
		received.add("httpapi:" + command + " " + image.length() + " bytes");
		String[] head = image.split("\n")[0].trim().split(" ");
		String digits = head.length == 2 ? head[1].replaceAll("\\D", "") : "";
		if (command.equals("upgradeMCU") && head[0].equals("ihave_mcu") && digits.length() > 0) {
			version[0] = (byte) Integer.parseInt(digits);
			return "OK";
		} else if (command.equals("upgradeWifi") && head[0].equals("ihave_wifi") && digits.length() == 8) {
			wifiImage = digits;
			burnStart = System.currentTimeMillis();
			return "OK";
		}
		return null;
	}

	private String upgrade(String command) {
		int percent = burnStart == 0 ? 0 : (int) Math.min(100, (System.currentTimeMillis() - burnStart) / 20);
		if (command.equals("getUpgradeProgress")) {
			return String.valueOf(percent);
		}
		if (percent == 100) {
			for (int i = 0; i < 8; i++) {
				version[3 + i] = (byte) (wifiImage.charAt(i) - '0');
			}
			burnStart = 0;
		}
		return "OK";
	}

	/**
	 * Carries out one UPnP action on the speaker's state; the answer holds the action's output
	 * arguments.
	 */
	synchronized Map<String, String> action(String service, String action, Map<String, String> in) throws Fault {
		received.add("upnp:" + action);
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (!service.equals(PLAY_QUEUE) && !"0".equals(in.get("InstanceID"))) {
			throw new Fault(718, "Invalid InstanceID");
		}
		if (action.equals("CreateQueue") || action.equals("BackUpQueue")) {
			Queue queue = parseQueue(arg(in, "QueueContext"));
			Map<String, Queue> into = action.equals("CreateQueue") ? queues : backups;
			Queue old = into.put(queue.name, queue);
			if (old != null && old == current) {
				current = queue;
				queue.index = Math.min(old.index, Math.max(1, queue.urls.size()));
			}
			changed(PLAY_QUEUE);
		} else if (action.equals("BrowseQueue")) {
			Queue queue = queue(arg(in, "QueueName"));
			out.put("QueueContext", withIndex(queue));
		} else if (action.equals("PlayQueueWithIndex")) {
			Queue queue = queue(arg(in, "QueueName"));
			int index = number(in, "Index");
			if (index < 1 || index > queue.urls.size()) {
				throw new Fault(711, "Illegal seek target");
			}
			play(queue, index);
		} else if (action.equals("GetKeyMapping")) {
			out.put("QueueContext", keyMapping);
		} else if (action.equals("SetKeyMapping")) {
			String mapping = arg(in, "QueueContext");
			parse(mapping);
			keyMapping = mapping;
		} else if (action.equals("SetQueueLoopMode")) {
			int mode = number(in, "LoopMode");
			if (mode > 2) {
				throw new Fault(402, "Invalid Args");
			}
			loopMode = mode;
			changed(PLAY_QUEUE);
			changed(AV_TRANSPORT);
		} else if (action.equals("GetQueueOnline") || action.equals("SearchQueueOnline")) {
			out.put("QueueContext", online(arg(in, "QueueName"), action.equals("GetQueueOnline") ? in.get("QueueType") : null,
					in.get("SearchKey"), number(in, "QueueLimit")));
		} else if (action.equals("Next")) {
			if (current == null || current.urls.isEmpty()) {
				throw new Fault(701, "Transition not available");
			}
			step(1);
		} else if (action.equals("GetTransportInfo") || action.equals("GetInfoEx")) {
			out.put("CurrentTransportState", transportState);
			out.put("CurrentTransportStatus", "OK");
			out.put("CurrentSpeed", "1");
			if (action.equals("GetInfoEx")) {
				position(out);
				out.put("LoopMode", String.valueOf(loopMode));
			}
		} else if (action.equals("GetPositionInfo")) {
			position(out);
		} else if (action.equals("GetVolume")) {
			out.put("CurrentVolume", String.valueOf(volume));
		} else if (action.equals("SetVolume")) {
			int desired = number(in, "DesiredVolume");
			if (desired > 100 || !"Master".equals(in.get("Channel"))) {
				throw new Fault(402, "Invalid Args");
			}
			setVolume(desired, true);
		} else {
			throw new Fault(401, "Invalid Action");
		}
		return out;
	}

	/**
	 * The MCU's answer (code and hex data) to one command, or null for none; "way" tells how
	 * it came in the received log: "mcu:" (port 8899) or "bt:" (the Bluetooth serial port).
	 */
	synchronized String mcu(String way, String command) {
		received.add(way + command);
		return answer(command);
	}

	/** The MCU's answer to one command, as mcu gives it, without logging it. */
	synchronized String answer(String command) {
		String code = command.length() >= 4 ? command.substring(0, 4) : command;
		byte[] data = bytes(command.length() > 4 ? command.substring(4) : "");
		if (command.startsWith("07")) {
			byte[] record = bytes(command.substring(2));
			int index = record.length > 0 ? record[0] & 0xFF : 0;
			if (index >= 1 && index <= 10) {
				System.arraycopy(record, 0, alarms, (index - 1) * 13, Math.min(13, record.length));
			}
		} else if (code.equals("0102")) {
			return "0202" + hex(new byte[] {(byte) battery});
		} else if (code.equals("0103")) {
			return "0203" + hex(eq);
		} else if (code.equals("0104")) {
			return "0204" + hex(new byte[] {(byte) volume});
		} else if (code.equals("0106")) {
			return "0206" + hex(timeClose);
		} else if (code.equals("0107")) {
			return "0207" + hex(ascii(hex(utf8(name))));
		} else if (code.equals("0108")) {
			return "0208" + hex(version);
		} else if (code.equals("0109")) {
			return "0209" + hex(new byte[] {(byte) wifiState});
		} else if (code.equals("010A")) {
			return "020A" + hex(ascii(hex(ascii(ssid))));
		} else if (code.equals("010B") && data.length == 2) {
			int from = Math.max(1, data[0]), to = Math.min(10, data[1]);
			StringBuilder records = new StringBuilder("020B");
			for (int i = from; i <= to; i++) {
				records.append(hex(java.util.Arrays.copyOfRange(alarms, (i - 1) * 13, i * 13)));
			}
			return records.toString();
		} else if (code.equals("010C")) {
			return "020C" + hex(effect);
		} else if (code.equals("010D")) {
			return "020D" + hex(utf8(ssid + ";127.0.0.1;" + firmware()));
		} else if (code.equals("010E")) {
			byte[] all = new byte[25];
			System.arraycopy(timeClose, 0, all, 0, 4);
			all[5] = eq[0];
			System.arraycopy(effect, 0, all, 7, 4);
			all[12] = (byte) battery;
			System.arraycopy(version, 0, all, 14, version.length);
			return "020E" + hex(all);
		} else if (code.equals("0603") && data.length == eq.length) {
			eq = data;
		} else if (code.equals("0604") && data.length == 1) {
			setVolume(Math.min(100, data[0] & 0xFF), false);
		} else if (code.equals("0606") && data.length == timeClose.length) {
			timeClose = data;
		} else if (code.equals("0607") && data.length > 0) {
			name = new String(bytes(new String(data)), java.nio.charset.Charset.forName("UTF-8"));
		} else if (code.equals("0609") && data.length == effect.length) {
			effect = data;
		} else if (code.equals("0301")) {
			// the Wi-Fi to join: the SSID's hex text, ':', the password's hex text
			String[] given = new String(data).split(":", -1);
			join(new String(bytes(given[0]), java.nio.charset.Charset.forName("ISO-8859-1")),
					new String(bytes(given.length > 1 ? given[1] : ""), java.nio.charset.Charset.forName("ISO-8859-1")));
		}
		return null;
	}

	/**
	 * Joins a network in reach: wifiState 1 and its SSID when the password is right (an open one
	 * takes any), else 4 (wrong password) or 6 (no such network), on no network then.
	 */
	private void join(String network, String password) {
		wifiState = 6;
		ssid = "";
		for (String[] n : networks) {
			if (n[0].equals(network)) {
				String caps = n[1].toLowerCase(Locale.US);
				wifiState = !caps.contains("wep") && !caps.contains("wpa") || n[3].equals(password) ? 1 : 4;
				ssid = wifiState == 1 ? network : "";
			}
		}
	}

	private void readNetworks() throws IOException {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "speaker_wifi.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.startsWith("#") && line.split("\\|", -1).length == 4) {
					networks.add(line.split("\\|", -1));
				}
			}
		} finally {
			reader.close();
		}
	}

	private void setVolume(int value, boolean tellMcu) {
		volume = value;
		changed(RENDERING_CONTROL);
		if (tellMcu && mcu != null) {
			mcu.push("0204" + hex(new byte[] {(byte) value}));
		}
	}

	private void play(Queue queue, int index) {
		current = queue;
		queue.index = index;
		transportState = "PLAYING";
		playedMs = 0;
		playingSince = System.currentTimeMillis();
		changed(PLAY_QUEUE);
		changed(AV_TRANSPORT);
		fetch(queue.urls.get(index - 1));
	}

	/** GETs a track that it plays, as a renderer does, and logs the answer: "fetch:200 <url>". */
	private void fetch(final String url) {
		new Thread("speaker fetch") {
			public void run() {
				String answer;
				try {
					URL address = new URL(url);
					if (!address.getHost().equals("127.0.0.1")) { // the outside world here: the web stand-in
						address = new URL(HostSetting.url(url));
					}
					HttpURLConnection connection = (HttpURLConnection) address.openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					answer = String.valueOf(connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					answer = "failed";
				}
				received.add("fetch:" + answer + " " + url);
			}
		}.start();
	}

	/** Moves by one track (by the loop mode's rule for "next") and plays it. */
	private void step(int by) {
		int size = current.urls.size();
		int index;
		if (by > 0 && loopMode == 2 && size > 1) {
			index = current.index;
			while (index == current.index) {
				index = 1 + random.nextInt(size);
			}
		} else {
			index = (current.index - 1 + by + size) % size + 1;
		}
		play(current, index);
	}

	private long position() {
		return playedMs + (transportState.equals("PLAYING") ? System.currentTimeMillis() - playingSince : 0);
	}

	private void position(Map<String, String> out) {
		boolean track = current != null && !current.urls.isEmpty();
		String metadata = track ? current.metadata.get(current.index - 1) : "";
		String time = time(position() / 1000);
		out.put("Track", String.valueOf(track ? current.index : 0));
		java.util.regex.Matcher duration = java.util.regex.Pattern.compile("duration=\"([^\"]*)\"").matcher(metadata);
		out.put("TrackDuration", duration.find() ? duration.group(1) : "00:00:00");
		out.put("TrackMetaData", metadata);
		out.put("TrackURI", track ? current.urls.get(current.index - 1) : "");
		out.put("RelTime", time);
		out.put("AbsTime", time);
		out.put("RelCount", "2147483647");
		out.put("AbsCount", "2147483647");
	}

	/** The state that a service's LastChange event carries now. */
	synchronized String lastChange(String service) {
		if (service.equals(RENDERING_CONTROL)) {
			return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
					+ volume + "\"/></InstanceID></Event>";
		}
		boolean track = current != null && !current.urls.isEmpty();
		if (service.equals(AV_TRANSPORT)) {
			String[] modes = {"REPEAT_ALL", "REPEAT_ONE", "SHUFFLE"};
			return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
					+ transportState + "\"/><CurrentTrackURI val=\"" + escape(track ? current.urls.get(current.index - 1) : "")
					+ "\"/><CurrentTrackMetaData val=\"" + escape(track ? current.metadata.get(current.index - 1) : "")
					+ "\"/><NumberOfTracks val=\"" + (track ? current.urls.size() : 0) + "\"/><CurrentTrack val=\""
					+ (track ? current.index : 0) + "\"/><CurrentPlayMode val=\"" + modes[loopMode] + "\"/></InstanceID></Event>";
		}
		return "<Event><QueueName val=\"" + escape(current == null ? "" : current.name) + "\"/><CurrentIndex val=\""
				+ (current == null ? 0 : current.index) + "\"/><LoopMode val=\"" + loopMode + "\"/></Event>";
	}

	private void changed(String service) {
		if (upnp != null) {
			upnp.event(service);
		}
	}

	private Queue queue(String name) throws Fault {
		Queue queue = name.equals("CurrentQueue") ? current : queues.get(name);
		if (queue == null) {
			queue = backups.get(name);
		}
		if (queue == null) {
			throw new Fault(702, "No such queue: " + name);
		}
		return queue;
	}

	/** The queue's XML as it was given, with LastPlayIndex telling the track it is at. */
	private static String withIndex(Queue queue) {
		String tag = "<LastPlayIndex>" + queue.index + "</LastPlayIndex>";
		String xml = queue.xml.replaceAll("<LastPlayIndex>[^<]*</LastPlayIndex>", tag);
		if (xml.indexOf(tag) < 0 && xml.indexOf("</ListInfo>") >= 0) {
			xml = xml.replaceFirst("</ListInfo>", tag + "</ListInfo>");
		}
		return xml;
	}

	/** Reads a PlayList XML, as strictly as an XML parser does (its declaration too). */
	private static Queue parseQueue(String xml) throws Fault {
		Element root = parse(xml);
		Queue queue = new Queue(text(root, "ListName"));
		if (queue.name.length() == 0) {
			throw new Fault(720, "The queue has no ListName");
		}
		queue.xml = xml;
		queue.login = text(root, "Login_username");
		NodeList tracks = root.getElementsByTagName("Tracks");
		for (Node n = tracks.getLength() == 0 ? null : tracks.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				queue.urls.add(text((Element) n, "URL"));
				queue.metadata.add(text((Element) n, "Metadata"));
			}
		}
		return queue;
	}

	private static Element parse(String xml) throws Fault {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new Fault(720, "Invalid XML: " + e.getMessage());
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/**
	 * An online source's channels (type with "channel") or tracks, those whose title and artist
	 * hold every word of the search key, as a PlayList that the speaker keeps under the source's
	 * name. The source needs a login kept with BackUpQueue.
	 */
	private String online(String source, String type, String searchKey, int limit) throws Fault {
		Queue login = backups.get(source);
		if (login == null || login.login.length() == 0) {
			throw new Fault(801, "Not logged in to " + source);
		}
		String kind = type != null && type.toLowerCase(Locale.US).contains("channel") ? "channel" : "track";
		String[] words = searchKey == null ? new String[0] : searchKey.toLowerCase(Locale.US).trim().split("\\s+");
		Queue queue = new Queue(source);
		StringBuilder tracks = new StringBuilder();
		for (String[] entry : catalogue) {
			String text = (entry[2] + " " + entry[3]).toLowerCase(Locale.US);
			boolean match = entry[0].equalsIgnoreCase(source) && entry[1].equals(kind) && queue.urls.size() < limit;
			for (int w = 0; match && w < words.length; w++) {
				match = text.contains(words[w]);
			}
			if (match) {
				String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
						+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + (queue.urls.size() + 1)
						+ "\" parentID=\"-1\" restricted=\"1\"><dc:title>" + escape(entry[2]) + "</dc:title><upnp:artist>"
						+ escape(entry[3]) + "</upnp:artist><upnp:class>object.item.audioItem.musicTrack</upnp:class><res>"
						+ escape(entry[4]) + "</res></item></DIDL-Lite>";
				queue.urls.add(entry[4]);
				queue.metadata.add(didl);
				int n = queue.urls.size();
				tracks.append("<Track" + n + "><Source>" + escape(source) + "</Source><URL>" + escape(entry[4]) + "</URL><Metadata>"
						+ escape(didl) + "</Metadata></Track" + n + ">");
			}
		}
		queue.xml = "<?xml version=\"1.0\"?><PlayList><ListName>" + escape(source) + "</ListName><ListInfo><SourceName>" + escape(source)
				+ "</SourceName><SearchUrl>" + escape(searchKey == null ? "" : searchKey) + "</SearchUrl><TrackNumber>"
				+ queue.urls.size() + "</TrackNumber><LastPlayIndex>1</LastPlayIndex></ListInfo><Tracks>" + tracks
				+ "</Tracks></PlayList>";
		queues.put(source, queue);
		changed(PLAY_QUEUE);
		return queue.xml;
	}

	private void readCatalogue() throws IOException {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "speaker_online.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] entry = line.split("\\|", -1);
				if (!line.startsWith("#") && entry.length == 5) {
					catalogue.add(entry);
				}
			}
		} finally {
			reader.close();
		}
	}

	private static String arg(Map<String, String> in, String name) throws Fault {
		String value = in.get(name);
		if (value == null || value.trim().length() == 0) {
			throw new Fault(402, "Invalid Args: " + name);
		}
		return value;
	}

	private static int number(Map<String, String> in, String name) throws Fault {
		try {
			int value = Integer.parseInt(arg(in, name).trim());
			if (value < 0) {
				throw new NumberFormatException();
			}
			return value;
		} catch (NumberFormatException e) {
			throw new Fault(402, "Invalid Args: " + name);
		}
	}

	private String firmware() {
		return String.format(Locale.US, "%d%d%d%d.%d%d.%d%d", version[3], version[4], version[5], version[6], version[7],
				version[8], version[9], version[10]);
	}

	private static String time(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}

	private static byte[] ascii(String s) {
		return s.getBytes(java.nio.charset.Charset.forName("ISO-8859-1"));
	}

	private static String emptyKeyMapping() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>21</MaxNumber>");
		for (int i = 0; i <= 20; i++) {
			sb.append("<Key").append(i).append("></Key").append(i).append('>');
		}
		return sb.append("</KeyList>").toString();
	}
}
