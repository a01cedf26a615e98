// Stand-in for the app's backend server: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, every host and path to one handler.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests: POST /fossportal/jsonapi/app/&lt;name&gt; with {"msgHeader":{...},"msgBody":{...}} (or multipart with the
 * fields requestjson and headpic); replies {"msgHeader":{...},"msgBody":{"result","msgContent","errorcode","errordescription"}}.
 * GET serves pictures and the apk.
 */
public class StubServer {

	private static final String PREFIX = "/fossportal/jsonapi/app/";
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static Backend backend;
	private static boolean started;
	private static final Set<String> clearCalls = ConcurrentHashMap.newKeySet();

	/** Starts the servers once per JVM. */
	public static synchronized void start() {
		if (started) return;
		try {
			backend = new Backend(loadSeed());
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// loads the JDK's TLS classes now, before Robolectric puts Conscrypt first among the providers
			ssl.createSSLEngine();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(pool);
				s.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** Reloads the seed state: no users, bindings, orders or uploads, and no calls in clear. */
	public static synchronized void reset() {
		try {
			backend = new Backend(loadSeed());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		clearCalls.clear();
	}

	/** The endpoints called over plain HTTP since the last reset, by name. */
	public static Set<String> clearCalls() {
		return clearCalls;
	}

	/** The last code "sent" to this number, or null. */
	public static synchronized String smsCode(String mobile) {
		return backend.smsCode(mobile);
	}

	/** What checkVersion answers from now on. */
	public static synchronized void setLatestVersion(int versionCode, String versionName) {
		backend.version.addProperty("versioncode", versionCode);
		backend.version.addProperty("versionname", versionName);
	}

	/** Adds a package (traffic in bytes, time in seconds or a count) to a SIM, making the SIM known if needed. */
	public static synchronized void addPackage(String sim, long cardtypeid, long totalnum, long lastnum, long expiredate) {
		backend.addPackage(sim, cardtypeid, totalnum, lastnum, expiredate);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server listening on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	private static JsonObject loadSeed() throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(
				System.getProperty("stubserver.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out;
			if ("POST".equals(ex.getRequestMethod())) {
				// This stub keeps its own record of the endpoint name of each POST that arrives
				// over plain HTTP rather than HTTPS, so tests can read it through clearCalls until
				// the next reset.
				if (!(ex instanceof HttpsExchange)) clearCalls.add(path.substring(path.lastIndexOf('/') + 1));
				out = post(path, ex.getRequestHeaders().getFirst("Content-Type"), in).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			} else {
				synchronized (StubServer.class) {
					out = backend.file(path);
				}
				if (out == null) {
					ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
					return;
				}
				String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk")
						? "application/vnd.android.package-archive" : type != null ? type : "image/png");
			}
			ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static String post(String path, String contentType, byte[] in) {
		String json = new String(in, StandardCharsets.UTF_8);
		byte[] headpic = null;
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = multipart(contentType, in);
			json = new String(parts.getOrDefault("requestjson", new byte[0]), StandardCharsets.UTF_8);
			headpic = parts.get("headpic");
		}
		JsonObject header = new JsonObject(), body = new JsonObject(), reply = new JsonObject();
		header.addProperty("version", "V0.1");
		header.addProperty("timestamp", new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date()));
		reply.add("msgHeader", header);
		reply.add("msgBody", body);
		try {
			JsonObject request = JsonParser.parseString(json).getAsJsonObject();
			String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
			JsonObject content;
			synchronized (StubServer.class) {
				content = backend.call(name, object(request, "msgHeader"), object(request, "msgBody"), headpic);
			}
			result(body, "success", content, 0, "");
		} catch (Backend.Fail f) {
			result(body, "fail", new JsonObject(), f.code, f.getMessage());
		} catch (RuntimeException e) {
			result(body, "fail", new JsonObject(), 2, "请求格式错误");
		}
		return reply.toString();
	}

	private static void result(JsonObject body, String result, JsonObject content, int code, String description) {
		body.addProperty("result", result);
		body.add("msgContent", content);
		body.addProperty("errorcode", code);
		body.addProperty("errordescription", description);
	}

	/** msgHeader or msgBody; msgBody is "" when the app has none */
	private static JsonObject object(JsonObject request, String key) {
		JsonElement e = request.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** multipart/form-data fields by name */
	private static Map<String, byte[]> multipart(String contentType, byte[] in) {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(in, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find() && part.endsWith("\r\n")) {
				parts.put(m.group(1), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
