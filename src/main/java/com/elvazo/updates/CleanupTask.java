package com.elvazo.updates;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Cleanup task: deletes the partial downloads (*.part) left in the temporary directory. Its
 * result is "3".
 */
final class CleanupTask implements Callable {

	private UpdateManager manager;

	CleanupTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final Object call() {
		File[] parts = new File(UpdateManager.tempDir).listFiles((dir, name) -> name.endsWith(".part"));
		if (parts != null) {
			for (File part : parts) {
				if (!part.delete()) {
					manager.log.log("Could not delete " + part);
				}
			}
		}
		return "3";
	}
}
