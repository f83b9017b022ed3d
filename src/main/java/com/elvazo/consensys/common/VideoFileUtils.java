package com.elvazo.consensys.common;

import java.io.File;

/**
 * Finds the video files recorded with a trial's live sessions. They are kept in the trial's folder
 * and named after the trial and session ("trial_session_..." or "trial_Session3_...").
 */
public final class VideoFileUtils {

	private static final String[] extensions = { ".mp4", ".avi", ".mov", ".mkv", ".wmv", ".flv" };

	private VideoFileUtils() {
	}

	public static boolean isVideoFile(File f) {
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (f.isFile() && name.endsWith(extension)) return true;
		}
		return false;
	}

	/** True when the trial's folder holds a video file of this trial. */
	public static boolean hasVideoFolder(String trialPath, String trialName) {
		File[] files = new File(trialPath).listFiles();
		if (files == null) return false;
		for (File f : files) {
			if (isVideoFile(f) && f.getName().startsWith(trialName + "_")) return true;
		}
		return false;
	}
}
