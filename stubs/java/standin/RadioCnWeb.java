/*
 * Stand-in for the radio.cn server (bk2.radio.cn) that service.DianTaiThread and
 * service.ChinaFMThread call, served by WebServer: the areas (getAreaAndType.jspa), the channels
 * of an area and type (pcGetChannels.jspa; type 0 or none is every type) and a channel's play
 * info with its streams (getChannelPlayInfoJson.jspa), from stubs/data/radiocn.txt. Answers are
 * JSONP: the request's callback parameter, "(", the JSON, ")"; without the parameter the callback
 * is written "null", as a server joining a missing parameter into a string does.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioCnWeb implements WebServer.Handler {

	public static final String HOST = "bk2.radio.cn";

	/** Starts the web stand-in with this handler for bk2.radio.cn. */
	public static void start() throws IOException {
		WebServer.register(HOST, new RadioCnWeb());
		WebServer.start();
	}

	public WebServer.Response handle(String method, String path, Map<String, String> query, String body) throws IOException {
		try {
			Object json;
			if (path.equals("/mms4/videoPlay/getAreaAndType.jspa")) {
				JSONArray areas = new JSONArray();
				for (String[] row : rows("area")) {
					areas.put(new JSONObject().put("key", row[1]).put("value", row[2]).put("url", row[3]));
				}
				json = new JSONObject().put("area", areas);
			} else if (path.equals("/mms4/videoPlay/pcGetChannels.jspa")) {
				String area = query.get("area");
				String type = query.get("type");
				JSONArray channels = new JSONArray();
				for (String[] row : rows("channel")) {
					if ((area == null || area.equals(row[2])) && (type == null || type.equals("0") || type.equals(row[3]))) {
						channels.put(new JSONObject().put("channelId", row[1]).put("channelName", row[4]).put("icon", row[5]));
					}
				}
				json = channels;
			} else if (path.equals("/mms4/videoPlay/getChannelPlayInfoJson.jspa")) {
				json = null;
				for (String[] row : rows("channel")) {
					if (row[1].equals(query.get("channelId"))) {
						JSONArray streams = new JSONArray().put(new JSONObject().put("url", row[7]));
						json = new JSONObject().put("channelName", row[4]).put("description", row[6]).put("streams", streams);
					}
				}
				if (json == null) {
					return null;
				}
			} else {
				return null;
			}
			return new WebServer.Response(200, "text/javascript; charset=utf-8", query.get("callback") + "(" + json + ")");
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	/** The rows of the data file of one kind, split at "|". */
	private static List<String[]> rows(String kind) throws IOException {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "radiocn.txt");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] row = line.split("\\|", -1);
				if (row[0].equals(kind)) {
					rows.add(row);
				}
			}
		} finally {
			in.close();
		}
		return rows;
	}
}
