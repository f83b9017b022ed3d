package com.elvazo.gui.base;

import com.elvazo.consensysApi.Abstract.ConsensysApi;
import com.elvazo.database.UtilTrialSelection;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.ExportTreeTable;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.DeviceInfo;
import com.elvazo.session.Recording;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.general.DataTreeNode;
import com.elvazo.treeTable.general.NodeType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * A panel showing the trials of the workspace as a tree table (trial, source, session, device,
 * channel) and keeping what is selected in it as a trial selection: trial key -> source -> session
 * -> device key -> channels. Subclasses refine the selection, its filters and the trials' order.
 */
public abstract class BaseTrialPanel extends JPanel {

	public final UtilTrialSelection trialSelection = new UtilTrialSelection();
	public final ConsensysApi consensysApi;
	public final DebugLogger logger = new DebugLogger(getClass().getSimpleName(), false);
	public ExportTreeTable manageDataTreeTable;
	/** The column the trials are sorted by (zero-based) and the order. */
	public int initialColumn;
	public boolean sortOrderAscending = true;
	/** The tree's icons by key, 18 x 18. */
	public final Map scaledIcons = new HashMap();
	/** Set by applyTrialSelection: a selected session still needs (new) synchronisation. */
	public boolean syncRequired;
	public boolean newSyncRequired;
	/** Set by applyTrialSelection: a whole trial is selected. */
	public boolean trialLevelSelected;
	/** The sources whose sessions the tree leaves out (filter panel). */
	protected final Set hiddenSources = new HashSet();
	/** Keys of the rows selected before the tree was rebuilt. */
	private final List savedSelection = new ArrayList();
	private List lastFilters = new ArrayList();

	public BaseTrialPanel(ConsensysMainPanel consensysPanel) {
		this.consensysApi = consensysPanel;
	}

	/** The trials, sorted by sortTrials, as tree nodes down to their channels. */
	public DataTreeNode buildRootNode() {
		DataTreeNode root = new DataTreeNode(NodeType.ROOT, "", null);
		List trials = sortTrials(new ArrayList(trialSelection.getTrials().values()));
		for (Object t : trials) {
			Trial trial = (Trial) t;
			DataTreeNode trialNode = new DataTreeNode(NodeType.TRIAL, trial.folderName, null);
			trialNode.trialInfo = trial;
			root.add(trialNode);
			for (ConnectionType source : ConnectionType.values()) {
				TreeMap sessions = trial.getMapForSource(source);
				if (hiddenSources.contains(source) || sessions == null || sessions.isEmpty()) continue;
				DataTreeNode sourceNode = new DataTreeNode(NodeType.DATA_SOURCE, trial.folderName, source);
				trialNode.add(sourceNode);
				for (Object s : sessions.values()) {
					Session2 session = (Session2) s;
					DataTreeNode sessionNode = new DataTreeNode(NodeType.IMPORTED_SESSION, trial.folderName, source);
					sessionNode.sessionInfo = session;
					sessionNode.syncIcon = session.syncState;
					sessionNode.rtcIcon = session.rtcState;
					sessionNode.syncCompleted = session.allSynced && session.syncState != null;
					// Live (Bluetooth) recordings can be played back.
					sessionNode.streaming = source == ConnectionType.PC_BT;
					sourceNode.add(sessionNode);
					for (Map.Entry d : (Iterable<Map.Entry>) (Iterable) session.devices.entrySet()) {
						DataTreeNode deviceNode = new DataTreeNode(NodeType.DEVICE, trial.folderName, source);
						deviceNode.sessionInfo = session;
						deviceNode.deviceKey = (String) d.getKey();
						deviceNode.radioDetails = (DeviceInfo) d.getValue();
						Recording recording = (Recording) session.recordings.get(d.getKey());
						if (recording != null) {
							deviceNode.synced = recording.synced;
							deviceNode.syncCompleted = recording.deviceSynced;
						}
						sessionNode.webcam |= deviceNode.deviceKey.toLowerCase().contains("webcam");
						sessionNode.add(deviceNode);
						for (Object c : ((DeviceInfo) d.getValue()).getChannels()) {
							DataTreeNode channelNode = new DataTreeNode(NodeType.CHANNEL, trial.folderName, source);
							channelNode.sessionInfo = session;
							channelNode.deviceKey = deviceNode.deviceKey;
							channelNode.channel = (ChannelInfo) c;
							deviceNode.add(channelNode);
						}
					}
				}
			}
		}
		return root;
	}

	/** Check boxes that show or hide the SD and Bluetooth sessions in the tree. */
	public JPanel getFilterPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray));
		panel.setPreferredSize(new Dimension(110, 100));
		for (final ConnectionType source : ConnectionType.values()) {
			final JCheckBox box = new JCheckBox(source.getDisplayName(), !hiddenSources.contains(source));
			box.setBackground(Color.white);
			box.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (box.isSelected()) hiddenSources.remove(source);
					else hiddenSources.add(source);
					refreshSessionCards();
				}
			});
			panel.add(box);
		}
		return panel;
	}

	/** Builds the tree table again from the trials, keeping the selection. */
	public abstract void refreshSessionCards();

	/** Remembers the selected rows, so restoreSelection can select them in a rebuilt tree. */
	public void refreshSelection() {
		if (manageDataTreeTable == null) return;
		savedSelection.clear();
		TreePath[] paths = manageDataTreeTable.tree.getSelectionPaths();
		if (paths == null) return;
		for (TreePath path : paths) {
			savedSelection.add(key((DataTreeNode) path.getLastPathComponent()));
		}
	}

	/** Selects again the rows remembered by refreshSelection that the tree still has. */
	public void restoreSelection() {
		if (manageDataTreeTable == null || savedSelection.isEmpty()) return;
		List paths = new ArrayList();
		collect((DataTreeNode) manageDataTreeTable.tree.getModel().getRoot(), new TreePath(manageDataTreeTable.tree.getModel().getRoot()), paths);
		manageDataTreeTable.tree.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
		applyTrialSelection(trialSelection.getTrials());
	}

	private void collect(DataTreeNode node, TreePath path, List paths) {
		if (savedSelection.contains(key(node))) paths.add(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			DataTreeNode child = node.getChildAt(i);
			collect(child, path.pathByAddingChild(child), paths);
		}
	}

	private static String key(DataTreeNode node) {
		return node.nodeType + "/" + node.trialName + "/" + node.source + "/" + (node.sessionInfo == null ? "" : String.valueOf(node.sessionInfo.number))
				+ "/" + node.deviceKey + "/" + (node.channel == null ? "" : node.channel.channelName);
	}

	public boolean hasSelectedTrial() {
		return !trialSelection.getSelectedTrials().isEmpty();
	}

	/** The sessions of one source of a trial (id -> Session2), or null without the trial. */
	public TreeMap getSessionsForSource(TreeMap trials, String trialKey, ConnectionType source) {
		Trial trial = UtilTrialSelection.getTrial(trials, trialKey);
		return trial == null ? null : trial.getMapForSource(source);
	}

	/**
	 * Turns the rows selected in the tree into the trial selection: a trial, source, session or
	 * device row selects all the channels below it. Returns the filtered selection of every trial.
	 */
	public HashMap applyTrialSelection(TreeMap trials) {
		trialSelection.clearSelection();
		trialLevelSelected = false;
		syncRequired = false;
		newSyncRequired = false;
		TreePath[] paths = manageDataTreeTable == null ? null : manageDataTreeTable.tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				DataTreeNode node = (DataTreeNode) path.getLastPathComponent();
				trialLevelSelected |= node.nodeType == NodeType.TRIAL;
				select(node);
			}
		}
		trialSelection.applyFilters(lastFilters);
		return trialSelection.getAllFilteredSelections();
	}

	private void select(DataTreeNode node) {
		if (node.nodeType == NodeType.CHANNEL) {
			List channel = new ArrayList();
			channel.add(node.channel);
			trialSelection.select(node.trialName, node.source, node.sessionInfo.number, node.deviceKey, channel);
		} else if (node.nodeType == NodeType.DEVICE) {
			DeviceInfo device = (DeviceInfo) node.sessionInfo.devices.get(node.deviceKey);
			trialSelection.select(node.trialName, node.source, node.sessionInfo.number, node.deviceKey, device.getChannels());
		} else {
			if (node.nodeType == NodeType.IMPORTED_SESSION) {
				syncRequired |= node.syncAvailable;
				newSyncRequired |= node.newSyncAvailable;
			}
			for (int i = 0; i < node.getChildCount(); i++) {
				select(node.getChildAt(i));
			}
		}
	}

	/** Filters the selection (DbSelectionFilterDetails) until the next filters are applied. */
	public void applySelectionFilters(List selectionOptions) {
		lastFilters = new ArrayList(selectionOptions);
		trialSelection.applyFilters(lastFilters);
	}

	/** The trials in the order the tree shows them; as given unless a subclass sorts them. */
	public List sortTrials(List trialSessions) {
		return trialSessions;
	}
}
