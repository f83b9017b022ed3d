/*
 * Lets the user sort the session records read from data cards into two tree tables. The left table
 * lists sessions that are neither assigned nor pending, and the right table groups the rest by
 * session number. Every step reads and writes the static trialList of DeviceSession objects, and
 * in particular each FileRecord's assignedSession and pending fields. Here -1 means unassigned, -2
 * means "new session, number not yet chosen", and higher values are session numbers. loadSessions
 * must run first: it installs the list, reads the stored session numbers and builds the tables.
 * Stage buttons then call handleAction, which marks rows, renumbers them, rebuilds both tables and
 * regroups. setImportState finally hands the assigned or pending records to import or deletion.
 */
package com.elvazo.gui.progressImport;

import com.almworks.sqlite4java.SQLiteException;
import com.google.common.primitives.Ints;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.consensys.common.SortField;
import com.elvazo.consensys.common.TrialComparator;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.DialogExistingSessionPicker;
import com.elvazo.gui.HeaderRenderer;
import com.elvazo.gui.CardHolderPanel;
import com.elvazo.gui.ImportOptionButton;
import com.elvazo.gui.PanelType;
import com.elvazo.managers.dataImportManager.ImportManager;
import com.elvazo.managers.dock.DockManager;
import com.elvazo.treeTable.common.BaseTreeTable;
import com.elvazo.treeTable.common.PathSelectionModel;
import com.elvazo.treeTable.common.TreeTable;
import com.elvazo.treeTable.common.TreeTableModelBase;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.general.NodeType;
import com.elvazo.treeTable.general.TableNode;
import com.elvazo.treeTable.general.TreeColumns;
import com.elvazo.treeTable.general.TreeTableModel;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

/**
 * Because trialList is static, every instance and the static getters below share one set of
 * trials, the one most recently passed to loadSessions.
 */
public final class SessionProgressPanel extends ImportPanelBase
{
	/**
	 * Five widths, handed to setColumnWidths in column order for the available table.
	 */
	private static final int[] availableColumnWidths = {
			170,
			87,
			85,
			70,
			160
	};

	/**
	 * Column widths for the next-stage table, applied the same way as the available table's.
	 */
	private static final int[] nextStageColumnWidths = {
			190,
			85,
			85,
			65,
			160
	};
	
	/**
	 * Each label is also used as the button's component name. Glue is added after index 0 to
	 * separate the two buttons.
	 */
	private static final String[] navigationButtonLabels = {
			"CLOSE",
			"NEXT"
	};
	
	/**
	 * Iterated in loadSessions, which turns each ImportOptionButton into one toggle button in the
	 * middle panel.
	 */
	private ButtonList stageButtons = new ButtonList(this);

	private String configuredTitle = AppConfig.databaseDir;
	/**
	 * Tree nodes refer back into this list by trialIndex and sessionIndex, so those fields must
	 * match the current positions whenever the list is indexed.
	 */
	static List trialList = new ArrayList();
	private int availableScrollValue = 0;
	private int nextStageScrollValue = 0;
	private int pendingTrialIndex;
	/**
	 * These are compared against TreeColumns.NAME-1: a match sorts trials by name, and any other
	 * value sorts them by date.
	 */
	public int sortColumnAvailable = 0;
	public int defaultSortColumn = 2;
	public int sortColumnNextStage = 0;
	public int defaultSortLevel = 2;
	/**
	 * Reset to true by loadSessions and cleared after the first expandAll in buildAvailableTable.
	 */
	private boolean isFirstAvailableLoad = true;
	private boolean sessionsLoaded = true;
	/**
	 * Gates importCardData and chooses between the import path and the delete path in
	 * handleImportData.
	 */
	public boolean isImporting = false;
	private boolean forceImport = false;
	boolean sortAscendingAvailable = true;
	boolean sortAscendingNextStage = true;
	/**
	 * When true, loadSessions leaves the "Delete without importing" toggle out of the stage panel.
	 */
	boolean isDeleteHidden = false;
	private String cardName;
	private DialogExistingSessionPicker sessionPicker;
	private DatabaseManager databaseManager;
	/**
	 * Filled from the database manager in loadSessions. Its values are cast to Trial and read for
	 * their stored SD sessions.
	 */
	private TreeMap sessionsByKey = new TreeMap();
	private JScrollPane availableScrollPane;
	AvailableImportTable availableTable;
	private TreeTableModel availableModel;
	TreeTableModelBase availableTableModel;
	private JScrollPane nextStageScrollPane;
	NextStageImportTable nextStageTable;
	private TreeTableModel nextStageModel;
	TreeTableModelBase nextStageTableModel;
	private boolean useLineAxisLayout = true;
	private List candidateSessions = new ArrayList();
	private List selectedSessions = new ArrayList();
	private List pendingImportSessions = new ArrayList();
	/**
	 * Holds path strings in the format built by selectRowsByPath. Next-stage rows whose path
	 * string matches are reselected after each rebuild.
	 */
	private List preselectedNextStageTrials = new ArrayList();
	/**
	 * Maps trial name plus folder name to the session numbers already stored for that trial.
	 * Lookups from a DeviceSession use trialName plus getKey(), so existing numbers are only found
	 * when getKey() equals the stored folder name.
	 */
	private TreeMap<String, List> sessionIndexesByTrialKey = new TreeMap<>();
	/**
	 * Rebuilt by rebuildSessionIndexes: for each trial, the session numbers newly handed out in
	 * this panel, all above the highest stored number.
	 */
	private TreeMap<String, List> availableSessionIndexes = new TreeMap<>();
	/**
	 * Replaced at the start of every applyAction, so the existing-session picker opens at most
	 * once per trial per action.
	 */
	private HashMap<String, Integer> sessionChoiceCache = new HashMap<>();
	/**
	 * Insertion order is kept so the warning lists the failing trials in the order they were
	 * checked.
	 */
	private LinkedHashMap<String, FailedImportEntry> failedImports = new LinkedHashMap<>();

	public SortOrder sortOrderAvailable = SortOrder.ASCENDING;
	public SortOrder sortOrderNextStage = SortOrder.ASCENDING;
	
	public SessionProgressPanel(ConsensysMainPanel mainPanel, CardHolderPanel importContext, TreeMap sessionMap)
	{
		super("Session Progress Panel", mainPanel, importContext, PanelType.SESSIONS, sessionMap);
		setPreferredSize(AppConfig.largeWindowSize);
		setMinimumSize(AppConfig.windowSize);
		databaseManager = ConsensysSessionManager.getDatabaseManager();
	}

	/**
	 * Rebuilds both tables in place. The stage button panel at index 1 is held aside, the table
	 * builder adds at index 0, the buttons go back at index 1, and the other builder adds at index
	 * 2. The container must already hold at least two components, as loadSessions ensures, or
	 * getComponent(1) throws.
	 */
	final void refreshPanel()
	{
		Component component = this.contentPanel.getComponent(1);
		this.contentPanel.removeAll();
		buildAvailableTable(trialList);
		this.contentPanel.add(component);
		buildNextStageTable(trialList);
		this.contentPanel.repaint();
		this.contentPanel.validate();
	}
	
	/**
	 * Gives each eligible session a group number per trial and records the number of groups in
	 * groupCount. Eligible sessions are unassigned and not pending. The compatible list always
	 * contains the reference session, so each eligible session without a group starts a new
	 * number. For example, sessions A, B, C where A matches C give A and C group 1, B group 2, and
	 * a groupCount of 2.
	 */
	public final void assignImportGroups()
	{
		for (Iterator iterator = trialList.iterator(); iterator.hasNext();)
		{
			DeviceSession trialDetails = (DeviceSession)iterator.next();
			trialDetails.groupCount = 0;
			trialDetails.currentGroup = 0;
			int n = 1;

			// All group numbers are cleared first, so a session grouped on an earlier pass can be
			// regrouped.
			for (Iterator sessionIterator = trialDetails.sessions.iterator(); sessionIterator.hasNext();)
			{
				((FileRecord)sessionIterator.next()).groupNumber = -1;
			}

			for (Iterator iterator1 = trialDetails.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord referenceSession = (FileRecord)iterator1.next();
				if (referenceSession.groupNumber == -1 && referenceSession.assignedSession == -1 && !referenceSession.pending)
				{
					List compatible = findCompatibleTrials(trialDetails, referenceSession);

					for (Iterator iterator2 = compatible.iterator(); iterator2.hasNext();)
					{
						FileRecord importRecord = (FileRecord)iterator2.next();
						// Diagnostic output printed just before the indexed write below. That
						// write throws if trialIndex or sessionIndex no longer fits trialList.
						System.out.println("mListOfTrialDetails size: "+trialList.size());
						System.out.println("session.mTrialListIndex: "+importRecord.trialIndex);
						System.out.println("mListOfTrialDetails.get(session.mTrialListIndex).mListofLoggedSessionDetails: "+((DeviceSession)trialList.get(importRecord.trialIndex)).sessions.size());
						System.out.println("session.mSessionListIndex: "+importRecord.sessionIndex);
						((FileRecord)((DeviceSession)trialList.get(importRecord.trialIndex)).sessions.get(importRecord.sessionIndex)).groupNumber = n;
					}

					if (compatible.size() > 0) n++;
				}
			}

			// n starts at 1 and is one past the last number handed out, so n-1 is the count. It is
			// 0 when no session was eligible.
			trialDetails.groupCount = n-1;
		}
	}

	@Override
	public final void onInitialize()
	{

	}
	/**
	 * Builds CLOSE and NEXT. Each gets its own NavigationButtonListener, which receives both the
	 * panel and the button.
	 */
	@Override
	public final void addNavigationButtons()
	{
		for(int labelIndex = 0; labelIndex < navigationButtonLabels.length; labelIndex++) {
			final JButton navButton =  new JButton(navigationButtonLabels[labelIndex]);


			navButton.setMinimumSize(AppConfig.smallButtonSize);
			navButton.setMaximumSize(AppConfig.smallButtonSize);
			navButton.setPreferredSize(AppConfig.smallButtonSize);
			navButton.setName(navigationButtonLabels[labelIndex]);
			navButton.setFocusPainted(false);
			navButton.setBackground(buttonBackground);
			navButton.setHorizontalAlignment(SwingConstants.CENTER);

			navButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());

			navButton.addActionListener(new NavigationButtonListener(this, navButton));

			buttonPanel.add(navButton);
			if(labelIndex == 0){
				buttonPanel.add(Box.createHorizontalGlue());
			}
		}
	}
	/**
	 * Moves every available session to the next stage one row at a time. Each match selects that
	 * single row and applies "Add session", which rebuilds availableTable. The method then
	 * recurses to scan the new table, adding one level of recursion per session moved.
	 */
	final void selectAddedSessionRows()
	{
		for (int i = 0; i < this.availableTable.treeTable.getRowCount(); i++)
		{
			TreePath treepath = this.availableTable.getPathForRow(i);
			if (treepath != null)
			{
				TableNode childNode = (TableNode)treepath.getLastPathComponent();

				if (childNode != null && childNode.nodeType == NodeType.SESSION-1)
				{
					List indexes = new ArrayList();
					indexes.add(Integer.valueOf(i));
					this.availableTable.treeTable.setSelectionRows(Ints.toArray(indexes));
					handleAction("Add session");
					selectAddedSessionRows();
				}
			}
		}
	}
	/**
	 * applyAction returns false only when nothing is selected. In that case the user is told and
	 * nothing is rebuilt. An exception is printed and the tables are still rebuilt and regrouped.
	 */
	void handleAction(String action)
	{
		try
		{
			boolean changed;

			if(!(changed = applyAction(action))) {
				Window parent;
				parent = SwingUtilities.getWindowAncestor(this.buttonPanel);
				JOptionPane.showMessageDialog(parent, 
						"Select at least one trial from the AVAILABLE TRIALS table before proceeding", 
						"No session selected", 
						JOptionPane.INFORMATION_MESSAGE);
				
				return;

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The tables are rebuilt before regrouping, so the rebuilt available table selects rows
		// using the group numbers from the previous pass.
		refreshPanel();
		assignImportGroups();
	}

	/**
	 * Checks a session against the trial's database before it joins an existing session. Returns
	 * false when the trial has no database path, on a database error, or on a negative checkConfigMatch
	 * code, which is queued in failedImports. Returns true when the check passes or the database
	 * file is absent.
	 */
	private boolean importTrialSession(DeviceSession trial, FileRecord session, int sessionIndex)
	{
		String dbPath;
		if((dbPath = this.databaseManager.getDbPath(trial.getKey())) == null) {
			JOptionPane.showMessageDialog(null, "No existing database for this trial");
			return false;
		}else {

			DatabaseHandler db = new DatabaseHandler(trial.getKey(),dbPath);
			// When the database file is absent, the comparison is skipped and the session counts
			// as compatible.
			if( db.databaseFileExists()) {
				try
				{
					db.refreshVersion();
					// The record key is passed with every colon removed, so "AB:CD" becomes
					// "ABCD".
					int ret = db.checkConfigMatch(session.key.replace(":", ""), 
							sessionIndex, 
							session.samplingRate,
							session.enabledSensors, session.derivedSensors,
							session.shimmerVersion, session.firmwareId, session.firmwareVersionMajor,
							session.firmwareVersionMinor );
					if(ret < 0) {
						// There is one entry per trial. Records and error codes are appended side
						// by side, and applyAction pairs them by position when building the
						// warning. existingSessionId keeps the id from the latest failure.
						if(!failedImports.containsKey(trial.getKey())) {
							this.failedImports.put(trial.getKey(), new FailedImportEntry(this));
						}

						this.failedImports.get(trial.getKey()).existingSessionId = sessionIndex;
						this.failedImports.get(trial.getKey()).records.add(session);
						this.failedImports.get(trial.getKey()).errorCodes.add(Integer.valueOf(ret));
						return false;

					}
				}catch(Exception e)
				{
					// The connection is closed on both the error path and the normal path.
					db.closeConnection();
					e.printStackTrace();
					return false;
				}
				db.closeConnection();
			}

		}
		return true;
	}

	/**
	 * Marks the selected available rows with a target session number and a pending flag, then
	 * renumbers. idx -1 means unassigned; -2 is set for "Import" and "Add session" and turned into
	 * a real number by rebuildSessionIndexes. "Add session" and "Delete without importing" set
	 * pending. Only paths the selection model reports as not selectable are acted on. Each path is
	 * handled by node type: the root covers all trials, a trial node covers its sessions, and a
	 * session node covers one record.
	 */
	private boolean applyAction(String action)
	{
		this.sessionChoiceCache = new HashMap<>();
		TreeTable treeTable = this.availableTable.treeTable;
		TreePath[] treePaths;
		if((treePaths = treeTable.getSelectionPaths()) == null) {
			return false;
		}else {
			int idx = -1;
			boolean isPending = false;

			if(action.equals("Import") || action.equals("Add session")) {
				idx = -2;
			}

			if(action.equals("Add session") || action.equals("Delete without importing")) {
				isPending = true;
			}

			// Cleared before the loop, so the warning below reports only this call's failures.
			this.failedImports.clear();

			for (TreePath path : treePaths)
			{
				if (!((PathSelectionModel)treeTable.getSelectionModel()).isPathSelectable(path))
				{
					TableNode childNode = (TableNode)path.getLastPathComponent();
					if (childNode.nodeType == NodeType.ROOT-1)
					{
						// The root node applies the action to every session, in every trial, that
						// is still unassigned and not pending.
						for (Iterator iterator = trialList.iterator(); iterator.hasNext();)
						{
							DeviceSession trial = (DeviceSession)iterator.next();
							for (Iterator iterator2 = trial.sessions.iterator(); iterator2.hasNext();)
							{
								FileRecord session = (FileRecord)iterator2.next();
								if (session.assignedSession < 0 && !session.pending)
								{
									if(action.equals("Import to Existing Session")) {
										int existingSessionId;
										// The picker result is cached per trial, so the dialog
										// appears once even though this runs for each session.
										if((existingSessionId = getExistingSessionIndex(trial)) > 0 && action.equals("Import to Existing Session"))
										{
											if(!importTrialSession(trial, session, existingSessionId)) {
												idx = -1;  

											}else {
												idx = existingSessionId;
											}
										}
									}


									// Writes idx as currently set: -1 for a failed check,
									// otherwise the picked id or the preset for the action.
									session.assignedSession = idx;
									session.pending = isPending;
								}
							}

						}

					}
					else if (childNode.nodeType == NodeType.TRIAL-1)
					{
						int existingSessionId = 0;
						for (Iterator iterator = trialList.iterator(); iterator.hasNext();)
						{
							DeviceSession trial = (DeviceSession)iterator.next();
							if (childNode.trialIndex == trial.trialIndex)
							{
								// The existing session is chosen once per trial node, before its
								// sessions are walked.
								if(action.equals("Import to Existing Session")) {
									existingSessionId = getExistingSessionIndex(trial);
								}


								for (Iterator iterator2 = trial.sessions.iterator(); iterator2.hasNext();)
								{
									FileRecord session = (FileRecord)iterator2.next();
									// The compatibility check runs before the unassigned filter
									// below. Sessions that are already assigned or pending in this
									// trial are therefore checked too and can appear in the
									// warning.
									if(action.equals("Import to Existing Session") && existingSessionId > 0) {
										if(!importTrialSession(trial, session, existingSessionId)) {
											idx = -1; 
										}else {
											idx = existingSessionId;
										}
									}
									if (session.assignedSession < 0 && !session.pending)
									{



										session.assignedSession = idx;
										session.pending = isPending;
									}
								}
								// The trial's index is unique, so the search stops at the first
								// match.
								break;
							}
						}
					}
					else if (childNode.nodeType == NodeType.SESSION-1)
					{
						DeviceSession trial = (DeviceSession)trialList.get(childNode.trialIndex);
						FileRecord session = (FileRecord)((DeviceSession)trialList.get(childNode.trialIndex)).sessions.get(childNode.sessionIndex);

						// The short-circuit leaves idx at its preset value for other actions. For
						// an existing-session import, idx takes the picked id and is forced to -1
						// when the config check fails.
						if(action.equals("Import to Existing Session") && (idx = getExistingSessionIndex(trial)) > 0 && !importTrialSession(trial, session, idx)) {
							idx = -1;

						}
						if (session.assignedSession < 0 && !session.pending)
						{

							session.assignedSession = idx;
							session.pending = isPending;
						}
					}
				}
			}
			
			if(!this.failedImports.isEmpty()) {
				Window parent;
				parent = SwingUtilities.getWindowAncestor(treeTable);
				String message = "Failed to Import \n";
				for(String s : this.failedImports.keySet()) {
					FailedImportEntry entry = this.failedImports.get(s);
					String msg = "";
					for( int i = 0 ; i < entry.records.size() ; i++) {
						FileRecord rec = (FileRecord) entry.records.get(i);
						int err = ((Integer) entry.errorCodes.get(i)).intValue();
						// Each line reads session name, date, then the reason, for example "Walk1
						// - 2nd >> The sampling rate is different".
						msg += rec.sessionName + " - " + rec.dateText + " >> " + describeCompatibilityError(err) + "\n";
					}
					message += msg;
				}
				JOptionPane.showMessageDialog(parent, message, "Uncompatible Sessions", JOptionPane.WARNING_MESSAGE);
			}

			// Renumbering runs even when some imports failed, so raw picked ids and -2 markers are
			// resolved before the tables are rebuilt.
			rebuildSessionIndexes();

			return true;

		}
	}
	/**
	 * Maps the negative codes from checkConfigMatch to messages. Codes outside -1 to -6 give a generic
	 * parsing message.
	 */
	private static String describeCompatibilityError(int code) {
		String cmp;
		switch(code) {
		case -1 : cmp = "The sampling rate is different";
		break;
		case -2 : cmp = "The enable sensors are different";
		break;
		case -3 : cmp = "The enable sensors are different";
		break;
		case -4 : cmp = "the Firmware is different";
		break;
		case -5 : cmp = "The Firmware Version is different";
		break;
		case -6 : cmp = "The Firmware Version is different";
		break;
		default: cmp = "Error parsing the error code";

		}
		return cmp;
	}
	/**
	 * Sends the selected next-stage rows back to the available table by resetting assignedSession
	 * to -1 and pending to false. It returns false only when nothing is selected. The set of
	 * records covered depends on the selected node: the root covers all records, a trial node
	 * covers its records, a group or unassigned node covers records whose assignedSession equals
	 * the node's groupNumber, and a session node covers one record.
	 */
	final boolean clearSelections()
	{
		TreeTable treeTable = this.nextStageTable.treeTable;
		TreePath[] treePaths;
		if((treePaths = treeTable.getSelectionPaths()) == null) {
			return false;
		}else{
			for (TreePath child : treePaths)
			{
				if (!((PathSelectionModel)treeTable.getSelectionModel()).isPathSelectable(child))
				{
					TableNode actionNode = (TableNode)child.getLastPathComponent();
					if (actionNode.nodeType == NodeType.ROOT-1)
					{
						for (Iterator trial = trialList.iterator(); trial.hasNext();)
						{

							DeviceSession item = (DeviceSession)trial.next();
							for (Iterator sessionIterator = item.sessions.iterator(); sessionIterator.hasNext();)
							{
								FileRecord session;
								(session = (FileRecord)sessionIterator.next()).assignedSession = -1;
								session.pending = false;
							}

						}

					}
					else if (actionNode.nodeType == NodeType.TRIAL-1)
					{
						for (Iterator iterator = trialList.iterator(); iterator.hasNext();)
						{
							DeviceSession importRecord = (DeviceSession)iterator.next();
							if (actionNode.trialIndex == importRecord.trialIndex)
							{
								for (Iterator session = importRecord.sessions.iterator(); session.hasNext();)
								{
									FileRecord index;
									(index = (FileRecord)session.next()).assignedSession = -1;
									index.pending = false;
								}
								break;
							}
						}
					}
					else if (actionNode.nodeType == NodeType.GROUP-1 || actionNode.nodeType == NodeType.UNASSIGNED-1)
					{
						for (Iterator dev = trialList.iterator(); dev.hasNext();)
						{
							DeviceSession stage = (DeviceSession)dev.next();
							if (actionNode.trialIndex == stage.trialIndex)
							{

								for (Iterator similarSession = stage.sessions.iterator(); similarSession.hasNext();)
								{
									FileRecord baseNode = (FileRecord)similarSession.next();
									// Only records whose session number equals the group node's
									// number are released. Other groups in the same trial keep
									// their assignment.
									if (actionNode.groupNumber == baseNode.assignedSession)
									{
										baseNode.assignedSession = -1;
										baseNode.pending = false;
									}
								}
								break;
							}
						}
					}
					else if (actionNode.nodeType == NodeType.SESSION-1)
					{
						FileRecord base;
						(base = (FileRecord)((DeviceSession)trialList.get(actionNode.trialIndex)).sessions.get(actionNode.sessionIndex)).assignedSession = -1;
						base.pending = false;
					}
				}
			}
			// The remaining new numbers are compacted again, so releasing a group leaves no gap.
			rebuildSessionIndexes();
			return true;
		}
	
	}
	/**
	 * Returns the picker's result for this trial, asking at most once per applyAction call. Any
	 * value, including -1 for "nothing picked", is cached. For example, selecting two sessions of
	 * the same trial shows the dialog once.
	 */
	private int getExistingSessionIndex(DeviceSession trial) {
		String key = trial.getKey();
		if(!this.sessionChoiceCache.containsKey(key)) {
			int currentSession;
			if((currentSession = pickExistingSession(trial)) == -1) {
				currentSession = -1;
			}else if(currentSession == -2) {
				currentSession = -2;
			}
			this.sessionChoiceCache.put(key, Integer.valueOf(currentSession));
		}
		return this.sessionChoiceCache.get(key).intValue();

	}
	// Renumbers the newly assigned session numbers of each trial so they follow on from the sessions already stored
	private void rebuildSessionIndexes()
	{
		// highestIndex is the largest stored session number for the trial, or -1 when none are
		// stored.
		this.availableSessionIndexes.clear();
		for (Iterator iterator = trialList.iterator(); iterator.hasNext();)
		{
			DeviceSession info = (DeviceSession)iterator.next();
			int highestIndex = -1;
			String trialKey = info.trialName + info.getKey();
			if (this.sessionIndexesByTrialKey.containsKey(trialKey) && this.sessionIndexesByTrialKey.get(trialKey) != null && 
					!this.sessionIndexesByTrialKey.get(trialKey).isEmpty())
			{
				highestIndex = ((Integer)Collections.max((Collection)this.sessionIndexesByTrialKey.get(trialKey))).intValue();
			}
			List sessionIndexes = new ArrayList();
			for (Iterator iterator1 = info.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord fileInfo = (FileRecord)iterator1.next();
				// Collects the distinct assigned numbers above highestIndex. These are the numbers
				// chosen in this panel, as opposed to picks of existing sessions, which stay at or
				// below the stored maximum and are never changed.
				if (fileInfo.assignedSession != -1 && fileInfo.assignedSession != -2 && fileInfo.assignedSession > highestIndex && !sessionIndexes.contains(Integer.valueOf(fileInfo.assignedSession)))
				{
					sessionIndexes.add(Integer.valueOf(fileInfo.assignedSession));
				}
			}
			Collections.sort(sessionIndexes);
			for (Iterator iterator1 = info.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord fileInfo = (FileRecord)iterator1.next();
				if (fileInfo.assignedSession != -1 && fileInfo.assignedSession != -2 && fileInfo.assignedSession > highestIndex)
				{
					// Each number is replaced by its rank plus highestIndex. For example, with
					// stored numbers {1,2,3}, raw numbers 5 and 7 become 4 and 5. When
					// highestIndex is 0 or -1, no offset is added, so ranks start at 1.
					fileInfo.assignedSession = sessionIndexes.indexOf(Integer.valueOf(fileInfo.assignedSession))+1;
					if (highestIndex > 0) fileInfo.assignedSession += highestIndex;
				}
			}
			for (Iterator iterator1 = info.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord fileInfo = (FileRecord)iterator1.next();
				if (fileInfo.assignedSession == -2)
				{
					fileInfo.assignedSession = 1;
					// sessionIndexes still holds the values from before renumbering. With the
					// example above, every -2 record in the trial gets 7+1 = 8, and all of them
					// share that one number.
					if (sessionIndexes.size() > 0) fileInfo.assignedSession = ((Integer)Collections.max(sessionIndexes)).intValue()+1;
					// If there are no new numbers but stored ones exist, the new session follows
					// the stored maximum. If there are neither, it gets 1.
					if (sessionIndexes.size() == 0 && highestIndex > 0) fileInfo.assignedSession = highestIndex+1;
				}
			}
			List assignedSessions = new ArrayList();
			for (Iterator iterator1 = info.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord fileInfo = (FileRecord)iterator1.next();
				if (fileInfo.assignedSession != -1
						&& fileInfo.assignedSession != -2
						&& fileInfo.assignedSession > highestIndex
						&& !assignedSessions.contains(Integer.valueOf(fileInfo.assignedSession)))
				{
					assignedSessions.add(Integer.valueOf(fileInfo.assignedSession));
				}
			}
			Collections.sort(assignedSessions);
			// Records the numbers now above the stored maximum, which pickExistingSession offers
			// as choices alongside the stored ones.
			this.availableSessionIndexes.put(info.trialName+info.getKey(), assignedSessions);
		}
	}

	/**
	 * Sorts the shared list in place, then rebuilds the left table. It shows only sessions that
	 * are unassigned and not pending, and only trials that still have such a session.
	 */
	private void buildAvailableTable(List trialListArg)
	{
		List trialNodes = new ArrayList();
		TrialComparator comparator = new TrialComparator();
		if (sortColumnAvailable == TreeColumns.NAME-1) comparator.setSortField(SortField.NAME);
		else comparator.setSortField(SortField.DATE);
		if (sortAscendingAvailable) Collections.sort(trialListArg, comparator);
		else Collections.sort(trialListArg, Collections.reverseOrder(comparator));
		for(int i = 0; i < trialListArg.size(); i++) {
			DeviceSession trial = (DeviceSession) trialListArg.get(i);

			// The trial's index is rewritten to its new sorted position. Only the listed sessions
			// get the matching trialIndex; sessionIndex is left as it was.
			trial.trialIndex = i;

			List trialSessions = new ArrayList();

			for(int j = 0; j < trial.sessions.size(); j++) {
				FileRecord sd = (FileRecord) trial.sessions.get(j);
				if(sd.assignedSession == -1 && !sd.pending) {
					sd.trialIndex = i;
					trialSessions.add(new TableNode(NodeType.SESSION-1, sd, null));

				}
			}

			if(trialSessions.size() > 0) {
				trialNodes.add(new TableNode(NodeType.TRIAL-1, trial, trialSessions));

			}
		}

		TableNode rootNode = new TableNode(NodeType.ROOT-1, "AllTrials", "", "", Integer.valueOf(0), 0L, 0, 0.0, 0.0, "", trialNodes);

		availableModel = new TreeTableModel(rootNode);

		this.availableTable = new AvailableImportTable(this, availableModel, ViewMode.IMPORT);
		this.availableTable.expandable = true;
		this.availableTable.setName("All Available Import Data Table");
		this.availableTable.setAutoResize(true);
		((TreeTableModelBase) this.availableTable.getModel()).setSortOrder(this.sortColumnAvailable, this.sortAscendingAvailable);
		this.availableTable.setColumnWidths(availableColumnWidths);
		this.availableTable.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		availableTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		availableTable.getTableHeader().setPreferredSize(AppConfig.spacerSize);



		availableTable.getTableHeader().addMouseListener(ButtonMouseListeners.getHandCursorListener());
		availableTable.getTableHeader().addMouseListener(new AvailableHeaderListener(this));

		availableTable.addMouseListener(new AvailableTableMouseListener(this));

		availableScrollPane = new JScrollPane(availableTable);

		availableScrollPane.getViewport().setBackground(Color.white);

		availableScrollPane.setBorder(BorderFactory.createLineBorder(Color.lightGray, 2));
		// The scroll position is restored from availableScrollValue, which keeps the view from
		// jumping back to the top on each rebuild as long as that field holds the last position.
		availableScrollPane.getVerticalScrollBar().setValue(availableScrollValue);
		availableScrollPane.getVerticalScrollBar().revalidate();
		availableScrollPane.getVerticalScrollBar().repaint();

		JPanel framePanel = new JPanel(new BorderLayout(0,5));
		framePanel.setBackground(null);

		JLabel lblAvailableTrials = new JLabel("AVAILABLE TRIALS");
		lblAvailableTrials.setFont(new Font("Calibri", 1, 16));
		lblAvailableTrials.setForeground(Color.gray);

		JCheckBox selectAvailableChk = new JCheckBox("Select All");
		selectAvailableChk.setForeground(Color.gray);
		selectAvailableChk.setBackground(null);
		selectAvailableChk.setFocusable(false);
		selectAvailableChk.setBorderPainted(false);
		selectAvailableChk.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		selectAvailableChk.addItemListener(new AvailableSelectAllListener(this, selectAvailableChk));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		titlePanel.setBackground(null);
		titlePanel.add(lblAvailableTrials);
		titlePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		titlePanel.add(selectAvailableChk);
		framePanel.add(titlePanel, "North");
		framePanel.add(availableScrollPane);


		// Index 0 keeps this table to the left of the stage buttons, which refreshPanel re-inserts
		// at index 1.
		contentPanel.add(framePanel,0);
		if (isFirstAvailableLoad)
		{
			availableTable.expandAll();
			isFirstAvailableLoad = false;
		}

		this.availableTable.expandAll();
		// Rows belonging to each trial's current group are preselected.
		selectCompletedRows(this.availableTable);
	}
	/**
	 * Rebuilds the right table by sorting the same shared list again, so after a refresh the list
	 * is in this table's order. Within each trial, records with any value other than -1 are
	 * grouped by session number, and pending records still at -1 go under a trailing unassigned
	 * node.
	 */
	private void buildNextStageTable(List paramList)
	{
		List trialListt = new ArrayList();
		TrialComparator tdc = new TrialComparator();
		if (this.sortColumnNextStage == TreeColumns.NAME-1) tdc.setSortField(SortField.NAME);
		else tdc.setSortField(SortField.DATE);
		if (sortAscendingNextStage) Collections.sort(paramList, tdc);
		else Collections.sort(paramList, Collections.reverseOrder(tdc));
		for(int i = 0; i < paramList.size(); i++) {
			DeviceSession trial = (DeviceSession) paramList.get(i);
			List<TableNode> listTrial = new ArrayList<>();
			List pending = new ArrayList();

			for(int j = 0; j < trial.sessions.size(); j++) {

				FileRecord sd = (FileRecord) trial.sessions.get(j);

				if(sd.assignedSession != -1) {
					boolean added = false;

					// Appends to the first group node whose number equals the record's session
					// number. Otherwise a new group node is made below.
					for(TableNode loggedSession : listTrial) {

						if(loggedSession.groupNumber >= 0 && loggedSession.groupNumber == sd.assignedSession) {

							loggedSession.getChildren().add(new TableNode(NodeType.SESSION-1, sd, null));

							added = true;
							break;
						}
					}

					if(!added) {
						List session = new ArrayList();
						session.add(new TableNode(NodeType.SESSION-1, sd, null));
						String grpName = TableNode.defaultLabel;

						// The group is labelled as existing when its number is already stored in
						// the database for this trial, and with the default label otherwise.
						if (sessionIndexesByTrialKey.containsKey(trial.trialName + trial.getKey()) && 		
								sessionIndexesByTrialKey.get(trial.trialName + trial.getKey()) != null && sessionIndexesByTrialKey.get(trial.trialName + trial.getKey()).contains(Integer.valueOf(sd.assignedSession)))
						{
							grpName = TableNode.existingLabel;
						}

						listTrial.add(new TableNode(NodeType.GROUP-1, grpName, sd.assignedSession, trial, session));
					}
				}else if(sd.assignedSession == -1 && sd.pending){

					pending.add(new TableNode(NodeType.GROUP-1, sd, null));
				}
			}
			// The groups are sorted before the unassigned node is appended, so that node is always
			// last.
			Collections.sort(listTrial, new NodeComparator(this));
			if(pending.size() > 0) {
				listTrial.add(new TableNode(NodeType.UNASSIGNED-1, TableNode.unassignedLabel, -1, trial, pending));
			}

			if(listTrial.size() > 0) {
				trialListt.add(new TableNode(NodeType.TRIAL-1, trial, listTrial));
			}
		}
		
		TableNode rootNode = new TableNode(NodeType.ROOT-1, "Review", "", "", Integer.valueOf(0), 0L, 0, 0.0, 0.0, "", trialListt);

		this.nextStageModel = new TreeTableModel(rootNode);

		this.nextStageTable = new NextStageImportTable(this, this.nextStageModel, ViewMode.IMPORT);
		nextStageTable.expandable = true;
		nextStageTable.setName("All Selected Import Data Table");
		nextStageTable.setAutoResize(true);
		((TreeTableModelBase) nextStageTable.getModel()).setSortOrder(sortColumnNextStage, sortAscendingNextStage);
		nextStageTable.setColumnWidths(nextStageColumnWidths);
		nextStageTable.addMouseListener(ButtonMouseListeners.getHandCursorListener());



		nextStageTable.getTableHeader().setPreferredSize(AppConfig.spacerSize);
		nextStageTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		nextStageTable.getTableHeader().addMouseListener(ButtonMouseListeners.getHandCursorListener());

		nextStageTable.getTableHeader().addMouseListener(new NextStageHeaderListener(this));

		nextStageScrollPane = new JScrollPane(nextStageTable);

		nextStageScrollPane.getViewport().setBackground(Color.white);
		nextStageScrollPane.setBorder(BorderFactory.createLineBorder(Color.lightGray, 2));
		nextStageScrollPane.getVerticalScrollBar().setValue(nextStageScrollValue);
		nextStageScrollPane.getVerticalScrollBar().revalidate();
		nextStageScrollPane.getVerticalScrollBar().repaint();

		JPanel framePanel = new JPanel(new BorderLayout(0,5));
		framePanel.setBackground(null);

		JLabel lblNextimportTrials = new JLabel("TRIALS FOR NEXT STAGE");
		lblNextimportTrials.setFont(new Font("Calibri", 1, 16));
		lblNextimportTrials.setForeground(Color.gray);

		JCheckBox selectNextImportChk = new JCheckBox("Select All");
		selectNextImportChk.setForeground(Color.gray);
		selectNextImportChk.setBackground(null);
		selectNextImportChk.setFocusable(false);
		selectNextImportChk.setBorderPainted(false);
		selectNextImportChk.addMouseListener(ButtonMouseListeners.getHandCursorListener());
		selectNextImportChk.addItemListener(new NextStageSelectAllListener(this, selectNextImportChk));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		titlePanel.setBackground(null);
		titlePanel.add(lblNextimportTrials);
		titlePanel.add(Box.createRigidArea(new Dimension(5, 0)));

		titlePanel.add(selectNextImportChk);
		framePanel.add(titlePanel, "North");
		framePanel.add(nextStageScrollPane);



		nextStageTable.expandAll();


		// Index 2 places this table after the stage button panel.
		contentPanel.add(framePanel,2);
		selectRowsByPath(this.nextStageTable, this.preselectedNextStageTrials);
	}
	/**
	 * Selects the session rows whose record belongs to the trial's current group. A trial whose
	 * currentGroup is 0 or less has no rows selected. Only rows whose node has both trialIndex and
	 * sessionIndex non-negative are considered.
	 */
	private static void selectCompletedRows(BaseTreeTable treeTable)
	{
		List indexes = new ArrayList();
		for (int i = 0; i < treeTable.treeTable.getRowCount(); i++)
		{
			int trialIndex = ((TableNode)treeTable.treeTable.getPathForRow(i).getLastPathComponent()).trialIndex;
			int sessionIndex = ((TableNode)treeTable.treeTable.getPathForRow(i).getLastPathComponent()).sessionIndex;
			if (trialIndex >= 0 && sessionIndex >= 0)
			{
				int groupNumber = ((DeviceSession)trialList.get(trialIndex)).currentGroup;
				if (groupNumber > 0 && ((DeviceSession)trialList.get(trialIndex)).currentGroup == ((FileRecord)((DeviceSession)trialList.get(trialIndex)).sessions.get(sessionIndex)).groupNumber)
				{
					indexes.add(Integer.valueOf(i));
				}
			}
		}
		treeTable.treeTable.setSelectionRows(Ints.toArray(indexes));
	}
	/**
	 * With bool false, the empty array clears the selection.
	 */
	static void selectAllRows(BaseTreeTable treeTable, boolean bool)
	{
		List indexes = new ArrayList();
		if (bool) for (int i = 0; i < treeTable.treeTable.getRowCount(); i++) indexes.add(Integer.valueOf(i));
		treeTable.treeTable.setSelectionRows(Ints.toArray(indexes));
	}

	/**
	 * Offers the stored session numbers, followed by the new numbers from this panel with
	 * duplicates skipped, for example stored [1,2] and new [2,3] give [1,2,3]. The id is read as
	 * soon as setVisible returns, so this relies on the dialog blocking until a choice is made.
	 * With nothing to offer, the user is told, and -1 is returned.
	 */
	private int pickExistingSession(DeviceSession trial)
	{
		int ret = -1;
		String key = trial.trialName+trial.getKey();
		List sessions = new ArrayList();
		if (sessionIndexesByTrialKey.containsKey(key) && sessionIndexesByTrialKey.get(key) != null)
		{
			for (Iterator iterator = sessionIndexesByTrialKey.get(key).iterator(); iterator.hasNext();)
			{
				int number = ((Integer)iterator.next()).intValue();
				sessions.add(Integer.valueOf(number));
			}
		}
		if (availableSessionIndexes.containsKey(key) && availableSessionIndexes.get(key) != null)
		{
			for (Iterator iterator = availableSessionIndexes.get(key).iterator(); iterator.hasNext();)
			{
				int number = ((Integer)iterator.next()).intValue();
				if (!sessions.contains(Integer.valueOf(number))) sessions.add(Integer.valueOf(number));
			}
		}
		if (sessions.size() > 0)
		{
			sessionPicker = new DialogExistingSessionPicker(trial, sessions);
			sessionPicker.setVisible(true);
			ret = sessionPicker.getSelectedSessionId();
		}
		else
		{
			JOptionPane.showMessageDialog(this.buttonPanel, "There are no sessions inserted yet for trial: "+trial.trialName, "No Session", 1);
		}
		return ret;
	}

	/**
	 * Starts a configuration round for the given trials. An empty list shows a message and builds
	 * nothing. flag hides the delete stage button.
	 */
	public final void loadSessions(List trials, boolean flag)
	{
		this.isDeleteHidden = flag;
		if (trials.size() != 0)
		{
			this.progressDialog.busy = true;
			if (databaseManager != null)
			{
				sessionsByKey = databaseManager.getSessions();
			}
			this.isFirstAvailableLoad = true;
			this.sessionsLoaded = true;
			this.headerLabel.setText("Configuring Import Sessions..");
			this.subheaderLabel.setText("Do not remove or power off the Shimmers while this dialog is open!");
			this.spinner.setVisible(false);
			this.progressDialog.setTitle("Session Progress Panel");
			this.progressDialog.showConfirmation(
					"Close session configuration?", 
					"All configured sessions will be ignored and no data will be imported. Are you sure you want to continue?");


			// The new list replaces the shared one for every instance, including the static
			// getters used later by import and deletion.
			trialList = trials;

			this.sessionIndexesByTrialKey.clear();
			// Rebuilds the map of stored SD session numbers, keyed by trial name plus folder name.
			for (Iterator t1 = this.sessionsByKey.values().iterator(); t1.hasNext();)
			{
				Trial trial = (Trial)t1.next();
				String key = trial.name + trial.folderName;
				this.sessionIndexesByTrialKey.put(key, new ArrayList());

				for (Iterator iter2 = trial.getMapForSource(ConnectionType.SD).values().iterator(); iter2.hasNext();)
				{
					Session2 session = (Session2)iter2.next();
					this.sessionIndexesByTrialKey.get(key).add(Integer.valueOf(session.number));
				}
			}
			this.contentWrapper.setBorder(new EmptyBorder(20, 0, 20, 0));

			this.contentPanel.removeAll();
			if (this.useLineAxisLayout)
			{
				// Axis constant 2 is BoxLayout.LINE_AXIS, which places the tables and the stage
				// buttons side by side.
				BoxLayout boxLayout = new BoxLayout(this.contentPanel, 2);
				this.contentPanel.setLayout(boxLayout);
			}
			this.buildAvailableTable(trialList);

			JPanel stageButtonPanel = new JPanel();
			stageButtonPanel.setLayout(new BoxLayout(stageButtonPanel, 1));
			stageButtonPanel.setBackground(this.contentPanel.getBackground());
			stageButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 25));

			// The delete option is skipped when isDeleteHidden is set. Every other option is
			// always added. Each toggle still gets its listener whether or not it was added.
			for (ImportOptionButton option : (Iterable<ImportOptionButton>) this.stageButtons)
			{
				JToggleButton stageButton = new JToggleButton();
				stageButton.setIcon(new ImageIcon(option.icon.getImage()));
				stageButton.setPressedIcon(new ImageIcon(option.hoverIcon.getImage()));
				stageButton.setBackground(Color.WHITE);
				stageButton.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
				stageButton.setBorderPainted(false);
				stageButton.setContentAreaFilled(false);
				stageButton.setFocusable(false);
				stageButton.setToolTipText(option.label);
				stageButton.addMouseListener(ButtonMouseListeners.getHandCursorListener());
				stageButton.setAlignmentX(0.5F);

				if (option.actionCommand.equals("Delete without importing"))
				{
					if (!this.isDeleteHidden)
					{
						stageButtonPanel.add(stageButton);
					}
				}
				else if (option.actionCommand.equals("One row per session (Boston University)"))
				{
					stageButtonPanel.add(stageButton);
				}
				else
				{
					stageButtonPanel.add(stageButton);
				}
				stageButton.addMouseListener(new StageButtonListener(this, option, stageButtonPanel, stageButton));
			}
			if (this.useLineAxisLayout)
			{
				// The button column is re-laid out with axis 3, BoxLayout.PAGE_AXIS, which stacks
				// the toggles vertically.
				BoxLayout boxLayout = new BoxLayout(stageButtonPanel, 3);
				stageButtonPanel.setLayout(boxLayout);
				stageButtonPanel.setAlignmentX(0.5F);
			}
			this.contentPanel.add(stageButtonPanel);

			this.buildNextStageTable(trialList);

			// Both builders sorted the list, so every trialIndex and sessionIndex is rewritten
			// from the final order before assignImportGroups indexes trialList with them.
			for (int n5 = 0; n5 < trialList.size(); n5++)
			{
				((DeviceSession)trialList.get(n5)).trialIndex = n5;
				for (int j = 0; j < ((DeviceSession)trialList.get(n5)).sessions.size(); j++)
				{
					((FileRecord)((DeviceSession)trialList.get(n5)).sessions.get(j)).trialIndex = n5;
					((FileRecord)((DeviceSession)trialList.get(n5)).sessions.get(j)).sessionIndex = j;
				}
			}
			this.assignImportGroups();
			this.refreshPanel();
			// The bar's maximum is the number of trials, not the number of sessions.
			this.progressBar.setMaximum(trials.size());
			this.progressBar.setStringPainted(false);

			return;
		}
		Window supervisorWindow = SwingUtilities.getWindowAncestor(this.buttonPanel);
		JOptionPane.showMessageDialog(supervisorWindow, "No data found on SD cards");
	}

	/**
	 * This does nothing unless isImporting is set. It sends the assigned records and cardName,
	 * which stays null unless setCardName was called, to the session manager.
	 */
	public final void importCardData()
	{
		if (this.isImporting)
		{
			List assignedTrials = getAssignedTrials();
			this.importManager.reset();
			this.sessionManager.startCardImport(this.cardName, assignedTrials);

			this.progressDialog.setTitle("Import Data Card");
			this.progressDialog.setSubtitle("Import Data Card");
		}
	}
	/**
	 * Stores both flags before dispatching, because handleImportData reads them to choose the
	 * import path or the delete path.
	 */
	public final void setImportState(boolean importing, boolean forceImportFlag)
	{
		this.isImporting = importing;
		this.forceImport = forceImportFlag;
		handleImportData(getAllTrials(), getAssignedTrials(), getPendingTrials());
	}
	/**
	 * When importing with assigned records, the dock files are matched and filtered, the import is
	 * queued with the full file list, and ImportFinishedTask is posted to the event thread. With
	 * nothing assigned, pending records are deleted instead. When not importing, every record is
	 * deleted only under the GQ/NeuroLynQ config or the force flag.
	 */
	public final void handleImportData(List allTrials, List assignedTrials, List pendingTrials)
	{
		if (this.isImporting)
		{
			if (assignedTrials.size() != 0)
			{


				DockManager dockManager = ConsensysSessionManager.getDockManager();
				List files = dockManager.getAllFiles();

				List matchedFiles = ImportManager.matchFiles(assignedTrials, files);


				importManager.filterFiles(matchedFiles);
				this.sessionManager.queueImport(files, ButtonMouseListeners.defaultMode, assignedTrials, pendingTrials);
				SwingUtilities.invokeLater(new ImportFinishedTask(this));
			}
			else if (pendingTrials.size() != 0)
			{
				deleteData(pendingTrials);
			}
		}
		else if (AppConfig.isGqOrNeuroLynQ() || this.forceImport)
		{
			deleteData(allTrials);
		}
	}
	/**
	 * An empty list does nothing and shows no message. Otherwise the matching dock files are
	 * grouped by trial and deleted. DeleteFinishedTask is scheduled only when at least one file
	 * matched.
	 */
	private void deleteData(List trialsList)
	{
		DockManager dockManager = ConsensysSessionManager.getDockManager();
		if (trialsList.size() != 0)
		{
			List trialFiles = ImportManager.matchFiles(trialsList, dockManager.getAllFiles());
			this.importManager.reset();
			this.importManager.groupByTrial(trialFiles);
			dockManager.deleteSdFiles(trialFiles);
			if (trialFiles.size() != 0)
			{
				SwingUtilities.invokeLater(new DeleteFinishedTask(this));
			}
			else
			{
				Window supervisorWindow = SwingUtilities.getWindowAncestor(this.buttonPanel);
				JOptionPane.showMessageDialog(supervisorWindow, "No data to delete!");
			}
		}
	}

	public final void setCardName(String cardName)
	{
		this.cardName = cardName;
	}
	/**
	 * Builds one string per visible row by concatenating each node on its path and then the last
	 * node's label. For root "R", trial "T" and session "S" with label "L", this gives "RTSL".
	 * Rows whose string appears in list are selected. Rows with a null path are skipped.
	 */
	private static void selectRowsByPath(BaseTreeTable treeTable, List list)
	{
		List indexes = new ArrayList();
		for (int i = 0; i < treeTable.getRowCount(); i++)
		{
			TreePath treepath = treeTable.getPathForRow(i);
			if (treepath != null)
			{
				Object[] allPaths = treepath.getPath();
				StringBuilder pathBuilder = new StringBuilder();
				if (allPaths != null)
				{
					for (int index = 0; index < allPaths.length; index++)
					{
						pathBuilder.append(allPaths[index]);
						if (index == allPaths.length-1) pathBuilder.append(((TableNode)allPaths[index]).getLabel());
					}

					String pathString = pathBuilder.toString();

					for (Iterator location = list.iterator(); location.hasNext();)
					{
						String path = (String)location.next();
						if (path.equals(pathString)) indexes.add(Integer.valueOf(i));
					}
				}
			}
		}
		treeTable.treeTable.setSelectionRows(Ints.toArray(indexes));
	}
	// Collects the sessions of the trial whose start time (or duration) lies close to that of the given session
	private List findCompatibleTrials(DeviceSession trialDetails, FileRecord sessionDetails)
	{
		List list = new ArrayList();
		list.add(sessionDetails);
		boolean matchFound = false;
		int trialNumberOfSessions = trialDetails.expectedCount;
		List trialListOfLoggedSessions = trialDetails.sessions;
		double time = sessionDetails.startTimeValue;
		double sessionStartTimeRange = sessionDetails.rangeValue;
		int sessionDuration = sessionDetails.duration;
		String key = sessionDetails.key;

		double sessionStartTimeRangeMax;


		// The match window is half the reference duration, capped at 3*60*1000. For example, a
		// duration of 200000 gives 100000, and a duration of 600000 is capped at 180000.
		if((sessionStartTimeRangeMax = sessionDuration*0.5) > 3*60*1000) {
			sessionStartTimeRangeMax = 3*60*1000;
		}

		// Only a reference whose matchState is 0 is compared. Otherwise the list holds just the
		// reference.
		if (sessionDetails.matchState == 0)
		{
			for (int i = 0; i < trialListOfLoggedSessions.size(); i++)
			{
				String recordKey = ((FileRecord)trialListOfLoggedSessions.get(i)).key;
				boolean recordKeyAlreadyAdded = false;
				for (int j = 0; j < list.size(); j++)
				{
					if (recordKey.equals(((FileRecord)list.get(j)).key))
					{
						recordKeyAlreadyAdded = true;
						break;
					}
				}
				// Records with the reference's key, or with a key already in the list, are not
				// compared again.
				if (!key.equals(recordKey) && !recordKeyAlreadyAdded)
				{


					if (sessionStartTimeRange != 0.0)
					{
						double checkTime = ((FileRecord)trialListOfLoggedSessions.get(i)).startTimeValue;
						if (((FileRecord)trialListOfLoggedSessions.get(i)).matchState == 0)
						{
							// Candidates are compared by start time. A candidate with a start time
							// of 0 is compared by duration instead, using the same window.
							if (checkTime != 0.0)
							{
								if (time - sessionStartTimeRangeMax <= checkTime && time + sessionStartTimeRangeMax >= checkTime)
								{
									((FileRecord)trialListOfLoggedSessions.get(i)).matchState = 0;
									matchFound = true;
									list.add((FileRecord)trialListOfLoggedSessions.get(i));
									// The search stops once the list holds expectedCount-1
									// entries.
									if (list.size() == trialNumberOfSessions-1) break;
								}
							}
							else
							{
								int recordDuration = ((FileRecord)trialListOfLoggedSessions.get(i)).duration;
								if (sessionDuration - sessionStartTimeRangeMax <= recordDuration && sessionDuration + sessionStartTimeRangeMax >= recordDuration)
								{
									((FileRecord)trialListOfLoggedSessions.get(i)).matchState = 0;
									matchFound = true;
									list.add((FileRecord)trialListOfLoggedSessions.get(i));
									if (list.size() == trialNumberOfSessions-1) break;
								}
							}
						}
					}
					else
					{
						// With a reference range of 0, the window becomes 10% of the duration, for
						// example 60000 gives 6000, and only durations are compared.
						sessionStartTimeRangeMax = sessionDuration*0.1;
						if (((FileRecord)trialListOfLoggedSessions.get(i)).matchState == 0)
						{
							int recordDuration = ((FileRecord)trialListOfLoggedSessions.get(i)).duration;
							if (sessionDuration - sessionStartTimeRangeMax <= recordDuration && sessionDuration + sessionStartTimeRangeMax >= recordDuration)
							{
								((FileRecord)trialListOfLoggedSessions.get(i)).matchState = 0;
								matchFound = true;
								list.add((FileRecord)trialListOfLoggedSessions.get(i));
								if (list.size() == trialNumberOfSessions-1) break;
							}
						}
					}
				}
				if (matchFound)
				{
					sessionDetails.matchState = 0;
					matchFound = false;
					// A match is also inserted at the front, so that record appears twice and
					// counts twice toward the expectedCount-1 limit.
					list.add(0, (FileRecord)trialListOfLoggedSessions.get(i));
				}
			}
		}
		// Every matchState is reset to 0 before returning.
		for (int i = 0; i < trialListOfLoggedSessions.size(); i++)
		{
			((FileRecord)trialListOfLoggedSessions.get(i)).matchState = 0;
		}
		return list;
	}
	/**
	 * Returns session records rather than trials: every record with assignedSession 0 or more,
	 * across all trials.
	 */
	protected static List getAssignedTrials()
	{
		List assignedTrials = new ArrayList();
		for (Iterator trial = trialList.iterator(); trial.hasNext();)
		{
			DeviceSession detail = (DeviceSession)trial.next();
			for (Iterator session = detail.sessions.iterator(); session.hasNext();)
			{
				FileRecord sessionInfo = (FileRecord)session.next();
				if (sessionInfo.assignedSession >= 0) assignedTrials.add(sessionInfo);
			}
		}
		return assignedTrials;
	}
	/**
	 * Collects records that are still unassigned but marked pending. These are the ones deleted
	 * without import.
	 */
	protected static List getPendingTrials()
	{
		List pendingTrials = new ArrayList();
		for (Iterator trial = trialList.iterator(); trial.hasNext();)
		{
			DeviceSession detail = (DeviceSession)trial.next();
			for (Iterator session = detail.sessions.iterator(); session.hasNext();)
			{
				FileRecord sessionInfo = (FileRecord)session.next();
				if (sessionInfo.assignedSession < 0 && sessionInfo.pending) pendingTrials.add(sessionInfo);
			}
		}
		return pendingTrials;
	}
	/**
	 * Flattens every session record of every trial, whatever its assignment.
	 */
	protected static List getAllTrials()
	{
		List allTrials = new ArrayList();
		for (Iterator trial = trialList.iterator(); trial.hasNext();)
		{
			DeviceSession detail = (DeviceSession)trial.next();
			for (Iterator iterator1 = detail.sessions.iterator(); iterator1.hasNext();)
			{
				FileRecord sessionInfo = (FileRecord)iterator1.next();
				allTrials.add(sessionInfo);
			}
		}
		return allTrials;
	}
	/**
	 * Only the first trial that lists the device's id is checked. If that device is no longer
	 * docked, the user is told and the dialog closes.
	 */
	public final void onShimmerUndocked(ShimmerDevice d)
	{
		for (int i = 0; i < trialList.size(); i++)
		{
			if (((DeviceSession)trialList.get(i)).deviceIds.contains(d.uniqueId))
			{
				if (!d.isDocked())
				{
					Window supervisorWindow = SwingUtilities.getWindowAncestor(this.buttonPanel);
					JOptionPane.showMessageDialog(supervisorWindow, "Shimmer " + 
							d.uniqueId + " has been undocked, exiting import dialog..");

					closeDialog();
				}
				break;
			}
		}
	}
}
