// Stand-in for the app's match server, which can't be had: a small HTTP server that renders every answer from its store.
package matchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the paths the app asks its match server for (POST or GET) on 127.0.0.1, each rendered
 * from the store file (see MatchStore), which is read anew for every request. A path the store
 * has no data for answers 404 with an empty body.
 *
 * <pre>
 * /prioServ.txt                               server list: url() twice, then latest
 * /LeaguePriority/prio2UTF.txt, .md5          prio lines lid|mostPopularRank|alphabeticRank
 * /JSON/TimeZones/GMT&lt;n&gt;/&lt;yyyy-MM-dd&gt;.zip, .md5   one day in time zone GMT+n
 * /JSON/SmallJsons/small-live.zip             started matches of today and yesterday (GMT)
 * /JSON/MidJsons/match-&lt;mid&gt;.zip              status, venue and events of one match
 * /JSON/LJsons/lineup-&lt;mid&gt;.json              line-up (plain JSON)
 * /JSON/H2H/head2head-&lt;mid&gt;.zip
 * /JSON/Standings/standings-&lt;lid&gt;.zip
 * /JSON/Goalscorers/goalscorers-&lt;lid&gt;.zip
 * </pre>
 *
 * Zip answers hold one entry with the UTF-8 text. JSON is written with every non-ASCII character
 * as a \\u escape, since the app decodes the bytes with the platform's default charset.
 */
public final class MatchServer {

	/**
	 * A running status is sent as this 51-character text plus the minute ("67'"), "ET" or "Pen":
	 * the app reads a status longer than 20 characters from index 51, apostrophes removed.
	 */
	static final String LIVE_PREFIX = "<span class=\"status live\" title=\"match is running\">";

	private static final Pattern DAY = Pattern.compile("/JSON/TimeZones/GMT([+-]?\\d{1,2})/(\\d{4}-\\d{2}-\\d{2})\\.(zip|md5)");
	private static final Pattern MATCH = Pattern.compile("/JSON/MidJsons/match-(\\d{1,9})\\.zip");
	private static final Pattern LINEUP = Pattern.compile("/JSON/LJsons/lineup-(\\d{1,9})\\.json");
	private static final Pattern H2H = Pattern.compile("/JSON/H2H/head2head-(\\d{1,9})\\.zip");
	private static final Pattern STANDINGS = Pattern.compile("/JSON/Standings/standings-(\\d{1,9})\\.zip");
	private static final Pattern SCORERS = Pattern.compile("/JSON/Goalscorers/goalscorers-(\\d{1,9})\\.zip");
	private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
	private static final String[] RECORDS = {"Total", "Home", "Away", "OneH2H", "TwoH2H"};

	private final HttpServer http;
	private final File store;

	private MatchServer(HttpServer http, File store) {
		this.http = http;
		this.store = store;
	}

	/** Starts serving store on 127.0.0.1:port (0: a free port). */
	public static MatchServer start(int port, File store) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		MatchServer server = new MatchServer(http, store);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: the store file, then the port (8080 when left out). */
	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: java matchserver.MatchServer STORE_FILE [PORT]");
			System.exit(2);
		}
		MatchServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, new File(args[0]));
		System.out.println(server.url());
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			byte[] body;
			String type;
			try {
				String path = exchange.getRequestURI().getPath();
				String text = answer(path, MatchStore.read(store));
				type = path.endsWith(".zip") ? "application/zip"
						: path.endsWith(".json") ? "application/json" : "text/plain; charset=utf-8";
				body = text == null ? null : path.endsWith(".zip") ? zip(path, text) : text.getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) { // a store that can't be read: 500, with the cause on stderr
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
				return;
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	/** The text for path, or null when the store has nothing for it. */
	private String answer(String path, MatchStore s) {
		Instant now = Instant.now();
		LocalDate today = LocalDate.ofInstant(now, ZoneOffset.UTC);
		Matcher m;
		if (path.equals("/prioServ.txt"))
			return url() + "\n" + url() + "\n" + s.latest + "\n";
		if (path.equals("/LeaguePriority/prio2UTF.txt"))
			return priorities(s);
		if (path.equals("/LeaguePriority/prio2UTF.md5"))
			return md5(priorities(s));
		if (path.equals("/JSON/SmallJsons/small-live.zip"))
			return smallLive(s, today);
		if ((m = DAY.matcher(path)).matches()) {
			LocalDate date;
			try {
				date = LocalDate.parse(m.group(2));
			} catch (RuntimeException e) {
				return null;
			}
			String day = dayFile(s, Integer.parseInt(m.group(1)), date, today);
			return m.group(3).equals("zip") ? day : md5(day);
		}
		if ((m = MATCH.matcher(path)).matches())
			return matchFile(s, s.game(id(m)), now, today);
		if ((m = LINEUP.matcher(path)).matches())
			return lineup(s, s.game(id(m)));
		if ((m = H2H.matcher(path)).matches())
			return head2head(s, s.game(id(m)), today);
		if ((m = STANDINGS.matcher(path)).matches())
			return standings(s, id(m));
		if ((m = SCORERS.matcher(path)).matches())
			return goalscorers(s, id(m));
		return null; // also the team logos /logos/80/biglogo<id>.png: there is no art
	}

	private static String id(Matcher m) {
		return String.valueOf(Integer.parseInt(m.group(1)));
	}

	// ---- the answers ----

	private static String priorities(MatchStore s) {
		if (s.prios.isEmpty())
			return null;
		StringBuilder text = new StringBuilder();
		for (String[] p : s.prios)
			text.append(p[0]).append('|').append(p[1]).append('|').append(p[2]).append('\n');
		return text.toString();
	}

	/** The matches whose kick-off, moved by zone hours from GMT, falls on date; leagues in store order. */
	private static String dayFile(MatchStore s, int zone, LocalDate date, LocalDate today) {
		List<String> elements = new ArrayList<>();
		elements.add(new Obj().put("file", "day").put("date", date.toString()).put("zone", "GMT" + zone).toString());
		for (MatchStore.League league : s.leagues) {
			List<MatchStore.Game> games = new ArrayList<>();
			for (MatchStore.Game g : s.games)
				if (g.lid.equals(league.id) && g.kickOff(today).plusHours(zone).toLocalDate().equals(date))
					games.add(g);
			games.sort(Comparator.comparing(g -> g.kickOff(today)));
			for (MatchStore.Game g : games) {
				String time = g.kickOff(today).plusHours(zone).format(HH_MM);
				Obj element = new Obj();
				if (g == games.get(0))
					element.put("lid", league.id).put("country", league.country).put("league", league.name)
							.put("OldStartDate", g.kickOff(today).toLocalDate().toString())
							.put("NewStartDate", date.toString()).put("countryID", league.countryId);
				element.put("gameID", new Obj().put("mID", g.id).put("startTime", status(g, time)).put("NewTmStatus", time)
						.put("lteam", g.leftName).put("lteamID", g.leftId).put("rteam", g.rightName).put("rteamID", g.rightId)
						.put("statusRes", statusRes(s, g)));
				elements.add(element.toString());
			}
		}
		return elements.size() == 1 ? null : array(elements);
	}

	/**
	 * Every started match of yesterday and today (GMT), an element per league and day: six keys,
	 * then game1..gameN. Matches not started are left out: their kick-off time would be GMT's.
	 */
	private static String smallLive(MatchStore s, LocalDate today) {
		List<String> elements = new ArrayList<>();
		elements.add(new Obj().put("file", "small-live").put("date", today.toString()).toString());
		for (int day = -1; day <= 0; day++)
			for (MatchStore.League league : s.leagues) {
				List<MatchStore.Game> games = new ArrayList<>();
				for (MatchStore.Game g : s.games)
					if (g.lid.equals(league.id) && g.day == day && g.started())
						games.add(g);
				if (games.isEmpty())
					continue;
				Obj element = new Obj().put("lid", league.id).put("league", league.name).put("country", league.country)
						.put("countryID", league.countryId).put("date", today.plusDays(day).toString())
						.put("count", String.valueOf(games.size()));
				for (int i = 0; i < games.size(); i++) {
					MatchStore.Game g = games.get(i);
					element.put("game" + (i + 1), new Obj().put("mID", g.id).put("startTime", status(g, g.kickOff.format(HH_MM)))
							.put("statusRes", new Obj().put("result", g.result)));
				}
				elements.add(element.toString());
			}
		return array(elements);
	}

	/**
	 * ["competitions"] while a match has no data (not started, no events, no venue line); else its
	 * venue, weather, status and events, with ElapsedTime (ms to kick-off) before it starts.
	 */
	private static String matchFile(MatchStore s, MatchStore.Game g, Instant now, LocalDate today) {
		if (g == null)
			return null;
		List<String[]> events = new ArrayList<>(s.rows("event", g.id));
		List<String[]> venue = s.rows("venue", g.id);
		if (!g.started() && events.isEmpty() && venue.isEmpty())
			return "[\"competitions\"]";
		events.sort(Comparator.comparingInt(e -> leadingNumber(e[3])));
		Obj statusRes = statusRes(s, g);
		for (int i = 0; i < events.size(); i++) {
			String[] e = events.get(i); // mid, type, side, minute, name
			statusRes.put("events" + (i + 1), new Obj().put("isEvent", "y").put("type", e[1]).put("clubID", e[2])
					.put("eventTime", e[3]).put("name", e[4]));
		}
		Obj game = new Obj().put("startTime", status(g, g.kickOff.format(HH_MM)));
		if (!g.started()) {
			long toKickOff = Duration.between(now, g.kickOff(today).toInstant(ZoneOffset.UTC)).toMillis();
			game.put("ElapsedTime", String.valueOf(Math.max(0, toKickOff)));
		}
		game.put("statusRes", statusRes);
		String[] v = venue.isEmpty() ? new String[4] : venue.get(0); // mid, stadium, weatherCode, weatherTemp
		Obj match = new Obj().put("stadium", orElse(v[1], "niy")).put("weatherCode", orElse(v[2], "0"))
				.put("weatherTemp", orElse(v[3], "200")).put("game1", game);
		return array(List.of(new Obj().put("file", "match").put("mid", g.id).toString(), match.toString()));
	}

	private static String lineup(MatchStore s, MatchStore.Game g) {
		if (g == null || s.rows("lineup", g.id).isEmpty())
			return null;
		String[] l = s.rows("lineup", g.id).get(0); // mid, referee, attendance, country, stadium
		Obj teams = new Obj().put("teamA", team(s, g, "1", g.leftName)).put("teamB", team(s, g, "2", g.rightName));
		return new Obj().put("lineup", new Obj().put("mid", g.id).put("Country", na(l[3])).put("Stadium", na(l[4]))
				.put("Referre", na(l[1])).put("Attend", na(l[2])).raw("teams", array(List.of(teams.toString())))).toString();
	}

	private static Obj team(MatchStore s, MatchStore.Game g, String side, String name) {
		List<String[]> rows = s.rows("team", g.id, side);
		// mid, side, name, coach, formation, ballP, shots, shotsOnGoal, fouls, corners, offside, saves
		String[] t = rows.isEmpty() ? new String[12] : rows.get(0);
		Obj team = new Obj().put("TeamName", orElse(t[2], name)).put("Coach", na(t[3])).put("Formation", na(t[4]))
				.put("BallP", na(t[5])).put("Shots", na(t[6])).put("Shots on Goal", na(t[7])).put("Fouls", na(t[8]))
				.put("Corner Kicks", na(t[9])).put("Offside", na(t[10])).put("Saves", na(t[11]));
		for (String which : new String[] {"start", "bench"}) {
			List<String> players = new ArrayList<>();
			for (String[] p : s.rows("players", g.id, side)) // mid, side, start or bench, list
				if (p[2].equals(which))
					for (String player : p[3].split(","))
						if (!player.isBlank())
							players.add(quote(player.trim()));
			team.raw(which.equals("start") ? "startingLine" : "bench", array(players));
		}
		List<String> subs = new ArrayList<>();
		for (String[] sub : s.rows("sub", g.id, side)) // mid, side, minute, in, out
			subs.add(new Obj().put("in", sub[3]).put("out", sub[4]).raw("minute", String.valueOf(leadingNumber(sub[2]))).toString());
		return team.raw("Substitution", array(subs));
	}

	private static String head2head(MatchStore s, MatchStore.Game g, LocalDate today) {
		if (g == null || s.rows("h2h", g.id).isEmpty() && s.rows("record", g.id).isEmpty() && s.rows("under", g.id).isEmpty())
			return null;
		MatchStore.League league = s.league(g.lid);
		Obj h2h = new Obj().put("dateTime", g.kickOff(today).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
				.put("status", g.started() ? g.status : g.kickOff.format(HH_MM)).put("league", league.name).put("country", league.country)
				.put("leagueID", league.id).put("lteam", g.leftName).put("rteam", g.rightName);
		for (String side : new String[] {"1", "2"}) {
			Obj last = new Obj();
			List<String[]> games = s.rows("h2h", g.id, side); // mid, side, date, clubs, result
			for (int i = 0; i < games.size() && i < 6; i++)
				last.put("game " + (i + 1), new Obj().put("date ", games.get(i)[2]).put("clubs ", games.get(i)[3])
						.put("result ", games.get(i)[4]));
			h2h.put("lastMatchesTeam " + side, last);
		}
		for (String side : new String[] {"1", "2"}) {
			Obj records = new Obj();
			for (String kind : RECORDS) {
				String[] r = new String[11]; // mid, side, kind, No, P, W, D, L, F, A, Pts
				for (String[] row : s.rows("record", g.id, side))
					if (row[2].equals(kind))
						r = row;
				records.put(kind + (kind.equals("Total") ? "record " : "Record ") + side, new Obj()
						.put("No", orElse(r[3], "-")).put("P", orElse(r[4], "-")).put("W", orElse(r[5], "-"))
						.put("D", orElse(r[6], "-")).put("L", orElse(r[7], "-")).put("F", orElse(r[8], "-"))
						.put("A", orElse(r[9], "-")).put("Pts", orElse(r[10], "-")));
			}
			h2h.put("leagueRecord " + side, records);
		}
		for (String side : new String[] {"1", "2"}) {
			List<String[]> rows = s.rows("under", g.id, side); // mid, side, under, over
			String[] u = rows.isEmpty() ? new String[4] : rows.get(0);
			h2h.put("under " + side, new Obj().put("under", orElse(u[2], "-")).put("over", orElse(u[3], "-")));
		}
		return array(List.of(new Obj().put("file", "head2head").put("mid", g.id).toString(), h2h.toString()));
	}

	/** Table rows in file order; the numbers as JSON numbers (the app reads them with getInt). */
	private static String standings(MatchStore s, String lid) {
		List<String[]> rows = s.rows("standing", lid); // lid, team, p, w, d, l, goalsFor, goalsAgainst, points
		if (rows.isEmpty())
			return null;
		Obj places = new Obj();
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			places.put("place " + (i + 1), new Obj().put("team", r[1]).raw("p", number(r[2])).raw("w", number(r[3]))
					.raw("d", number(r[4])).raw("l", number(r[5])).raw("fa1", number(r[6])).raw("fa2", number(r[7]))
					.raw("teamPoints", number(r[8])));
		}
		return array(List.of(new Obj().put("file", "standings").put("lid", lid).toString(),
				new Obj().put("places", places).toString()));
	}

	private static String goalscorers(MatchStore s, String lid) {
		List<String[]> rows = s.rows("scorer", lid); // lid, player, team, goals
		if (rows.isEmpty())
			return null;
		Obj scorers = new Obj();
		for (int i = 0; i < rows.size(); i++)
			scorers.put("scorer " + (i + 1), new Obj().put("player", rows.get(i)[1]).put("team", rows.get(i)[2])
					.put("goals", rows.get(i)[3]));
		return array(List.of(new Obj().put("file", "goalscorers").put("lid", lid).toString(),
				new Obj().put("scorers", scorers).toString()));
	}

	/** result, stand, h2h, htresult, ftresult: the five keys besides the events. */
	private static Obj statusRes(MatchStore s, MatchStore.Game g) {
		boolean h2h = !s.rows("h2h", g.id).isEmpty() || !s.rows("record", g.id).isEmpty() || !s.rows("under", g.id).isEmpty();
		return new Obj().put("result", g.result).put("stand", s.rows("standing", g.lid).isEmpty() ? "n" : "y")
				.put("h2h", h2h ? "y" : "n").put("htresult", g.ht).put("ftresult", g.ft);
	}

	/**
	 * The status text: a running match (a minute, ET or Pen) in the long form, a match not started
	 * as its kick-off time, any other status (HT, FT, AET, Pst, Ssp, Canc) as it is.
	 */
	private static String status(MatchStore.Game g, String kickOff) {
		if (!g.started())
			return kickOff;
		if (g.status.matches("\\d+"))
			return LIVE_PREFIX + g.status + "'";
		if (g.status.equals("ET") || g.status.equals("Pen"))
			return LIVE_PREFIX + g.status;
		return g.status;
	}

	// ---- small helpers ----

	private static String na(String value) {
		return orElse(value, "n/a");
	}

	private static String orElse(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}

	/** "45+2" gives 45; text without a leading number gives 0. */
	private static int leadingNumber(String text) {
		Matcher m = Pattern.compile("^\\d{1,6}").matcher(text);
		return m.find() ? Integer.parseInt(m.group()) : 0;
	}

	private static String number(String text) {
		return String.valueOf(Integer.parseInt(text.trim()));
	}

	private static String md5(String text) {
		if (text == null)
			return null;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A ZIP whose single entry (named after the path's file) holds text in UTF-8. */
	private static byte[] zip(String path, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf('/') + 1).replace(".zip", ".json")));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	// ---- JSON, written by hand ----

	private static String array(List<String> elements) {
		return "[" + String.join(",", elements) + "]";
	}

	/** A JSON string: quote, backslash, control and non-ASCII characters escaped. */
	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				json.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				json.append(String.format("\\u%04x", (int) c));
			else
				json.append(c);
		}
		return json.append('"').toString();
	}

	/** A JSON object in the order its keys are put. */
	private static final class Obj {
		private final StringBuilder json = new StringBuilder();

		Obj put(String key, String value) {
			return raw(key, quote(value));
		}

		Obj put(String key, Obj value) {
			return raw(key, value.toString());
		}

		/** Adds value as it is (a number, an array). */
		Obj raw(String key, String value) {
			json.append(json.length() == 0 ? "" : ",").append(quote(key)).append(':').append(value);
			return this;
		}

		@Override
		public String toString() {
			return "{" + json + "}";
		}
	}
}
