// Working replacement for the app's backend (app-host.example/service, upload-server.example, chat-backend.example): in-process HTTP :80 + HTTPS :443 on 127.0.0.1, state in memory.
package backend;

import com.google.gson.Gson;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.dto.ProfileDto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final long HOUR = 3600000L, DAY = 24 * HOUR, BONUS = 7 * DAY;
	static final int PAGE = 20, NEAR_KM = 50;
	static final String RUNNING = "backend.running";
	static final Gson GSON = new Gson(); // dates go through new Gson(): its date format takes the time zone of the moment
	static final Object LOCK = new Object();
	static HttpServer http;
	static HttpsServer https;

	static long seq;
	static List<U> users = new ArrayList<>();
	static Map<Long, Photo> photos = new LinkedHashMap<>();
	static Map<String, byte[]> files = new HashMap<>();
	static Map<String, String> types = new HashMap<>();
	static List<Vote> votes = new ArrayList<>();
	static List<Visit> visits = new ArrayList<>();
	static List<Msg> messages = new ArrayList<>();
	static List<Seen> wifi = new ArrayList<>();

	static class U {
		long id = ++seq;
		String session = UUID.randomUUID().toString(), email, device, fb, name;
		Sex sex;
		Date birthday, paidTill;
		boolean visible = true, wifiFriendsOnly;
		double lat, lon;
		long referrer;
		Photo avatar;
		Map<Long, Integer> digits = new HashMap<>();
		Set<Long> favorites = new HashSet<>();
		Set<String> posted = new HashSet<>();
	}

	static class Photo {
		long id, user;
		String url;
		boolean avatar, gone;
	}

	static class Vote {
		long voter, winner, loser;
		Date at = new Date();
		Vote(long voter, long winner, long loser) { this.voter = voter; this.winner = winner; this.loser = loser; }
	}

	static class Visit {
		long visitor, visited;
		Date at = new Date();
		Visit(long visitor, long visited) { this.visitor = visitor; this.visited = visited; }
	}

	static class Msg {
		long from, to;
		String text;
		Date at = new Date();
		Msg(long from, long to, String text) { this.from = from; this.to = to; this.text = text; }
	}

	static class Seen {
		long user;
		String mac;
		Date at = new Date();
		Seen(long user, String mac) { this.user = user; this.mac = mac; }
	}

	/** Search filter as SearchRequestDto sends it. */
	static class Req {
		String sessionId;
		int daysCount, fromAge, toAge, page;
		Sex sex;
		double latitude, longitude;
	}

	/** Starts both servers once per JVM (the keystore named by javax.net.ssl.trustStore is made with keytool when missing). */
	public static synchronized void start() throws Exception {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		File ks = new File(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks")).getAbsoluteFile();
		String pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
		if (!ks.exists()) {
			ks.getParentFile().mkdirs();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
					"-dname", "CN=chat-backend.example", "-ext", "SAN=dns:chat-backend.example,dns:app-host.example,dns:upload-server.example", "-validity", "3650",
					"-keystore", ks.getPath(), "-storepass", pw, "-keypass", pw).inheritIO().start().waitFor();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(ks, pw.toCharArray()), pw.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", Backend::handle);
		https.createContext("/", Backend::handle);
		http.start();
		https.start();
		System.setProperty(RUNNING, "true");
	}

	/** Stops the servers this class started and forgets all state. */
	public static synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		https.stop(0);
		http = null;
		https = null;
		System.clearProperty(RUNNING);
		synchronized (LOCK) {
			seq = 0;
			users.clear();
			photos.clear();
			files.clear();
			types.clear();
			votes.clear();
			visits.clear();
			messages.clear();
			wifi.clear();
		}
	}

	static void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			String path = x.getRequestURI().getPath();
			byte[] in = x.getRequestBody().readAllBytes();
			synchronized (LOCK) {
				if (path.startsWith("/files/")) {
					String name = name(path);
					out = files.get(name);
					type = types.get(name);
					if (out == null) {
						throw new IllegalArgumentException("fileNotFound");
					}
				} else if (path.equals("/service")) {
					out = new Gson().toJson(service(form(new String(in, UTF_8)))).getBytes(UTF_8);
				} else {
					out = GSON.toJson(upload(path, x.getRequestHeaders().getFirst("Content-Type"), in)).getBytes(UTF_8);
				}
			}
		} catch (Exception e) {
			code = 400;
			type = "application/json; charset=UTF-8";
			out = GSON.toJson(m("id", e.getMessage(), "errorClass", e.getClass().getSimpleName())).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Object service(Map<String, String> p) {
		String action = p.get("action");
		if (action.equals("sendNumber")) {
			return sendNumber(p);
		} else if (action.equals("saveProfile")) {
			return saveProfile(p);
		} else if (action.equals("updateDeviceId")) {
			U u = find(p.get("email"), null);
			if (u != null) {
				u.device = p.get("device_id");
			}
			return m("result", u == null ? "userNotFound" : "ok");
		} else if (action.equals("search")) {
			Req r = GSON.fromJson(p.get("search_request"), Req.class);
			U me = bySession(r.sessionId);
			return search(me != null ? me : find(p.get("email"), p.get("device_id")), r);
		} else if (action.equals("getUserInfo")) {
			return brief(user(p.get("user_id")));
		}
		U me = bySession(p.get("session_id"));
		if (me == null) {
			throw new IllegalArgumentException("sessionNotFound");
		}
		switch (action) {
			case "photosByRating":
				return photosByRating(me, GSON.fromJson(p.get("search_request"), Req.class));
			case "getFullProfile": {
				U u = has(p.get("user_id")) ? user(p.get("user_id")) : me;
				if (u != me) {
					visits.add(new Visit(me.id, u.id));
				}
				return full(u, me);
			}
			case "getUserPhotos":
				return m("photoUrls", photosOf(me));
			case "deletePhoto": {
				String name = name(p.get("url"));
				for (Photo f : photos.values()) {
					if (f.user == me.id && !f.avatar && !f.gone && name(f.url).equals(name)) {
						f.gone = true;
						files.remove(name);
						return m("result", "ok");
					}
				}
				return m("result", "photoNotFound");
			}
			case "setFavorite": {
				U u = user(p.get("user_id"));
				if (Boolean.parseBoolean(p.get("isFavorite"))) {
					me.favorites.add(u.id);
				} else {
					me.favorites.remove(u.id);
				}
				return m("result", "ok");
			}
			case "getLastVisitors": {
				List<Object> list = new ArrayList<>();
				long from = now() - 30 * DAY;
				for (int i = visits.size() - 1; i >= 0; i--) {
					Visit v = visits.get(i);
					if (v.visited == me.id && v.at.getTime() >= from) {
						U w = byId(v.visitor);
						list.add(m("id", "" + w.id, "visitorName", w.name, "visitorAvatarUrl", avatarUrl(w), "visitDate", v.at));
					}
				}
				return m("visitors", list, "currentDate", new Date(today() * DAY));
			}
			case "sendMessage": {
				U to = user(p.get("to_user_id"));
				Msg msg = new Msg(me.id, to.id, p.get("msg"));
				messages.add(msg);
				return m("result", "ok", "date", msg.at);
			}
			case "getLastMessages": {
				U o = user(p.get("companion_user_id"));
				List<Object> list = new ArrayList<>();
				for (Msg g : messages) {
					if (g.from == me.id && g.to == o.id || g.from == o.id && g.to == me.id) {
						list.add(m("message", g.text, "fromRequestUser", g.from == me.id));
					}
				}
				return m("messages", list.subList(Math.max(0, list.size() - PAGE), list.size()));
			}
			case "setRegistrationReferal": {
				if (me.referrer != 0) {
					return m("result", "alreadyHasRegistrationReferal");
				}
				String code = p.getOrDefault("referal_id", "").trim();
				for (U u : users) {
					if (u != me && code.equals(referralCode(u))) {
						me.referrer = u.id;
						return m("result", "ok", "date", me.paidTill);
					}
				}
				return m("result", "referalNotFound");
			}
			case "choosePhoto": {
				Photo w = photo(p.get("winnerPhotoId")), l = photo(p.get("looserPhotoId"));
				votes.add(new Vote(me.id, w.id, l.id));
				return m("result", "ok");
			}
			case "getPhotoComparisonResult": {
				boolean win = Boolean.parseBoolean(p.get("winOnly"));
				List<Object> list = new ArrayList<>();
				for (Vote v : votes) {
					Photo w = photos.get(v.winner), l = photos.get(v.loser);
					if ((win ? w : l).user == me.id) {
						list.add(m("userId", (win ? l : w).user, "winnerPhotoUrl", w.url, "looserPhotoUrl", l.url, "regDate", v.at));
					}
				}
				return m("photos", list);
			}
			case "addWiFiMac": {
				String mac = p.get("wifiMac");
				Set<U> met = new LinkedHashSet<>();
				for (int i = wifi.size() - 1; i >= 0; i--) {
					Seen s = wifi.get(i);
					U u = byId(s.user);
					if (u != me && s.mac.equals(mac) && now() - s.at.getTime() < HOUR && meets(me, u) && meets(u, me)) {
						met.add(u);
					}
				}
				wifi.add(new Seen(me.id, mac));
				return page(new ArrayList<>(met), 0);
			}
			case "saveFacebookFriends": {
				me.fb = p.get("facebookUserId");
				if (Boolean.parseBoolean(p.get("setFacebookName"))) {
					me.name = p.get("facebookName");
				}
				List<String> ids = new ArrayList<>();
				for (String id : p.getOrDefault("facebookIds", "").split(";")) {
					if (!id.isEmpty() && users.stream().anyMatch(u -> u != me && id.equals(u.fb))) {
						ids.add(id);
					}
				}
				return m("facebookIds", ids);
			}
			case "getJarPaymentDone":
				extend(me);
				return full(me, me);
			case "postToWallDone":
				if (has(p.get("facebookUserId")) && me.posted.add(p.get("facebookUserId"))) {
					extend(me);
				}
				return full(me, me);
			default:
				throw new IllegalArgumentException("unknownAction");
		}
	}

	static Object sendNumber(Map<String, String> p) {
		String email = p.get("email"), device = p.get("device_id");
		U u = find(email, device);
		if (u == null) {
			u = new U();
			u.email = has(email) ? email : null;
			users.add(u);
		}
		if (has(device)) {
			u.device = device;
		}
		int number = Integer.parseInt(p.get("number"));
		u.digits.put(today(), number);
		double lat = num(p.get("latitude")), lon = num(p.get("longitude"));
		if (known(lat, lon)) {
			u.lat = lat;
			u.lon = lon;
		}
		Calendar g = Calendar.getInstance(TimeZone.getTimeZone("GMT")), date = Calendar.getInstance();
		date.clear();
		date.set(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
		Map<String, Object> r = m("sessionId", u.session, "todayNumber", number, "date", date.getTime(), "userDto", full(u, u),
				"sameNumberTodayCount", sameNumber(u, 1).size());
		for (int d = 2; d <= 7; d++) {
			r.put("sameNumber" + d + "DaysCount", sameNumber(u, d).size());
		}
		return r;
	}

	static Object saveProfile(Map<String, String> p) {
		U u = find(p.get("email"), p.get("device_id"));
		if (u == null) {
			throw new IllegalArgumentException("userNotFound");
		}
		ProfileDto f = new Gson().fromJson(p.get("json_object"), ProfileDto.class);
		u.name = f.getUserName();
		u.birthday = f.getBirthday();
		u.sex = f.getSex();
		if (f.isVisibleInSearchResult() != null) {
			u.visible = f.isVisibleInSearchResult();
		}
		if (f.isWifiMeetFriendsOnly() != null) {
			u.wifiFriendsOnly = f.isWifiMeetFriendsOnly();
		}
		// No registration gift: paid time grows only through a payment.
		return m("result", "false", "date", u.paidTill);
	}

	static Object search(U me, Req r) {
		if (me == null) {
			throw new IllegalArgumentException("userNotFound");
		}
		List<U> list;
		if (r.daysCount > 0) {
			list = sameNumber(me, r.daysCount);
		} else {
			if (known(r.latitude, r.longitude)) {
				me.lat = r.latitude;
				me.lon = r.longitude;
			}
			list = new ArrayList<>();
			for (U u : users) {
				if (u != me && u.visible && known(me.lat, me.lon) && known(u.lat, u.lon) && km(me, u) <= NEAR_KM) {
					list.add(u);
				}
			}
			list.sort(Comparator.comparingDouble(u -> km(me, u)));
		}
		list.removeIf(u -> !fits(u, r));
		return page(list, r.page);
	}

	static Object photosByRating(U me, Req r) {
		List<U> list = new ArrayList<>();
		for (U u : users) {
			if (u != me && u.visible && u.avatar != null && fits(u, r)) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingLong((U u) -> -rating(u.avatar.id)).thenComparingLong(u -> u.id));
		return page(list, r.page);
	}

	/** Other visible users who sent me's digit of today on any of the last days GMT days. */
	static List<U> sameNumber(U me, int days) {
		List<U> list = new ArrayList<>();
		Integer n = me.digits.get(today());
		for (U u : users) {
			for (long d = today(); n != null && u != me && u.visible && d > today() - days; d--) {
				if (n.equals(u.digits.get(d))) {
					list.add(u);
					break;
				}
			}
		}
		return list;
	}

	static Object upload(String path, String contentType, byte[] body) {
		boolean photo = path.startsWith("/upload_file");
		if (!photo && !path.equals("/upload_chat_file") && !path.equals("/upload_audio_file")) {
			throw new IllegalArgumentException("notFound");
		}
		Map<String, Object> parts = parts(contentType, body);
		U me = bySession((String) parts.get("session_id"));
		if (me == null || parts.get("file") == null) {
			throw new IllegalArgumentException("sessionNotFound");
		}
		long id = ++seq;
		Matcher ext = Pattern.compile("\\.\\w{1,5}$").matcher("" + parts.get("filename"));
		String name = id + (ext.find() ? ext.group() : "");
		files.put(name, (byte[]) parts.get("file"));
		types.put(name, (String) parts.getOrDefault("type", parts.getOrDefault("Content-Type", "application/octet-stream")));
		String url = (photo ? "https://upload-server.example/files/" : "https://chat-backend.example/files/") + name;
		if (photo) {
			Photo f = new Photo();
			f.id = id;
			f.user = me.id;
			f.url = url;
			f.avatar = path.equals("/upload_file_avatar");
			photos.put(id, f);
			if (f.avatar) {
				me.avatar = f;
			}
		}
		return m("result", url);
	}

	/** Minimal multipart/form-data reader: text fields by name, the file part as "file", "filename", "type". */
	static Map<String, Object> parts(String contentType, byte[] body) {
		String b = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String s = new String(body, ISO_8859_1);
		Map<String, Object> r = new HashMap<>();
		for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
			int h = s.indexOf("\r\n\r\n", i), n = s.indexOf("\r\n" + b, h);
			if (h < 0 || n < 0) {
				break;
			}
			String head = s.substring(i + b.length(), h);
			byte[] data = s.substring(h + 4, n).getBytes(ISO_8859_1);
			String file = attr(head, "filename");
			if (file != null) {
				r.put("file", data);
				r.put("filename", file);
				Matcher t = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
				if (t.find()) {
					r.put("type", t.group(1).trim());
				}
			} else {
				r.put(attr(head, "name"), new String(data, UTF_8));
			}
			i = n + 2;
		}
		return r;
	}

	static String attr(String head, String key) {
		Matcher a = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return a.find() ? a.group(1) : null;
	}

	static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		return p;
	}

	static Map<String, Object> brief(U u) {
		return m("id", u.id, "userName", u.name, "avatarUrl", avatarUrl(u), "sex", u.sex, "age", age(u.birthday));
	}

	static Map<String, Object> full(U u, U viewer) {
		Map<String, Object> r = brief(u);
		r.putAll(m("proUser", false, "visibleInSearchResult", u.visible, "wifiMeetFriendsOnly", u.wifiFriendsOnly,
				"favorite", viewer.favorites.contains(u.id), "birthday", u.birthday, "referralCode", referralCode(u),
				"paidTill", u.paidTill, "gotRegstrationGift", false, "photos", m("photoUrls", photosOf(u))));
		return r;
	}

	static Map<String, Object> page(List<U> list, int page) {
		int from = Math.min(Math.max(page, 0) * PAGE, list.size()), to = Math.min(from + PAGE, list.size());
		List<Object> users = new ArrayList<>();
		for (U u : list.subList(from, to)) {
			users.add(brief(u));
		}
		return m("users", users, "page", page, "hasNextPage", to < list.size());
	}

	static List<Object> photosOf(U u) {
		List<Object> list = new ArrayList<>();
		for (Photo f : photos.values()) {
			if (f.user == u.id && !f.avatar && !f.gone) {
				list.add(m("url", f.url, "userId", f.user));
			}
		}
		return list;
	}

	static boolean fits(U u, Req r) {
		int age = age(u.birthday);
		return (r.sex == null || r.sex == u.sex) && (r.fromAge <= 0 || u.birthday != null && age >= r.fromAge)
				&& (r.toAge <= 0 || u.birthday != null && age <= r.toAge);
	}

	/** A user who meets Wi-Fi friends only meets the users in his favourites. */
	static boolean meets(U a, U b) {
		return !a.wifiFriendsOnly || a.favorites.contains(b.id);
	}

	static long rating(long photoId) {
		return votes.stream().mapToLong(v -> v.winner == photoId ? 1 : v.loser == photoId ? -1 : 0).sum();
	}

	static void extend(U u) {
		long base = Math.max(now(), u.paidTill == null ? 0 : u.paidTill.getTime());
		u.paidTill = new Date((base + BONUS) / 1000 * 1000);
	}

	static int age(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar n = Calendar.getInstance(), b = Calendar.getInstance();
		b.setTime(birthday);
		int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		return n.get(Calendar.MONTH) * 32 + n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.MONTH) * 32 + b.get(Calendar.DAY_OF_MONTH) ? age - 1 : age;
	}

	static double km(U a, U b) {
		double r = Math.PI / 180, h = Math.pow(Math.sin((b.lat - a.lat) * r / 2), 2)
				+ Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin((b.lon - a.lon) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static boolean known(double lat, double lon) {
		return !(lat == 0 && lon == 0) && !(lat == -1 && lon == -1);
	}

	static String referralCode(U u) {
		return "" + u.id;
	}

	static String avatarUrl(U u) {
		return u.avatar == null ? null : u.avatar.url;
	}

	/** The stored file's name from a files URL or path, without the "-suffix" added for a screen size. */
	static String name(String url) {
		String s = url.substring(url.lastIndexOf('/') + 1);
		return s.indexOf('-') < 0 ? s : s.substring(0, s.indexOf('-'));
	}

	static U find(String email, String device) {
		for (U u : users) {
			if (has(email) ? email.equals(u.email) : has(device) && device.equals(u.device)) {
				return u;
			}
		}
		return null;
	}

	static U bySession(String session) {
		return users.stream().filter(u -> u.session.equals(session)).findFirst().orElse(null);
	}

	static U byId(long id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	static U user(String id) {
		U u = byId(Long.parseLong(id.trim()));
		if (u == null) {
			throw new IllegalArgumentException("userNotFound");
		}
		return u;
	}

	static Photo photo(String id) {
		Photo f = photos.get(Long.parseLong(id.trim()));
		if (f == null || f.gone) {
			throw new IllegalArgumentException("photoNotFound");
		}
		return f;
	}

	static boolean has(String s) {
		return s != null && !s.isEmpty() && !s.equals("null");
	}

	static double num(String s) {
		return has(s) ? Double.parseDouble(s) : 0;
	}

	/** Real time (not Robolectric's clock). */
	static long now() {
		return new Date().getTime();
	}

	static long today() {
		return now() / DAY;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}
}
