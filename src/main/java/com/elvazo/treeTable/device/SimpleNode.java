/*
 * A tree-table row holding a kind code, name, subtitle and child list. The kind sets the row color
 * and answers the kind tests, and getChildren feeds the tree model's child lookups.
 */
package com.elvazo.treeTable.device;

import com.elvazo.treeTable.common.BaseTreeRow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public final class SimpleNode extends BaseTreeRow {

	private String name;
	private String subtitle;

	private int kind;
	private ArrayList children;

	/**
	 * kind should be a SimpleNodeKind constant; any other value leaves rowColor unchanged and
	 * makes all three kind tests return false.
	 */
	public SimpleNode(int kind, String name, String subtitle, ArrayList children) {
		this.kind = kind;
		this.name = name;
		this.subtitle = subtitle;
		this.children = children;

		// Top-level and group rows are drawn in dark gray
		if (kind == SimpleNodeKind.TOP_LEVEL || kind == SimpleNodeKind.GROUP) {
			rowColor = Color.DARK_GRAY;
		}
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * A null child list returns a new empty list on every call, so the row has no children, and
	 * anything added to that returned list is lost.
	 */
	public List getChildren() {
		if (children == null) {
			return new ArrayList();
		} else {
			return children;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isTopLevel() {
		return kind == SimpleNodeKind.TOP_LEVEL ? true : false;
	}

	public boolean isGroup() {
		return kind == SimpleNodeKind.GROUP ? true : false;
	}

	public boolean isItem() {
		return kind == SimpleNodeKind.ITEM ? true : false;
	}

	@Override
	protected Color getBackgroundColor() {
		return null;
	}

	@Override
	protected JPanel createPanel() {
		return null;
	}
}
