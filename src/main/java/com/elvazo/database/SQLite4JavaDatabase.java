package com.elvazo.database;

/**
 * The wrapper chosen by DB_Lib.SQLite4Java. The sqlite4java native library is not served for every
 * platform this program runs on, so this wrapper opens the file through the same sqlite-jdbc
 * driver as SQLiteJDBCDatabase.
 */
public class SQLite4JavaDatabase extends SQLiteJDBCDatabase {
}
