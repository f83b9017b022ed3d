/*
 * Keeps every settings control in static fields, so initialise and save work on them whether or
 * not a dialog exists. Each dialog instance only lays those shared controls into four tabs with
 * APPLY and CLOSE. The static initialiser wires APPLY to save once. addSensorRecord raises
 * pendingUpdate, and a save that writes the file lowers it. UpdateCheckHandler stores the check
 * time in lastUpdateCheckSetting and then calls save.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.googleAnalytics.AnalyticsPreferences;
import com.elvazo.googleAnalytics.AnalyticsTracker;
import com.elvazo.records.SensorRecord;

/**
 * The settings dialog of the toolbar's gear. Pages: General (update check, usage data, window size), Plots
 * (GQ plot mode), Recording and Sensors (the devices registered this session). The settings are
 * kept in the config file AppConfig.configFilePath as XML properties: initialise reads them,
 * APPLY writes them. The window size kept there is applied at start. The usage data choice is
 * kept with the analytics preferences: turned off, the client id is the opt-out id.
 */
public final class SettingsPanel extends JDialog {

	public static String defaultPage = "General";
	/**
	 * Holds the last update check as milliseconds since the epoch in string form, "0" until
	 * initialise reads a stored one; UpdateCheckHandler sets it to System.currentTimeMillis()
	 * before saving.
	 */
	public static final com.elvazo.widgets.ComponentDetails lastUpdateCheckSetting = new com.elvazo.widgets.ComponentDetails("JTextField", "0", null);
	/**
	 * Static, so the listener added in the static block is attached once, however many dialogs are
	 * built.
	 */
	public static final JButton applyButton = new JButton("APPLY");
	/**
	 * Set by addSensorRecord, cleared by a save that wrote the file.
	 */
	public static boolean pendingUpdate;
	/**
	 * Free text: initialise resizes the frame from these only when both are all digits, e.g.
	 * "1280" and "720"; an empty value or "1280px" leaves the frame alone, and save stores
	 * whatever text is there.
	 */
	public static final JTextField heightField = new JTextField(6);
	public static final JTextField widthField = new JTextField(6);
	private static final JCheckBox updatesCheckBox = new JCheckBox("Check for updates at start");
	static final JCheckBox analyticsCheckBox = new JCheckBox("Send anonymous usage data");
	private static final JComboBox<GqPlotMode> plotModeBox = new JComboBox<GqPlotMode>(GqPlotMode.values());
	/**
	 * Starts with no rows; addSensorRecord appends one per sensor in this header's column order.
	 */
	private static final DefaultTableModel sensorModel = new DefaultTableModel(new Object[] { "Sensor", "Address", "Firmware", "Rate (Hz)", "Registered" }, 0);

	static {
		applyButton.setName("APPLY");
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
	}

	public ConsensysMainPanel mainPanel;
	public PanelConfigure configurePanel;
	public final JLabel lastUpdateCheckLabel = new JLabel();
	public final JLabel statusLabel = new JLabel();
	private final JTabbedPane pages = new JTabbedPane();

	public SettingsPanel(ConsensysMainPanel mainPanel, PanelConfigure configurePanel) {
		// Modal with the main frame as owner, so setVisible(true) blocks the caller until CLOSE
		// hides the dialog.
		super(ConsensysMainPanel.mainFrame, "Settings", true);
		this.mainPanel = mainPanel;
		this.configurePanel = configurePanel;
		JPanel general = new JPanel(new GridLayout(0, 1));
		general.add(updatesCheckBox);
		general.add(analyticsCheckBox);
		general.add(lastUpdateCheckLabel);
		general.add(statusLabel);
		JPanel size = new JPanel(new FlowLayout(FlowLayout.LEFT));
		size.add(new JLabel("Window width"));
		size.add(widthField);
		size.add(new JLabel("height"));
		size.add(heightField);
		general.add(size);
		JPanel plots = new JPanel(new FlowLayout(FlowLayout.LEFT));
		plots.add(new JLabel("GQ plots"));
		plots.add(plotModeBox);
		JPanel recording = new JPanel(new GridLayout(0, 1));
		// These check boxes belong to ConsensysPreferences; a Swing component has one parent, so
		// adding them here takes them out of any container they were in before.
		recording.add(ConsensysPreferences.plotModeCheckBox);
		recording.add(ConsensysPreferences.videoRecordingCheckBox);
		pages.addTab("General", general);
		pages.addTab("Plots", plots);
		pages.addTab("Recording", recording);
		pages.addTab("Sensors", new JScrollPane(new javax.swing.JTable(sensorModel)));
		JButton closeButton = new JButton("CLOSE");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides without disposing; as the controls are static, edits that were not applied
				// stay in them until reload or initialise overwrite them.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(applyButton);
		buttons.add(closeButton);
		getContentPane().add(pages, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(520, 360);
		setLocationRelativeTo(null);
	}

	/** Reads the stored settings; a missing file leaves the defaults. */
	public static void initialise() {
		// With no file or a failed load this stays empty, and each getProperty below falls back to
		// its default.
		Properties settings = new Properties();
		File file = new File(AppConfig.configFilePath);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.loadFromXML(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ConsensysMainPanel.checkForUpdatesCheckBox.value = settings.getProperty("checkForUpdates", "false");
		lastUpdateCheckSetting.value = settings.getProperty("lastUpdateCheck", "0");
		// A stored name that is not a GqPlotMode constant makes valueOf throw
		// IllegalArgumentException, which is not caught here.
		plotModeBox.setSelectedItem(GqPlotMode.valueOf(settings.getProperty("gqPlotMode", GqPlotMode.GQ_PLOT_GSR_AND_HR.name())));
		ConsensysPreferences.plotModeCheckBox.setSelected(Boolean.parseBoolean(settings.getProperty("plotAllChannels", "true")));
		ConsensysPreferences.videoRecordingCheckBox.setSelected(Boolean.parseBoolean(settings.getProperty("webcamWithTrial", "false")));
		widthField.setText(settings.getProperty("width", ""));
		heightField.setText(settings.getProperty("height", ""));
		// Must follow the line that reads checkForUpdates, since the box is set from that string.
		updatesCheckBox.setSelected(Boolean.parseBoolean(ConsensysMainPanel.checkForUpdatesCheckBox.value));
		// usage data is sent only from the editions that start tracking (not the factory build)
		analyticsCheckBox.setEnabled(AppConfig.isLicensedEdition() && !ButtonMouseListeners.isInternalBuild());
		analyticsCheckBox.setSelected(AnalyticsTracker.enabled);
		// mainFrame can still be null when this runs; "\\d+" rejects empty and signed text, while
		// a digit string beyond int range still makes parseInt throw NumberFormatException.
		if (ConsensysMainPanel.mainFrame != null && widthField.getText().matches("\\d+") && heightField.getText().matches("\\d+")) {
			ConsensysMainPanel.mainFrame.setSize(Integer.parseInt(widthField.getText()), Integer.parseInt(heightField.getText()));
			ConsensysMainPanel.mainFrame.setLocationRelativeTo(null);
		}
	}

	/** Writes the settings to the config file. */
	static void save() {
		// The string value is what gets written below, so the box's state is copied into it first.
		ConsensysMainPanel.checkForUpdatesCheckBox.value = String.valueOf(updatesCheckBox.isSelected());
		// The client id changes only when the box can be used and its state differs from the
		// tracker's, so applying again without a change keeps the current id.
		if (analyticsCheckBox.isEnabled() && analyticsCheckBox.isSelected() != AnalyticsTracker.enabled) {
			AnalyticsPreferences.setClientId(analyticsCheckBox.isSelected() ? java.util.UUID.randomUUID().toString() : "nopermissionforanalytics");
			AnalyticsPreferences.save();
			// Read back from AnalyticsPreferences so the tracker and UpdateManager hold the id the
			// preferences stored.
			com.elvazo.updates.UpdateManager.userId = AnalyticsTracker.clientId = AnalyticsPreferences.getClientId();
			AnalyticsTracker.enabled = com.elvazo.updates.UpdateManager.analyticsEnabled = analyticsCheckBox.isSelected();
		}
		// A fresh Properties object: the file is rewritten with just the seven keys set below.
		Properties settings = new Properties();
		settings.setProperty("checkForUpdates", ConsensysMainPanel.checkForUpdatesCheckBox.value);
		settings.setProperty("lastUpdateCheck", String.valueOf(lastUpdateCheckSetting.value));
		settings.setProperty("gqPlotMode", getGqPlotMode().name());
		settings.setProperty("plotAllChannels", String.valueOf(ConsensysPreferences.plotModeCheckBox.isSelected()));
		settings.setProperty("webcamWithTrial", String.valueOf(ConsensysPreferences.videoRecordingCheckBox.isSelected()));
		settings.setProperty("width", widthField.getText());
		settings.setProperty("height", heightField.getText());
		// Creates the config file's missing parent folders so the FileOutputStream below can open
		// it.
		new File(AppConfig.configFilePath).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(AppConfig.configFilePath)) {
			settings.storeToXML(out, AppConfig.appName + " settings");
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(ConsensysMainPanel.mainFrame, "The settings could not be saved: " + e.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
			// Returning here skips the line after the try, so pendingUpdate stays set when the
			// write fails.
			return;
		}
		pendingUpdate = false;
	}

	public static GqPlotMode getGqPlotMode() {
		return (GqPlotMode) plotModeBox.getSelectedItem();
	}

	/** Lists a sensor registered in this session on the Sensors page. */
	public static void addSensorRecord(SensorRecord record) {
		// The timestamp is turned into a string for DebugLogger.formatTimestamp, the same call
		// endCheck uses for the last update check.
		sensorModel.addRow(new Object[] { record.sensorLabel, record.bluetoothAddress, record.versionString, record.samplingRate,
				DebugLogger.formatTimestamp(Long.toString(record.timestamp), false, 0) });
		pendingUpdate = true;
	}

	/** Read-only builds show the settings without letting them change. */
	public void setReadOnly(boolean readOnly) {
		updatesCheckBox.setEnabled(!readOnly);
		plotModeBox.setEnabled(!readOnly);
		applyButton.setEnabled(!readOnly);
	}

	/** Shows the current values: the stored ones and the window's size. */
	public void reload() {
		// Overwrites any unapplied edits with the live state.
		updatesCheckBox.setSelected(Boolean.parseBoolean(ConsensysMainPanel.checkForUpdatesCheckBox.value));
		analyticsCheckBox.setSelected(AnalyticsTracker.enabled);
		if (ConsensysMainPanel.mainFrame != null) {
			// Takes the frame's current size, not the stored one, so APPLY after a resize stores
			// the new size.
			widthField.setText(Integer.toString(ConsensysMainPanel.mainFrame.getWidth()));
			heightField.setText(Integer.toString(ConsensysMainPanel.mainFrame.getHeight()));
		}
	}

	public void selectPage(String page) {
		// indexOfTab gives -1 for an unknown title, in which case the shown tab stays as it is.
		int index = pages.indexOfTab(page);
		if (index >= 0) {
			pages.setSelectedIndex(index);
		}
	}
}
