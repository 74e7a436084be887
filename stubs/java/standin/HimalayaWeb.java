/*
 * Stand-in for the Himalaya open API (http://api.ximalaya.com/openapi-gateway-app, as
 * util.HimalayaSignature builds its URLs) and for its media host (covers and track audio), served
 * through standin.WebServer from stubs/data/himalaya.txt: the categories, a category's tags, the
 * albums of a category's tag in pages, an album's tracks in pages and a track search. A request
 * must carry the app's app_key and the sig that HimalayaSignature.sign gives for its parameters.
 * Nothing is sent anywhere.
 */
package standin;

import com.dorvarex.ihavespeaker.util.HimalayaSignature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HimalayaWeb {
	public static final String API_HOST = "api.ximalaya.com";
	public static final String MEDIA_HOST = "fdfs.xmcdn.com";
	private static final String API_PATH = "/openapi-gateway-app";
	private static final String JSON = "application/json; charset=utf-8";

	public static class Category {
		public int id;
		public String name;
		public List<String> tags;
	}

	public static class Album {
		public int id, categoryId, plays;
		public String tag, title, intro;
		public long updated;
		public final List<Track> tracks = new ArrayList<Track>();
	}

	public static class Track {
		public int id;
		public String title;
		public Album album;
	}

	public static final List<Category> categories = new ArrayList<Category>();
	public static final List<Album> albums = new ArrayList<Album>();

	/** Loads the data once, registers both hosts and starts the web stand-in. */
	public static synchronized void start() throws IOException {
		if (categories.isEmpty()) {
			load();
		}
		WebServer.register(API_HOST, new WebServer.Handler() {
			public WebServer.Response handle(String method, String path, Map<String, String> query, String body) {
				try {
					return api(path, query);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		WebServer.register(MEDIA_HOST, new WebServer.Handler() {
			public WebServer.Response handle(String method, String path, Map<String, String> query, String body)
					throws IOException {
				return media(path);
			}
		});
		WebServer.start();
	}

	public static String coverUrl(String name) {
		return "http://" + MEDIA_HOST + "/himalaya/cover/" + name + ".png";
	}

	public static String playUrl(Track track) {
		return "http://" + MEDIA_HOST + "/himalaya/track/" + track.id + ".wav";
	}

	private static WebServer.Response api(String path, Map<String, String> q) throws JSONException {
		if (!HimalayaSignature.APP_KEY.equals(q.get("app_key")) || !HimalayaSignature.sign(q).equals(q.get("sig"))) {
			return error(403, 206, "signature does not match");
		}
		String call = path.startsWith(API_PATH) ? path.substring(API_PATH.length()) : "";
		if (call.equals("/categories/list")) {
			JSONArray list = new JSONArray();
			for (Category c : categories) {
				list.put(covered(new JSONObject().put("id", c.id).put("kind", "category").put("category_name", c.name),
						"category" + c.id));
			}
			return ok(list.toString());
		}
		if (call.equals("/v2/tags/list")) {
			Category category = category(number(q, "category_id"));
			if (category == null) {
				return error(400, 400, "no such category");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < category.tags.size(); i++) {
				list.put(covered(new JSONObject().put("kind", "tag").put("tag_name", category.tags.get(i)),
						"tag" + category.id + "_" + i));
			}
			return ok(list.toString());
		}
		if (call.equals("/v2/albums/list")) {
			int categoryId = number(q, "category_id");
			String tag = q.get("tag_name");
			List<Album> found = new ArrayList<Album>();
			for (Album a : albums) {
				if (a.categoryId == categoryId && a.tag.equals(tag)) {
					found.add(a);
				}
			}
			final boolean newest = "2".equals(q.get("calc_dimension"));
			Collections.sort(found, new Comparator<Album>() {
				public int compare(Album a, Album b) {
					return newest ? Long.valueOf(b.updated).compareTo(a.updated) : b.plays - a.plays;
				}
			});
			JSONObject page = page(found, q).put("category_id", categoryId).put("tag_name", tag);
			JSONArray list = new JSONArray();
			for (Object o : pageItems(found, q)) {
				Album a = (Album) o;
				list.put(new JSONObject().put("id", a.id).put("kind", "album").put("category_id", a.categoryId)
						.put("album_title", a.title).put("album_tags", a.tag).put("album_intro", a.intro)
						.put("cover_url_large", coverUrl("album" + a.id)).put("play_count", a.plays)
						.put("created_at", a.updated).put("updated_at", a.updated));
			}
			return ok(page.put("albums", list).toString());
		}
		if (call.equals("/albums/browse")) {
			Album album = null;
			for (Album a : albums) {
				if (a.id == number(q, "album_id")) {
					album = a;
				}
			}
			if (album == null) {
				return error(400, 400, "no such album");
			}
			JSONObject page = page(album.tracks, q).put("category_id", album.categoryId).put("album_id", album.id)
					.put("album_title", album.title);
			return ok(page.put("tracks", tracks(pageItems(album.tracks, q))).toString());
		}
		if (call.equals("/search/tracks")) {
			String words = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ENGLISH) : "";
			List<Track> found = new ArrayList<Track>();
			for (Album a : albums) {
				for (Track t : a.tracks) {
					if (words.length() > 0 && (t.title.toLowerCase(Locale.ENGLISH).contains(words)
							|| a.title.toLowerCase(Locale.ENGLISH).contains(words))) {
						found.add(t);
					}
				}
			}
			JSONObject page = page(found, q).put("category_id", 0);
			return ok(page.put("tracks", tracks(pageItems(found, q))).toString());
		}
		return error(404, 404, "no such call");
	}

	private static JSONArray tracks(List<?> page) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object o : page) {
			Track t = (Track) o;
			list.put(new JSONObject().put("id", t.id).put("kind", "track").put("category_id", t.album.categoryId)
					.put("track_title", t.title).put("track_tags", t.album.tag)
					.put("cover_url_large", coverUrl("album" + t.album.id)).put("play_url_64", playUrl(t)));
		}
		return list;
	}

	/** The paging fields of a list: total_count, total_page and current_page (pages from 1). */
	private static JSONObject page(List<?> all, Map<String, String> q) throws JSONException {
		int count = Math.max(1, number(q, "count"));
		return new JSONObject().put("total_count", all.size()).put("total_page", (all.size() + count - 1) / count)
				.put("current_page", Math.max(1, number(q, "page")));
	}

	private static List<?> pageItems(List<?> all, Map<String, String> q) {
		int count = Math.max(1, number(q, "count"));
		int from = (Math.max(1, number(q, "page")) - 1) * count;
		return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + count));
	}

	private static JSONObject covered(JSONObject item, String cover) throws JSONException {
		String url = coverUrl(cover);
		return item.put("cover_url_small", url).put("cover_url_middle", url).put("cover_url_large", url);
	}

	private static Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private static int number(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A cover (any name) or the audio of a track that the data holds. */
	private static WebServer.Response media(String path) throws IOException {
		if (path.startsWith("/himalaya/cover/") && path.endsWith(".png")) {
			// Every cover URL gets the same bytes of himalaya_cover.png in this stub, whereas the
			// real media host serves each album's, category's or tag's own picture.
			return new WebServer.Response(200, "image/png", bytes("himalaya_cover.png"));
		}
		if (path.startsWith("/himalaya/track/") && path.endsWith(".wav")) {
			String id = path.substring("/himalaya/track/".length(), path.length() - 4);
			for (Album a : albums) {
				for (Track t : a.tracks) {
					if (String.valueOf(t.id).equals(id)) {
						// Any known track gets 180 seconds of 8 kHz silence from MusicLibrary.wav
						// (RATE * 180 bytes) in this stub, where the real host serves that track's
						// own recording.
						return new WebServer.Response(200, "audio/wav", MusicLibrary.wav(MusicLibrary.RATE * 180));
					}
				}
			}
		}
		return null;
	}

	private static WebServer.Response ok(String json) {
		return new WebServer.Response(200, JSON, json);
	}

	private static WebServer.Response error(int status, int code, String text) throws JSONException {
		return new WebServer.Response(status, JSON,
				new JSONObject().put("error_no", code).put("error_code", String.valueOf(code)).put("error_desc", text).toString());
	}

	private static File data(String name) {
		return new File(System.getProperty("standin.data", "stubs/data"), name);
	}

	private static byte[] bytes(String name) throws IOException {
		RandomAccessFile file = new RandomAccessFile(data(name), "r");
		try {
			byte[] b = new byte[(int) file.length()];
			file.readFully(b);
			return b;
		} finally {
			file.close();
		}
	}

	private static void load() throws IOException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data("himalaya.txt")), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.split("\\|");
				if (f[0].equals("category")) {
					Category c = new Category();
					c.id = Integer.parseInt(f[1]);
					c.name = f[2];
					c.tags = Arrays.asList(f[3].split(","));
					categories.add(c);
				} else if (f[0].equals("album")) {
					Album a = new Album();
					a.id = Integer.parseInt(f[1]);
					a.categoryId = Integer.parseInt(f[2]);
					a.tag = f[3];
					a.title = f[4];
					a.plays = Integer.parseInt(f[5]);
					a.updated = day.parse(f[6]).getTime();
					a.intro = f[7];
					String[] titles = f[8].split(";");
					for (int i = 0; i < titles.length; i++) {
						Track t = new Track();
						t.id = a.id * 100 + i + 1;
						t.title = titles[i];
						t.album = a;
						a.tracks.add(t);
					}
					albums.add(a);
				}
			}
		} catch (ParseException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
