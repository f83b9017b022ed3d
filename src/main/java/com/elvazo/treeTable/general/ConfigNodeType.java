package com.elvazo.treeTable.general;

/**
 * The level a row of the configuration tree stands for.
 */
public enum ConfigNodeType {
	UNKNOWN,
	ROOT,
	TRIAL,
	DATA_SOURCE,
	IMPORTED_SESSION,
	DEVICE,
	CHANNEL
}
