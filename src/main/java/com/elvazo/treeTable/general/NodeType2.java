package com.elvazo.treeTable.general;

/**
 * The configuration tree's row levels under the name the demographics panel reads them by; they
 * are the ConfigNodeType values.
 */
public final class NodeType2 {
	public static final ConfigNodeType UNKNOWN = ConfigNodeType.UNKNOWN;
	public static final ConfigNodeType ROOT = ConfigNodeType.ROOT;
	public static final ConfigNodeType TRIAL = ConfigNodeType.TRIAL;
	public static final ConfigNodeType DATA_SOURCE = ConfigNodeType.DATA_SOURCE;
	public static final ConfigNodeType IMPORTED_SESSION = ConfigNodeType.IMPORTED_SESSION;
	public static final ConfigNodeType DEVICE = ConfigNodeType.DEVICE;
	public static final ConfigNodeType CHANNEL = ConfigNodeType.CHANNEL;

	private NodeType2() {
	}
}
