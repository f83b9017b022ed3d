package com.elvazo.consensys.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A folder of the backup directory holding log files to import, as groups of files by folder.
 */
public class ImportFolder {
	private String path;
	private String name;
	private HashMap<String, FileGroup> fileGroups = new HashMap<String, FileGroup>();

	public ImportFolder(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public void addFileGroup(String groupName, String firstEntry, ArrayList filePaths) {
		fileGroups.put(groupName, new FileGroup(groupName, firstEntry, filePaths));
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public HashMap<String, FileGroup> getFileGroups() {
		return fileGroups;
	}
}
