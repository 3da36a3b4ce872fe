// Stand-in for the app maker's promo server (an ad service that can't be had here): serves the
// interstitial's JSON list and the promo images from a local folder of PNG files, each named
// after the package it promotes (com.example.one.png). Plain JDK only, so it runs on a JVM too.
package example.lockers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A small HTTP server for /selfpromo/interstitiallockers.php and /promo/&lt;file&gt;. */
public class PromoServer {
	private final File folder;
	private final HttpServer server;

	/** Binds 127.0.0.1:port for the given folder of PNG images; call {@link #start()} next. */
	public PromoServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/selfpromo/interstitiallockers.php", this::list);
		server.createContext("/promo/", this::image);
	}

	/** Starts answering requests. */
	public void start() {
		server.start();
	}

	/** Stops the server at once. */
	public void stop() {
		server.stop(0);
	}

	/** Answers {"img": "url1::url2", "url": "pkg1::pkg2"} built from the folder's PNG files. */
	private void list(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "127.0.0.1:" + server.getAddress().getPort();
		String[] names = folder.list((dir, name) -> name.endsWith(".png"));
		if (names == null)
			names = new String[0];
		Arrays.sort(names);
		StringBuilder img = new StringBuilder(), url = new StringBuilder();
		for (String name : names) {
			String sep = img.length() == 0 ? "" : "::";
			img.append(sep).append("http://").append(host).append("/promo/").append(name);
			url.append(sep).append(name.substring(0, name.length() - 4));
		}
		String json = "{\"img\": \"" + escape(img) + "\", \"url\": \"" + escape(url) + "\"}";
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers the named file's bytes, or 404 if there is no such file in the folder. */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/promo/".length());
		File file = new File(folder, name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
			send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String escape(CharSequence s) {
		return s.toString().replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** Usage: PromoServer &lt;folder&gt; [port] (port defaults to 80). Runs until killed. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: PromoServer <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new PromoServer(new File(args[0]), port).start();
		System.out.println("Serving promos from " + args[0] + " at http://127.0.0.1:" + port + "/");
	}
}
