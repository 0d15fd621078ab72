// Stand-in for the servers the app talks to, for the tests and the start: the transit REST API
// (www.transit-app.example: updateApp, getClosestStations, /uploads images, also served for
// images.example), the Bilbobus wait page (api.batura.mobi/bilbus/esperawap) and Google's web APIs
// (maps.googleapis.com: Places autocomplete, details, nearby search, Directions).
// Run: java stubs/server/Server.java PORT [DATA_DIR]. Clients reach it as their HTTP proxy, so each
// request carries an absolute URL; answers go by its host. Data: the *.txt files beside this file.
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Answers HTTP requests sent to it as a proxy by dispatching on the request's host and path to
 * handlers that build replies from the pipe-separated tables in the data folder, which are read
 * again on every request. Each JSON reply is a tree of maps, lists, numbers and strings that the
 * hand-written serializer turns into text, and any thrown exception becomes a 500 with the body
 * "error". Unknown host and path pairs get a 404, except image paths under uploads, which get a
 * generated 48 by 48 PNG of one colour whatever file is named.
 */
public class Server {
	static Path dir;

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args.length > 1 ? args[1] : ProcessHandle.current().info().arguments().map(a -> {
			for (String s : a) if (s.endsWith("Server.java")) return Paths.get(s).toAbsolutePath().getParent().toString();
			return "stubs/server"; }).orElse("stubs/server"));
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 50);
		s.createContext("/", x -> {
			try {
				URI u = x.getRequestURI();
				String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
				Map<String, String> q = new HashMap<>();
				if (u.getRawQuery() != null) for (String p : u.getRawQuery().split("&")) {
					int i = p.indexOf('=');
					q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
				}
				handle(x, host.toLowerCase(), u.getPath(), q);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain", "error".getBytes());
			}
		});
		s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		s.start();
		// Ends with the build that started it
		ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
		System.out.println("stub server on " + args[0] + ", data in " + dir);
	}

	static void handle(HttpExchange x, String host, String path, Map<String, String> q) throws Exception {
		Object r = null;
		if ((host.equals("www.transit-app.example") || host.equals("images.example")) && path.startsWith("/uploads/")) {
			send(x, 200, "image/png", png(path.substring(9)));
			return;
		}
		if (host.equals("www.transit-app.example")) {
			if (path.equals("/rest/api.php/updateApp")) r = update(q.getOrDefault("date", ""));
			else if (path.equals("/rest/api.php/getClosestStations")) r = closest(q);
		} else if (host.equals("api.batura.mobi") && path.equals("/bilbus/esperawap")) {
			send(x, 200, "text/html; charset=ISO-8859-1", waitPage(q.getOrDefault("stop", "")).getBytes(StandardCharsets.ISO_8859_1));
			return;
		} else if (host.equals("maps.googleapis.com")) {
			if (path.equals("/maps/api/place/autocomplete/json")) r = autocomplete(q.getOrDefault("input", ""));
			else if (path.equals("/maps/api/place/details/json")) r = details(q.getOrDefault("reference", ""));
			else if (path.equals("/maps/api/place/nearbysearch/json")) r = nearby(q);
			else if (path.equals("/maps/api/directions/json")) r = directions(q);
		}
		if (r == null) send(x, 404, "text/plain", ("not found: " + host + path).getBytes());
		else send(x, 200, "application/json; charset=UTF-8", json(r).getBytes(StandardCharsets.UTF_8));
	}

	// ---- data: '#' comments, a header line, then rows of '|'-separated fields
	static List<Map<String, String>> table(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] head = null;
		for (String line : Files.readAllLines(dir.resolve(name + ".txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (head == null) { head = f; continue; }
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) m.put(head[i], i < f.length ? f[i] : "");
			rows.add(m);
		}
		return rows;
	}

	// ---- transit REST API
	static Object update(String date) throws IOException {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String t : new String[] {"pois", "categories", "poi_category", "offers"}) {
			List<Map<String, String>> changed = new ArrayList<>();
			for (Map<String, String> row : table(t)) if (row.get("last_update").compareTo(date) > 0) changed.add(row);
			r.put(t, changed);
		}
		r.put("current_date", List.of(Map.of("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))));
		return r;
	}

	static Object closest(Map<String, String> q) throws IOException {
		double radio = Double.parseDouble(q.getOrDefault("radio", "500"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("source", stopsNear(num(q.get("sourceX")), num(q.get("sourceY")), radio));
		r.put("destination", stopsNear(num(q.get("destinationX")), num(q.get("destinationY")), radio));
		return r;
	}

	static List<Map<String, String>> stopsNear(double lat, double lng, double radio) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : table("stops")) {
			long d = Math.round(dist(lat, lng, num(s.get("lat")), num(s.get("lng"))));
			if (d > radio) continue;
			for (String line : s.get("lines").split(","))
				out.add(new LinkedHashMap<>(Map.of("id", s.get("id"), "name", s.get("name"), "coordX", s.get("lat"), "coordY", s.get("lng"), "lineName", line, "distance", "" + d)));
		}
		out.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("distance"))));
		return out;
	}

	// a solid square whose colour comes from the file name
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int c = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
		for (int y = 0; y < 48; y++) for (int i = 0; i < 48; i++) img.setRGB(i, y, c);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ---- Bilbobus wait page: minutes from the clock, the line's frequency and the stop's place on the line
	static String waitPage(String id) throws IOException {
		List<Map<String, String>> stops = table("stops");
		StringBuilder h = new StringBuilder("<html><head><title>Bilbobus</title></head><body>\n");
		Map<String, String> stop = null;
		for (Map<String, String> s : stops) if (s.get("id").equals(id)) stop = s;
		if (stop == null) return h.append("<h1>Parada no encontrada</h1>\n</body></html>").toString();
		h.append("<h1>").append(stop.get("name")).append("</h1>\n<p>Parada ").append(id).append("</p>\n");
		int now = LocalDateTime.now().getHour() * 60 + LocalDateTime.now().getMinute();
		for (Map<String, String> line : table("lines")) {
			String n = line.get("name");
			int order = 0;
			boolean here = false;
			for (Map<String, String> s : stops) {
				if (!Arrays.asList(s.get("lines").split(",")).contains(n)) continue;
				if (s == stop) { here = true; break; }
				order++;
			}
			if (!here) continue;
			int f = Integer.parseInt(line.get("frequency")), m = (f - (now - 2 * order) % f) % f;
			h.append("<b><u>Línea: ").append(n).append(" - ").append(line.get("destination")).append("</u> ")
				.append(m == 0 ? "llegando" : m + " min").append("</b><br/>\n");
		}
		return h.append("</body></html>").toString();
	}

	// ---- Google Places and Directions
	static Object autocomplete(String input) throws IOException {
		List<Object> preds = new ArrayList<>();
		List<Map<String, String>> places = table("places");
		String in = fold(input.trim());
		for (int i = 0; i < places.size(); i++) {
			Map<String, String> p = places.get(i);
			if (in.isEmpty() || !fold(p.get("name") + " " + p.get("address")).contains(in)) continue;
			preds.add(Map.of("description", p.get("name") + ", " + p.get("address") + ", Bilbao, España",
				"reference", "ref" + i, "types", List.of(p.get("types").split(","))));
		}
		return Map.of("status", preds.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", preds);
	}

	static Object details(String ref) throws IOException {
		List<Map<String, String>> places = table("places");
		// Unlike Google's Places details service, a reference is understood only as "ref" followed
		// by a row index into the places table, as handed out by the autocomplete and nearby
		// handlers here; any other value gives NOT_FOUND.
		int i = ref.matches("ref\\d+") ? Integer.parseInt(ref.substring(3)) : -1;
		if (i < 0 || i >= places.size()) return Map.of("status", "NOT_FOUND");
		Map<String, String> p = places.get(i);
		return Map.of("status", "OK", "result", Map.of("name", p.get("name"), "formatted_address", p.get("address") + ", Bilbao, España",
			"reference", ref, "geometry", Map.of("location", loc(num(p.get("lat")), num(p.get("lng"))))));
	}

	static Object nearby(Map<String, String> q) throws IOException {
		String[] l = q.getOrDefault("location", "").split(",");
		if (l.length != 2) return Map.of("status", "INVALID_REQUEST", "results", List.of());
		double lat = num(l[0]), lng = num(l[1]), radius = num(q.getOrDefault("radius", "1000"));
		List<String> types = Arrays.asList(q.getOrDefault("types", q.getOrDefault("type", "")).split("\\|"));
		List<Map<String, String>> places = table("places");
		List<Object[]> found = new ArrayList<>();
		for (int i = 0; i < places.size(); i++) {
			Map<String, String> p = places.get(i);
			List<String> pt = Arrays.asList(p.get("types").split(","));
			double d = dist(lat, lng, num(p.get("lat")), num(p.get("lng")));
			if (d <= radius && (types.contains("") || !Collections.disjoint(types, pt)))
				found.add(new Object[] {d, Map.of("name", p.get("name"), "vicinity", p.get("address") + ", Bilbao", "reference", "ref" + i,
					"types", pt, "geometry", Map.of("location", loc(num(p.get("lat")), num(p.get("lng")))))});
		}
		// Results are ordered by straight-line distance from the given location, whereas Google's
		// nearby search ranks by prominence unless asked to rank by distance; when no type is
		// given, every place within the radius matches.
		found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
		List<Object> res = new ArrayList<>();
		for (Object[] o : found) res.add(o[1]);
		return Map.of("status", res.isEmpty() ? "ZERO_RESULTS" : "OK", "results", res);
	}

	// An L-shaped path: first north/south, then east/west; each straight part is one step.
	static Object directions(Map<String, String> q) {
		// Unlike Google's Directions service, no road network is used: origin and destination must
		// be "lat,lng" pairs, or the answer is NOT_FOUND, and the route is the L-shaped path at a
		// fixed 80 metres a minute walking or 500 driving, with any mode other than driving
		// counted as walking.
		String[] o = q.getOrDefault("origin", "").split(","), d = q.getOrDefault("destination", "").split(",");
		if (o.length != 2 || d.length != 2) return Map.of("status", "NOT_FOUND", "routes", List.of());
		boolean walk = !"driving".equals(q.getOrDefault("mode", "driving"));
		double speed = walk ? 80 : 500, la1 = num(o[0]), ln1 = num(o[1]), la2 = num(d[0]), ln2 = num(d[1]);
		double[][] pts = {{la1, ln1}, {la2, ln1}, {la2, ln2}};
		List<Object> steps = new ArrayList<>();
		long total = 0, secs = 0;
		String ns = la2 >= la1 ? "norte" : "sur", ew = ln2 >= ln1 ? "este" : "oeste";
		for (int i = 0; i < 2; i++) {
			double m = dist(pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1]);
			if (m < 1 && !(i == 1 && steps.isEmpty())) continue;
			String text = steps.isEmpty() ? "Dirígete al <b>" + (i == 0 ? ns : ew) + "</b>"
				: "Gira a la <b>" + ((ns.equals("norte") == ew.equals("este")) ? "derecha" : "izquierda") + "</b> hacia el <b>" + ew + "</b>";
			long mm = Math.round(m), s = Math.round(m / speed * 60);
			total += mm; secs += s;
			steps.add(Map.of("html_instructions", text, "travel_mode", walk ? "WALKING" : "DRIVING", "distance", distance(mm), "duration", duration(s),
				"start_location", loc(pts[i][0], pts[i][1]), "end_location", loc(pts[i + 1][0], pts[i + 1][1])));
		}
		Map<String, Object> leg = Map.of("steps", steps, "distance", distance(total), "duration", duration(secs),
			"start_location", loc(la1, ln1), "end_location", loc(la2, ln2));
		return Map.of("status", "OK", "routes", List.of(Map.of("summary", walk ? "A pie" : "En coche", "legs", List.of(leg))));
	}

	static Object distance(long m) {
		return Map.of("value", m, "text", m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0).replace('.', ','));
	}

	static Object duration(long s) {
		long min = Math.max(1, Math.round(s / 60.0));
		return Map.of("value", s, "text", min < 60 ? min + " min" : min / 60 + " h " + min % 60 + " min");
	}

	static Object loc(double lat, double lng) {
		return Map.of("lat", lat, "lng", lng);
	}

	// ---- helpers
	static double dist(double la1, double ln1, double la2, double ln2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
			+ Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((ln2 - ln1) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static double num(String s) {
		return Double.parseDouble(s.trim());
	}

	static String fold(String s) {
		return java.text.Normalizer.normalize(s.toLowerCase(), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object e : (List<?>) o) j.add(json(e));
			return j.toString();
		}
		if (o instanceof Number) return o.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
