package com.elvazo.database;

import com.elvazo.consensys.common.AppConfig;

/**
 * Opens the trial databases of the workspace. (Only the member the import uses so far.)
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	/** The program's one manager of the workspace's trial databases. */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/** A handler of the trial database with this file name in the workspace's database folder. */
	public DatabaseHandler newDatabaseHandler(String databaseName) {
		return new DatabaseHandler(databaseName, AppConfig.databaseDir);
	}
}
