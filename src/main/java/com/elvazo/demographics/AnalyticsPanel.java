/*
 * Builds the Analytics tab: a row of clickable tab labels with a study combo box, above a
 * CardLayout holding the demographics, segments and analysis views. selectedOption, the picked
 * study's name, is the shared state that the header title, getSelectionWarning, hasUnsavedChanges
 * and applySelection all read. The studies are re-read from the study database on each showing of
 * the tab, with the combo's action listeners detached while it is refilled. In the analysis view,
 * runAnalytics checks getSelectionWarning, fetches the respondents of the study's segments and
 * hands them to the main window's algorithm runner for the first ticked type. The output file is
 * kept in static fields, so every instance shares it, and reset puts it back to its default.
 */
package com.elvazo.demographics;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.database.DatabaseManager;
import com.elvazo.database.StudyDatabaseHandler;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Study;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.ImportOptionButton;
import com.elvazo.guiComponents.BaseTableModel;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The Analytics tab: a tab row (TabNameList) with the study picker, and one card per view: the
 * study's demographics (DemographicsPanel, "Manage Studies" / "Define Demographics"), its segments
 * (SegmentPanel, "Manage Segments") and the analysis of its segments ("Analyse Segments": the
 * analytics types to run, the output file and the results table, dataModel, that the algorithm
 * callbacks fill). The main window asks it for unsaved changes before leaving the tab.
 */
public final class AnalyticsPanel extends JPanel implements ActionListener {

	/**
	 * Loaded once, when the class initialises, through loadIcon, so every instance shares these
	 * scaled images.
	 */
	public static final ImageIcon editIcon = loadIcon("/edit grey.png", 20);
	public static final ImageIcon editIconHover = loadIcon("/edit orange.png", 20);
	static final ImageIcon expandAllIcon = loadIcon("/add grey.png", 16);
	static final ImageIcon collapseAllIcon = loadIcon("/remove grey.png", 16);
	public static final Border navBarBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
	/** The analysis output file, shared by every panel. */
	static File selectedFile = new File(AppConfig.exportDir, "Analytics.csv");
	/**
	 * reset updates this together with selectedFile; updateControls shows only this string, so a
	 * change to selectedFile alone is not shown in the file field.
	 */
	static String selectedFilePath = selectedFile.getPath();

	/**
	 * The OUTPUT label starts with collapseIcon, which matches collapsiblePanel being visible at
	 * first.
	 */
	final ImageIcon expandIcon = loadIcon("/add grey.png", 16);
	final ImageIcon expandHoverIcon = loadIcon("/add orange.png", 16);
	final ImageIcon collapseIcon = loadIcon("/remove grey.png", 16);
	final ImageIcon collapseHoverIcon = loadIcon("/remove orange.png", 16);

	/**
	 * These strings are both the CardLayout card names and the texts that showView compares with
	 * the tab labels, so a tab's text must equal one of them for a click to switch the card and
	 * highlight that tab.
	 */
	private static final String STUDIES_VIEW = "Manage Studies";
	private static final String SEGMENTS_VIEW = "Manage Segments";
	private static final String ANALYSE_VIEW = "Analyse Segments";
	/**
	 * Parallel to analyticsInfo by index; reset pairs them row by row, and runAnalytics treats
	 * only index 0 specially, so any other ticked type runs peak detection.
	 */
	private static final String[] analyticsTypes = { "GSR Z-Score", "GSR Peak Count" };
	private static final String[] analyticsInfo = { "Z-scores of GSR per device and per group",
			"Number of GSR peaks per respondent" };

	private ConsensysMainPanel mainPanel;
	DemographicsPanel demographicsPanel;
	SegmentPanel segmentPanel;
	private JPanel viewPanel = new JPanel(new CardLayout());
	private TabNameList tabNames = new TabNameList(this);
	/**
	 * The tab JLabels, in TabNameList order; showView recolours them on each switch.
	 */
	private ArrayList tabLabels = new ArrayList();

	/** The study picker: every study of the study database, by name. */
	JComboBox optionCombo = new JComboBox();
	/**
	 * The picked study's name, or null while none is picked; most checks in this class test it
	 * first.
	 */
	String selectedOption;
	JTable analyticsTable;
	/**
	 * Rows of {Boolean, type, info}; column 0 must hold a Boolean, because updateSelection and
	 * runAnalytics cast it.
	 */
	NonEditableTableModel analyticsTableModel = new NonEditableTableModel(this);
	/** The analysis results, one row per result map the algorithm reports. */
	public BaseTableModel dataModel = new NonEditableTableModel(this);
	/**
	 * Its visibility is what isPanelExpanded reports.
	 */
	JPanel collapsiblePanel = new JPanel();
	/**
	 * Shows the path only; the constructor fills it with the default and updateControls refreshes
	 * it.
	 */
	private JTextField fileField = new JTextField(selectedFilePath);

	/**
	 * The tab labels must exist before showView is called at the end, since showView recolours
	 * them and shows a card by name.
	 */
	public AnalyticsPanel(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
		setLayout(new BorderLayout());

		JPanel tabRow = new JPanel();
		tabRow.setLayout(new BoxLayout(tabRow, BoxLayout.X_AXIS));
		tabRow.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		for (Iterator it = this.tabNames.iterator(); it.hasNext();) {
			String name = (String) it.next();
			JLabel tab = new JLabel(name);
			tab.setFont(tab.getFont().deriveFont(Font.BOLD, 14f));
			tab.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 30));
			tab.addMouseListener(ButtonMouseListeners.createHandCursorListener());
			tab.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The unsaved-changes check runs before any switch; only the answer 2 blocks
					// it, and any other answer shows the clicked view.
					if (mainPanel.checkAnalyticsChanges() != 2) {
						// name is a fresh variable in each loop pass, so each label's listener
						// switches to its own view.
						showView(name);
					}
				}
			});
			this.tabLabels.add(tab);
			tabRow.add(tab);
		}
		// The glue pushes the study label and picker to the right end of the row.
		tabRow.add(Box.createHorizontalGlue());
		tabRow.add(new JLabel("STUDY  "));
		// Without a maximum size the X BoxLayout would stretch the combo across the row.
		this.optionCombo.setMaximumSize(new Dimension(250, 30));
		// reloadStudies detaches and re-attaches every action listener, this one included, around
		// its refill.
		this.optionCombo.addActionListener(new ComboSelectionListener(this));
		tabRow.add(this.optionCombo);
		add(tabRow, BorderLayout.NORTH);

		this.demographicsPanel = new DemographicsPanel(this, mainPanel);
		this.segmentPanel = new SegmentPanel(this, mainPanel);
		this.viewPanel.add(this.demographicsPanel, STUDIES_VIEW);
		this.viewPanel.add(this.segmentPanel, SEGMENTS_VIEW);
		this.viewPanel.add(createAnalysePanel(), ANALYSE_VIEW);
		add(this.viewPanel, BorderLayout.CENTER);
		// Starts on Manage Studies and colours its tab; the analysis refresh in showView does not
		// run for this view.
		showView(STUDIES_VIEW);
		// The studies are read each time the tab is shown, so studies made since are offered.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentShown(java.awt.event.ComponentEvent e) {
				reloadStudies();
			}
		});
	}

	/**
	 * Lays out the analysis card: the analytics table on top, the collapsible OUTPUT row below it,
	 * and the results table filling the rest.
	 */
	private JPanel createAnalysePanel() {
		JPanel panel = new JPanel(new BorderLayout(20, 20));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		this.analyticsTableModel.setColumns(new String[] { "", "ANALYTICS", "INFO" });
		this.analyticsTable = new JTable(this.analyticsTableModel);
		this.analyticsTable.setRowHeight(30);
		// AnalyticsTableColumns numbers from 1 while Swing numbers from 0: checkboxColumn 1 gives
		// column index 0.
		this.analyticsTable.getColumnModel().getColumn(AnalyticsTableColumns.checkboxColumn - 1).setMaxWidth(40);
		this.analyticsTable.addMouseListener(new TableClickListener(this));
		JPanel top = new JPanel(new BorderLayout());
		top.add(createSectionHeader("ANALYTICS"), BorderLayout.NORTH);
		top.add(new JScrollPane(this.analyticsTable), BorderLayout.CENTER);
		// Only the height counts here; the BorderLayout stretches the width, and the 150 pixels
		// keep the results table the larger part.
		top.setPreferredSize(new Dimension(0, 150));

		JLabel expandLabel = new JLabel("OUTPUT", this.collapseIcon, JLabel.LEADING);
		expandLabel.addMouseListener(new TabHoverListener(this, expandLabel));
		// The header's own title is empty, and expandLabel goes in at index 0, so the row reads as
		// the clickable OUTPUT label.
		JPanel output = createSectionHeader("");
		output.add(expandLabel, 0);
		this.collapsiblePanel.setLayout(new BoxLayout(this.collapsiblePanel, BoxLayout.X_AXIS));
		// The path changes only through Browse and Reset.
		this.fileField.setEditable(false);
		JButton browse = new JButton("Browse");
		browse.addActionListener(new FileChooserListener(this, this.fileField));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ResetActionListener(this));
		JButton runButton = new JButton("Run");
		runButton.addActionListener(e -> runAnalytics());
		this.collapsiblePanel.add(this.fileField);
		this.collapsiblePanel.add(Box.createRigidArea(new Dimension(10, 0)));
		this.collapsiblePanel.add(browse);
		this.collapsiblePanel.add(Box.createRigidArea(new Dimension(10, 0)));
		this.collapsiblePanel.add(resetButton);
		this.collapsiblePanel.add(Box.createRigidArea(new Dimension(10, 0)));
		this.collapsiblePanel.add(runButton);
		JPanel outputPanel = new JPanel(new BorderLayout());
		outputPanel.add(output, BorderLayout.NORTH);
		outputPanel.add(this.collapsiblePanel, BorderLayout.CENTER);

		JPanel results = new JPanel(new BorderLayout());
		results.add(createSectionHeader("RESULTS"), BorderLayout.NORTH);
		// The results table views dataModel directly, so whatever the algorithm callbacks put into
		// it shows here.
		results.add(new JScrollPane(new JTable(this.dataModel)), BorderLayout.CENTER);

		JPanel upper = new JPanel(new BorderLayout(0, 20));
		upper.add(top, BorderLayout.CENTER);
		upper.add(outputPanel, BorderLayout.SOUTH);
		panel.add(upper, BorderLayout.NORTH);
		panel.add(results, BorderLayout.CENTER);
		// reset adds the analytics rows; without it the table would be empty. It also resets the
		// static output file, so each new panel resets it for all.
		reset();
		return panel;
	}

	/**
	 * Fills the study picker from the study database and loads the study picked before, or else
	 * the first one.
	 */
	public final void reloadStudies() {
		// Kept before the clear, so the same study can be picked again once the list is rebuilt.
		String previous = this.selectedOption;
		// Detached so that clearing and refilling the combo does not run the selection listener
		// once for each change.
		ActionListener[] listeners = this.optionCombo.getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			this.optionCombo.removeActionListener(listeners[i]);
		}
		this.optionCombo.removeAllItems();
		try {
			StudyDatabaseHandler db = ConsensysMainPanel.getInstance().getStudyDatabase();
			for (Iterator it = db.getStudyIds().iterator(); it.hasNext();) {
				this.optionCombo.addItem(db.getStudy(((Long) it.next()).longValue()).getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The studies could not be read from the study database.\n\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// With no item picked, the selection below is a change from nothing, and the restored
		// listeners receive it.
		this.optionCombo.setSelectedIndex(-1);
		for (int i = 0; i < listeners.length; i++) {
			this.optionCombo.addActionListener(listeners[i]);
		}
		if (this.optionCombo.getItemCount() > 0) {
			// The previous study is kept if it is still listed; otherwise, or when previous is
			// null (getIndexOf gives -1), the first study is picked.
			this.optionCombo.setSelectedItem(((javax.swing.DefaultComboBoxModel) this.optionCombo.getModel()).getIndexOf(previous) >= 0 ? previous : this.optionCombo.getItemAt(0));
		}
	}

	/** Loads the picked study into the demographics and segments views. */
	final void applySelection() {
		// With no study picked, the views are not loaded, but the controls are still updated.
		if (this.selectedOption != null) {
			this.demographicsPanel.reloadStudy(this.selectedOption);
			this.segmentPanel.loadStudySegments(this.selectedOption);
		}
		updateControls();
	}

	/**
	 * "Add a Study" (Manage Studies): asks for a name, a description and the workspace's trial
	 * sessions the study holds. Each device recording of a ticked session becomes a respondent (its
	 * stored respondent id, else its device name). The study is saved with the stored ones through
	 * saveStudies and picked; a rejected name shows the dialog again.
	 */
	final void showStudyDialog(String name, String description) {
		JTextField nameField = new JTextField();
		nameField.setDocument(new com.elvazo.guiComponents.LengthLimitedDocument(20));
		nameField.setText(name);
		JTextArea descriptionArea = new JTextArea(4, 30);
		descriptionArea.setDocument(new com.elvazo.guiComponents.LengthLimitedDocument(200));
		descriptionArea.setText(description);
		descriptionArea.setLineWrap(true);
		// Holds the session behind each table row at the same index; after OK, ticked rows are
		// mapped back by row number, which works because the table has no sorter.
		List<Object[]> sessions = new ArrayList<Object[]>();
		javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(new String[] { "", "TRIAL", "SOURCE", "SESSION", "DEVICES" }, 0) {
			@Override
			public Class getColumnClass(int column) {
				// The Boolean class makes JTable draw column 0 as a check box, and only that
				// column is editable.
				return column == 0 ? Boolean.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}
		};
		TreeMap workspaceTrials = DatabaseManager.getInstance().getTrials();
		for (Iterator it = workspaceTrials.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Trial trial = (Trial) workspaceTrials.get(key);
			for (ConnectionType source : ConnectionType.values()) {
				for (Iterator s = trial.getMapForSource(source).values().iterator(); s.hasNext();) {
					Session2 session = (Session2) s.next();
					// Sessions without devices are left out of the table.
					if (!session.devices.isEmpty()) {
						sessions.add(new Object[] { key, trial, source, session });
						model.addRow(new Object[] { Boolean.FALSE, trial.name, source.getDisplayName(), Integer.valueOf(session.number), Integer.valueOf(session.devices.size()) });
					}
				}
			}
		}
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(new JLabel("Study Name"), BorderLayout.NORTH);
		JPanel fields = new JPanel(new BorderLayout(0, 5));
		fields.add(nameField, BorderLayout.NORTH);
		fields.add(new JLabel("Study Description"), BorderLayout.CENTER);
		fields.add(new JScrollPane(descriptionArea), BorderLayout.SOUTH);
		panel.add(fields, BorderLayout.CENTER);
		JScrollPane sessionList = new JScrollPane(new JTable(model));
		sessionList.setPreferredSize(new Dimension(500, 200));
		panel.add(sessionList, BorderLayout.SOUTH);
		// Cancel or closing the dialog returns with nothing saved.
		if (JOptionPane.showConfirmDialog(null, panel, "Add a Study", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		StudyDatabaseHandler db = ConsensysMainPanel.getInstance().getStudyDatabase();
		String studyName = nameField.getText();
		// The empty-name check comes before the existing-name check, so an empty name reports only
		// that it is empty.
		String error = studyName.isEmpty() ? "Study name cannot be empty!" : db.studyExists(studyName) ? "Study name already exists!" : null;
		if (error != null) {
			JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);
			// The dialog is rebuilt with the typed name and description, but the session ticks
			// start unticked again, because the table model is made anew.
			showStudyDialog(studyName, descriptionArea.getText());
			return;
		}
		TreeMap<String, Trial> trials = new TreeMap<String, Trial>();
		for (int row = 0; row < model.getRowCount(); row++) {
			if (((Boolean) model.getValueAt(row, 0)).booleanValue()) {
				String key = (String) sessions.get(row)[0];
				Trial trial = (Trial) sessions.get(row)[1];
				ConnectionType source = (ConnectionType) sessions.get(row)[2];
				Session2 session = (Session2) sessions.get(row)[3];
				// One Trial per trial key, made from the first ticked row of that key; later rows
				// with the same key add their sessions to it.
				if (!trials.containsKey(key)) {
					trials.put(key, new Trial(trial.name, key, 0));
				}
				// A new session with only the number; its devices are added below as new
				// DataSourceDetails rather than shared with the workspace.
				Session2 chosen = new Session2(Integer.valueOf(session.number));
				for (DataSourceDetails device : session.devices.values()) {
					DataSourceDetails respondent = new DataSourceDetails(key, Integer.valueOf(session.number), device.macAddress, source, -1, device.samplingRate,
							device.deviceName, device.getRespondentId() != null ? device.getRespondentId() : device.deviceName, trial.name);
					respondent.startTime = device.startTime;
					respondent.endTime = device.endTime;
					chosen.devices.put(device.macAddress, respondent);
				}
				trials.get(key).getMapForSource(source).put(Integer.valueOf(session.number), chosen);
			}
		}
		// saveStudies is given every stored study plus the new one, read fresh from the database.
		ArrayList<Study> studies = new ArrayList<Study>();
		for (Iterator it = db.getStudyIds().iterator(); it.hasNext();) {
			studies.add(db.getStudy(((Long) it.next()).longValue()));
		}
		// The new study is given a null id.
		studies.add(new Study(null, studyName, descriptionArea.getText(), trials));
		db.saveStudies(studies);
		reloadStudies();
		// reloadStudies picks the previously picked study first; this then switches the picker to
		// the new study.
		this.optionCombo.setSelectedItem(studyName);
	}

	// ==== Analyse Segments

	final boolean isAnalyticsTypeSupported(String analyticsType) {
		// True only when no warning stops the analysis and the name is one of analyticsTypes.
		return getSelectionWarning()[1].isEmpty() && java.util.Arrays.asList(analyticsTypes).contains(analyticsType);
	}

	/** {title, message} of what stops the analysis; an empty message when nothing does. */
	final String[] getSelectionWarning() {
		// The checks run in order and the first hit is returned: with no study picked, that
		// warning is shown even when there are no segments either.
		if (this.selectedOption == null) {
			return new String[] { "Warning", "Please select a study first!" };
		}
		if (this.segmentPanel.segmentTable.getRowCount() == 0) {
			return new String[] { "Warning", "The study has no segments to analyse!\n\nPlease add segments under 'Manage Segments'." };
		}
		if (!this.segmentPanel.getEmptySegmentNames().isEmpty()) {
			return new String[] { "Error", "Empty segments found!\n\nAdd respondents to the empty segment(s) or delete them." };
		}
		// Callers test only the message, element 1, for emptiness.
		return new String[] { "", "" };
	}

	/**
	 * Runs the first ticked analytics type over the respondents of the study's segments; its
	 * progress comes back through the main window's algorithm callbacks.
	 */
	private void runAnalytics() {
		String[] warning = getSelectionWarning();
		if (!warning[1].isEmpty()) {
			// The title comes from the warning, but the dialog is always of the WARNING_MESSAGE
			// type.
			JOptionPane.showMessageDialog(null, warning[1], warning[0], JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			StudyDatabaseHandler db = ConsensysMainPanel.getInstance().getStudyDatabase();
			long studyId = db.getStudyId(this.selectedOption);
			List<RespondentDetails> respondents = db.getRespondentsForSegments(studyId, db.getSegments(studyId));
			// Rows are scanned from the top and the method returns after the first ticked one, so
			// a click starts at most one analysis; with none ticked, nothing runs and no message
			// is shown.
			for (int row = 0; row < this.analyticsTableModel.getRowCount(); row++) {
				if (((Boolean) this.analyticsTableModel.getValueAt(row, AnalyticsTableColumns.checkboxColumn - 1)).booleanValue()) {
					// For example, if only row 1 ("GSR Peak Count") is ticked, it fails this test
					// and runPeakDetection runs.
					if (analyticsTypes[0].equals(this.analyticsTableModel.getValueAt(row, AnalyticsTableColumns.typeColumn - 1))) {
						this.mainPanel.analyticsModule.algorithmRunner.runZScore(respondents);
					} else {
						this.mainPanel.analyticsModule.algorithmRunner.runPeakDetection(respondents);
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The analysis could not be run.\n\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Ticks or unticks the selected analytics type. */
	final void updateSelection() {
		int row = this.analyticsTable.getSelectedRow();
		int col = AnalyticsTableColumns.checkboxColumn - 1;
		// Flips the Boolean in the check box column of the table's selected row.
		boolean selected = ((Boolean) this.analyticsTableModel.getValueAt(row, col)).booleanValue();
		this.analyticsTableModel.setValueAt(Boolean.valueOf(!selected), row, col);
	}

	final void refreshView() {
		this.analyticsTableModel.fireTableDataChanged();
		updateControls();
	}

	/** Unticks every analytics type and puts the output file back to its default. */
	final void reset() {
		// The rows are cleared and added again, so every type ends unticked.
		this.analyticsTableModel.clear();
		for (int i = 0; i < analyticsTypes.length; i++) {
			this.analyticsTableModel.addRow(new Object[] { Boolean.FALSE, analyticsTypes[i], analyticsInfo[i] });
		}
		selectedFile = new File(AppConfig.exportDir, "Analytics.csv");
		selectedFilePath = selectedFile.getPath();
	}

	final void updateControls() {
		this.fileField.setText(selectedFilePath);
		// The table is enabled only while getSelectionWarning reports nothing.
		this.analyticsTable.setEnabled(getSelectionWarning()[1].isEmpty());
	}

	final boolean isPanelExpanded() {
		return this.collapsiblePanel.isVisible();
	}

	/** Asks for the output file, starting at the given file name; null when cancelled. */
	final File chooseFile(String fileName) {
		// The chooser opens in the folder of the current output file, proposing fileName in that
		// folder; the chosen file is only returned, and selectedFile is not changed here.
		JFileChooser chooser = new JFileChooser(selectedFile.getParentFile());
		chooser.setSelectedFile(new File(selectedFile.getParentFile(), fileName));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}

	// ==== for the main window

	public final boolean hasUnsavedChanges() {
		// With no study picked, there is never anything to save.
		if (this.selectedOption == null) {
			return false;
		}
		return this.demographicsPanel.hasUnsavedChanges() || this.segmentPanel.hasUnsavedChanges();
	}

	/** Saves demographics and segments; false (nothing saved) while a segment is empty. */
	public final boolean saveChanges() {
		// Nothing is saved while any segment is empty; otherwise demographics are saved before
		// segments.
		if (!this.segmentPanel.getEmptySegmentNames().isEmpty()) {
			this.segmentPanel.showEmptySegmentsWarning();
			return false;
		}
		this.demographicsPanel.saveDemographics();
		this.segmentPanel.saveSegments();
		return true;
	}

	public final void discardChanges() {
		this.demographicsPanel.reload();
		this.segmentPanel.resetSegments();
	}

	// ==== views

	/** Shows a view by its name or by a navigation label ("Define Demographics" is the study view). */
	public final void showView(String name) {
		// For example, the command "Define Demographics" shows the Manage Studies card and
		// highlights the "Manage Studies" tab.
		String view = name.equals("Define Demographics") ? STUDIES_VIEW : name;
		showCard(this.viewPanel, view);
		for (Iterator it = this.tabLabels.iterator(); it.hasNext();) {
			JLabel tab = (JLabel) it.next();
			// The tab whose text equals the view is orange, and every other tab dark grey.
			tab.setForeground(tab.getText().equals(view) ? AppConfig.brightOrangeColor : Color.darkGray);
		}
		// Each time the analysis view is shown, the file field and the table's enabled state are
		// refreshed.
		if (view.equals(ANALYSE_VIEW)) {
			updateControls();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The action command is the view name; createNavButton sets each button's command to its
		// label.
		showView(e.getActionCommand());
	}

	/** The panel header: title and study name on the left, the header's buttons on the right. */
	public final JPanel createHeaderPanel(ArrayList buttonLabels, String title) {
		JPanel header = new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
		header.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		// With a study picked, title T and study S give the text "T - S".
		JLabel titleLabel = new JLabel(this.selectedOption == null ? title : title + " - " + this.selectedOption);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
		header.add(titleLabel);
		header.add(Box.createHorizontalGlue());
		for (int i = 0; i < buttonLabels.size(); i++) {
			JButton button = createNavButton((String) buttonLabels.get(i));
			// The list passed in must itself be an ActionListener or this cast throws
			// ClassCastException; that one listener handles every button, which it tells apart by
			// the action command.
			button.addActionListener((ActionListener) buttonLabels);
			header.add(button);
			header.add(Box.createRigidArea(new Dimension(10, 0)));
		}
		return header;
	}

	/**
	 * A flat icon button: the option's icon, its hover icon on roll-over and its label as the tool
	 * tip (callers that want text set it).
	 */
	public final JButton createButton(ImportOptionButton option) {
		JButton button = createIconButton(option.icon, option.label);
		// The roll-over icon is shown while the pointer is over the button.
		button.setRolloverIcon(option.hoverIcon);
		button.setActionCommand(option.actionCommand);
		return button;
	}

	static JButton createIconButton(ImageIcon icon, String toolTip) {
		JButton button = new JButton(icon);
		button.setToolTipText(toolTip);
		// No border, fill or focus ring is painted, so only the icon shows.
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.addMouseListener(ButtonMouseListeners.createHandCursorListener());
		return button;
	}

	/** A section title bar: a bold title in a row (X BoxLayout) that callers add to. */
	public static JPanel createSectionHeader(String title) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(AppConfig.panelGrayColor);
		panel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		panel.add(label);
		return panel;
	}

	public static JButton createNavButton(String label) {
		JButton button = new JButton(label);
		// The command equals the label, which is what listeners such as actionPerformed read.
		button.setActionCommand(label);
		button.setFocusPainted(false);
		button.setBackground(Color.white);
		button.setPreferredSize(new Dimension(180, 35));
		button.setMaximumSize(new Dimension(180, 35));
		button.addMouseListener(ButtonMouseListeners.createHandCursorListener());
		return button;
	}

	/**
	 * The panel's layout must be a CardLayout, or the cast throws ClassCastException; a name that
	 * is not a card leaves the shown card unchanged.
	 */
	public static void showCard(JPanel panel, String name) {
		((CardLayout) panel.getLayout()).show(panel, name);
	}

	/** A class-path image scaled to size × size. */
	static ImageIcon loadIcon(String path, int size) {
		// The path is resolved from the class-path root (it starts with /); the image is scaled to
		// a square, so size 20 gives 20 by 20, then wrapped in a new icon.
		return new ImageIcon(new ImageIcon(AnalyticsPanel.class.getResource(path)).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}
