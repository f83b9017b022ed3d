package com.elvazo.demographics;

import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Recording;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.ConfigNodeType;
import com.elvazo.treeTable.general.ConfigTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the session tree of a study's trials (trial › data source › session › device) and holds
 * the tree table showing it.
 */
public class TreeTableController {

	public final ConsensysSessionManager app;
	/** The trials the tree is built from, by trial file name. */
	public final Source source = new Source();
	public TreeTable treeTable;
	/** The rows' icons by IconKey; none are loaded for this tree, whose one column shows the labels. */
	private final HashMap iconMap = new HashMap();

	public TreeTableController(ConsensysSessionManager app) {
		this.app = app;
	}

	public ConfigTreeNode buildTree(ViewMode viewMode, TreeMap<String, Trial> trials) {
		List<ConfigTreeNode> trialNodes = new ArrayList<ConfigTreeNode>();
		for (Trial trial : trials.values()) {
			List<ConfigTreeNode> sourceNodes = new ArrayList<ConfigTreeNode>();
			for (Map.Entry<ConnectionType, TreeMap<Integer, Session2>> sessions : ((TreeMap<ConnectionType, TreeMap<Integer, Session2>>) trial.mapsBySource).entrySet()) {
				List<ConfigTreeNode> sessionNodes = new ArrayList<ConfigTreeNode>();
				for (Session2 session : sessions.getValue().values()) {
					List<ConfigTreeNode> deviceNodes = new ArrayList<ConfigTreeNode>();
					for (Object recording : session.recordings.values()) {
						deviceNodes.add(new ConfigTreeNode(viewMode, ConfigNodeType.DEVICE, (Recording) recording, session, trial, iconMap, null, sessions.getKey(), false));
					}
					// A study's sessions hold their recordings as the respondents' details, by device;
					// the respondents view lists them (the device rows' labels are the respondents).
					for (DataSourceDetails respondent : viewMode == ViewMode.MANAGE_SEGMENTS_RESPONDENTS ? session.devices.values() : new ArrayList<DataSourceDetails>()) {
						deviceNodes.add(new ConfigTreeNode(viewMode, ConfigNodeType.DEVICE, recordingOf(respondent), session, trial, iconMap, null, sessions.getKey(), false));
					}
					sessionNodes.add(new ConfigTreeNode(viewMode, ConfigNodeType.IMPORTED_SESSION, session, trial, iconMap, deviceNodes, sessions.getKey(), false));
				}
				sourceNodes.add(new ConfigTreeNode(viewMode, ConfigNodeType.DATA_SOURCE, trial, sessionNodes, iconMap, sessions.getKey(), false));
			}
			trialNodes.add(new ConfigTreeNode(viewMode, ConfigNodeType.TRIAL, trial, iconMap, sourceNodes, false));
		}
		return new ConfigTreeNode(viewMode, ConfigNodeType.ROOT, "All Trials", trialNodes);
	}

	private static Recording recordingOf(DataSourceDetails respondent) {
		Recording recording = new Recording();
		recording.name = respondent.deviceName;
		recording.deviceId = respondent.macAddress;
		recording.respondentName = respondent.getRespondentId() == null ? "" : respondent.getRespondentId();
		recording.sampleRate = respondent.samplingRate;
		return recording;
	}

	/** The study's trials, by trial file name. */
	public static class Source {
		private TreeMap<String, Trial> sessionList = new TreeMap<String, Trial>();

		public TreeMap<String, Trial> getSessionList() {
			return sessionList;
		}

		public void setSessionList(TreeMap<String, Trial> sessionList) {
			this.sessionList = sessionList;
		}
	}
}
