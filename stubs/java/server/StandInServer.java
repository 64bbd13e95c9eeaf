// Stand-in for the three servers the app talks to, which can't be had here: the stats server
// (stats.example), the optician finder (api.example/findopticians.ashx) and the static map
// image (maps.googleapis.com/maps/api/staticmap). It listens on a free loopback port and
// becomes the JVM's HTTP proxy, so the app's own URLs reach it unchanged.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

	/** The data files, from the project's folder. */
	private static final File DATA = new File("stubs/data");
	private static final int MAX_RESULTS = 10;

	private final HttpServer server;
	private final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public static StandInServer start() throws IOException {
		StandInServer standIn = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
		return standIn;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Every stats request so far, each with all its fields, in the order they came. */
	public List<Map<String, String>> stats() {
		synchronized (stats) {
			return new ArrayList<Map<String, String>>(stats);
		}
	}

	/** Waits up to 5 s for a stats request with the given mode and field value, and gives it. */
	public Map<String, String> awaitStats(String mode, String field, String value) throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			for (Map<String, String> request : stats()) {
				if (mode.equals(request.get("mode")) && (field == null || value.equals(request.get(field)))) {
					return request;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + mode + " request reached the stats server; it got " + stats());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> query = parseQuery(uri.getRawQuery());
		try {
			if ("stats.example".equals(host) && uri.getPath().equals("/visiontest/api/api.php")) {
				stats.add(query);
				answer(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
			} else if ("api.example".equals(host) && uri.getPath().equals("/findopticians.ashx")) {
				answer(exchange, 200, "application/json", findOpticians(query).getBytes(StandardCharsets.UTF_8));
			} else if ("maps.googleapis.com".equals(host) && uri.getPath().equals("/maps/api/staticmap")) {
				String[] size = query.get("size").split("x");
				answer(exchange, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
			} else {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			answer(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The opticians nearest to lat/lng, or to the town or post code addr, nearest first, as the
	 * JSON the app reads. A place the data doesn't know gives no results.
	 */
	private static String findOpticians(Map<String, String> query) throws IOException {
		double[] from = null;
		if (query.containsKey("addr")) {
			String place = query.get("addr").replace(" ", "");
			for (String[] row : rows("places.tsv")) {
				if (row[0].replace(" ", "").equalsIgnoreCase(place)) {
					from = new double[] {Double.parseDouble(row[1]), Double.parseDouble(row[2])};
				}
			}
		} else {
			from = new double[] {Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))};
		}

		final List<Object[]> found = new ArrayList<Object[]>();
		if (from != null) {
			for (String[] row : rows("opticians.tsv")) {
				found.add(new Object[] {row, miles(from[0], from[1], Double.parseDouble(row[4]), Double.parseDouble(row[5]))});
			}
		}
		Collections.sort(found, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[1], (Double) b[1]);
			}
		});

		StringBuilder json = new StringBuilder("{\"results\":[");
		for (int index = 0; index < Math.min(MAX_RESULTS, found.size()); index++) {
			String[] row = (String[]) found.get(index)[0];
			json.append(index == 0 ? "" : ",")
				.append("{\"name\":").append(quote(row[0]))
				.append(",\"address\":").append(quote(row[1]))
				.append(",\"telephone\":").append(quote(row[2]))
				.append(",\"email\":").append(quote(row[3]))
				.append(",\"lat\":").append(row[4])
				.append(",\"long\":").append(row[5])
				.append(",\"isVisioOffice\":").append(Boolean.parseBoolean(row[6]))
				.append(",\"distance\":").append(Math.round((Double) found.get(index)[1] * 10) / 10.0)
				.append('}');
		}
		return json.append("]}").toString();
	}

	/** Great-circle distance in miles. */
	private static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A plain light grey PNG of the given size. */
	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, 0xDDDDDD);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				fields.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
