/*
 * Stand-in for Douban FM's web side (www.douban.com and douban.fm), served by WebServer: the channel
 * list (/j/app/radio/channels), a channel's playlist (/j/mine/playlist?channel=), the channel search
 * (/j/explore/search?query=&start=&limit=), and the songs' audio and pictures (/audio/<ssid>.wav,
 * /picture/<ssid>.png: a three-minute WAV of silence made by MusicLibrary.wav, and the picture
 * stubs/data/web/douban.fm/cover.png). The channels and songs
 * come from stubs/data/douban.txt. Nothing is sent anywhere.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads channels and songs once, at construction, from the pipe-separated lines of douban.txt (a
 * channel line needs three fields, a song line six, other lines are skipped), then answers each
 * request from those lists by its path. The playlist keeps the songs whose second field equals the
 * channel query. The search counts every matching channel in total but returns only matches from
 * zero-based index start, at most limit (0 and 10 when unparsable). Unknown paths give null.
 */
public class DoubanWeb implements WebServer.Handler {

	private final List<String[]> channels = new ArrayList<String[]>();
	private final List<String[]> songs = new ArrayList<String[]>();
	private final File files;

	private DoubanWeb() throws IOException {
		File data = new File(System.getProperty("standin.data", "stubs/data"));
		files = new File(data, "web/douban.fm");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(data, "douban.txt")), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] entry = line.split("\\|", -1);
				if (entry[0].equals("channel") && entry.length == 3) {
					channels.add(entry);
				} else if (entry[0].equals("song") && entry.length == 6) {
					songs.add(entry);
				}
			}
		} finally {
			reader.close();
		}
	}

	/** Starts the web stand-in (if it isn't running) and answers Douban's hosts in it. */
	public static void start() throws IOException {
		DoubanWeb web = new DoubanWeb();
		WebServer.register("www.douban.com", web);
		WebServer.register("douban.fm", web);
		WebServer.start();
	}

	public WebServer.Response handle(String method, String path, Map<String, String> query, String body) throws IOException {
		try {
			if (path.equals("/j/app/radio/channels")) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < channels.size(); i++) {
					list.put(channel(channels.get(i)).put("seq_id", i));
				}
				return json(new JSONObject().put("channels", list));
			}
			if (path.equals("/j/mine/playlist")) {
				JSONArray list = new JSONArray();
				for (String[] song : songs) {
					if (song[1].equals(query.get("channel"))) {
						list.put(new JSONObject().put("ssid", song[2]).put("sid", song[2]).put("title", song[3])
								.put("artist", song[4]).put("albumtitle", song[5]).put("url", "http://douban.fm/audio/" + song[2] + ".wav")
								.put("picture", "http://douban.fm/picture/" + song[2] + ".png"));
					}
				}
				return json(new JSONObject().put("r", 0).put("song", list));
			}
			if (path.equals("/j/explore/search")) {
				return search(words(query.get("query")), number(query.get("start"), 0), number(query.get("limit"), 10));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (path.matches("/audio/[\\w-]+\\.wav")) {
			return new WebServer.Response(200, "audio/x-wav", MusicLibrary.wav(MusicLibrary.RATE * 180));
		}
		if (path.matches("/picture/[\\w-]+\\.png")) {
			return file("cover.png", "image/png");
		}
		return null;
	}

	/** The channels whose name, or a song's title or artist, hold every word of the query. */
	private WebServer.Response search(String[] words, int start, int limit) throws JSONException {
		JSONArray found = new JSONArray();
		int total = 0;
		for (String[] channel : channels) {
			StringBuilder text = new StringBuilder(channel[2]);
			for (String[] song : songs) {
				if (song[1].equals(channel[1])) {
					text.append('\n').append(song[3]).append('\n').append(song[4]);
				}
			}
			String all = text.toString().toLowerCase(Locale.US);
			boolean match = words.length > 0;
			for (int w = 0; match && w < words.length; w++) {
				match = all.contains(words[w]);
			}
			if (match) {
				if (total >= start && found.length() < limit) {
					found.put(channel(channel));
				}
				total++;
			}
		}
		return json(new JSONObject().put("status", true).put("data", new JSONObject().put("channels", found).put("total", total)));
	}

	private static JSONObject channel(String[] channel) throws JSONException {
		return new JSONObject().put("channel_id", Integer.parseInt(channel[1])).put("id", channel[1]).put("name", channel[2])
				.put("name_en", channel[2]);
	}

	private static String[] words(String query) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
		return q.length() == 0 ? new String[0] : q.split("\\s+");
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static WebServer.Response json(JSONObject o) {
		return new WebServer.Response(200, "application/json; charset=utf-8", o.toString());
	}

	private WebServer.Response file(String name, String type) throws IOException {
		FileInputStream in = new FileInputStream(new File(files, name));
		try {
			byte[] bytes = new byte[(int) new File(files, name).length()];
			for (int n = 0, r = 0; n < bytes.length && r >= 0; n += r) {
				r = in.read(bytes, n, bytes.length - n);
			}
			return new WebServer.Response(200, type, bytes);
		} finally {
			in.close();
		}
	}
}
