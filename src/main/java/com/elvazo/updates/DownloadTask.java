package com.elvazo.updates;

import com.elvazo.updates.model.FileStatus;
import com.elvazo.updates.model.UpdateException;
import com.elvazo.updates.model.UpdateFile;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Download task: downloads the file at the head of the pending queue into the download
 * directory. Its result, and the error code of its failure, is "2".
 */
final class DownloadTask implements Callable {

	private UpdateManager manager;

	DownloadTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final Object call() throws Exception {
		String id = (String) manager.pendingFiles.get(0);
		UpdateFile file = manager.currentUpdates.files.get(id);
		File target = new File(UpdateManager.downloadDir, new File(file.fileNameParsed).getName());
		manager.log.log("Downloading " + file.url);
		try {
			manager.downloader.download(id, file.url, target);
		} catch (UpdateException e) {
			file.status = FileStatus.FAILED;
			manager.currentUpdates.failedCount++;
			e.errorCode = "2";
			throw e;
		}
		file.path = target.getPath();
		file.status = FileStatus.COMPLETED;
		manager.currentUpdates.completedCount++;
		if (UpdateManager.analyticsEnabled) {
			AnalyticsReporter.reportDownload(file);
		}
		return "2";
	}
}
