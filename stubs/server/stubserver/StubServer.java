/*
 * Stand-in for the update server and the download hosts, which can't be had here. It serves the
 * files of one folder at their paths whatever Host a request names, so a JVM proxy setting
 * (http.proxyHost/http.proxyPort) can point the code's fixed hosts at it, honouring
 * "Range: bytes=N-". It answers the update check (versionmanage/GetVersionUpdate?vc=..&pkg=..)
 * from the APKs in the folder named <package>_<versionCode>_<versionName>.apk.
 *
 * Run: java stubs/server/stubserver/StubServer.java PORT FOLDER   (port 0: any free port)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	private final HttpServer server;
	private final File root;

	public StubServer(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/versionmanage/GetVersionUpdate")) {
				sendUpdate(ex);
			} else {
				sendFile(ex, new File(root, path).getCanonicalFile());
			}
		} finally {
			ex.close();
		}
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		long length = file.length();
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean ranged = range != null && range.matches("bytes=\\d+-");
		if (ranged) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
			if (start >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(ranged ? 206 : 200, length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r");
				OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		}
	}

	/**
	 * The newest APK of the asked package at or above the asked versionCode (the same versionCode
	 * means there is nothing newer), or "{}" when there is none.
	 */
	private void sendUpdate(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String pkg = query.get("pkg");
		int asked = Integer.parseInt(query.getOrDefault("vc", "0"));
		String best = null;
		int bestCode = asked - 1;
		String[] names = root.list();
		for (String name : names == null ? new String[0] : names) {
			String[] parts = name.split("_");
			if (parts.length == 3 && parts[0].equals(pkg) && name.endsWith(".apk")
					&& parts[1].matches("\\d+") && Integer.parseInt(parts[1]) > bestCode) {
				best = name;
				bestCode = Integer.parseInt(parts[1]);
			}
		}
		String body = "{}";
		if (best != null) {
			String versionName = best.substring(best.lastIndexOf('_') + 1, best.length() - 4);
			String host = ex.getRequestHeaders().getFirst("Host");
			body = "{\"desc\":\"" + pkg + " " + versionName + "\",\"vc\":\"" + bestCode
					+ "\",\"vn\":\"" + versionName + "\",\"url\":\"http://"
					+ (host != null ? host : "localhost:" + getPort()) + "/" + best + "\"}";
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StubServer serving " + server.root + " on port " + server.getPort());
	}
}
