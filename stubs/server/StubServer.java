// Stand-in for the app's own server and for the SMS gateway, which can't be had here: one plain-JDK
// process answering every host the app calls (stubs/hosts maps them to this machine). Port 80 is
// http, port 443 https for oauth.api.189.cn. Everything is kept in memory and every reply is
// computed from what was sent. An SMS "sent" to a phone is written to this process's log as
// "SMS <phone> <code>". Start: java stubs/server/StubServer.java [keystore] [version].
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static class User { String phone, password, nickname; int classId; }
	static class Klass { int id; String creator; Map<String, String> fields = new LinkedHashMap<>(); }
	static class Text { int id, classId; String creator; Map<String, String> fields = new LinkedHashMap<>(); }

	static final SecureRandom random = new SecureRandom();
	static final Map<String, User> users = new HashMap<>();
	static final Map<String, String[]> smsCodes = new HashMap<>(); // identifier -> phone, code
	static final List<String> accessTokens = new ArrayList<>(), tokens = new ArrayList<>();
	static final List<Klass> classes = new ArrayList<>();
	static final List<Text> texts = new ArrayList<>();
	static final List<Map<String, String>> suggestions = new ArrayList<>(), results = new ArrayList<>();
	static String version;
	static int lastTextId; // text ids never repeat, even after a delete

	public static void main(String[] args) throws Exception {
		String keystore = args.length > 0 ? args[0] : "target/stub-server/keystore.jks";
		version = args.length > 1 ? args[1] : appVersion();
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
		http.createContext("/", StubServer::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
		https.createContext("/", StubServer::handle);
		https.start();
		log("listening on 80 and 443, version " + version);
	}

	static String appVersion() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("versionName=\"([^\"]+)\"").matcher(manifest);
		return m.find() ? m.group(1) : "0";
	}

	static SSLContext sslContext(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(keystore), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + p.keySet());
			if (path.endsWith(".apk")) {
				send(ex, 200, unsignedApk());
				return;
			}
			String reply;
			synchronized (StubServer.class) {
				// Pages are chosen by the last path segment alone, whatever the host, so one table
				// answers for both the SMS gateway and the app server.
				reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
			}
			send(ex, reply == null ? 404 : 200, (reply == null ? "{\"res_code\":404}" : reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "{\"res_code\":500}".getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int status, byte[] body) throws Exception {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String answer(String page, Map<String, String> p) {
		User user = users.get(p.get("user_name"));
		switch (page) {
		case "access_token": {
			if (empty(p.get("app_id")) || empty(p.get("app_secret"))) {
				return json("res_code", 1, "res_message", "app_id and app_secret needed");
			}
			String token = UUID.randomUUID().toString();
			accessTokens.add(token);
			return json("res_code", 0, "access_token", token, "expires_in", 2592000);
		}
		case "token": {
			if (!accessTokens.contains(p.get("access_token"))) {
				return json("res_code", 1, "res_message", "invalid access_token");
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return json("res_code", 0, "token", token);
		}
		case "send": {
			if (!accessTokens.contains(p.get("access_token")) || !tokens.contains(p.get("token")) || empty(p.get("phone"))) {
				return json("res_code", 1, "res_message", "invalid token or phone");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			String identifier = UUID.randomUUID().toString().replace("-", "");
			smsCodes.put(identifier, new String[] { p.get("phone"), code });
			log("SMS " + p.get("phone") + " " + code);
			return json("res_code", 0, "identifier", identifier, "create_at", System.currentTimeMillis() / 1000);
		}
		case "tingxiebao_register.php": {
			String[] sent = smsCodes.get(p.get("identifier"));
			if (sent == null || !sent[0].equals(p.get("user_name")) || !sent[1].equals(p.get("rand_code"))) {
				return json("res_code", 1, "reason", "短信验证码错误");
			}
			if (user != null) {
				return json("res_code", 2, "reason", "该手机号已经注册，请直接登陆");
			}
			user = new User();
			user.phone = p.get("user_name");
			user.password = p.get("password");
			user.nickname = p.get("nickname");
			users.put(user.phone, user);
			smsCodes.remove(p.get("identifier"));
			return json("res_code", 0, "class_id", 0, "name", user.nickname);
		}
		case "tingxiebao_login.php":
			if (user == null || !user.password.equals(p.get("password"))) {
				return json("res_code", 1, "reason", "用户名或密码错误");
			}
			return json("res_code", 0, "version", version, "class_id", user.classId, "name", user.nickname,
					"text_ids", user.classId > 0 ? textIds(user.classId) : null);
		case "tingxiebao_synctexts.php":
			if (user == null) {
				return json("res_code", 401);
			}
			if (user.classId <= 0) {
				return json("res_code", 1404);
			}
			return json("res_code", 0, "text_ids", textIds(user.classId));
		case "tingxiebao_down_text.php":
			for (Text t : texts) {
				if (String.valueOf(t.id).equals(p.get("text_id"))) {
					User creator = users.get(t.creator);
					return json("res_code", 0, "text_id", t.id, "class_id", t.classId, "creator_name", t.creator,
							"nickname", creator == null ? "" : creator.nickname, "language", t.fields.get("language"),
							"course", t.fields.get("course"), "title", t.fields.get("title"), "text", t.fields.get("text"),
							"type", Integer.parseInt(t.fields.get("type")));
				}
			}
			return json("res_code", 404);
		case "tingxiebao_submit_text.php": {
			if (user == null) {
				return json("res_code", 401);
			}
			Text text = null;
			for (Text t : texts) {
				if (t.classId == user.classId && t.fields.get("language").equals(p.get("language"))
						&& t.fields.get("course").equals(p.get("course")) && t.fields.get("title").equals(p.get("title"))
						&& t.fields.get("type").equals(p.get("type"))) {
					text = t;
				}
			}
			if ("update".equals(p.get("cmd"))) {
				if (text == null || !text.creator.equals(user.phone)) {
					return json("res_code", 403);
				}
			} else if (text != null) {
				return json("res_code", 409, "reason", "课文已经存在");
			} else {
				text = new Text();
				text.id = ++lastTextId;
				text.classId = user.classId;
				text.creator = user.phone;
				texts.add(text);
			}
			for (String key : new String[] { "language", "course", "title", "text", "type" }) {
				text.fields.put(key, p.get(key));
			}
			return json("res_code", 0, "text_id", text.id);
		}
		case "tingxiebao_delete_text.php":
			for (Text t : texts) {
				if (String.valueOf(t.id).equals(p.get("text_id"))) {
					if (user == null || !t.creator.equals(user.phone)) {
						return json("res_code", 403);
					}
					texts.remove(t);
					return json("res_code", 0);
				}
			}
			return json("res_code", 404);
		case "riseSuggestion.php":
			suggestions.add(p);
			log("suggestion " + p.get("suggestion"));
			return json("res_code", 0);
		case "tingxiebao_submit_result.php":
			if (user == null) {
				return json("res_code", 401);
			}
			results.add(p);
			log("result " + p.get("user_name") + " " + p.get("result"));
			return json("res_code", 0);
		case "tingxiebao_submit_detail.php": {
			if (user == null) {
				return json("res_code", 401);
			}
			Klass klass = null;
			Map<String, String> fields = new LinkedHashMap<>();
			for (String key : new String[] { "province", "city", "district", "school", "enter_year", "class_no", "class_type" }) {
				fields.put(key, p.get(key));
			}
			for (Klass k : classes) {
				if (k.fields.equals(fields)) {
					klass = k;
				}
			}
			if (klass == null) {
				klass = new Klass();
				klass.id = classes.size() + 1;
				klass.creator = user.phone;
				klass.fields = fields;
				classes.add(klass);
			}
			user.classId = klass.id;
			return json("res_code", 0, "class_id", klass.id, "creator", klass.creator.equals(user.phone) ? 1 : 0,
					"text_ids", textIds(klass.id));
		}
		case "tingxiebao_get_detail.php":
			for (Klass k : classes) {
				if (String.valueOf(k.id).equals(p.get("class_id"))) {
					if (user != null) {
						user.classId = k.id;
					}
					return json("res_code", 0, "province", k.fields.get("province"), "city", k.fields.get("city"),
							"district", k.fields.get("district"), "school", k.fields.get("school"),
							"enter_year", k.fields.get("enter_year"), "class_no", k.fields.get("class_no"),
							"class_type", k.fields.get("class_type"), "class_id", k.id,
							"creator", user != null && k.creator.equals(user.phone) ? 1 : 0, "text_ids", textIds(k.id));
				}
			}
			return json("res_code", 404);
		default:
			return null;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static Object textIds(int classId) {
		StringBuilder sb = new StringBuilder("[");
		for (Text t : texts) {
			if (t.classId == classId) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"text_id\":").append(t.id).append('}');
			}
		}
		return new StringBuilder(sb.append(']'));
	}

	/** Builds a JSON object of key, value pairs; a StringBuilder value is raw JSON, null is left out. */
	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v == null) {
				continue;
			}
			sb.append(sb.length() > 1 ? "," : "").append('"').append(kv[i]).append("\":");
			if (v instanceof String) {
				sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			} else {
				sb.append(v);
			}
		}
		return sb.append('}').toString();
	}

	/** A zip that claims to be version's apk but carries no signature, so the app must refuse it. */
	static byte[] unsignedApk() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README"));
			zip.write(("unsigned build of version " + version + ", made " + new Date()).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
