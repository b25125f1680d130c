// Stand-in for the app's photo service and its house-ad server (banner, icon and interstitial),
// which can't be had here. It answers the app's fixed URLs on this machine: plain HTTP on
// 127.0.0.1:80 (promo.example) and HTTPS on 127.0.0.1:443 (www.adserver.example), once stubs/hosts
// points those names here and stubs/standin.jks, its key, is trusted. It answers from the files
// of its folder: frames/ holds the photo frames, ads/ one image for each advertised package,
// named <package>.png. Run alone from the project's root (ports 80 and 443 need root):
//     java stubs/server/standin/StandInServer.java
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	/**
	 * The folder it answers from, read again for every request.
	 */
	public static volatile File root = new File("stubs");
	/**
	 * Seconds until a banner or icon is fetched again.
	 */
	static final String TIMER_SECONDS = "30";
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	/**
	 * Starts both servers once for this JVM.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", StandInServer::handle);
			http.start();
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(new File(root, "standin.jks"))) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StandInServer::handle);
			https.start();
		} catch (BindException e) {
			// Already started by another class loader of this JVM.
		}
		started = true;
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
					+ exchange.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/selfpro/")) {
				answerService(exchange, path, base);
			} else if (path.matches("/frames/(thumb|middle|full)/[^/]+")) {
				answerFile(exchange, "frames", path.substring(path.lastIndexOf('/') + 1));
			} else if (path.matches("/ads/[^/]+")) {
				answerFile(exchange, "ads", path.substring(path.lastIndexOf('/') + 1));
			} else {
				answer(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * A POST with form field id = k answers the k-th file (k mod count) of the service's folder
	 * and id or index = the next one, (k + 1) mod count.
	 */
	private static void answerService(HttpExchange exchange, String path, String base) throws IOException {
		String id = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "id");
		if (id == null || !id.matches("\\d+")) {
			answer(exchange, 400, "text/plain", "id must be a number".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<String> files = list(path.startsWith("/selfpro/photoframe/") ? "frames" : "ads");
		if (files.isEmpty()) {
			answer(exchange, 404, "text/plain", "nothing to serve".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int k = (int) (Long.parseLong(id) % files.size());
		String name = files.get(k);
		String next = String.valueOf((k + 1) % files.size());
		String packageName = name.substring(0, name.lastIndexOf('.'));
		String json;
		if (path.startsWith("/selfpro/photoframe/")) {
			json = json("id", next, "thumbnailUrl", base + "/frames/thumb/" + name,
					"middleImageUrl", base + "/frames/middle/" + name,
					"fullImageUrl", base + "/frames/full/" + name, "imageName", name);
		} else if (path.startsWith("/selfpro/instantialadd/")) {
			json = json("index", next, "packageName", packageName, "thumbnail", base + "/ads/" + name);
		} else if (path.startsWith("/selfpro/banner/") || path.startsWith("/selfpro/icon/")) {
			json = json("index", next, "pkgName", packageName, "timer", TIMER_SECONDS, "url", base + "/ads/" + name);
		} else {
			answer(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
			return;
		}
		answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void answerFile(HttpExchange exchange, String folder, String name) throws IOException {
		File file = new File(new File(root, folder), name);
		if (!name.endsWith(".png") || !file.isFile()) {
			answer(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
	}

	/**
	 * The PNG files of the folder, sorted by name.
	 */
	private static List<String> list(String folder) {
		String[] names = new File(root, folder).list((dir, name) -> name.endsWith(".png"));
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private static String formField(String body, String key) {
		for (String pair : body.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0 && URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8).equals(key)) {
				return URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/**
	 * A JSON object of string values from key, value pairs.
	 */
	private static String json(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
