package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.driverUtilities.DebugLogger;
import java.io.File;

/**
 * Base of the handlers of one SQLite file ("name.db" in a folder): holds the database wrapper and
 * the Database_Info table that records which application and version wrote the file.
 */
public abstract class AbstractDatabaseHandler {

	/** The library a handler opens its file with. */
	public enum DB_Lib {
		SQLite4Java, JDBC
	}

	protected static final DebugLogger logger = new DebugLogger("Database", false);

	/** The application name handed to DatabaseHandler's constructor. */
	protected static String appName;

	protected DB_Lib dbLib = DB_Lib.JDBC;
	protected Database db;
	protected File dbFile;
	protected File databaseFile;
	protected String databaseFileName;
	/** The version this program writes; open() compares it with the file's Database_Version. */
	protected String dbVersion;
	protected String videoAssistantVersion;
	protected boolean databaseCreated;
	/** The time format handed to the trials and sessions that are built from this database. */
	protected int timeframeSize;

	public AbstractDatabaseHandler(String name, String dir) {
		databaseFileName = name + ".db";
		dbFile = new File(dir, databaseFileName);
		databaseFile = dbFile;
		db = dbLib == DB_Lib.SQLite4Java ? new SQLite4JavaDatabase() : new SQLiteJDBCDatabase();
	}

	public AbstractDatabaseHandler(String name, String dir, String appName) {
		this(name, dir);
		AbstractDatabaseHandler.appName = appName;
	}

	public void open() throws SQLiteException {
		db.open(dbFile);
		createDatabaseInfoTable();
		initialise();
		ensureSchema();
	}

	public final void openConnection() throws SQLiteException {
		db.open(dbFile);
	}

	public void close() throws SQLiteException {
		release();
		db.close();
	}

	/** Called once the file is open. */
	void initialise() {
	}

	/** Called before the file is closed. */
	void release() {
	}

	/** Creates the file again from scratch. */
	void createDatabase() {
	}

	/** Creates the tables a new file lacks. */
	void ensureSchema() {
	}

	/** Marks the open file as not yet rebuilt, before createDatabase() replaces it. */
	final void prepareRebuild() {
		databaseCreated = false;
	}

	public final int getTimeframeSize() {
		return timeframeSize;
	}

	public final void executeSql(String sql) throws SQLiteException {
		db.exec(sql);
	}

	public final boolean tableExists(String tableName) throws SQLiteException {
		try {
			db.prepare("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?");
			db.bind(1, tableName);
			return db.step();
		} finally {
			db.dispose();
		}
	}

	final void createDatabaseInfoTable() throws SQLiteException {
		executeSql("CREATE TABLE IF NOT EXISTS Database_Info (App_Code INTEGER, App_Version TEXT, "
				+ "Database_Version TEXT, Time_Zone_Offset INTEGER, Time_Zone TEXT)");
	}

	/** Replaces the one Database_Info row. */
	final void writeDatabaseInfo(int appCode, String appVersion, String databaseVersion, Object timeZoneOffset,
			Object timeZone) throws SQLiteException {
		executeSql("DELETE FROM Database_Info");
		try {
			db.prepare("INSERT INTO Database_Info (App_Code, App_Version, Database_Version, Time_Zone_Offset, Time_Zone) "
					+ "VALUES (?, ?, ?, ?, ?)");
			db.bind(1, appCode);
			db.bind(2, appVersion);
			db.bind(3, databaseVersion);
			db.bind(4, timeZoneOffset);
			db.bind(5, timeZone);
			db.execute();
		} finally {
			db.dispose();
		}
	}

	/** @return true when the file records this version, or records none */
	final boolean isVersionCurrent(String version) throws SQLiteException {
		if (!tableExists("Database_Info")) {
			return true;
		}
		try {
			db.prepare("SELECT Database_Version FROM Database_Info");
			return !db.step() || version.equals(db.columnString(0));
		} finally {
			db.dispose();
		}
	}
}
