package com.elvazo.updates.model;

/**
 * One file the update server offers, and its download state.
 */
public final class UpdateFile {

	public String productId;
	public String name;
	public String version;
	/** The version's parts; all three are "X" for a discontinued product */
	public String major;
	public String minor;
	public String patch;
	public String category;
	public String url;
	public String fileName;
	public String fileNameParsed;
	/** Where the file was downloaded to */
	public String path;
	public String message;
	public boolean required;
	public boolean selected;
	public boolean skipped;
	public FileStatus status;
	public long bytesTotal;
	public long bytesDone;
	/** Bytes per second */
	public float speed;
	/** Seconds */
	public float remainingTime;
	public int percent;
}
