/*
 * Keeps a hidden JTree as the record of which rows exist, their order and which are selected:
 * table row i is tree row i throughout. Expanding or collapsing rebuilds the table rows, their
 * selection and their heights from the tree. Two selection listeners copy each side into the
 * other, guarded by the syncing flag so neither copy triggers the other. The model's isTreeColumn
 * decides which column gets the tree renderer and which column answers clicks on the expand mark.
 */
package com.elvazo.treeTable.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Table whose rows are the visible rows of `tree` (a JTree over the same model that is not shown
 * itself). The tree column draws each row indented with an expand mark, as the row's panel when it
 * is a BaseTreeRow with one, else as text; a click on the mark expands or collapses. Row heights
 * come from the rows (20 to 144 px). Selection is kept the same in table and tree.
 */
public class TreeTable extends JTable {
	public final JTree tree;
	public boolean rootVisible = false;
	/** Whether a click on a row's mark opens or closes it. */
	public boolean expandable = true;
	public final ViewMode viewMode;
	private final TreeTableModel treeModel;
	private boolean editable = true;
	/**
	 * True while one side's selection is being copied into the other; without it each listener
	 * would fire the other in a loop.
	 */
	private boolean syncing = false;

	public TreeTable(TreeTableModel model, ViewMode viewMode) {
		this.treeModel = model;
		this.viewMode = viewMode;
		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setSelectionModel(new PathSelectionModel(tree));
		setModel(new TreeTableModelBase(this, model));
		// Matches isTreeColumn, which picks the column whose class is TreeTableModel.class.
		setDefaultRenderer(TreeTableModel.class, new TreeCellRenderer());
		setShowGrid(false);
		setFillsViewportHeight(true);
		// Expansion changes which tree rows exist, so the table must re-read its rows and heights
		// on each change.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent e) {
				refreshRows();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent e) {
				refreshRows();
			}
		});
		getSelectionModel().addListSelectionListener(e -> {
			if (!syncing) {
				syncing = true;
				tree.setSelectionRows(getSelectedRows());
				syncing = false;
			}
		});
		tree.addTreeSelectionListener(e -> {
			if (!syncing) {
				syncing = true;
				// The table selection is rebuilt from scratch; getSelectionRows is null when the
				// tree has nothing selected, leaving the table cleared.
				clearSelection();
				int[] rows = tree.getSelectionRows();
				if (rows != null) {
					for (int row : rows) {
						addRowSelectionInterval(row, row);
					}
				}
				syncing = false;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				// Columns may be moved, so the view column is converted to the model index before
				// asking the model.
				if (!expandable || row < 0 || column < 0 || !treeModel.isTreeColumn(convertColumnIndexToModel(column))) {
					return;
				}
				// Click x relative to the cell's left edge; the mark spans the indent plus 16 px.
				// With the root hidden, a path of 3 nodes has indent (3-2)*16=16, so a click at x
				// below 32 toggles it.
				int x = e.getX() - getCellRect(row, column, false).x;
				if (x < indentOf(getPathForRow(row)) + 16) {
					if (tree.isExpanded(row)) {
						tree.collapseRow(row);
					} else {
						tree.expandRow(row);
					}
				}
			}
		});
		// Runs after every listener is attached, so the first refreshRows already mirrors the
		// tree's selection.
		initialise();
	}

	/** Applies rootVisible and refreshes rows and heights. */
	public void initialise() {
		tree.setRootVisible(rootVisible);
		// Expands the root so its children are listed as rows.
		tree.expandPath(new TreePath(treeModel.getRoot()));
		refreshRows();
	}

	private void refreshRows() {
		// Restores the earlier value, not false, so a refresh inside an ongoing sync keeps that
		// sync's guard in place.
		boolean wasSyncing = syncing;
		syncing = true;
		((AbstractTableModel) getModel()).fireTableDataChanged();
		// The table selection is then rebuilt from the tree's rows, which now have their new
		// indexes after the expansion.
		clearSelection();
		int[] selected = tree.getSelectionRows();
		if (selected != null) {
			for (int row : selected) {
				addRowSelectionInterval(row, row);
			}
		}
		syncing = wasSyncing;
		for (int row = 0; row < getRowCount(); row++) {
			Object node = getPathForRow(row).getLastPathComponent();
			int height = node instanceof BaseTreeRow ? ((BaseTreeRow) node).getPanelHeight() : 20;
			// Heights are clamped to 20..144: a panel height of 200 gives 144, one of 10 gives 20,
			// and a node that is not a BaseTreeRow gets 20.
			setRowHeight(row, Math.max(20, Math.min(144, height)));
		}
	}

	private int indentOf(TreePath path) {
		// Depth below the top visible level times 16 px; with the root hidden, top-level rows have
		// path count 2 and so get no indent.
		return (path.getPathCount() - (rootVisible ? 1 : 2)) * 16;
	}

	public TreePath getPathForRow(int row) {
		return tree.getPathForRow(row);
	}

	public void setEditableState(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditableState() {
		return editable;
	}

	/** The selected rows' tree paths, or null when none is selected. */
	public TreePath[] getSelectionPaths() {
		return tree.getSelectionPaths();
	}

	/** Selects exactly these rows. */
	public void setSelectionRows(int[] rows) {
		// Goes through the tree; the tree selection listener then copies the rows into the table.
		tree.setSelectionRows(rows);
	}

	public void setSelectionEnabled(boolean enabled) {
		setRowSelectionAllowed(enabled);
		getSelectionModel().setSelectionMode(enabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		if (!enabled) {
			// Clearing the tree also clears the table through the tree selection listener.
			tree.clearSelection();
		}
	}

	public void expandAll() {
		// getRowCount is read on each pass, so rows revealed by an expansion are reached and
		// expanded too, opening the whole tree.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/** Collapses every row below the top level, or expands all again. */
	public void setCollapsed(boolean collapsed) {
		if (!collapsed) {
			expandAll();
			return;
		}
		// Walks bottom-up so collapsing a row never shifts the indexes of the rows still to visit
		// above it.
		for (int row = tree.getRowCount() - 1; row >= 0; row--) {
			if (tree.getPathForRow(row).getPathCount() > (rootVisible ? 1 : 2)) {
				tree.collapseRow(row);
			}
		}
		if (rootVisible) {
			// With the root shown, the threshold of 1 leaves only the root open, so it is
			// collapsed last.
			tree.collapseRow(0);
		}
	}

	public void selectPaths(TreePath[] paths) {
		tree.setSelectionPaths(paths);
	}

	/** Makes the tree column wide and the others fit their headers. */
	public void applyColumnLayout() {
		for (int column = 0; column < getColumnCount(); column++) {
			boolean treeColumn = treeModel.isTreeColumn(convertColumnIndexToModel(column));
			getColumnModel().getColumn(column).setPreferredWidth(treeColumn ? 400 : 100);
		}
	}

	/** Counts every node of the model except the root. */
	public int countNodes(TreeModel model) {
		// Example: a root with 2 children that each have 1 child gives 4.
		return countBelow(model, model.getRoot());
	}

	private static int countBelow(TreeModel model, Object node) {
		int count = 0;
		for (int i = 0; i < model.getChildCount(node); i++) {
			count += 1 + countBelow(model, model.getChild(node, i));
		}
		return count;
	}

	/**
	 * Reuses the two labels across calls but builds new panels on every call, since a row's panel
	 * is rebuilt each time.
	 */
	private class TreeCellRenderer implements TableCellRenderer {
		private final JLabel text = new JLabel();
		private final JLabel mark = new JLabel();

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			TreePath path = getPathForRow(row);
			Object node = path.getLastPathComponent();
			JPanel rowPanel = null;
			Color background = null;
			Color foreground = null;
			if (node instanceof BaseTreeRow) {
				BaseTreeRow treeRow = (BaseTreeRow) node;
				rowPanel = treeRow.getPanel();
				background = treeRow.getColor();
				foreground = treeRow.rowColor;
			}
			JPanel cell = new JPanel(new BorderLayout());
			cell.setBorder(BorderFactory.createEmptyBorder(0, indentOf(path), 0, 0));
			// Blank for leaves, down triangle for expanded rows, right triangle for collapsed
			// ones.
			mark.setText(treeModel.isLeaf(node) ? "  " : tree.isExpanded(row) ? "\u25be" : "\u25b8");
			// Keeps the mark at the top of tall panel rows.
			mark.setVerticalAlignment(JLabel.TOP);
			cell.add(mark, BorderLayout.WEST);
			if (rowPanel == null) {
				text.setText(String.valueOf(value));
				text.setForeground(foreground != null ? foreground : table.getForeground());
				rowPanel = new JPanel(new BorderLayout());
				// Transparent, so the cell's background colour shows behind the text.
				rowPanel.setOpaque(false);
				rowPanel.add(text);
			}
			cell.add(rowPanel, BorderLayout.CENTER);
			// The selection colour overrides the row's own background.
			cell.setBackground(isSelected ? table.getSelectionBackground() : background != null ? background : table.getBackground());
			return cell;
		}
	}
}
