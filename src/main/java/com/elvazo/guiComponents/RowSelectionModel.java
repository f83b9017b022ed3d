package com.elvazo.guiComponents;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/** A table's selection of one row at a time. */
public class RowSelectionModel extends DefaultListSelectionModel {

	public RowSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
