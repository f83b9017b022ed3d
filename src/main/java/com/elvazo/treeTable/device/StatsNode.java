/*
 * A tree-table row for statistics. Every node carries a kind, name and label, and leaves may also
 * carry average and maximum values, an icon, a tooltip and a path. Each of the three constructors
 * fills a different set of fields: structural rows with children, rows that store DataPacket
 * arrays under a path key, and value rows with no children. StatsTreeModel reads the name, icon,
 * formatted value texts and children to fill its cells.
 */
package com.elvazo.treeTable.device;

import com.elvazo.driver.DataPacket;
import com.elvazo.treeTable.common.BaseTreeRow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class StatsNode extends BaseTreeRow {

	private String name;
	private String label;
	private String tooltip;
	private String path;
	private String subtitle;
	private double average;
	private double maximum;
	/**
	 * Shown in place of a value that is NaN.
	 */
	private final String NOT_AVAILABLE = "N/A";

	private int kind;
	private List childList;
	/**
	 * Maps a path string to its DataPacket array. setDataByKey can replace the whole map, after
	 * which putData writes into the new map.
	 */
	private HashMap dataByKey = new HashMap();
	private Icon icon = null;

	/**
	 * Of the three constructors, only this one paints top-level and group rows dark gray.
	 */
	public StatsNode(int kind, String name, String label, List childList) {
		this.kind = kind;
		this.name = name;
		this.label = label;
		this.childList = childList;

		// Top-level and group rows are drawn in dark gray
		if (kind == StatsNodeKind.TOP_LEVEL || kind == StatsNodeKind.GROUP) {
			rowColor = Color.DARK_GRAY;
		}
	}

	/**
	 * rowColor is not set here, even for top-level or group kinds. average and maximum stay 0.0,
	 * so both value texts read "0.00". putData runs after path is assigned and stores nothing when
	 * datas is null.
	 */
	public StatsNode(int kind, String name, String label, String path, DataPacket[] datas, List childList) {
		this.kind = kind;
		this.name = name;
		this.label = label;
		this.path = path;
		putData(path, datas);
		this.childList = childList;
	}

	/**
	 * childList stays null, so getChildren reports no children for rows built this way.
	 */
	public StatsNode(int kind, String name, String subtitle, String label, String tooltip, String path, double average, double maximum, ImageIcon icon) {
		this.kind = kind;
		this.name = name;
		this.subtitle = subtitle;
		this.label = label;
		this.tooltip = tooltip;
		this.path = path;
		this.average = average;
		this.maximum = maximum;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Formats to two decimals, so 3.14159 gives "3.14". String.format uses the default locale, so
	 * the decimal separator can be a comma.
	 */
	public String getAverageText() {
		if (Double.isNaN(average)) {
			return NOT_AVAILABLE;
		} else {
			return String.format("%.2f", average);
		}
	};

	public String getMaximumText() {
		if (Double.isNaN(maximum)) {
			return NOT_AVAILABLE;
		} else {
			return String.format("%.2f", maximum);
		}
	};

	public Icon getIcon() {
		return icon;
	}

	public List getChildren() {
		if (childList == null) {
			return new ArrayList();
		} else {
			return childList;
		}
	}

	/**
	 * Stores the caller's map reference itself, so later putData calls change that map.
	 */
	public void setDataByKey(HashMap dataByKey) {
		this.dataByKey = dataByKey;
	}

	public void putData(String path, DataPacket[] datas) {
		if (datas != null) {
			dataByKey.put(path, datas);
		}
	}

	/**
	 * Returns null when nothing was stored under path; a value of another type under that key
	 * makes the cast throw ClassCastException.
	 */
	public DataPacket[] getData(String path) {
		return (DataPacket[]) dataByKey.get(path);
	}

	public HashMap getDataByKey() {
		return dataByKey;
	}

	@Override
	public String toString() {
	    return name;
	 }

	public boolean isTopLevel() {
		return kind == StatsNodeKind.TOP_LEVEL ? true : false;
	}

	public boolean isGroup() {
		return kind == StatsNodeKind.GROUP ? true : false;
	}

	public boolean isSubgroup() {
		return kind == StatsNodeKind.SUBGROUP ? true : false;
	}

	public boolean isLeaf() {
		return kind == StatsNodeKind.LEAF ? true : false;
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
