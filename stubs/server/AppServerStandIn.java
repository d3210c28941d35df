/*
 * Stand-in for the app's server, which is not to be had: the journey-planner and car-sharing
 * service that unnamed.ServerClient / unnamed.ServerApi (and the stop search unnamed.AutoCompleteTask)
 * reach under R.string.app_server_url. A small HTTP server on loopback that computes its answers
 * from the request and its own few stops, lines and vehicles. Its ticket booking (a single ticket
 * or a card's season ticket) is billing: it answers unpaid unless a test's own call
 * (setBookingPaid) says the booking is paid. The fare of a card check-in or check-out is billing
 * too: the server reserves a session for it only when a test's own call (setFarePaid) says so,
 * and signs the transaction the app sends for that session.
 *
 * The paths, query keys and JSON keys are the ones the running app showed: the requests it sent
 * (logged here in a test run) and its own "No value for ..." messages for the keys it reads. The
 * stop search path and its query key are AutoCompleteTask's own. The stops' times within a leg are
 * in the one form the app's parser read back unchanged in a test run. The upload of collected check-in
 * records (ServerApi.isSuccess, path seen in its request) answers "0", the answer the app takes
 * as success (seen at run time), for a whole record and "1" otherwise.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServerStandIn {
	public static final int PORT = 47321;
	/** Connections listed per search. */
	private static final int MAX_CONNECTIONS = 4;
	/** Least time to change lines, in minutes. */
	private static final int CHANGE_MINUTES = 2;

	private static final String[] STOPS = { "Hauptbahnhof", "Marienplatz", "Marktplatz", "Universität", "Hafen",
			"Zoologischer Garten" };
	private static final double[][] STOP_COORDINATES = { { 48.7838, 9.1816 }, { 48.7649, 9.1681 }, { 48.7754, 9.1794 },
			{ 48.7453, 9.1053 }, { 48.7903, 9.2290 }, { 48.8046, 9.2071 } };

	/**
	 * Lines: name, transport code (the app's Category codes), the stops served with minutes from
	 * the first stop, first departure and headway in minutes; the last departure is at 23:30. Each
	 * line runs both ways on the same times.
	 */
	private static final Line[] LINES = {
			new Line("U1", 2, new int[] { 0, 1, 3 }, new int[] { 0, 4, 9 }, 5 * 60, 20),
			new Line("Bus 42", 4, new int[] { 1, 2, 5 }, new int[] { 0, 6, 15 }, 5 * 60 + 10, 30),
			new Line("S7", 2, new int[] { 4, 0, 2 }, new int[] { 0, 7, 12 }, 5 * 60 + 5, 15) };

	/** Car-sharing vehicles by the city the app asks for: address, latitude, longitude, fuel %. */
	private static final Map<String, Object[][]> VEHICLES = new HashMap<>();
	static {
		VEHICLES.put("Stuttgart", new Object[][] { { "Königstraße 1", 48.7787, 9.1780, 80 },
				{ "Schlossplatz 4", 48.7784, 9.1800, 55 }, { "Rotebühlplatz 10", 48.7750, 9.1710, 30 } });
		VEHICLES.put("München", new Object[][] { { "Marienplatz 8", 48.1374, 11.5755, 90 },
				{ "Sendlinger Tor 2", 48.1340, 11.5670, 65 } });
		VEHICLES.put("Köln", new Object[][] { { "Domkloster 4", 50.9413, 6.9583, 70 } });
		VEHICLES.put("Wien", new Object[][] { { "Stephansplatz 1", 48.2085, 16.3721, 40 },
				{ "Karlsplatz 3", 48.2006, 16.3700, 75 }, { "Praterstern 5", 48.2180, 16.3920, 60 },
				{ "Schwedenplatz 2", 48.2116, 16.3774, 85 } });
	}

	private static HttpServer server;
	/** Billing: a booking is paid only after a test's own call says so. */
	private static boolean bookingPaid;
	/** The connection of the order being booked, as the app sent it ahead of the booking. */
	private static JSONObject bookedConnection;
	private static long lastSession;
	/** Sessions whose end the app has reported (the booking's acknowledgement). */
	private static final List<Long> acknowledged = new ArrayList<>();
	private static boolean farePaid;
	/** The check-in/check-out sessions reserved and not yet ended. */
	private static final List<Long> fareSessions = new ArrayList<>();
	/** This server's terminal: its number and organisation. */
	private static final int TERMINAL = 4711, TERMINAL_ORG = 5;

	private AppServerStandIn() {
	}

	/** Starts listening on 127.0.0.1:PORT; a second call while it runs does nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", AppServerStandIn::handle);
		server.start();
	}

	/** Billing stand-in: unpaid unless a test's own call sets the booking paid. */
	public static synchronized void setBookingPaid(boolean paid) {
		bookingPaid = paid;
	}

	/** Billing stand-in: check-ins and check-outs unpaid unless a test's own call sets them paid. */
	public static synchronized void setFarePaid(boolean paid) {
		farePaid = paid;
	}

	/** The booking sessions the app has acknowledged, in order. */
	public static synchronized List<Long> acknowledgedSessions() {
		return new ArrayList<>(acknowledged);
	}

	/** Stops listening; the next start answers unpaid again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		bookingPaid = false;
		farePaid = false;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer = null;
		if (path.equals("/rest-service/ion")) {
			byte[] text = (acceptsRecord(body) ? "0" : "1").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, text.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(text);
			}
			return;
		}
		try {
			if (path.equals("/auskunft/stops") && query.containsKey("name")) {
				answer = new JSONObject().put("efapoints", findStops(query.get("name")));
			} else if (path.equals("/auskunft/trip") && exchange.getRequestMethod().equals("PUT")) {
				JSONObject search = new JSONObject(body);
				answer = new JSONObject().put("connections", findConnections(search.getJSONObject("origin").getString("n"),
						search.getJSONObject("destination").getString("n"),
						(long) (search.getDouble("datetimeunixstamp") * 1000), search.getInt("isdeparture") != 0));
			} else if (path.equals("/auskunft/c2gVehicles") && query.containsKey("loc")) {
				answer = new JSONObject().put("placemarks", vehicles(query.get("loc")));
			} else if (path.equals("/sam/TXAUTH_1_Verb")) {
				answer = order(new JSONObject(body));
			} else if (path.equals("/sam/Old_TXASTBER_mytraQ") || path.equals("/sam/TXAUTH_1")) {
				answer = book(new JSONObject(body));
			} else if (path.equals("/sam/TXCICOKONTROLLE_1")) {
				answer = reserveFare(new JSONObject(body));
			} else if (path.equals("/sam/TXCICOKONTROLLE_2_V2")) {
				answer = signFare(new JSONObject(body));
			} else if (path.equals("/sam/TXEND")) {
				answer = acknowledge(new JSONObject(body));
			}
		} catch (JSONException e) {
			answer = null;
		}
		byte[] out = (answer != null ? answer.toString() : "{}").getBytes(StandardCharsets.UTF_8);
		// no connection outlives the answer: a test class's server must not be reached later
		// through a connection kept open for it
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(answer != null ? 200 : 400, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	/**
	 * Whether an uploaded check-in record (ServerApi.isSuccess) is whole: collected data (type 2)
	 * with its id, owner, expiry, version and some raw data. The app reads "0" as taken.
	 */
	private static boolean acceptsRecord(String body) {
		try {
			JSONObject record = new JSONObject(body);
			return record.getInt("type") == 2 && record.has("id") && !record.getString("owner").isEmpty()
					&& record.has("expiry") && record.has("version") && !record.getString("rawData").trim().isEmpty();
		} catch (JSONException e) {
			return false;
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	/** The stops whose names begin with the typed text, case ignored. */
	private static JSONArray findStops(String typed) throws JSONException {
		JSONArray points = new JSONArray();
		for (int i = 0; i < STOPS.length; i++) {
			if (STOPS[i].toLowerCase().startsWith(typed.trim().toLowerCase())) {
				points.put(new JSONObject().put("n", STOPS[i]).put("t", "stop").put("id", i)
						.put("lat", STOP_COORDINATES[i][0]).put("lon", STOP_COORDINATES[i][1]));
			}
		}
		return points;
	}

	/**
	 * Direct trips and trips with one change between the two stops, without those another one
	 * beats: the first ones leaving at or after the time, or in arrival mode the last ones
	 * arriving at or before it.
	 */
	private static JSONArray findConnections(String originName, String destinationName, long time, boolean departure)
			throws JSONException {
		int origin = List.of(STOPS).indexOf(originName);
		int destination = List.of(STOPS).indexOf(destinationName);
		List<Leg[]> found = new ArrayList<>();
		if (origin >= 0 && destination >= 0 && origin != destination) {
			LocalDate day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
			List<Leg> legs = new ArrayList<>();
			for (int d = -1; d <= 1; d++) {
				for (Line line : LINES) {
					line.addTrips(day.plusDays(d), legs);
				}
			}
			for (Leg first : legs) {
				if (first.from != origin) {
					continue;
				}
				if (first.to == destination) {
					found.add(new Leg[] { first });
					continue;
				}
				Leg next = null;
				for (Leg second : legs) {
					if (second.line != first.line && second.from == first.to && second.to == destination
							&& !second.departure.isBefore(first.arrival.plusMinutes(CHANGE_MINUTES))
							&& (next == null || second.departure.isBefore(next.departure))) {
						next = second;
					}
				}
				if (next != null) {
					found.add(new Leg[] { first, next });
				}
			}
		}
		// A connection that leaves no earlier and arrives no later makes a slower one pointless.
		List<Leg[]> all = new ArrayList<>(found);
		found.removeIf(c -> all.stream().anyMatch(d -> !d[0].departure.isBefore(c[0].departure)
				&& !d[d.length - 1].arrival.isAfter(c[c.length - 1].arrival)
				&& (d[0].departure.isAfter(c[0].departure) || d[d.length - 1].arrival.isBefore(c[c.length - 1].arrival))));
		// a timetable takes the requested time to the minute
		Instant at = Instant.ofEpochMilli(time).truncatedTo(ChronoUnit.MINUTES);
		List<Leg[]> chosen = new ArrayList<>();
		if (departure) {
			found.removeIf(c -> c[0].departure.toInstant().isBefore(at));
			found.sort(Comparator.comparing((Leg[] c) -> c[0].departure).thenComparing(c -> c[c.length - 1].arrival));
			chosen.addAll(found.subList(0, Math.min(MAX_CONNECTIONS, found.size())));
		} else {
			found.removeIf(c -> c[c.length - 1].arrival.toInstant().isAfter(at));
			found.sort(Comparator.comparing((Leg[] c) -> c[c.length - 1].arrival).thenComparing(c -> c[0].departure));
			chosen.addAll(found.subList(Math.max(0, found.size() - MAX_CONNECTIONS), found.size()));
		}
		JSONArray connections = new JSONArray();
		for (Leg[] connection : chosen) {
			JSONArray parts = new JSONArray();
			int total = 0;
			for (Leg leg : connection) {
				JSONArray stops = new JSONArray();
				for (int k = 0; k < leg.stops.size(); k++) {
					int stop = leg.stops.get(k);
					String passed = STOP_TIME.format(leg.times.get(k));
					stops.put(new JSONObject().put("n", STOPS[stop]).put("dep", passed).put("arr", passed)
							.put("info", "Gleis " + leg.platform).put("coords",
									new JSONObject().put("x", STOP_COORDINATES[stop][1]).put("y", STOP_COORDINATES[stop][0])));
				}
				parts.put(new JSONObject().put("line", leg.line.name).put("hint", STOPS[leg.from] + " - " + STOPS[leg.to])
						.put("mot", leg.line.code).put("price", new JSONObject().put("total", leg.price())).put("conpts", stops));
				total += leg.price();
			}
			connections.put(new JSONObject().put("depdest", originName).put("arrdest", destinationName)
					.put("dep", iso(connection[0].departure)).put("arr", iso(connection[connection.length - 1].arrival))
					.put("gespreis", new JSONObject().put("total", total)).put("conparts", parts));
		}
		return connections;
	}

	/** Keeps the connection that the booking which follows is for. */
	private static synchronized JSONObject order(JSONObject connection) throws JSONException {
		connection.getString("depdest");
		bookedConnection = connection;
		return new JSONObject();
	}

	/**
	 * Books the kept connection for the owner, as a single ticket or (TXAUTH_1) a card's season
	 * ticket: every booking opens a session; unpaid it answers status 1 and no ticket, paid status 0
	 * with the ticket's barcode data (a card's booking reads only the status and session).
	 */
	private static synchronized JSONObject book(JSONObject request) throws JSONException {
		JSONObject answer = new JSONObject().put("sessionid", ++lastSession);
		if (bookedConnection == null || !bookingPaid) {
			return answer.put("status", 1);
		}
		String ticket = String.join(";", "T" + lastSession, String.valueOf(request.getInt("ownerid")),
				bookedConnection.getString("depdest"), bookedConnection.getString("arrdest"), bookedConnection.getString("dep"),
				String.valueOf(bookedConnection.getJSONObject("gespreis").getInt("total")));
		bookedConnection = null;
		return answer.put("status", 0).put("barcodedata", ticket);
	}

	/**
	 * Opens a session for a check-in or check-out: unpaid it answers status 1, paid status 0 with
	 * the SAM the card is to address and this server's terminal.
	 */
	private static synchronized JSONObject reserveFare(JSONObject request) throws JSONException {
		request.getInt("ownerid");
		long session = ++lastSession;
		JSONObject answer = new JSONObject().put("sessionid", session);
		if (!farePaid) {
			return answer.put("status", 1);
		}
		fareSessions.add(session);
		return answer.put("status", 0).put("csam", String.format("%016X", session)).put("terminaltyp", 12)
				.put("terminalnummer", TERMINAL).put("terminalorgid", TERMINAL_ORG).put("logtransaktionsoperatorid", TERMINAL_ORG);
	}

	/**
	 * Signs the transaction record the app sends for a reserved session: the record comes back
	 * with its MAC (the first 8 bytes of SHA-256 over session and record), for the card to take.
	 */
	private static synchronized JSONObject signFare(JSONObject request) throws JSONException {
		long session = request.getLong("sessionid");
		if (!fareSessions.contains(session)) {
			return null;
		}
		String record = request.getString("transaktionsdaten");
		try {
			byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
					.digest((session + record).getBytes(StandardCharsets.UTF_8));
			StringBuilder mac = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				mac.append(String.format("%02X", digest[i]));
			}
			return new JSONObject().put("transactionreqdata", record).put("transactionreqdatamac", mac);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's report that a booking or fare session is over, paid or not. */
	private static synchronized JSONObject acknowledge(JSONObject request) throws JSONException {
		acknowledged.add(request.getLong("sessionid"));
		fareSessions.remove(request.getLong("sessionid"));
		return new JSONObject();
	}

	/** A stop's time within a leg, in the form the app reads. */
	private static final DateTimeFormatter STOP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");

	private static String iso(ZonedDateTime time) {
		return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	private static JSONArray vehicles(String city) throws JSONException {
		JSONArray placemarks = new JSONArray();
		Object[][] cars = VEHICLES.get(city);
		for (int i = 0; cars != null && i < cars.length; i++) {
			placemarks.put(new JSONObject().put("address", cars[i][0])
					.put("coordinates", new JSONArray().put(cars[i][2]).put(cars[i][1]).put(0))
					.put("enginetype", "CE").put("fuel", cars[i][3]).put("interior", "GOOD")
					.put("vin", String.format("WME45103%02d%07d", i, city.hashCode() & 0xFFFFF)));
		}
		return placemarks;
	}

	private static final class Line {
		final String name;
		final int code;
		final int[] stops;
		final int[] minutes;
		final int firstDeparture;
		final int headway;

		Line(String name, int code, int[] stops, int[] minutes, int firstDeparture, int headway) {
			this.name = name;
			this.code = code;
			this.stops = stops;
			this.minutes = minutes;
			this.firstDeparture = firstDeparture;
			this.headway = headway;
		}

		/** Adds each ride between two stops of each trip of the day, both ways. */
		void addTrips(LocalDate day, List<Leg> legs) {
			ZonedDateTime midnight = day.atStartOfDay(ZoneId.systemDefault());
			int end = minutes[minutes.length - 1];
			for (int start = firstDeparture; start <= 23 * 60 + 30; start += headway) {
				for (int i = 0; i < stops.length; i++) {
					for (int j = 0; j < stops.length; j++) {
						if (i != j) {
							// The way back leaves the last stop at the same time and takes as long.
							Leg leg = new Leg(this, stops[i], stops[j], Math.abs(j - i));
							for (int k = i; k != j + Integer.signum(j - i); k += Integer.signum(j - i)) {
								leg.stops.add(stops[k]);
								leg.times.add(midnight.plusMinutes(start + (i < j ? minutes[k] : end - minutes[k])));
							}
							leg.platform = i < j ? 1 : 2;
							leg.departure = leg.times.get(0);
							leg.arrival = leg.times.get(leg.times.size() - 1);
							legs.add(leg);
						}
					}
				}
			}
		}
	}

	private static final class Leg {
		final Line line;
		final int from;
		final int to;
		final int sections;
		/** The stops ridden through, from the first to the last, with the times there. */
		final List<Integer> stops = new ArrayList<>();
		final List<ZonedDateTime> times = new ArrayList<>();
		ZonedDateTime departure;
		ZonedDateTime arrival;
		/** Platform 1 for the line's way out, 2 for the way back. */
		int platform;

		Leg(Line line, int from, int to, int sections) {
			this.line = line;
			this.from = from;
			this.to = to;
			this.sections = sections;
		}

		/** Fare in hundredths: a base fare and a part per section ridden. */
		int price() {
			return 150 + 60 * sections;
		}
	}
}
