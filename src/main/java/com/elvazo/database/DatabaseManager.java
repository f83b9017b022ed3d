package com.elvazo.database;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.io.File;
import java.util.TreeMap;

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

	/** The folder that holds the trial database of this name, or null when there is none. */
	public String getDbPath(String databaseName) {
		return new File(AppConfig.databaseDir, databaseName + ".db").exists() ? AppConfig.databaseDir : null;
	}

	/**
	 * The trials of the workspace's trial databases by database name, each with its SD sessions
	 * (Session2 by number). A trial is named after its database; files that are no trial database
	 * are left out.
	 */
	public TreeMap getSessions() {
		TreeMap trials = new TreeMap();
		File[] files = new File(AppConfig.databaseDir).listFiles((dir, name) -> name.endsWith(".db"));
		for (File file : files == null ? new File[0] : files) {
			String key = file.getName().substring(0, file.getName().length() - 3);
			DatabaseHandler handler = newDatabaseHandler(key);
			try {
				handler.openConnection();
				Trial trial = new Trial(key, key, 0);
				for (Object id : handler.getSessionIds(ConnectionType.SD)) {
					trial.getMapForSource(ConnectionType.SD).put(id, new Session2((Integer) id));
				}
				trials.put(key, trial);
			} catch (Exception e) {
				// not a trial database
			} finally {
				try {
					handler.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return trials;
	}
}
