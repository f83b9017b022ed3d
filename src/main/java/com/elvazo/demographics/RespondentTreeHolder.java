package com.elvazo.demographics;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.TreeTable;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The Manage Segments respondent tree: the study's trials and the tree built from them (as
 * TreeTableController), the same respondents as nested maps, and the tree's expand/collapse bar.
 */
final class RespondentTreeHolder extends TreeTableController {

	RespondentTreeHolder(ConsensysMainPanel mainPanel) {
		super(mainPanel);
	}

	/** trial file name › data source › session number › device id → the recording's details. */
	final HashMap buildRespondentMap(TreeMap trials) {
		HashMap sources = new HashMap();
		for (Iterator t = trials.values().iterator(); t.hasNext();) {
			Trial trial = (Trial) t.next();
			HashMap connectionTypes = new HashMap();
			for (Iterator s = trial.mapsBySource.entrySet().iterator(); s.hasNext();) {
				Map.Entry source = (Map.Entry) s.next();
				HashMap sessions = new HashMap();
				for (Iterator n = ((Map) source.getValue()).entrySet().iterator(); n.hasNext();) {
					Map.Entry session = (Map.Entry) n.next();
					HashMap devices = new HashMap();
					for (Iterator d = ((Session2) session.getValue()).devices.values().iterator(); d.hasNext();) {
						DataSourceDetails device = (DataSourceDetails) d.next();
						devices.put(device.macAddress, device);
					}
					if (!devices.isEmpty()) {
						sessions.put(session.getKey(), devices);
					}
				}
				if (!sessions.isEmpty()) {
					connectionTypes.put(source.getKey(), sessions);
				}
			}
			sources.put(trial.folderName, connectionTypes);
		}
		return sources;
	}

	final JPanel createToolBar() {
		return createExpandBar(() -> this.treeTable);
	}

	/** Two small buttons that expand or collapse the tree table the supplier gives at click time. */
	static JPanel createExpandBar(Supplier<TreeTable> table) {
		JPanel bar = new JPanel();
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.setOpaque(false);
		JButton expand = AnalyticsPanel.createIconButton(AnalyticsPanel.expandAllIcon, "Expand all");
		expand.addActionListener(e -> {
			if (table.get() != null) table.get().expandAll();
		});
		JButton collapse = AnalyticsPanel.createIconButton(AnalyticsPanel.collapseAllIcon, "Collapse all");
		collapse.addActionListener(e -> {
			if (table.get() != null) table.get().setCollapsed(true);
		});
		bar.add(expand);
		bar.add(collapse);
		bar.setPreferredSize(new Dimension(50, 24));
		return bar;
	}
}
