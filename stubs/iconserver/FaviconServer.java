/*
 * A small replacement for the favicon server the app asks for icons
 * (http://www.google.com/s2/favicons?domain=..., Constants.downloadFaviconUrl and its copy in
 * DownloadFaviconAsyncTask), which can't be reached here. It is an HTTP server on 127.0.0.1 that
 * the JVM's HTTP is pointed at as its proxy (the system properties http.proxyHost=127.0.0.1 and
 * http.proxyPort=<its port>; HttpURLConnection honours them), so the code's URL stays as written.
 * It answers GET /s2/favicons?domain=<host>[/path] with a 16x16 PNG whose colour derives from the
 * host; every other request gets 404 and nothing is forwarded anywhere.
 *
 * In a JVM: FaviconServer.start() (a free port, sets both properties, once per JVM).
 * As a program: java -cp target/classes iconserver.FaviconServer <port>, then run the app's JVM
 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package iconserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class FaviconServer implements HttpHandler {

	private static final String STARTED_PROPERTY = "iconserver.port";
	private static final int SIZE = 16;

	private FaviconServer() {
	}

	/**
	 * Starts the server on a free port of 127.0.0.1 unless this JVM already runs one, and points
	 * the JVM's HTTP at it. Returns the port.
	 */
	public static synchronized int start() {
		String running = System.getProperty(STARTED_PROPERTY);
		int port = running != null ? Integer.parseInt(running) : listen(0);
		System.setProperty(STARTED_PROPERTY, String.valueOf(port));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static void main(String[] args) {
		int port = listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("favicon server on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	private static int listen(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", new FaviconServer());
			server.start();
			return server.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException("favicon server: " + e, e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String domain = domain(exchange);
			if (!"GET".equals(exchange.getRequestMethod()) || domain == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] png = icon(domain);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			OutputStream out = exchange.getResponseBody();
			out.write(png);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The host named by ?domain=, for a request to the favicon service; otherwise null. */
	private static String domain(HttpExchange exchange) {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		if (host == null || !host.toLowerCase(Locale.US).startsWith("www.google.com")
				|| !"/s2/favicons".equals(exchange.getRequestURI().getPath())) {
			return null;
		}
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			if (pair.startsWith("domain=")) {
				String value = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
				String name = value.split("/")[0].trim().toLowerCase(Locale.US);
				return name.isEmpty() ? null : name;
			}
		}
		return null;
	}

	/** A 16x16 RGB PNG: a square in a colour taken from the domain's hash, with a darker rim. */
	static byte[] icon(String domain) throws IOException {
		int hash = domain.hashCode();
		int r = 64 + ((hash >>> 16) & 0xff) * 3 / 4;
		int g = 64 + ((hash >>> 8) & 0xff) * 3 / 4;
		int b = 64 + (hash & 0xff) * 3 / 4;

		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				boolean rim = x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1;
				image.setRGB(x, y, rim ? (r / 2 << 16 | g / 2 << 8 | b / 2) : (r << 16 | g << 8 | b));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
