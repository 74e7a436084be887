/*
 * Stand-in for the app's own server, its sign-in service (not rebuilt: a plain stand-in that lets the
 * account screens run), served by WebServer for the three addresses the code names (203.0.113.1,
 * 203.0.113.10 and 203.0.113.20, port 7001). Users are kept in memory: registration with the code
 * that /regist/sendValidCode "sends" (it is kept in codes, where a phone would get it by SMS),
 * login, the password change and the reset with a code from /login/sendValidCode, the profile and
 * its photo, and the feedback (kept in feedback). It answers the paths below and, for the
 * agreement page, a short text; any other path on these addresses is answered 404 by WebServer (a
 * further path of this server is added to handle). Status: 200 done, -1002 already registered,
 * -1003 wrong code, -1004 no such user, -1005 wrong password, -1006 not a mobile number, -1007 no
 * such app. Its update service: /app/version/latest tells whether latest holds a later version of
 * the named app, the speaker's MCU or its Wi-Fi module than the one asked about, and where its
 * file is (/app/download/<name>: a firmware image's first line names it and its version, as
 * Speaker.upgrade reads it).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountWeb implements WebServer.Handler {

	public static final String[] HOSTS = { "203.0.113.1:7001", "203.0.113.10:7001", "203.0.113.20:7001" };

	/** One account. */
	public static class User {
		public String userId;
		public String account;
		public String password;
		public String name;
		public int gender = 1;
		public String birthday = "";
		public String location = "";
		/** The name of the photo file last uploaded, or null. */
		public String photo;
	}

	/** The accounts by account name. */
	public static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** The last validation code sent to each mobile number or account. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** The feedback texts received, in order. */
	public static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

	private static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>User agreement</title></head>"
			+ "<body><h3>User agreement</h3><p>The account keeps your name, sex, birthday, address and photo to show"
			+ " them in the app. They are not handed to others.</p></body></html>";

	/**
	 * The latest version of each thing the update service knows, by the name the app asks with;
	 * at first the versions that the app and the stand-in speaker have.
	 */
	public static final Map<String, String> latest = new ConcurrentHashMap<String, String>();
	static {
		latest.put("ihave_android_cn", "1.0");
		latest.put("ihave_mcu", "1");
		latest.put("ihave_wifi", "WiiMu.2016.01.02");
	}

	private static final Random random = new Random();
	private static int nextId = 1001;

	/** Starts the web stand-in (if it isn't running) and answers the app's server in it. */
	public static void start() throws IOException {
		AccountWeb web = new AccountWeb();
		for (String host : HOSTS) {
			WebServer.register(host, web);
		}
		WebServer.start();
	}

	public WebServer.Response handle(String method, String path, Map<String, String> query, String body) throws IOException {
		path = path.replaceAll("/+", "/");
		if (path.equals("/assets/user/agreement.html")) {
			return new WebServer.Response(200, "text/html; charset=utf-8", AGREEMENT);
		}
		if (path.startsWith("/app/download/") && latest.containsKey(path.substring(14))) {
			String name = path.substring(14);
			return new WebServer.Response(200, "application/octet-stream", name + " " + latest.get(name) + "\n");
		}
		try {
			JSONObject answer;
			if (path.equals("/image/uploadUserImage")) {
				answer = upload(body);
			} else if (method.equals("POST")) {
				answer = post(path, new JSONObject(body.length() == 0 ? "{}" : body));
			} else {
				answer = null;
			}
			return answer == null ? null : new WebServer.Response(200, "application/json; charset=utf-8", answer.toString());
		} catch (JSONException e) {
			return new WebServer.Response(400, "text/plain", e.toString());
		}
	}

	private static synchronized JSONObject post(String path, JSONObject in) throws JSONException {
		String account = in.optString("account");
		User user = users.get(account);
		if (path.equals("/regist/sendValidCode")) {
			String mobile = in.optString("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return status(-1006);
			}
			return users.containsKey(mobile) ? status(-1002) : sendCode(mobile);
		} else if (path.equals("/regist/adduser")) {
			if (user != null) {
				return status(-1002);
			}
			// the mail registration (QuickRegEn) sends no code; a code sent is checked
			if (in.has("validCode") && !in.getString("validCode").equals(codes.get(account))) {
				return status(-1003);
			}
			codes.remove(account);
			user = new User();
			user.userId = String.valueOf(nextId++);
			user.account = account;
			user.name = account;
			user.password = in.getString("password");
			users.put(account, user);
			return signedIn(user);
		} else if (path.equals("/login")) {
			if (user == null) {
				return status(-1004);
			}
			return user.password.equals(in.optString("password")) ? signedIn(user) : status(-1005);
		} else if (path.equals("/login/sendValidCode")) {
			return user == null ? status(-1004) : sendCode(account);
		} else if (path.equals("/user/password/update")) {
			if (user == null) {
				return status(-1004);
			}
			if (!in.optString("validCode").equals(codes.get(account))) {
				return status(-1003);
			}
			codes.remove(account);
			user.password = in.getString("password");
			return signedIn(user);
		} else if (path.equals("/user/password/reset")) {
			if (user == null) {
				return status(-1004);
			}
			if (!user.password.equals(in.optString("oldPassword"))) {
				return status(-1005);
			}
			user.password = in.getString("password");
			return signedIn(user);
		} else if (path.equals("/user/info/get") || path.equals("/user/info/update")) {
			user = byId(in.optString("userId"));
			if (user == null) {
				return status(-1004);
			}
			if (path.equals("/user/info/update")) {
				user.name = in.optString("name", user.name);
				user.gender = in.optInt("gender", user.gender);
				user.birthday = in.optString("birthday", user.birthday);
				user.location = in.optString("location", user.location);
				return status(200);
			}
			return signedIn(user).put("gender", user.gender).put("birthday", user.birthday).put("location", user.location)
					.put("mobile", user.account);
		} else if (path.equals("/app/version/latest")) {
			return version(in.optString("name"), in.optString("version"));
		} else if (path.equals("/system/feedback/add")) {
			feedback.add(in.optString("content"));
			return status(200);
		}
		return null;
	}

	/**
	 * The update service's answer: hasNew 1 when the latest version is later than the given one,
	 * the latest version as message and as showVersion ("V", the version's numbers, a build
	 * suffix ".01"), and its file.
	 */
	private static JSONObject version(String name, String version) throws JSONException {
		String last = latest.get(name);
		if (last == null) {
			return status(-1007);
		}
		String numbers = last.replaceFirst("^\\D+", "");
		return status(200).put("message", numbers).put("hasNew", later(last, version) ? 1 : 0).put("showVersion", "V" + numbers + ".01")
				.put("downloadUrl", "http://" + HOSTS[1] + "/app/download/" + name);
	}

	/**
	 * Whether version a is later than b: their groups of digits compared as numbers from the left,
	 * a missing group counting 0 ("WiiMu.2016.03.01" after "2016.01.02", "10" after "9").
	 */
	static boolean later(String a, String b) {
		String[] x = a.replaceFirst("^\\D+", "").split("\\D+");
		String[] y = b.replaceFirst("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** The multipart form of Tools.uploadFile: the field userId and the file (kept by its name). */
	private static synchronized JSONObject upload(String body) throws JSONException {
		String field = "name=\"userId\"\r\n\r\n";
		int at = body.indexOf(field);
		User user = at < 0 ? null : byId(body.substring(at + field.length(), body.indexOf("\r\n", at + field.length())));
		int file = body.indexOf("filename=\"");
		if (user == null || file < 0) {
			return status(-1004);
		}
		user.photo = body.substring(file + 10, body.indexOf('"', file + 10));
		return status(200);
	}

	private static User byId(String userId) {
		for (User user : users.values()) {
			if (user.userId.equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject sendCode(String to) throws JSONException {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(to, code);
		return status(200);
	}

	private static JSONObject signedIn(User user) throws JSONException {
		return status(200).put("userId", user.userId).put("name", user.name);
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status).put("message", status == 200 ? "ok" : "error " + status);
	}
}
