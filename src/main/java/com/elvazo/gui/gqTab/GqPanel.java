package com.elvazo.gui.gqTab;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.TrialSelectionDialog;
import com.elvazo.managers.devices.ShimmerDeviceManager;
import com.elvazo.progress.ProcessResult;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The GQ card: a header with the trial state, the GQ devices and the sensors they registered, the
 * latest values of the data they send (all channels, or only the signals chosen for the GQ plots),
 * the group metrics, the fusion responses and statistics, the event markers, and the plot settings
 * while this card holds them.
 */
public class GqPanel extends JPanel {

	/** Whether the toolbar shows the GQ status ("Minimise visualisation"): once a device is shown. */
	public static boolean statusVisible = false;

	public final StreamHandler streamHandler = new StreamHandler();
	public final HeaderPanel headerPanel;
	public final GroupMetrics groupMetrics = new GroupMetrics();
	public final MarkerPanel markerPanel = new MarkerPanel();
	public final ResponsePanel responsePanel = new ResponsePanel();
	public final FusionStatsPanel statsPanel = new FusionStatsPanel();

	private ConsensysSessionManager session;
	private DefaultTableModel devices = new DefaultTableModel(new Object[] { "DEVICE", "ADDRESS", "ID" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JPanel settingsArea = new JPanel(new BorderLayout());
	private GqPlotConfig plotSettings;
	private LinkedHashMap plotSeries = new LinkedHashMap();
	private boolean databaseReady;
	private boolean playbackMode;

	public GqPanel(ConsensysSessionManager session) {
		super(new BorderLayout(10, 10));
		this.session = session;
		// built after the session is set: its webcam label enables the session's webcam
		headerPanel = new HeaderPanel();
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel left = new JPanel(new BorderLayout(0, 10));
		left.add(new JScrollPane(new JTable(devices)), BorderLayout.CENTER);
		left.add(settingsArea, BorderLayout.SOUTH);
		JPanel right = new JPanel(new BorderLayout(0, 10));
		right.add(statsPanel, BorderLayout.NORTH);
		right.add(responsePanel, BorderLayout.CENTER);
		right.add(markerPanel, BorderLayout.SOUTH);
		add(headerPanel, BorderLayout.NORTH);
		add(left, BorderLayout.WEST);
		add(groupMetrics, BorderLayout.CENTER);
		add(right, BorderLayout.EAST);
		refreshLayout();
	}

	// ==== devices and data

	public void addDevice(ExgSensorDevice device) {
		rowOf(device.getName());
		statusVisible = true;
	}

	public void registerSensors(String deviceLabel, String address, String primaryId) {
		int row = rowOf(deviceLabel);
		devices.setValueAt(address, row, 1);
		devices.setValueAt(primaryId, row, 2);
	}

	/** Data of the devices being plotted (all devices while no plot series are set). */
	public void addDataObject(Object object) {
		for (DataPacket packet : GqPlotCard.ValuesModel.packetsOf(object)) {
			if (plotSeries.isEmpty() || plotSeries.containsKey(packet.getDeviceName())) {
				groupMetrics.add(packet);
			}
		}
	}

	public void setPlotSeries(LinkedHashMap plotSeries) {
		this.plotSeries = plotSeries;
	}

	public void clearPlots() {
		groupMetrics.values.clear();
	}

	public void showAllChannels() {
		groupMetrics.values.allChannels = true;
	}

	public void showSelectedChannels() {
		groupMetrics.values.allChannels = false;
	}

	/** The chosen signals changed: the columns are rebuilt from the next data. */
	public void updatePlots() {
		clearPlots();
	}

	/** Lists the trials of a processed event-marker run and their progress. */
	public void showEvents(ProcessResult results) {
		markerPanel.markers.clear();
		for (Iterator it = results.fileProgress.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			markerPanel.markers.addElement(entry.getKey() + ": " + entry.getValue());
		}
	}

	// ==== states

	public void setDatabaseReady(boolean ready) {
		this.databaseReady = ready;
		headerPanel.refreshTitle();
	}

	public void setPlaybackMode(boolean playback) {
		this.playbackMode = playback;
	}

	/** Empties the devices, data, responses and markers. */
	public void clear() {
		devices.setRowCount(0);
		resetView();
		statusVisible = false;
	}

	/** A trial was loaded: starts again from its data. */
	public void reload() {
		resetView();
		refreshLayout();
	}

	public void resetView() {
		clearPlots();
		responsePanel.startPlayback();
		markerPanel.markers.clear();
	}

	public void resetPlayback() {
		resetView();
	}

	public void refreshView() {
		revalidate();
		repaint();
	}

	public void refreshLayout() {
		headerPanel.refreshTitle();
		refreshView();
	}

	// ==== plot settings

	public void setPlotSettings(GqPlotConfig settings) {
		this.plotSettings = settings;
		settingsArea.removeAll();
		settingsArea.add(settings, BorderLayout.CENTER);
		refreshView();
	}

	/** Gives the plot settings up, so another card can show them. */
	public void releasePlotSettings() {
		if (plotSettings != null) {
			settingsArea.remove(plotSettings);
			plotSettings = null;
			refreshView();
		}
	}

	private int rowOf(String name) {
		for (int row = 0; row < devices.getRowCount(); row++) {
			if (devices.getValueAt(row, 0).equals(name)) {
				return row;
			}
		}
		devices.addRow(new Object[] { name, "", "" });
		return devices.getRowCount() - 1;
	}

	/** Stops every streaming device, and the spans' sensors. */
	public final class StreamHandler {
		public void stopStreaming() {
			session.stopSpans();
			for (ShimmerDevice device : ShimmerDeviceManager.getDeviceMap().values()) {
				if (device.isStreaming()) {
					device.stopStreaming();
				}
			}
		}
	}

	/**
	 * The card's title: live or playback, the trial set up and whether its database is open. START
	 * sets up a new trial (named by its start time, in seconds), LOAD one of the workspace's; the
	 * record toggle records into it.
	 */
	public final class HeaderPanel extends JPanel {
		private JLabel title = new JLabel();
		public final JButton startButton = new JButton("START");
		public final JButton loadButton = new JButton("LOAD");
		public final JButton stopButton = new JButton("STOP");

		HeaderPanel() {
			super(new BorderLayout());
			title.setFont(title.getFont().deriveFont(Font.BOLD, 18f));
			add(title, BorderLayout.WEST);
			JPanel buttons = new JPanel();
			buttons.add(startButton);
			buttons.add(loadButton);
			buttons.add(stopButton);
			buttons.add(ConsensysMainPanel.createWebcamLabel(session, true));
			add(buttons, BorderLayout.EAST);
			startButton.addActionListener(e -> {
				setTrial(String.valueOf(System.currentTimeMillis() / 1000));
				session.pairSensors();
			});
			stopButton.addActionListener(e -> streamHandler.stopStreaming());
			loadButton.addActionListener(e -> {
				try {
					session.loadTrialsFromDb();
				} catch (SQLiteException ex) {
					ex.printStackTrace();
				}
				TrialSelectionDialog dialog = ConsensysMainPanel.selectTrialDialog(false, session.getSessionMap());
				if (dialog != null) {
					setTrial(String.valueOf(dialog.getSelectedSessionIds().get(0)));
				}
			});
		}

		private void setTrial(String name) {
			session.setTrial(name);
			refreshTitle();
			session.refreshViews();
		}

		public void refreshTitle() {
			title.setText((playbackMode ? "GQ PLAYBACK" : "GQ LIVE") + (ConsensysSessionManager.trialInfo == null ? "" : " - TRIAL " + ConsensysSessionManager.trialName)
					+ (databaseReady ? "" : " (no trial database)"));
		}
	}

	/** The latest values of the plotted devices; while paused new data is not shown. */
	public static final class GroupMetrics extends JPanel {
		private GqPlotCard.ValuesModel values = new GqPlotCard.ValuesModel();
		private boolean paused;

		GroupMetrics() {
			super(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder("GROUP METRICS"));
			add(new JScrollPane(new JTable(values)), BorderLayout.CENTER);
		}

		void add(DataPacket packet) {
			if (!paused) {
				values.add(packet);
			}
		}

		public void pause() {
			paused = true;
		}

		public void close() {
			paused = true;
			values.clear();
		}
	}

	/** The event markers of the trial; shown only for trials with responses. */
	public static final class MarkerPanel extends JPanel {
		private DefaultListModel markers = new DefaultListModel();

		MarkerPanel() {
			super(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder("EVENTS"));
			add(new JScrollPane(new JList(markers)), BorderLayout.CENTER);
		}

		public void showMarkers() {
			setVisible(true);
		}

		public void hideMarkers() {
			setVisible(false);
		}
	}
}
