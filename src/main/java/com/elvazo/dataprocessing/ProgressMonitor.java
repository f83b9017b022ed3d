package com.elvazo.dataprocessing;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.progress.FileProgress;
import com.elvazo.progress.ProcessResult;

/**
 * Progress of a processing task, one FileProgress per recording (key device.session.connection).
 * Each chunk moves through steps 1 (read), 2 (filtered), 3 (algorithms run) and 4 (written).
 */
public class ProgressMonitor {

	/** Samples read and written per chunk. */
	public static final int CHUNK_SIZE = 10000;

	public final Settings settings = new Settings();
	public ProcessResult result;
	public boolean finished;

	/** Where the databases are kept. */
	public static class Settings {

		/** The folder of the named database. */
		public String getDatabaseName(String dbName) {
			return AppConfig.databaseDir;
		}
	}

	public void updateProgress(String term, int step, int done, int total) {
		FileProgress progress = (FileProgress) result.fileProgress.get(term);
		if (step == 1) {
			progress.startStep();
		} else if (step == 2) {
			progress.addMinorStep();
		} else if (step == 3) {
			progress.addMajorStep();
		} else {
			progress.addRatio(done, total);
		}
		changed();
	}

	public void reportError(String term) {
		((FileProgress) result.fileProgress.get(term)).markFailed();
		changed();
	}

	public void finish() {
		finished = true;
		result.endTime = System.currentTimeMillis();
		changed();
	}

	/** Called after each change of the result; the runner of the task reports it from here. */
	protected void changed() {
	}
}
