// Stand-in for the app's match server, which can't be had: the data store that MatchServer renders from.
package matchserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, read from one plain UTF-8 text file. One record a line, fields split by
 * '|' (no escaping: no value may hold '|'). Blank lines and lines starting with '#' are skipped;
 * fields left off the end are empty. Records may come in any order; rows of one kind for one
 * league or match keep their file order (table places, scorer ranks, events, ...).
 *
 * <pre>
 * latest|20                                  latest app version (3rd line of /prioServ.txt)
 * prio|lid|mostPopularRank|alphabeticRank    league priorities, served in file order
 * league|lid|name|country|countryId          country: the app's flag/string name, e.g. england
 * standing|lid|team|p|w|d|l|goalsFor|goalsAgainst|points     place 1 first
 * scorer|lid|player|team|goals               rank 1 first
 * match|mid|lid|day|HH:mm|leftId|leftName|rightId|rightName|status|result|ht|ft
 *     day: days from today in GMT (0 today, -1 yesterday, 1 tomorrow); HH:mm: kick-off in GMT
 *     status: a minute ("67"), HT, FT, ET, AET, Pen, Pst, Ssp, Canc; empty or NS: not started
 *     result, ht, ft: "2:1" (spaces allowed); an empty result is sent as "? : ?"
 * event|mid|type|side|minute|name            type SC YC RC YR MP PN; side 1 left, 2 right
 * venue|mid|stadium|weatherCode|weatherTemp  weather code 0..47, temperature in C
 * lineup|mid|referee|attendance|country|stadium
 * team|mid|side|name|coach|formation|ballP|shots|shotsOnGoal|fouls|corners|offside|saves
 * players|mid|side|start|7:Name,9:Name,...  (or bench instead of start)
 * sub|mid|side|minute|in|out
 * h2h|mid|side|date|clubs|result             side's last matches, date dd.MM.yyyy, at most 6
 * record|mid|side|kind|No|P|W|D|L|F|A|Pts    kind: Total, Home, Away, OneH2H or TwoH2H
 * under|mid|side|under|over
 * </pre>
 *
 * A league has standings when it has standing lines; a match has head-to-head when it has h2h,
 * record or under lines, and a line-up when it has a lineup line (empty line-up values are sent
 * as "n/a").
 */
final class MatchStore {

	/** How many fields each kind of line has after its kind. */
	private static final Map<String, Integer> FIELDS = Map.ofEntries(
			Map.entry("latest", 1), Map.entry("prio", 3), Map.entry("league", 4),
			Map.entry("standing", 9), Map.entry("scorer", 4), Map.entry("match", 13),
			Map.entry("event", 5), Map.entry("venue", 4), Map.entry("lineup", 5),
			Map.entry("team", 12), Map.entry("players", 4), Map.entry("sub", 5),
			Map.entry("h2h", 5), Map.entry("record", 11), Map.entry("under", 4));

	static final class League {
		String id, name, country, countryId;
	}

	static final class Game {
		String id, lid, leftId, leftName, rightId, rightName;
		int day;
		LocalTime kickOff;
		/** "" when not started; results are "L : R" ("? : ?" when none), ht and ft "" when none. */
		String status, result, ht, ft;

		boolean started() {
			return !status.isEmpty();
		}

		/** Kick-off in GMT, counting the day from today (GMT). */
		LocalDateTime kickOff(LocalDate today) {
			return today.plusDays(day).atTime(kickOff);
		}
	}

	String latest = "";
	final List<String[]> prios = new ArrayList<>();
	final List<League> leagues = new ArrayList<>();
	final List<Game> games = new ArrayList<>();
	/** Every other line by kind and first field (lid or mid): the fields after the kind. */
	private final Map<String, List<String[]>> rows = new HashMap<>();

	static MatchStore read(File file) throws IOException {
		MatchStore store = new MatchStore();
		List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				store.add(line);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (n + 1) + ": " + e.getMessage() + ": " + line, e);
			}
		}
		for (Game g : store.games)
			if (store.league(g.lid) == null)
				throw new IllegalArgumentException(file + ": match " + g.id + " names no known league " + g.lid);
		return store;
	}

	private void add(String line) {
		String[] parts = line.split("\\|", -1);
		String kind = parts[0];
		Integer count = FIELDS.get(kind);
		if (count == null)
			throw new IllegalArgumentException("unknown kind " + kind);
		if (parts.length - 1 > count)
			throw new IllegalArgumentException(kind + " takes " + count + " fields");
		String[] f = new String[count];
		for (int i = 0; i < count; i++)
			f[i] = i + 1 < parts.length ? parts[i + 1].trim() : "";
		f[0] = String.valueOf(Integer.parseInt(f[0])); // every lid, mid and the version: a whole number
		switch (kind) {
		case "latest":
			latest = f[0];
			break;
		case "prio":
			Integer.parseInt(f[1]);
			Integer.parseInt(f[2]);
			prios.add(f);
			break;
		case "league":
			League league = new League();
			league.id = f[0];
			league.name = f[1];
			league.country = f[2];
			league.countryId = String.valueOf(Integer.parseInt(f[3]));
			leagues.add(league);
			break;
		case "match":
			Game g = new Game();
			g.id = f[0];
			g.lid = f[1];
			g.day = Integer.parseInt(f[2]);
			g.kickOff = LocalTime.parse(f[3]);
			g.leftId = String.valueOf(Integer.parseInt(f[4]));
			g.leftName = f[5];
			g.rightId = String.valueOf(Integer.parseInt(f[6]));
			g.rightName = f[7];
			g.status = f[8].equals("NS") ? "" : f[8];
			g.result = f[9].isEmpty() ? "? : ?" : score(f[9]);
			g.ht = f[10].isEmpty() ? "" : score(f[10]);
			g.ft = f[11].isEmpty() ? "" : score(f[11]);
			games.add(g);
			break;
		default:
			rows.computeIfAbsent(kind + "|" + f[0], k -> new ArrayList<>()).add(f);
		}
	}

	/** "2:1" or "2 : 1" as "2 : 1". */
	private static String score(String text) {
		String[] sides = text.split(":");
		if (sides.length != 2)
			throw new IllegalArgumentException("a score is L:R, not " + text);
		return sides[0].trim() + " : " + sides[1].trim();
	}

	League league(String lid) {
		for (League l : leagues)
			if (l.id.equals(lid))
				return l;
		return null;
	}

	Game game(String mid) {
		for (Game g : games)
			if (g.id.equals(mid))
				return g;
		return null;
	}

	/** The lines of one kind for one lid or mid, in file order; [0] is that id. */
	List<String[]> rows(String kind, String id) {
		return rows.getOrDefault(kind + "|" + id, List.of());
	}

	/** The same, only those whose field [1] (side) is side. */
	List<String[]> rows(String kind, String id, String side) {
		List<String[]> result = new ArrayList<>();
		for (String[] f : rows(kind, id))
			if (f[1].equals(side))
				result.add(f);
		return result;
	}
}
