package com.elvazo.consensys.common;

import java.util.ArrayList;

/**
 * The log files found under one folder of an import folder.
 */
public class FileGroup {
	private String name;
	private String firstEntry;
	private ArrayList<String> filePaths;

	public FileGroup(String name, String firstEntry, ArrayList<String> filePaths) {
		this.name = name;
		this.firstEntry = firstEntry;
		this.filePaths = filePaths;
	}

	public ArrayList<String> getFilePaths() {
		return filePaths;
	}
}
