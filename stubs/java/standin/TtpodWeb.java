/*
 * Stand-in for the TTPOD web servers (the catalogue API of NetRequestTTPODImpl and the song search
 * that it and PlayListXmlBuilder's track keys name), served by WebServer from the catalogue in
 * stubs/data/ttpod.json: ranks, song lists under their parent tags, singer kinds, singers and songs.
 * Each answer is built from the request (ids, words, page and size); the JSON is the one that
 * NetRequestTTPODImpl describes. Each song has a small WAV file per quality and each entry a small
 * PNG picture, both served here; where the host's media player is Robolectric's, start() tells it
 * of the songs' files so that MediaPlayer plays them.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorvarex.ihavespeaker.util.HostSetting;

public class TtpodWeb implements WebServer.Handler {
	public static final String API_HOST = "api.dongting.com";
	public static final String SEARCH_HOST = "so.ard.iyyin.com";
	private static final String FILES = "http://" + API_HOST + "/file/";
	private static final int RATE = 8000;

	private static TtpodWeb web;
	private final JSONObject data;

	private TtpodWeb(JSONObject data) {
		this.data = data;
	}

	/** Starts WebServer with the TTPOD hosts on it (once) and makes the songs' files playable. */
	public static synchronized void start() throws IOException {
		WebServer.start();
		if (web == null) {
			web = new TtpodWeb(read());
			WebServer.register(API_HOST, web);
			WebServer.register(SEARCH_HOST, web);
		}
		try {
			JSONArray songs = web.data.getJSONArray("songs");
			for (int i = 0; i < songs.length(); i++) {
				JSONArray urls = urls(songs.getJSONArray(i));
				for (int j = 0; j < urls.length(); j++) {
					playable(HostSetting.url(urls.getJSONObject(j).getString("url")));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public WebServer.Response handle(String method, String path, Map<String, String> query, String body) {
		try {
			Object answer = answer(path, query);
			if (answer instanceof byte[]) {
				return new WebServer.Response(200, path.endsWith(".png") ? "image/png" : "audio/x-wav", (byte[]) answer);
			}
			return answer == null ? null : new WebServer.Response(200, "application/json; charset=utf-8",
					new JSONObject().put("data", answer).toString());
		} catch (JSONException e) {
			return new WebServer.Response(400, "text/plain", e.toString());
		} catch (NumberFormatException e) {
			return new WebServer.Response(400, "text/plain", e.toString());
		}
	}

	private Object answer(String path, Map<String, String> q) throws JSONException {
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : Integer.MAX_VALUE;
		JSONArray out = new JSONArray();
		if (path.equals("/rank/list")) {
			for (JSONObject rank : list("ranks")) {
				out.put(new JSONObject().put("id", rank.getInt("id")).put("title", rank.getString("title"))
						.put("pic_url", FILES + "pic/rank/" + rank.getInt("id") + ".png")
						.put("songlist", names(songs(rank.getJSONArray("songs"), 3))));
			}
		} else if (path.equals("/rank/songs") || path.equals("/tag/songs")) {
			JSONObject list = find(path.startsWith("/rank") ? "ranks" : "tags", "id", q.get("id"));
			if (list != null) {
				for (JSONArray song : page(songs(list.getJSONArray("songs"), Integer.MAX_VALUE), page, size)) {
					out.put(song(song));
				}
			}
		} else if (path.equals("/tag/list")) {
			for (JSONObject tag : list("tags")) {
				out.put(new JSONObject().put("songlist_id", tag.getInt("id")).put("songlist_name", tag.getString("name"))
						.put("parentname", tag.getString("parent")).put("details", tag.getString("details"))
						.put("pic_url_240_200", FILES + "pic/tag/" + tag.getInt("id") + ".png"));
			}
		} else if (path.equals("/singer/types")) {
			for (JSONObject type : list("singerTypes")) {
				out.put(new JSONObject().put("id", type.getInt("id")).put("title", type.getString("title"))
						.put("pic_url", FILES + "pic/type/" + type.getInt("id") + ".png"));
			}
		} else if (path.equals("/singer/list")) {
			List<JSONObject> singers = new ArrayList<JSONObject>();
			for (JSONObject singer : list("singers")) {
				if (String.valueOf(singer.getInt("type")).equals(q.get("type"))) {
					singers.add(singer);
				}
			}
			for (JSONObject singer : page(singers, page, size)) {
				out.put(new JSONObject().put("singer_id", singer.getInt("id")).put("singer_name", singer.getString("name"))
						.put("pic_url", FILES + "pic/singer/" + singer.getInt("id") + ".png")
						.put("songlist", names(songsOf(singer.getInt("id"), 3))));
			}
		} else if (path.equals("/singer/songs")) {
			for (JSONArray song : page(songsOf(Integer.parseInt(q.get("id")), Integer.MAX_VALUE), page, size)) {
				out.put(song(song));
			}
		} else if (path.equals("/singer/pic")) {
			JSONObject singer = find("singers", "name", q.get("name"));
			return singer == null || !singer.optBoolean("pic", true) ? JSONObject.NULL
					: new JSONObject().put("singerPic", FILES + "pic/singer/" + singer.getInt("id") + ".png");
		} else if (path.equals("/s/song_with_out")) {
			String words = q.containsKey("q") ? q.get("q").toLowerCase(Locale.US).trim() : "";
			List<JSONArray> found = new ArrayList<JSONArray>();
			for (JSONArray song : songs(data.getJSONArray("songs"))) {
				String text = (song.getString(1) + " " + singer(song).getString("name") + " " + song.getString(3))
						.toLowerCase(Locale.US);
				boolean all = words.length() > 0;
				for (String word : words.split("\\s+")) {
					all &= text.contains(word);
				}
				if (all) {
					found.add(song);
				}
			}
			for (JSONArray song : page(found, page, size)) {
				JSONArray urls = urls(song);
				JSONArray urlList = new JSONArray();
				for (int i = 0; i < urls.length(); i++) {
					urlList.put(new JSONObject().put("type", i + 2).put("url", urls.getJSONObject(i).getString("url")));
				}
				out.put(new JSONObject().put("song_name", song.getString(1)).put("singer_name", singer(song).getString("name"))
						.put("album_name", song.getString(3)).put("url_list", urls.length() == 0 ? JSONObject.NULL : urlList));
			}
		} else if (path.startsWith("/file/song/") && path.endsWith(".wav")) {
			String[] idAndFile = path.substring(11, path.length() - 4).split("-");
			JSONArray song = idAndFile.length == 2 ? song(Integer.parseInt(idAndFile[0])) : null;
			int file = idAndFile.length == 2 ? Integer.parseInt(idAndFile[1]) : 0;
			return song == null || file < 1 || file > urls(song).length() ? null : wav(RATE);
		} else if (path.startsWith("/file/pic/") && path.endsWith(".png")) {
			String[] kindAndId = path.substring(10, path.length() - 4).split("/");
			String[] kinds = {"rank", "ranks", "tag", "tags", "type", "singerTypes", "singer", "singers", "song", "songs"};
			for (int i = 0; kindAndId.length == 2 && i < kinds.length; i += 2) {
				if (kinds[i].equals(kindAndId[0]) && (kinds[i].equals("song") ? song(Integer.parseInt(kindAndId[1])) != null
						: find(kinds[i + 1], "id", kindAndId[1]) != null)) {
					return png(Integer.parseInt(kindAndId[1]));
				}
			}
			return null;
		} else {
			return null;
		}
		return out;
	}

	/** The entries of one list of the catalogue. */
	private List<JSONObject> list(String name) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The entry of a list whose key has the value (as text), or null. */
	private JSONObject find(String name, String key, String value) throws JSONException {
		for (JSONObject entry : list(name)) {
			if (entry.get(key).toString().equals(value)) {
				return entry;
			}
		}
		return null;
	}

	private JSONArray song(int id) throws JSONException {
		JSONArray songs = data.getJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			if (songs.getJSONArray(i).getInt(0) == id) {
				return songs.getJSONArray(i);
			}
		}
		return null;
	}

	/** The songs of the ids, at most max of them. */
	private List<JSONArray> songs(JSONArray ids, int max) throws JSONException {
		List<JSONArray> songs = new ArrayList<JSONArray>();
		for (int i = 0; i < ids.length() && songs.size() < max; i++) {
			songs.add(song(ids.getInt(i)));
		}
		return songs;
	}

	private List<JSONArray> songs(JSONArray all) throws JSONException {
		List<JSONArray> songs = new ArrayList<JSONArray>();
		for (int i = 0; i < all.length(); i++) {
			songs.add(all.getJSONArray(i));
		}
		return songs;
	}

	private List<JSONArray> songsOf(int singer, int max) throws JSONException {
		List<JSONArray> songs = new ArrayList<JSONArray>();
		for (JSONArray song : songs(data.getJSONArray("songs"))) {
			if (song.getInt(2) == singer && songs.size() < max) {
				songs.add(song);
			}
		}
		return songs;
	}

	private JSONObject singer(JSONArray song) throws JSONException {
		return find("singers", "id", String.valueOf(song.getInt(2)));
	}

	private static JSONArray names(List<JSONArray> songs) throws JSONException {
		JSONArray names = new JSONArray();
		for (JSONArray song : songs) {
			names.put(new JSONObject().put("songName", song.getString(1)));
		}
		return names;
	}

	/** Page page (from 1) of size entries. */
	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = (int) Math.min(all.size(), Math.max(0, (page - 1L) * size));
		return all.subList(from, (int) Math.min(all.size(), from + (long) size));
	}

	/** A song as the rank, song-list and singer answers give it. */
	private JSONObject song(JSONArray song) throws JSONException {
		JSONArray urls = urls(song);
		String cover = FILES + "pic/song/" + song.getInt(0) + ".png";
		return new JSONObject().put("songId", song.getInt(0)).put("name", song.getString(1))
				.put("singerId", song.getInt(2)).put("singerName", singer(song).getString("name"))
				.put("albumName", song.getString(3)).put("urlList", urls.length() == 0 ? JSONObject.NULL : urls)
				.put("outList", new JSONArray().put(new JSONObject().put("url", cover)))
				.put("mv_list", new JSONArray().put(new JSONObject().put("pic_url", cover)));
	}

	/** One file a quality: {"url": .., "typeDescription": quality}. */
	private static JSONArray urls(JSONArray song) throws JSONException {
		JSONArray qualities = song.length() > 4 ? song.getJSONArray(4) : new JSONArray().put("标准品质").put("超高品质");
		JSONArray urls = new JSONArray();
		for (int i = 0; i < qualities.length(); i++) {
			urls.put(new JSONObject().put("url", FILES + "song/" + song.getInt(0) + "-" + (i + 1) + ".wav")
					.put("typeDescription", qualities.getString(i)));
		}
		return urls;
	}

	private static JSONObject read() throws IOException {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "ttpod.json");
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e);
		} finally {
			in.close();
		}
	}

	/** size bytes (size / 8000 seconds) of 8 kHz 8-bit mono silence in a WAV file. */
	private static byte[] wav(int size) {
		byte[] wav = new byte[44 + size];
		for (int i = 44; i < wav.length; i++) {
			wav[i] = (byte) 0x80;
		}
		// RIFF header, "fmt " chunk (PCM, mono, rate, byte rate, block 1, 8 bits), "data" chunk
		int[] header = {0x46464952, 36 + size, 0x45564157, 0x20746d66, 16, 1 | 1 << 16, RATE, RATE, 1 | 8 << 16,
				0x61746164, size};
		for (int i = 0; i < header.length; i++) {
			for (int b = 0; b < 4; b++) {
				wav[4 * i + b] = (byte) (header[i] >> 8 * b);
			}
		}
		return wav;
	}

	/** A 48x48 picture of one colour, taken from the id. */
	private static byte[] png(int id) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0x404040 + (id * 0x2f1b37 & 0xbfbfbf));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Robolectric's MediaPlayer plays only the sources it is told of (their length in ms). */
	private static void playable(String url) {
		try {
			Class<?> player = Class.forName("org.robolectric.shadows.ShadowMediaPlayer");
			Class<?> info = Class.forName("org.robolectric.shadows.ShadowMediaPlayer$MediaInfo");
			Class<?> source = Class.forName("org.robolectric.shadows.util.DataSource");
			Method addMediaInfo = player.getMethod("addMediaInfo", source, info);
			addMediaInfo.invoke(null, source.getMethod("toDataSource", String.class).invoke(null, url),
					info.getConstructor(int.class, int.class).newInstance(1000, 0));
		} catch (ClassNotFoundException e) {
			// a real player fetches the file itself
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
