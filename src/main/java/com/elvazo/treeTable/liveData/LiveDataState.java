package com.elvazo.treeTable.liveData;

import java.awt.Color;

/**
 * The display state of a live-data row, kept while the tree is rebuilt and given back with
 * LiveDataNode.applyState.
 */
public final class LiveDataState {
	public boolean selected;
	public boolean highlighted;
	public boolean wide;
	public boolean pressed;
	public int activeButton;
	public Color backgroundColor = Color.white;
	public boolean databaseEnabled;
	public int sequenceNumber;
}
