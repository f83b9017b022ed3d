package com.elvazo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
/** The expand label of AVAILABLE DATA: hides the description panel so the table takes the width, or shows it again. */
final class ExpandAvailableDataMouseListener extends MouseAdapter {
	private final ExportDataPanel panel;

	ExpandAvailableDataMouseListener(ExportDataPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		boolean expand = panel.eastPanel.isVisible();
		panel.eastPanel.setVisible(!expand);
		panel.expandAvailableLabel.setToolTipText(expand ? "Collapse AVAILABLE DATA" : "Expand AVAILABLE DATA");
		panel.revalidate();
	}
}
