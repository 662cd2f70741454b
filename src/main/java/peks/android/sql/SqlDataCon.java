/*
 * Wraps one SQLite database for an Android app behind a lazily created singleton that owns a
 * private SQLiteOpenHelper subclass. The constructor opens the database once, so on first run the
 * helper creates eight tables and fills the nomenclature and priority tables from two
 * pipe-separated asset files. insert, delete and manipulateTable each get a writable handle, skip
 * their work when another thread holds the database lock, and close the handle once they have used
 * it. select leaves its handle open so the returned cursor can still be read.
 */
package peks.android.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class SqlDataCon {
	private static SqlDataCon instance = null;
	private static final String TAG = DBHelper.class.getName();
	private DBHelper dbHelp;
	private SQLiteDatabase db;

	/**
	 * Only the first call uses its context to build the instance; later calls ignore their
	 * argument and return the same object.
	 */
	public static synchronized SqlDataCon getInstance(Context context) {
		if (instance == null) {
			instance = new SqlDataCon(context);
		}
		return instance;
	}

	private SqlDataCon(Context context) {
		dbHelp = new DBHelper(context, DBNAME, DB_VERSION);
		// Opening the database here makes the helper run onCreate if the database file does not
		// exist yet, so tables and seed rows are ready before any query.
		db = dbHelp.getWritableDatabase();
		db.close();
	}

	/**
	 * Assumes getInstance has already run, since it dereferences instance; it closes the handle
	 * kept by the constructor and then the helper.
	 */
	public static synchronized void closeDB() {
		if (instance.dbHelp != null) {
			instance.db.close();
			instance.dbHelp.close();
		}
	}

	/**
	 * Runs the helper's upgrade step from version 1 to version 2.
	 */
	public void updateDB() {
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		// Calls onUpgrade directly with the fixed versions 1 and 2, whatever DB_VERSION is.
		dbHelp.onUpgrade(db, 1, 2);
	}

	public synchronized boolean insert(String TABLE, ContentValues vals) {

		try {
			SQLiteDatabase db = dbHelp.getWritableDatabase();
			// When another thread holds the lock, nothing is inserted and the method returns
			// false.
			if (!db.isDbLockedByOtherThreads()) {
				db.beginTransaction();
				try {
					// insertOrThrow throws on a constraint failure, such as a repeated mid in
					// scoresMatches; the finally block still ends the transaction, and the outer
					// catch turns the failure into false.
					db.insertOrThrow(TABLE, null, vals);
					db.setTransactionSuccessful();
					// The finally block runs before this value reaches the caller, so the row is
					// committed by the time true is seen.
					return true;
				} finally {
					db.endTransaction();
					db.close();
				}
			} else {
				db.close();
			}
		} catch (SQLiteException lite) {

		} catch (SQLException e) {

		}
		return false;
	}

	/**
	 * 
	 * @param TABLE
	 * @param whereClause
	 *            without 'where' word!
	 */
	public synchronized void delete(String TABLE, String whereClause) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		if (!db.isDbLockedByOtherThreads()) {
			// The clause is placed into the SQL exactly as given, with no bound arguments; a null
			// clause deletes every row of the table.
			db.delete(TABLE, whereClause, null);
			Log.e(TAG, "delete from " + TABLE + " " + whereClause);
		}
		db.close();
	}

	public synchronized Cursor select(String query, String[] selArgs) {
		Cursor c = null;
		// The handle is not closed here because the cursor reads its rows from it lazily.
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		db.beginTransaction();
		try {
			c = db.rawQuery(query, selArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("SqlDataCon", e.getMessage());
			// A null return means the query failed or the transaction could not be marked
			// successful.
			c = null;
		} finally {
			db.endTransaction();
		}
		return c;
	}

	/**
	 * 
	 * @param query
	 * @throws SQLiteException
	 */
	public synchronized void manipulateTable(String query) {
		// The statement must return no rows. When the lock is held by another thread, the
		// statement is skipped without any error.
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		if (!db.isDbLockedByOtherThreads()) {
			try {
				db.execSQL(query);
			} catch (SQLiteException e) {
				Log.e(TAG, "Exception v select querry: " + e.getMessage());
				// Only the message is carried over into the new exception, and the finally block
				// closes the handle before it propagates.
				throw new SQLiteException("Problem v select: " + e.getMessage());
			} finally {
				db.close();
			}
		}
	}

	public static synchronized void releaseMemory() {
		// Asks SQLite to free memory it does not need, which affects every connection in the
		// process.
		SQLiteDatabase.releaseMemory();
	}

	private class DBHelper extends SQLiteOpenHelper {
		Context context;

		public DBHelper(Context context, String name, int version) {
			super(context, name, null, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All tables must exist before createNomenclature runs, because it inserts into
			// nomenclature and priority.
			db.execSQL(CREATE_SCORESMATCHES);
			db.execSQL(CREATE_EVENTS);
			db.execSQL(CREATE_STANDINGS);
			db.execSQL(CREATE_FAVMATCHES);
			db.execSQL(CREATE_FAVTEAMS);
			db.execSQL(CREATE_HIDDENLEAGUES);
			db.execSQL(CREATE_NOMENCLATURE);
			db.execSQL(CREATE_PRIORITY);

			createNomenclature(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@SuppressWarnings("deprecation")
		private void createNomenclature(SQLiteDatabase dbase) {
			InputStream is;
			try {
				is = context.getAssets().open("nomenklatura.csv");
				Reader reader = new InputStreamReader(is);
				BufferedReader bufr = new BufferedReader(reader);
				BufferedReader prioBufr;
				Reader prioReader;
				String line = "";
				while ((line = bufr.readLine()) != null) {
					// split takes a regex, so the pipe is escaped. Only lines with exactly three
					// fields are stored: "12|Name|Land" gives clubID 12, while "12|Name|" yields
					// two fields, because trailing empty strings are dropped, and is skipped.
					String[] input = line.split("\\|");
					if (input.length == 3) {
						ContentValues contVals = new ContentValues();
						contVals.put("clubID", input[0]);
						contVals.put("teamName", input[1]);
						contVals.put("countryName", input[2]);
						// clubID is the primary key, so a duplicate is not inserted; loading goes on
						// with the next row.
						dbase.insert(TBL_NOMENCLATURE, null, contVals);
						Log.v("LINE",
								input[0] + " " + input[1] + " " + input[2]);
					}
				}
				bufr.close();
				reader.close();
				is.close();
				is = context.getAssets().open("prio.csv");
				prioReader = new InputStreamReader(is);
				prioBufr = new BufferedReader(prioReader);
				while ((line = prioBufr.readLine()) != null) {
					String[] fieldsForPrio = line.split("\\|");
					if (fieldsForPrio.length == 3) {
						ContentValues contVals = new ContentValues();
						contVals.put("clubID", fieldsForPrio[0]);
						contVals.put("leagueServPrio", fieldsForPrio[1]);
						contVals.put("AlphaBeticPrio", fieldsForPrio[2]);
						dbase.insert(TBL_PRIORITY, null, contVals);
						Log.v("PRIO", fieldsForPrio[0] + " " + fieldsForPrio[1]
								+ " " + fieldsForPrio[2]);
					}
				}
				prioBufr.close();
				prioReader.close();
				is.close();
			} catch (SQLiteException eSQL) {
				Log.v("SQLERROR", eSQL.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static final String DBNAME = "scoresandroid.db";
	/**
	 * onUpgrade runs only when this value is raised above the version stored in an existing
	 * database file.
	 */
	private static final int DB_VERSION = 1;

	private static final String TBL_SCORESMATCHES = "scoresMatches";
	private static final String TBL_EVENTS = "events";
	private static final String TBL_STANDINGS = "standings";
	private static final String TBL_FAVMATCHES = "favMatches";
	private static final String TBL_FAVTEAMS = "favTeams";
	private static final String TBL_HIDDENLEAGUES = "hiddenLeagues";
	private static final String TBL_NOMENCLATURE = "nomenclature";
	private static final String TBL_PRIORITY = "priority";

	/**
	 * Each create statement gets its table name through %s. SQLite accepts sized types such as
	 * int(11) and varchar(40) by type affinity. The blob columns default to 0.
	 */
	private static final String CREATE_SCORESMATCHES = String.format(
			"create table %s(" + "mid int not null PRIMARY KEY,"
					+ "country varchar(40) not null,"
					+ "countryID int not null,"
					+ "league varchar(40) not null,"
					+ "leagueID int not null,"
					+ "dateTime varchar,"
					+ "status varchar(60) not null,"
					+ "result varchar(8) not null,"
					+ "htresult varchar(8) not null,"
					+ "ftresult varchar(8) not null,"
					+ "events blob not null default 0,"
					+ "standings blob not null default 0,"
					+ "h2h blob not null default 0,"
					+ "lteam varchar(100) not null,"
					+ "lteamID varchar(11) not null,"
					+ "rteam varchar(100) not null,"
					+ "rteamID varchar(100) not null,"
					+ "realDate varchar,"
					+ "realTime varchar)", TBL_SCORESMATCHES);

	private static final String CREATE_EVENTS = String.format(
			"create table %s(" + "mid int not null,"
					+ "etime int not null,"
					+ "result varchar(8) not null,"
					+ "name varchar(50) not null,"
					+ "type varchar(5) not null,"
					+ "club varchar(1) not null)",
					TBL_EVENTS);

	private static final String CREATE_STANDINGS = String.format(
			"create table %s(" + "leagueId int(11) not null,"
					+ "place int(3) not null,"
					+ "team varchar(40) not null,"
					+ "clubId int(11) not null,"
					+ "p smallint(6) not null,"
					+ "w smallint(6) not null,"
					+ "d smallint(6) not null,"
					+ "l smallint(6) not null,"
					+ "fa1 smallint(6) not null," + "fa2 smallint(6) not null,"
					+ "teamPoints smallint(6) not null," + "added varchar(20) not null)",
			TBL_STANDINGS);

	private static final String CREATE_FAVMATCHES = String.format(
			"create table %s(mid int(11) not null,"
					+ "evType varchar(64) not null)", TBL_FAVMATCHES);

	private static final String CREATE_FAVTEAMS = String.format("create table %s(" + "teamID int(11) not null,"
			+ "evType varchar(64) not null," + "teamName varchar(50) not null)", TBL_FAVTEAMS);

	private static final String CREATE_HIDDENLEAGUES = String.format("create table %s(leagueID int(11) not null)", TBL_HIDDENLEAGUES);

	private static final String CREATE_NOMENCLATURE = String.format(
			"create table %s(" + "clubID int(11) not null PRIMARY KEY,"
					+ "teamName varchar(64) not null,"
					+ "countryName varchar(64) not null"
			+ ")", TBL_NOMENCLATURE);

	/**
	 * clubID is the key, so each club has at most one priority row.
	 */
	private static final String CREATE_PRIORITY = String.format(
			"create table %s(" + "clubID int(11) not null PRIMARY KEY,"
					+ "leagueServPrio int not null,"
					+ "AlphaBeticPrio int not null,"
					+ "leagueCustomPrio int" + ")", TBL_PRIORITY);
}
