package stubs.s3;

import java.io.File;

/**
 * Stand-in for the cloud storage (S3) service the Manage Data tab downloads trials from, not part of
 * the program. The service is a server that is not rebuilt here: nothing is fetched; each request is
 * checked and answered with what the download would fetch and where it would put it.
 */
public final class CloudStorageStandIn {

	private CloudStorageStandIn() {
	}

	/** Describes the download of the trial database key.db from bucket into folder. */
	public static String download(String bucket, String key, File folder) {
		if (bucket.trim().isEmpty() || key.trim().isEmpty()) {
			return "Enter the bucket and the trial to download.";
		}
		String name = key.endsWith(".db") ? key : key + ".db";
		File target = new File(folder, name);
		return "Not connected to the storage service. The download would fetch s3://" + bucket.trim() + "/" + name + " into "
				+ target.getPath() + (target.exists() ? " (replacing the trial there)" : "") + ".";
	}
}
