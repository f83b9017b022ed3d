/*
 * Streams one HTTP response into a .part file in the temporary directory and then moves it over
 * the target, so the target only receives a finished file. Progress goes to progressListener
 * during the copy and once more at the end. I/O failures, including an interrupted copy, become an
 * UpdateException.
 */
package com.elvazo.updates;

import com.elvazo.updates.model.ErrorMessages;
import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateException;
import com.elvazo.updates.model.UpdateListener;
import com.elvazo.updates.model.UpdateStage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads one file into the temporary directory, reporting its progress, and moves it to its
 * place when it is complete.
 */
final class Downloader {

	/**
	 * Receives a PROGRESS-1 event at most every 100 ms and when the file is complete
	 */
	UpdateListener progressListener;

	final void download(String key, String url, File target) throws UpdateException {
		File part = new File(UpdateManager.tempDir, target.getName() + ".part");
		long start = System.nanoTime();
		long lastEvent = start;
		long done = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				// A status other than 200 fails the download before the partial file is opened.
				throw new UpdateException(ErrorMessages.DOWNLOAD, ErrorMessages.CONNECTION, "HTTP " + code + " for " + url);
			}
			// This is -1 when the server sends no length; the final report then uses the bytes
			// received as the total.
			long total = connection.getContentLengthLong();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					// UpdateManager.shutdown interrupts the pool's threads.
					if (Thread.interrupted()) {
						throw new InterruptedIOException("Download of " + url + " stopped");
					}
					out.write(buffer, 0, n);
					done += n;
					long now = System.nanoTime();
					// Limits events to one per 100 ms (1e8 ns) of copying.
					if (now - lastEvent > 100000000L) {
						lastEvent = now;
						report(key, target, total, done, now - start);
					}
				}
			}
			report(key, target, total < 0 ? done : total, done, System.nanoTime() - start);
			// Moving only after the copy succeeds leaves the target untouched on failure;
			// REPLACE_EXISTING overwrites an older copy.
			Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Missing paths and file-system errors count as file errors; anything else, such as a
			// timeout or an interruption, counts as a connection error.
			throw new UpdateException(ErrorMessages.DOWNLOAD, e instanceof FileNotFoundException || e instanceof FileSystemException ? ErrorMessages.FILE : ErrorMessages.CONNECTION, e.toString());
		}
	}

	private void report(String key, File target, long total, long done, long nanos) {
		// Bytes per second: for example, 5,000,000 bytes in 2e9 ns gives 2,500,000. Zero elapsed
		// time gives 0.
		float speed = nanos > 0 ? done / (nanos / 1e9f) : 0;
		progressListener.onProgress(new ProgressEvent(UpdateStage.PROGRESS-1, key, target.getName(), total, done, speed));
	}
}
