/*
 * Keeps one Swing desktop pane of internal plot and video frames for a single device type and
 * routes data, layout and selection changes to those frames. Frames live in the synchronized
 * `frames` list and are looked up by name, so plot creation, data setters, tiling, pop-out and
 * docking all meet there. A frame popped into its own `JFrame` is recorded in `popOutFrames` under
 * its name until `dockAllFrames` moves its content back, and webcam frames are also indexed in
 * `webcamFrames` by device id. Selection, tiling, layout and removal changes go out as
 * `PlotMessage` callbacks with numeric ids, and `processMsgFromCallback` handles the incoming
 * ones. A lazily built modal dialog shows a LibGDX orientation renderer with check boxes built
 * from the session's enabled 6DoF and 9DoF algorithms.
 */
package com.elvazo.managers.plotPanelManager;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.orientation.Orientation6DofAlgorithm;
import com.elvazo.algorithms.orientation.Orientation9DofAlgorithm;
import com.elvazo.algorithms.orientation.OrientationAlgorithmInfo;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ChannelRegistry;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.guiUtilities.PlotSettings;
import com.elvazo.guiUtilities.plot.RangeMode;
import com.elvazo.libgdx.OrientationRenderer;
import com.elvazo.plot.PlotDeviceType;
import com.elvazo.plot.PlotFrame;
import com.elvazo.plot.PlotFrameBase;
import com.elvazo.plot.PlotFrameState;
import com.elvazo.plot.PlotMessage;
import com.elvazo.plot.PlotSeries;
import com.elvazo.managers.span.SpanManager2;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamDevice2;
import com.elvazo.video.VideoFrame;
import com.elvazo.visualization.OrientationModel;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Manages the plot and video frames shown for a single device type.
 */
public class PlotWindowManager extends ShimmerDriver {
	
	/**
	 * Session source handed to `setWaitForData` of every plot, the orientation model and the
	 * visualizer, and asked for the per-device algorithm lists in `rebuildAlgorithmPanels`.
	 */
	private ConsensysSessionManager dataSource;
	
	private JInternalFrame pluginFrame = null;
	/**
	 * Built on the first `showVisualization` call and reused after that, so null means the dialog
	 * has not been built yet.
	 */
	JDialog visualizationDialog = null;
	
	private JPanel leftPanel;
	/**
	 * Both algorithm panels stay null until `showVisualization` creates them, and
	 * `rebuildAlgorithmPanels` does nothing while either is null.
	 */
	private JPanel sixDofPanel;
	private JPanel nineDofPanel;

	private JPanel mainPanel = new JPanel();
	
	/**
	 * Created together with the dialog; `setAlgorithmSettings` updates it only once it exists.
	 */
	private OrientationDataPanel visualizer = null;
	
	/**
	 * One check box per algorithm entry, named with its algorithm key; cleared and refilled on
	 * each rebuild.
	 */
	List checkBoxes = new ArrayList();
	
	public JDesktopPane desktopPane;
	
	/**
	 * Grows by one for every created plot, including the span plot, and drives the 10-pixel step
	 * passed to each new `PlotFrame`; only message 152 resets it to zero.
	 */
	public int plotCount;
	
	/**
	 * Numbers the default "Plot N" names and skips the span plot; lowered by `closeFrame` and
	 * reset to zero by `clearAll` and `closeAllPlots`.
	 */
	public int plotCounter = 0;
	
	private int defaultDelay = 60;
	
	/**
	 * Name of the plot that data without a name goes to; `setSelectedPlotName` never stores the
	 * span plot name here.
	 */
	private String selectedPlotName = "";
	
	private boolean paused = false;
	
	public boolean tiled = false;
	
	public boolean autoArrange = false;
	
	/**
	 * Read only by `tileFrames` in the compact edition to choose ascending or reversed title
	 * order.
	 */
	public boolean sortAscending = true;
	
	/**
	 * When true, `tileFrames` puts every frame on one horizontal line instead of a near-square
	 * grid.
	 */
	public boolean singleRow = false;
	
	private boolean initialized = false;
	
	private boolean visible = true;

	/**
	 * Governs whether the span plot is popped out, shown on docking, counted by
	 * `countVisibleFrames` and made visible by `addDefaultPlot`.
	 */
	public boolean showHidden = false;
	
	/**
	 * When true, `autoTileIfEnabled` retiles the desktop after each frame is added, shown, hidden,
	 * popped out or docked.
	 */
	private boolean autoTile = false;
	
	/**
	 * Set once any plot with its own name is created and never cleared here; it switches
	 * `tileFrames` from creation order to title order.
	 */
	private boolean sortByName = false;
	
	/**
	 * Kept so that plots created later start with the same marker setting.
	 */
	private boolean showMarkers = true;
	
	private boolean zoomLocked = true;
	
	private boolean resetPending = false;
	
	private Color lightBorderColor = Color.lightGray;

	private Color textColor = Color.gray;

	private Border leftBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, lightBorderColor), BorderFactory.createEmptyBorder(0, 0, 0, 0));
	
	private Border frameBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(lightBorderColor), BorderFactory.createEmptyBorder(5, 10, 5, 10));
	
	/**
	 * Two-pixel orange border that marks the selected plot in the licensed edition.
	 */
	private Border selectedBorder = new LineBorder(AppConfig.brightOrangeColor, 2);
	
	/**
	 * Holds plot and video frames in insertion order. Every loop in this class locks the list
	 * itself, because a synchronized list only guards single calls, not iteration.
	 */
	public List<PlotFrameBase> frames = Collections.synchronizedList(new ArrayList<PlotFrameBase>());
	
	/**
	 * Frame name to `JFrame` for each frame now in its own window; a missing key means the frame
	 * is docked in the desktop pane.
	 */
	public HashMap popOutFrames = new HashMap();
	
	/**
	 * Device unique id to `VideoFrame`; `registerWebcam` checks it so one device gets only one
	 * frame.
	 */
	private HashMap webcamFrames = new HashMap();
	
	private PlotDeviceType deviceType = PlotDeviceType.UNKNOWN;
	
	/**
	 * Classpath image scaled to 72 by 72 pixels and shown by `createMessageLabel` when an
	 * algorithm panel has nothing to list.
	 */
	private ImageIcon noDataIcon = new ImageIcon((new ImageIcon(getClass().getResource("/no data grey.png")).getImage()).getScaledInstance(72, 72, Image.SCALE_SMOOTH));

	/**
	 * Keyed by device friendly name followed by the algorithm `DETAILS` name; insertion order sets
	 * the order of the check boxes.
	 */
	LinkedHashMap<String, OrientationAlgorithmInfo> algorithmInfos;

	private LinkedHashMap<ShimmerDevice, List<Algorithm>> algorithmsByDevice;

	private OrientationRenderer visualizationListener;

	private OrientationModel visualizationModel = new OrientationModel();

	/**
	 * Used as the tag and series id of the span plot in `addDefaultPlot` and `addPlotSpan`.
	 */
	public static String defaultShimmerId = "000000000001";
	
	private static boolean debugEnabled = true;
	
	/**
	 * Creates the manager and its desktop pane for the given device type.
	 * 
	 * @param devType
	 * @param service
	 */
	public PlotWindowManager(PlotDeviceType devType, ConsensysSessionManager service) {
		// The thread name joins the class name and device type, so the threads of several managers
		// can be told apart.
		setThreadName(this.getClass().getSimpleName() + "_" + devType.toString());
		
		deviceType = devType;
		
		dataSource = service;
		
		visualizationModel.setWaitForData(dataSource);
		
		desktopPane = new JDesktopPane();
		
		// The desktop manager and resize listener get this manager so they can call back into it,
		// for example to retile.
		desktopPane.setDesktopManager(new PlotDesktopManager(this));
		
		desktopPane.addComponentListener(new DesktopResizeListener(this));
		
		// A one-column grid lets the desktop pane fill the whole main panel.
		mainPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		mainPanel.add(desktopPane);
		
		mainPanel.setVisible(true);
	}

	public final JPanel getMainPanel() {
		return mainPanel;
	}
	
	/**
	 * Add a plot with the given name
	 * 
	 * @param deviceName
	 */
	public final String addPlot(String deviceName) {
		return addPlot(deviceName, true, "", "", false);
	}	

	/**
	 * Add a plot with the given name
	 * 
	 * @param deviceName
	 * @param random
	 * @param tag
	 * @param mapKey
	 * @param showGrid
	 */
	public final String addPlot(String deviceName, boolean random, String tag, String mapKey, boolean showGrid) {
		return createPlot(deviceName, random, tag, mapKey, Double.NaN, showGrid);
	}
	

	/**
	 * Add a plot with the given name
	 * 
	 * @param deviceName
	 * @param random
	 * @param tag
	 * @param mapKey
	 * @param scale
	 * @param showGrid
	 */
	public final String createPlot(String deviceName, boolean random, String tag, String mapKey, double scale, boolean showGrid) {
			
		// An empty name becomes the "Plot " prefix, which is then numbered below.
		if (deviceName.isEmpty()) {
			deviceName = "Plot ";	
		}
		
		// Only the two default prefixes are numbered: with `plotCounter` at 2, "Plot " becomes
		// "Plot 3". Any other name is used as given and turns on title sorting in `tileFrames`.
		if(!deviceName.equals("Plot ") && !deviceName.equals("FFT_Plot ")) {
			sortByName = true;
		} else {
			deviceName = deviceName + Integer.toString(plotCounter + 1);
		}
		
		List avalableColours = new ArrayList();
		
		// The two 10 × `plotCount` arguments grow by 10 per created plot: 0 for the first plot, 10
		// for the second, 20 for the third.
		PlotFrame plot = new PlotFrame(deviceType, desktopPane, deviceName, avalableColours, 500, 10 * plotCount, 10 * plotCount, random, tag, showGrid);

		plot.setMaximizable(false);
		
		// The compact edition always sets scale 1.0 and fixes the scale only when the caller gave
		// a number; `addPlot` passes NaN, so those plots get no fixed scale.
		if (AppConfig.isCompactEdition()) {
			plot.setScale(1.0);
			if(!Double.isNaN(scale)) {
				plot.setFixedScale(scale);
			}
			plot.internalFrame.addMouseListener(new PlotMouseListener(this));
		} else if(AppConfig.isLicensedEdition()) {
			// In the licensed edition the click handler is left off FFT plots and off charts whose
			// description names the group response, z-score or peak-count views.
			if(!plot.internalFrame.getTitle().contains("FFT_Plot ")
					&& !plot.getChart().getDescription().contains("Group Response")
					&& !plot.getChart().getDescription().contains("GSR Z-Score")
					&& !plot.getChart().getDescription().contains("GSR Peak Count")) {
				plot.addClickHandler(new PlotClickHandler(this));
			}
		}
		
		// The plot joins `frames` before it is shown, so border, font and format updates below
		// already include it.
		frames.add(plot);
			
		plotCount++;
		
		// The span plot does not advance `plotCounter`, so default numbering ignores it.
		if(!deviceName.equals(PlotFrame.SPAN_PLOT_NAME)) {
			plotCounter++;
		}
		
		plot.setIdentifiers(deviceName, mapKey);
		
		prepareFrame(plot.internalFrame);
		
		plot.setWaitForData(dataSource);
		
		setWaitForData(plot);

		plot.setShowMarkers(showMarkers);

		plot.setLegendVisible(false);

		plot.setFormatEnabled(false);

		// Adding the span plot leaves the borders of the visible plots as they were.
		if (!deviceName.equals(PlotFrame.SPAN_PLOT_NAME)) {
			updateFrameBorders();
		}
		
		autoTileIfEnabled();

		updateFontSizes();

		// A new plot starts with formatting off; this then sets formatting for all plots, turning
		// it on only if some plot already holds data.
		setAllPlotsFormat(anyPlotHasData());
		
		plot.refresh();
		
		// Callers get the final name, which may carry the added number, and use it to address the
		// plot afterwards.
		return deviceName;
	}

	/**
	 * For every video frame already in the list, the given internal frame gets
	 * `DO_NOTHING_ON_CLOSE` and a `WebcamCloseListener`, so a close request goes to
	 * `handleWebcamClose` instead of closing at once.
	 */
	private void prepareFrame(final JInternalFrame internalFrame) {
		synchronized (frames) {
			for (PlotFrameBase frame : frames) {
				if (frame instanceof VideoFrame) {
					final VideoFrame videoFrame = ((VideoFrame) frame);
					internalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
					internalFrame.addInternalFrameListener(new WebcamCloseListener(this, videoFrame, internalFrame));
				}
			}
		}
		
		if (AppConfig.isCompactEdition()) {

			// In the compact edition the frame is shown later on the Swing event thread through
			// `ShowFrameTask`; other editions show it at once on the calling thread.
			SwingUtilities.invokeLater(new ShowFrameTask(this, internalFrame));
		} else {
			showFrame(internalFrame);
		}
	}

	
	void showFrame(final JInternalFrame internalFrame) {
		try {
			// Adding, then revalidating and repainting, makes the desktop lay the frame out before
			// it is made visible and brought to the front.
			desktopPane.add(internalFrame);
			
			desktopPane.revalidate();
			
			desktopPane.repaint();
			
			internalFrame.setVisible(true);

			internalFrame.moveToFront();
			
			autoTileIfEnabled();
			
			// `setSelected` can throw `PropertyVetoException`; the catch-all prints any failure
			// and skips the remaining selection steps.
			internalFrame.setSelected(true);

			setSelectedPlotName(internalFrame.getName());
			
			// Selecting the new frame marks it, sets the borders of the others and sends message
			// 150 unless it is the span plot.
			selectPlotInternal(selectedPlotName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the `JOptionPane` option picked; only `YES_OPTION` leads to a close.
	 */
	private static int confirmWebcamClose() {
		int x =  JOptionPane.showConfirmDialog(null,
				"Are you sure you want to close the webcam?",
				"Close webcam?",
				JOptionPane.YES_NO_OPTION);
		return x;
	}


	/**
	 * Decides whether a video frame may close: webcam frames may be refused and get a warning, or
	 * else go to a confirm dialog; other video frames only get a warning while playback runs.
	 */
	void handleWebcamClose(final VideoFrame frame, final Object object) {
		logger.log((Object)"showCloseWebcamDialog()");
		
		if(frame.isWebcam()) {
				// Outside the licensed edition, recorded data blocks closing as well as active
				// recording; the licensed edition blocks only while recording.
				if(!AppConfig.isLicensedEdition() && 
					(frame.isRecording() || frame.hasRecordedData())) {
					dockAllFrames();
					showCloseWebcamWarning();
				} else if(AppConfig.isLicensedEdition() && frame.isRecording()) {
					dockAllFrames();
					showCloseWebcamWarning();
					
				} else if(SpanManager2.isSpectrumRunning()) { 
					// Popped-out frames are docked back into the desktop pane before each warning
					// is shown.
					dockAllFrames();
					showCloseWebcamWarning();
				} else {
					logger.log((Object)"closing webcam frame..");
					// The source is the internal frame when docked or the `JFrame` when popped
					// out; any other type is ignored and nothing is closed.
					if (object instanceof JInternalFrame) {
						showCloseWebcamInternalFrameDialog((JInternalFrame) object);
					} else if (object instanceof JFrame) {
						showCloseWebcamFrameDialog((JFrame) object);
					}
				}
		} else {
			// For a frame that is not a webcam nothing here closes it; a warning is shown only
			// while playback is still running.
			if (!frame.isPlaybackStopped()){
				dockAllFrames();
				JOptionPane.showMessageDialog(null, "Not allowed to close the video while playback is underway!\n\nPress the Stop button to stop data playback before trying to close the video.", "Warning", JOptionPane.WARNING_MESSAGE);		
			}
		}
	}
	
	private static void showCloseWebcamWarning() {
		// The licensed edition names only active recording as the reason; other editions list
		// every condition that blocks the close.
		if(AppConfig.isLicensedEdition()) {
			JOptionPane.showMessageDialog(
					null, 
					"Not allowed to close the webcam as recording is still active for this trial!", 
					"Warning", 
					JOptionPane.WARNING_MESSAGE);		
		} else {
			JOptionPane.showMessageDialog(
					null, 
					"Not allowed to close the webcam as one of the following conditions is true.\n\n"
					+ "1) Span spectrum analyser is active\n"
					+ "2) Record is still active for this trial\n"
					+ "3) Data has been recorded for this trial\n\n"
					+ "Reset the trial before trying to close the webcam or restart the sofware.", 
					"Warning", 
					JOptionPane.WARNING_MESSAGE);		
		}	
	}
	
	private void showCloseWebcamFrameDialog(final JFrame f) {
		int retval;
		System.out.println("showCloseWebcamFrameDialog");
		retval = confirmWebcamClose();
		if(retval==JOptionPane.YES_OPTION) {
			// The window name is the frame name, as set in `createPopOutFrame`, so it is also the
			// key into `webcamFrames`.
			closeWebcamFrame(f.getName());
		}
	}
	
	private void showCloseWebcamInternalFrameDialog(final JInternalFrame f) {
		int retval;
		System.out.println("showCloseWebcamInternalFrameDialog");
		retval = confirmWebcamClose();
		if(retval==JOptionPane.YES_OPTION) {
			closeWebcamFrame(f.getName());
		}
	}
	
	/**
	 * Applies the given settings to the named plot
	 * 
	 * @param deviceName
	 * @param plotSetting
	 */
	public final void setPlotAlgorithms(String deviceName, PlotSettings plotSetting) {
		// Only the first plot with a matching internal frame name receives the settings; an
		// unknown name changes nothing.
		for (PlotFrame pf : getAllPlots()) {
			if (pf.internalFrame.getName().equals(deviceName)) {
				pf.applySettings(plotSetting);
				break;
			}
		}
	}
	
	public final boolean setPlotData(ConcurrentSkipListMap<String, PlotSeries> data) {
		// Writes to the selected plot. With no such plot, a default numbered plot is created and
		// the lookup retried, which works only if `selectedPlotName` names the new plot by then.
		PlotFrame plot = getPlotByName(selectedPlotName);
		if(plot != null) {
			plot.setData(data);
			return true;
		} else {
			addPlot("Plot ");

			plot = getPlotByName(selectedPlotName);
			
			if(plot != null) {
				plot.setData(data);
				return true;
			}
		}
		return false;
	}
	
	public final boolean addSensorToPlot(String deviceName, ConfigChannel chan) {
		PlotFrame plot = getPlotByName(deviceName);
		if (plot != null) {
			// Differs from `addSensorToPlotShared` only in the final flag, false here and true
			// there.
			plot.addChannel(DebugLogger.copy(chan.getDetails()), false);
			return true;
		}
		
		return false;
	}

	public final boolean addSensorToPlotShared(String deviceName, ConfigChannel chan) {
		PlotFrame plot = getPlotByName(deviceName);
		if (plot != null) {
			plot.addChannel(DebugLogger.copy(chan.getDetails()), true);
			return true;
		}
		
		return false;
	}

	public final boolean setPlotProperty(String deviceName, String propertyName, boolean value) {
		PlotFrame plot = getPlotByName(deviceName);
		if (plot != null) {
			plot.setProperty(propertyName, value);
			return true;
		}
		
		return false;
	}

	public final boolean setPlotData(String deviceName, ConcurrentSkipListMap<String, PlotSeries> data) {
		PlotFrame plot = getPlotByName(deviceName);
		if(plot != null) {
			plot.setData(data);
			return true;
		}
		return false;
	}
	
	private void setPlotLabel(String deviceName, String deviceKey) {
		PlotFrame plot = getPlotByName(deviceName);
		if(plot != null) {
			plot.setDeviceLabel(deviceKey);
		}		
	}

	/**
	 * `appendPlotData` calls the plot's `appendData`, while `updatePlotData` and
	 * `appendToSelectedPlot` call `updateData`.
	 */
	public final boolean appendPlotData(String deviceName, ConcurrentSkipListMap<String, PlotSeries> data) {
		PlotFrame plot = getPlotByName(deviceName);
		if(plot != null) {
			plot.appendData(data);
			return true;
		}
		return false;
	}
	
	public final void appendToSelectedPlot(ConcurrentSkipListMap<String, PlotSeries> data) {
		PlotFrame plot = getPlotByName(selectedPlotName);
		if (plot != null) {
			plot.updateData(data);
		}
	}

	public final void updatePlotData(String deviceName, ConcurrentSkipListMap<String, PlotSeries> data) {
		PlotFrame plot = getPlotByName(deviceName);
		if(plot != null) {
			plot.updateData(data);
		}
	}
	
	public final boolean hasPlotWithData() {
		for (PlotFrame plot : getAllPlots()) {
			// A plot counts only if its chart has at least one series and it is not one of the two
			// GSR aggregator plots.
			if (!plot.getChart().series.isEmpty() && !plot.internalFrame.getName().equals("GSR Aggregator (+ve)") && !plot.internalFrame.getName().equals("GSR Aggregator (-ve)")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An unknown name gives false, the same as a plot with no series.
	 */
	public final boolean plotHasData(String deviceName) {
		PlotFrame plot = getPlotByName(deviceName);
		if (plot != null) {
			if(!plot.getChart().series.isEmpty()) {
				return true;
			}
			return false;
		}
		return false;
	}	

	/**
	 * Linear search over a snapshot by internal frame name; names are not forced to be unique, so
	 * the first match wins and null means none.
	 */
	public final PlotFrame getPlotByName(String deviceName) {
		for (PlotFrame plt : getAllPlots()) {
			if (plt.internalFrame.getName().equals(deviceName)) {
				return plt;
			}
		}
		return null;
	}

	/**
	 * Set the preference to show markers on the plots
	 * 
	 * @param markers
	 */
	public final void setShowMarkers(boolean markers) {
		// Stored so that `createPlot` applies the same setting to plots made later.
		showMarkers = markers;

		for (PlotFrame plot : getAllPlots()) {
			plot.setShowMarkers(markers);
		}

	}

	/**
	 * Turns the zoom lock off on all plots; the argument is not used.
	 * 
	 * @param locked
	 */
	public final void setZoomLocked(boolean locked) {
		zoomLocked = false;

		for (PlotFrame plot : getAllPlots()) {
			plot.setZoomLocked(false);
		}

	}

	/**
	 * Tile or organize frames
	 */
	public final void tileFrames() {
		// If `getAllFrames` throws, the empty array stands and nothing is tiled.
		JInternalFrame[] allFrames = new JInternalFrame[0];
		try {
			allFrames = desktopPane.getAllFrames();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		List visibleFrames = new ArrayList();

		for (JInternalFrame frame : allFrames) {

			// In the compact edition one maximized frame stops tiling entirely and leaves the
			// layout as it is.
			if (AppConfig.isCompactEdition() && frame.isMaximum()) {
				return;
			}

			// Only visible frames are tiled, and each is un-maximized first so `setBounds` takes
			// effect.
			if (frame.isVisible()) {
				visibleFrames.add(frame);
				try {
					frame.setMaximum(false);
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				}
			}
		}

		JInternalFrame[] frames;
		// Frames sort by title when custom names exist, reversed in the compact edition when
		// `sortAscending` is false; otherwise `FrameOrderComparator` decides.
		if (sortByName) {
			if (AppConfig.isCompactEdition()) {
				if (sortAscending) {
					Collections.sort(visibleFrames, new FrameTitleComparator(this));
				} else {
					Comparator comp = Collections.reverseOrder(new FrameTitleComparator(this));
					Collections.sort(visibleFrames, comp);
				}
				frames = (JInternalFrame[]) visibleFrames.toArray(new JInternalFrame[visibleFrames.size()]);
			} else{
				Collections.sort(visibleFrames, new FrameTitleComparator(this));
				frames = (JInternalFrame[]) visibleFrames.toArray(new JInternalFrame[visibleFrames.size()]);
			}
		} else {
			Collections.sort(visibleFrames, new FrameOrderComparator(this));
			frames = (JInternalFrame[]) visibleFrames.toArray(new JInternalFrame[visibleFrames.size()]);

		}
		int frameCount = frames.length;
		if (frameCount == 0)
			return;

		// Determine dimensions for tiling the frames.

		int numberColumns, numberRows;
		// Starts from the integer square root and grows the grid until it holds every frame. For 5
		// frames: root 2, 2×2 < 5 so `numberColumns` becomes 3, and 3×2 ≥ 5 so `numberRows` stays
		// 2.
		numberColumns = numberRows = (int) Math.sqrt(frameCount);

		if (singleRow) {
			numberRows = 1;
			numberColumns = frameCount;

		} else if (numberColumns * numberRows < frameCount) {
			numberColumns += 1;
			if (numberColumns * numberRows < frameCount) {
				numberRows += 1;
			}
		}

		Dimension d = desktopPane.getSize();

		// Tile the frames by placing them in neat little rows and columns.

		int width = d.width / numberRows;
		// `numberRows` frames share the pane width and `numberColumns` lines share the height:
		// with 5 frames on a 1000 by 900 pane each frame is 500 by 300.
		int height = d.height / numberColumns;

		int x = 0;

		int y = 0;

		// Each pass of `i` fills one horizontal line at height `y`, placing up to `numberRows`
		// frames left to right at index `i * numberRows + j`; the inner loop stops once every
		// frame is placed.
		for (int i = 0; i < numberColumns; i++) {
			x = 0;

			for (int j = 0; j < numberRows; j++) {
				int rectanglesIndex = i * numberRows + j;
				if (rectanglesIndex < frameCount) {
					JInternalFrame frame = frames[rectanglesIndex];

					if (!frame.isClosed()) {
						// Iconified frames are restored so their new bounds can show; a veto is
						// ignored and the frame is still given bounds.
						if (frame.isIcon()) {
							try {
								frame.setIcon(false);
							} catch (PropertyVetoException e) {
							}
						}
					}

					frame.setBounds(x, y, width, height);

					frame.revalidate();

					frame.repaint();

					x += width;
				} else {
					break;
				}
			}
			y += height;
		}

		// Plots redraw after all frames have moved so they fit their new sizes.
		refreshAllPlots();
	}
	
	public final void setSelectedPlotName(String deviceName) {
		// The span plot name is never stored, so the selection stays on a user plot.
		if(!deviceName.equals(PlotFrame.SPAN_PLOT_NAME)) {
			selectedPlotName = deviceName;
		}
	}
	
	public final String getSelectedPlotName() {
		return selectedPlotName;
	}
	
	public final ConcurrentSkipListMap<String, PlotSeries> getSelectedPlotData() {
		for (PlotFrame pltFrm : getAllPlots()) {
			// Returns the selected plot's own `data` map, so changes to it reach the plot; with no
			// selected plot a new empty map comes back.
			if (pltFrm.internalFrame.getName().equals(selectedPlotName)) {
				return pltFrm.data;
			}
		}
		return new ConcurrentSkipListMap<String, PlotSeries>();
	}
	
	/**
	 * Moves the named frame to the given location, popping it out first if it
	 * is still docked
	 * 
	 * @param frameName
	 * @param x
	 * @param y
	 */
	public final void setFramePosition(String frameName, int x, int y) {
		setFramePositionInternal(frameName, x, y);
	}
	
	private void setFramePositionInternal(String frameName, int x, int y) {
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				PlotFrameBase frameRef = frm;
				JInternalFrame internalFrame = frm.internalFrame;
				if (internalFrame.getName().equals(frameName)) {
					Dimension d = internalFrame.getSize();
					// A docked frame is first popped out at the given spot at its current size and
					// message 153 is sent; a frame already popped out is only moved.
					if (popOutFrames.get(frameName) == null) {
						JFrame frame = createPopOutFrame(frameRef);
						frame.setLocation(x, y);
						frame.setSize(d);
						sendTileAllMessage();
					} else {
						((JFrame) popOutFrames.get(frameName)).setLocation(x, y);
					}
					break;
				}
			}
		}
	}


	/**
	 * Pop out all of the frames onto their own windows
	 * 
	 */
	public final void popOutAllFrames() {
		JFrame.setDefaultLookAndFeelDecorated(true);		

		Point loc = new Point(0, 0);

		boolean hasFrames = false;
		
		// Sizes are recorded in a first pass, before any frame is popped out, so every new window
		// gets its frame's size as it was docked.
		HashMap sizes = new HashMap();
		
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {
					PlotFrameBase frameRef = frm;
					JInternalFrame internalFrame = frm.internalFrame;
					sizes.put(internalFrame.getName(), internalFrame.getSize());
				}
			}
		}
		
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {
					PlotFrameBase frameRef = frm;
					JInternalFrame internalFrame = frm.internalFrame;
					String deviceName = internalFrame.getName();
					// The span plot is popped out only when `showHidden` is true, and frames
					// already popped out are skipped.
					if (!deviceName.equals(PlotFrame.SPAN_PLOT_NAME) || (deviceName.equals(PlotFrame.SPAN_PLOT_NAME) && showHidden)) {

						if (popOutFrames.get(deviceName) == null) {

							JFrame frame = createPopOutFrame(frameRef);
							// Windows cascade by their list position: position 0 is centred and
							// its location becomes the origin, and position 2 lands 40 pixels
							// right of and below that origin.
							if (frames.size() > 1 && frames.indexOf(frameRef) != 0) {
								frame.setLocation(loc.x + (frames.indexOf(frameRef) * 20), loc.y + (frames.indexOf(frameRef) * 20));
								Dimension d = (Dimension) sizes.get(deviceName);
								if(d != null) {
									frame.setSize(d);
								}
							} else {
								frame.setLocationRelativeTo(null);
								loc = frame.getLocation();
							}

							showPopOut(frame);

							hasFrames = true;
						}
					}
				}
			}
		}
		
		// Message 153 is sent only when at least one frame was popped out.
		if (hasFrames) {
			sendTileAllMessage();
		}
	}

	public final void showPopOut(JFrame frame) {
		nudgeFrameSize(frame);
	}

	
	/**
	 * Grows the window by one pixel each way, for example 500 by 300 to 501 by 301; a real size
	 * change makes Swing deliver a resize event to the window's component listeners.
	 */
	private static void nudgeFrameSize(final JFrame frame) {
			frame.setSize((int) frame.getSize().getWidth() + 1, (int) frame.getSize().getHeight() + 1);
	}

	private JFrame createPopOutFrame(PlotFrameBase frameBaseRef) {

		String title = frameBaseRef.getTitle();
		String name = frameBaseRef.getName();
		
		// The content pane itself moves into the new window; a Swing component has only one
		// parent, so the internal frame shows no content until docked.
		JPanel oldContentPane = (JPanel) frameBaseRef.internalFrame.getContentPane();
		// The internal frame's popup menu is put on the content pane so it stays usable in the
		// separate window.
		oldContentPane.setComponentPopupMenu(frameBaseRef.internalFrame.getComponentPopupMenu());

		if ((frameBaseRef instanceof VideoFrame)) {
			((JPanel) frameBaseRef.internalFrame.getContentPane()).getParent().remove(oldContentPane);
		}
		JFrame.setDefaultLookAndFeelDecorated(true);
		final JFrame frame = new JFrame(title);

		frame.setMinimumSize(new Dimension(50, 50));
		frame.setIconImage(AppConfig.appIcon);

		frame.setContentPane(oldContentPane);
		frame.pack();
		frame.setSize(frameBaseRef.internalFrame.getSize());

		frame.setName(name);
		frame.setTitle(title);

		// Plot windows get the plot's mouse listener; other windows ignore the close button and
		// leave closing to the listeners.
		if (frameBaseRef instanceof PlotFrame) {
			frame.addMouseListener(((PlotFrame) frameBaseRef).mouseListener);
		} else {
			frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		}
		
		frame.addComponentListener(frameBaseRef.componentListener);
		
		frame.addMouseMotionListener(new PopOutMouseMotionListener(this));
		
		frame.addWindowListener(new PopOutWindowListener(this));
		
		frame.addWindowStateListener(new PopOutWindowStateListener(this));
		
		frame.setVisible(true);
		
		// The internal frame is hidden while its content is shown in the separate window.
		frameBaseRef.setFrameVisible(false);
		
		// Registered under the frame name, the key that `dockAllFrames`, `hasPopOutNamed` and
		// `setFramePosition` look up.
		popOutFrames.put(name, frame);
		
		autoTileIfEnabled(); 
		
		return frame;
	}
	
	public final void refreshAllPlots() {
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {
					frm.refresh();
				}
			}
		}
	}

	public final void resetPlotWindows() {
		dockAllFrames();
	}

	
	/**
	 * Docks the windows that are in their own frames back to their
	 * position in the desktop panel window.
	 * 
	 */
	public final void dockAllFrames() {

		boolean hasFrames = false;
		// Counts every non-null frame, docked or not, so the offset follows list position: the
		// third frame gets 20, 20.
		int i = 0;
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {
					String name = frm.getName();
					JFrame frame = (JFrame) popOutFrames.get(name);
					if (frame != null) {
						// The content pane is taken from the window and handed back to the
						// internal frame before the window is disposed, so the plot keeps its
						// components.
						JPanel contentPane = (JPanel) frame.getContentPane();
						frame.setVisible(false);
						frame.removeAll();

						frm.state = PlotFrameState.NORMAL;
						frm.setOffset(i * 10, i * 10);
						frm.restoreContentPane(contentPane);
						frm.internalFrame.pack();
						frm.reattach();

						// A docked span plot stays hidden unless `showHidden` is true.
						if (name.equals(PlotFrame.SPAN_PLOT_NAME) && !showHidden) {
							frm.setFrameVisible(false);
						} else {
							frm.setFrameVisible(true);
						}
						
						hasFrames = true;

						popOutFrames.remove(name);
						frame.dispose();
						autoTileIfEnabled();
					}
					i++;
				}
			}
		}
		// Message 154 is sent only when at least one frame was docked.
		if (hasFrames) {
			sendLayoutChanged();
		}
	}

	public synchronized final void clearAll() {

		// Docking first returns the content panes to their frames; then every remaining window is
		// disposed and each frame is disposed and removed from the list.
		dockAllFrames();
		
		disposeAllFrames();
		
		removeAllFrames();
		
		setSelectedPlotName("");
		
		plotCounter = 0;
		
		resetPending = false;
	}
	
	public synchronized final void closeAllPlots() {

		// All windows except the span plot's are disposed; removal goes through the iterator so
		// the map can change while it is walked.
		for (Iterator it = popOutFrames.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			Object key = pairs.getKey();
			if (key != null && !key.equals(PlotFrame.SPAN_PLOT_NAME)) {
				((JFrame) popOutFrames.get(key)).dispose();
				it.remove();
			}
		}

		// The compact edition disposes and removes every plot but the span plot; other editions
		// keep the frames and only reset them, again leaving the span plot alone.
		if(AppConfig.isCompactEdition()) {
			removeNonDefaultFrames();
		} else {
			synchronized (frames) {
				for(PlotFrameBase f : frames) {
					JInternalFrame internalFrame = f.internalFrame;
					if(internalFrame != null && internalFrame.getName() != null && !f.getName().equals(PlotFrame.SPAN_PLOT_NAME)) {
						f.resetFrame();
					}
				}
			}
		}
		
		plotCounter = 0;
		
		resetPending = false;
	}

	public final void disposeAllFrames() {
		// Unlike `closeAllPlots`, every window is disposed here, the span plot's included.
		for (Iterator it = popOutFrames.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			Object key = pairs.getKey();
			((JFrame) popOutFrames.get(key)).dispose();
			it.remove();
		}
	}
	
	public final void removeAllFrames() {
		synchronized (frames) {
			Iterator it = frames.iterator();
			while (it.hasNext()) {
				PlotFrameBase f = (PlotFrameBase) it.next();
				if (f != null) {
					disposeFrame(f);
				}
				// Null entries are dropped along with real frames, so the list ends up empty.
				it.remove();
			}	
		}
	}
	
	private void removeNonDefaultFrames() {
		synchronized (frames) {
			Iterator it = frames.iterator();
			while (it.hasNext()) {
				PlotFrameBase f = (PlotFrameBase) it.next();
				JInternalFrame internalFrame = f.internalFrame;
				// Frames with no internal frame or no name are kept, as is the span plot.
				if(internalFrame != null && internalFrame.getName() != null && !f.getName().equals(PlotFrame.SPAN_PLOT_NAME)) {
					disposeFrame(f);
					it.remove();
				}
			}
		}
	}

	public final void closeFrame(String deviceName) {
		logger.log((Object)("closeInternalFrame(String plotID)  size: " + frames.size()));
		synchronized (frames) {
			Iterator it = frames.iterator();
			while (it.hasNext()) {
				PlotFrameBase f = (PlotFrameBase) it.next();
				// Null entries are purged as they are met, and `plotCounter` is lowered for each
				// one.
				if (f == null) {
					it.remove();
					
					if (plotCounter > 0) {
						plotCounter--;
					}
					
					continue;
				}
	
				// Only plot frames can be closed here; video frames are skipped.
				if (!(f instanceof PlotFrame)) {
					continue;
				}
	
				// Matches either the plot id or the internal frame name; only the first match is
				// closed, and `plotCounter` is lowered but never below zero.
				if (((PlotFrame) f).plotId.equals(deviceName) || f.internalFrame.getName().equals(deviceName)) {
					disposeFrame(f);
					it.remove();
					if (plotCounter > 0) {
						plotCounter--;
					}
					
					break;
				}
			}
		}
	}
	
	private void disposeFrame(PlotFrameBase f) {
		logger.log((Object)("Closing internal frame: " + f.getName()));
		// The consumer thread is stopped and the data source detached before the frame is reset
		// and closed.
		f.stopConsumerThread();
		removeSetWaitForData(f);
		f.resetFrame();
		f.closeFrame();
	}
	
	public final void setSelectedCheckBox(String deviceName) {
		for (Iterator it = checkBoxes.iterator(); it.hasNext();) {
			JCheckBox chk = (JCheckBox) it.next();
			// Unticks every box except the named one, so at most one algorithm stays selected.
			if (!chk.getName().equals(deviceName)) {
				chk.setSelected(false); 
			}
		}
	}
	
	/**
	 * (Re)builds the 6DoF and 9DoF algorithm selection panels.
	 */
	public final void rebuildAlgorithmPanels() {

		// Runs only after `showVisualization` has created both panels; earlier calls do nothing.
		if (nineDofPanel != null && sixDofPanel != null) {
			sixDofPanel.removeAll();
			nineDofPanel.removeAll();
	
			ConsensysSessionManager session = dataSource;

			algorithmsByDevice = session.getAlgorithmsByDevice();

			algorithmInfos = new LinkedHashMap();
			// Every algorithm of every device is checked; an entry is made only for a 6DoF or 9DoF
			// algorithm that is enabled, active and has a channel list.
			for (ShimmerDevice shimmerDevice : algorithmsByDevice.keySet()) {
				String deviceName = shimmerDevice.friendlyName;
				for (Algorithm algorithm : algorithmsByDevice.get(shimmerDevice)) {
					String key = "";
					OrientationAlgorithmInfo info = null;
					if (algorithm instanceof Orientation6DofAlgorithm) {
						Orientation6DofAlgorithm orientation = ((Orientation6DofAlgorithm) algorithm);
						List enabledChannels = shimmerDevice.getChannelsForAlgorithm(Orientation6DofAlgorithm.DETAILS.name);
						if (orientation.isEnabled() && orientation.active && enabledChannels != null) {
							key = deviceName + Orientation6DofAlgorithm.DETAILS.name;
							info = new OrientationAlgorithmInfo(deviceName, orientation.getOutputName(),
									enabledChannels);
						}
					} else if (algorithm instanceof Orientation9DofAlgorithm) {
						Orientation9DofAlgorithm gyro = ((Orientation9DofAlgorithm) algorithm);
						List enabledChannels = shimmerDevice.getChannelsForAlgorithm(Orientation9DofAlgorithm.DETAILS.name);
						if (gyro.isEnabled() && gyro.active && enabledChannels != null) {
							key = deviceName + Orientation9DofAlgorithm.DETAILS.name;
							info = new OrientationAlgorithmInfo(deviceName, gyro.getOutputName(), enabledChannels);
						}
					}

					// An algorithm that made no entry leaves an empty key and null info and is
					// skipped; for a repeated key the first entry is kept.
					if (!algorithmInfos.containsKey(key) && info != null) {
						algorithmInfos.put(key, info);
					}
				}
			}
			
			// Build panels for available algorithms
			JLabel label = new JLabel("9DoF (Accelerometer, Gyroscope and Magnetometer)", SwingConstants.CENTER);
			label.setForeground(textColor);
			
			nineDofPanel.setLayout(new BoxLayout(nineDofPanel, BoxLayout.Y_AXIS));
			nineDofPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			nineDofPanel.add(label);
			nineDofPanel.add(Box.createRigidArea(new Dimension(0, 10)));

			JLabel label2 = new JLabel("6DoF (Accelerometer and Gyroscope)", SwingConstants.CENTER);
			label2.setForeground(textColor);
			
			sixDofPanel.setLayout(new BoxLayout(sixDofPanel, BoxLayout.Y_AXIS));
			sixDofPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			sixDofPanel.add(label2);
			sixDofPanel.add(Box.createRigidArea(new Dimension(0, 10)));
			
			// The name of the ticked box is saved before the list is cleared; if several are
			// ticked, the last one in the list wins.
			String algorithmId = null;
			for (Iterator it = checkBoxes.iterator(); it.hasNext();) {
				JCheckBox chk = (JCheckBox) it.next();
				
				if (chk.isSelected()) {
					algorithmId = chk.getName();
				}
			}
			checkBoxes.clear();
			
			boolean isSixDofSelection = false;
			boolean isNineDofSelection = false;
			
			if (algorithmInfos != null) {
				for (final String key : algorithmInfos.keySet()) {
					final OrientationAlgorithmInfo info = algorithmInfos.get(key);
					JCheckBox chkItem = new JCheckBox(info.getDeviceName());
					chkItem.setName(key);
					chkItem.setMinimumSize(new Dimension(120, 20));
					chkItem.setPreferredSize(new Dimension(120, 20));
					chkItem.setMaximumSize(new Dimension(120, 20));
					chkItem.setContentAreaFilled(false);
					chkItem.setBorderPainted(false);
					chkItem.setFocusable(false);
					chkItem.setBackground(null);
					chkItem.setForeground(textColor);
					chkItem.addItemListener(new AlgorithmItemListener(this, chkItem));
					
					checkBoxes.add(chkItem);

					// Add a row to the panel
					JPanel pnlChkItem = new JPanel();
					pnlChkItem.setLayout(new BoxLayout(pnlChkItem, BoxLayout.X_AXIS));
					pnlChkItem.setAlignmentX(Component.LEFT_ALIGNMENT);
					pnlChkItem.setBackground(null);
					pnlChkItem.add(chkItem);

					JLabel leftParenthesis = new JLabel("(");
					leftParenthesis.setFont(new Font("Calibri", Font.PLAIN, 13));
					leftParenthesis.setForeground(textColor);
					
					
					JLabel rightParenthesis = new JLabel(")");
					rightParenthesis.setFont(new Font("Calibri", Font.PLAIN, 13));
					rightParenthesis.setForeground(textColor);
					
					// With accelerometer options, each `AccelSource` value gets a radio button in
					// one group and `ACCEL_LN` starts selected; otherwise the channel description
					// appears in parentheses.
					if (info.hasAccelOptions()) {
						// A radio button selector
						final AccelSourceListener action = new AccelSourceListener(this, chkItem);
						ButtonGroup radioGroup = new ButtonGroup(); 
						pnlChkItem.add(leftParenthesis);
						for (AccelSource eOption : AccelSource.values()) {
							JRadioButton radioButton = new JRadioButton(eOption.toString());
							radioButton.setName(key);
							radioButton.setFont(new Font("Calibri", Font.PLAIN, 13));
							radioButton.setBackground(null);
							radioButton.setForeground(textColor);
							radioButton.setFocusPainted(false);
							radioButton.setSelected(eOption == AccelSource.ACCEL_LN);
							radioButton.addActionListener(action);
							pnlChkItem.add(radioButton);
							radioGroup.add(radioButton);
						}
						pnlChkItem.add(rightParenthesis);
					} else {
						JLabel label3 = new JLabel(info.getChannelDescription());
						label3.setFont(new Font("Calibri", Font.PLAIN, 13));
						label3.setForeground(textColor);
						pnlChkItem.add(leftParenthesis);
						pnlChkItem.add(Box.createRigidArea(new Dimension(3, 0)));
						pnlChkItem.add(label3);
						pnlChkItem.add(Box.createRigidArea(new Dimension(3, 0)));
						pnlChkItem.add(rightParenthesis);
					}
					
					// Keys that contain the 6DoF algorithm name go to the 6DoF panel and all
					// others to the 9DoF panel.
					if (key.contains(Orientation6DofAlgorithm.DETAILS.name)) {
						sixDofPanel.add(pnlChkItem);
						isSixDofSelection = true;
					} else {
						nineDofPanel.add(pnlChkItem);
						isNineDofSelection = true;
					}
				}
			}
			
			// The saved tick is restored by key name; `setSelected` fires an item event, so
			// `AlgorithmItemListener` runs again for that box.
			if (algorithmId != null) {
				String selectedAlgorithmId = algorithmId;
				for (Iterator it = checkBoxes.iterator(); it.hasNext();) {
					JCheckBox chk = (JCheckBox) it.next();
					if (chk.getName().equals(selectedAlgorithmId)) {
						chk.setSelected(true);
					}
				}
			}
			
			// An empty panel switches to `BorderLayout` so its title can sit above the centred
			// no-data message.
			if (!isSixDofSelection) {
				sixDofPanel.setLayout(new BorderLayout(0, 10));
				sixDofPanel.add(label2, BorderLayout.NORTH);
				sixDofPanel.add(createMessageLabel("6DoF quaternion algorithm not enabled!"), BorderLayout.CENTER);
			}
			if (!isNineDofSelection) {
				nineDofPanel.setLayout(new BorderLayout(0, 10));
				nineDofPanel.add(label, BorderLayout.NORTH);
				nineDofPanel.add(createMessageLabel("9DoF quaternion algorithm not enabled!"), BorderLayout.CENTER);
			}
			sixDofPanel.revalidate();
			sixDofPanel.repaint();
			nineDofPanel.revalidate();
			nineDofPanel.repaint();
		}
	}

	void setAlgorithmSettings(OrientationAlgorithmInfo info) {
		
		// Null info clears the algorithm on the model and the visualizer but leaves the model's
		// device name unchanged.
		if (info != null) {
			visualizationModel.setDeviceName(info.getDeviceName());
		}
		visualizationModel.algorithmInfo = info;
		if (visualizer != null) {
			visualizer.algorithmInfo = info;
		}
	}

	private JLabel createMessageLabel(String text) {
		JLabel label = new JLabel(text, noDataIcon, SwingConstants.CENTER);
		label.setIconTextGap(20);
		label.setForeground(textColor);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		return label;
		
	}
	

	public final void showVisualization(final boolean hardwareAccelerated) {
		
		// Everything inside this block runs only once; later calls just show the existing dialog
		// again.
		if (visualizationDialog == null) {
			
			// Create the algorithm selection panels
			nineDofPanel = new JPanel();
			nineDofPanel.setLayout(new BoxLayout(nineDofPanel, BoxLayout.Y_AXIS));
			nineDofPanel.setBackground(null);
			
			sixDofPanel = new JPanel();
			sixDofPanel.setLayout(new BoxLayout(sixDofPanel, BoxLayout.Y_AXIS));
			sixDofPanel.setBackground(null);
			
			LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
			config.width = 500;
			config.height = 650;
			// With `forceExit` false, LibGDX does not exit the JVM when the renderer application
			// stops.
			config.forceExit = false;
			if (hardwareAccelerated) {
				visualizationListener = new OrientationRenderer(visualizationModel);
			} else {
				visualizationListener = new OrientationRenderer(visualizationModel);
			}
			final Canvas canvas = new Canvas();
			
			// The renderer draws into this AWT canvas, which is placed in the dialog below.
			LwjglApplication application = new LwjglApplication(visualizationListener, config, canvas);

			JLabel label = new JLabel("DRAG THE MOUSE LEFT OR RIGHT ON THE SHIMMER VISUALIZATION TO SET IT'S INITIAL POSITION", SwingConstants.CENTER);
			label.setBackground(null);
			label.setForeground(textColor);
			label.setFont(new Font("Calibri", Font.BOLD, 13));
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 0, 0, 25), BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,  textColor), BorderFactory.createEmptyBorder(0, 0, 5, 0))));
			
			JLabel label1 = new JLabel("SELECT A SINGLE SHIMMER FROM BELOW", SwingConstants.CENTER);
			label1.setForeground(textColor);
			label1.setFont(new Font("Calibri", Font.BOLD, 13));
			label1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,  textColor), BorderFactory.createEmptyBorder(0, 0, 5, 0)));

			JTextArea area = new JTextArea("Note: If the Shimmer visualization movements do not correspond to the physical Shimmer's movements, please calibrate the Shimmer using Shimmer's 9DoF Calibration software and using the axis convention described in the Shimmer 9DoF Calibration user manual.");
			area.setBackground(null);
			area.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
			area.setForeground(textColor);
			area.setEditable(false);
			area.setFont(new Font("Calibri", Font.PLAIN, 14));
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			
			JPanel panel = new JPanel(new GridLayout(2, 1, 0, 15));
			panel.setBackground(null);
			panel.add(sixDofPanel);
			panel.add(nineDofPanel);
			
			leftPanel = new JPanel(new BorderLayout(0, 15));
			leftPanel.setName("pnlLeft");
			leftPanel.setBorder(BorderFactory.createEmptyBorder(15, 35, 15, 15));
			leftPanel.setPreferredSize(new Dimension(445, 100));
			leftPanel.setBackground(null);
			leftPanel.add(label1, BorderLayout.NORTH);
			leftPanel.add(panel, BorderLayout.CENTER);
			leftPanel.add(area, BorderLayout.SOUTH);
			
			// Called here because the two panels now exist, so the first display already lists the
			// algorithms.
			rebuildAlgorithmPanels();

			visualizationDialog = new JDialog();
			visualizationDialog.setTitle("Shimmer 3D Visualization");
			visualizationDialog.getContentPane().setBackground(Color.white);
			((JPanel) visualizationDialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
			visualizationDialog.setName("");
			visualizationDialog.setLayout(new BorderLayout());
			visualizationDialog.setIconImage(AppConfig.appIcon);
			visualizationDialog.setSize(1160, 660);
			JFrame.setDefaultLookAndFeelDecorated(true);
			// The close button does nothing by itself; `VisualizationWindowListener`, which gets
			// the LibGDX application, handles the close.
			visualizationDialog.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
			// The dialog is application-modal, so `setVisible(true)` below blocks until it is
			// hidden, and the retile after it runs only then.
			visualizationDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);	
			
			visualizer = new OrientationDataPanel();
			
			JPanel visualizationPanel = visualizer.getPanel();
			visualizationPanel.setPreferredSize(new Dimension(650, 230));
			visualizationPanel.setBackground(Color.white);

			visualizer.setWaitForData(dataSource);
			
			JPanel canvasPanel = new JPanel(new BorderLayout());
			canvasPanel.add(canvas, BorderLayout.CENTER);
			
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setBackground(null);
			// On Windows the hint label sits above the canvas and the data panel below it, with
			// the columns swapped compared to other platforms.
			if (!AppConfig.isWindows()) {
				rightPanel.add(visualizationPanel, BorderLayout.NORTH);
				rightPanel.add(canvasPanel, BorderLayout.CENTER);
			} else {
				rightPanel.add(label, BorderLayout.NORTH);
				rightPanel.add(canvasPanel, BorderLayout.CENTER);
				rightPanel.add(visualizationPanel, BorderLayout.SOUTH);
			}
			
			
			if (!AppConfig.isWindows()) {
				visualizationDialog.add(rightPanel, BorderLayout.WEST);
				visualizationDialog.add(leftPanel, BorderLayout.EAST);
			} else {
				visualizationDialog.add(rightPanel, BorderLayout.EAST);
				visualizationDialog.add(leftPanel, BorderLayout.WEST);
			}
			
			visualizationDialog.addWindowListener(new VisualizationWindowListener(this, application));
			
			visualizationDialog.setLocationRelativeTo(null);
		}

		visualizationDialog.setVisible(true);

		autoTileIfEnabled();
		
	}

	/**
	 * The `send` argument is not read: the selection is sent for every name except the span plot,
	 * and message 150 is always produced.
	 */
	private void selectPlotInternal(String deviceName, boolean send) {
		// The hidden span plot is never announced as the selected plot
		boolean isSend = true;
		if (deviceName.equals(PlotFrame.SPAN_PLOT_NAME)) {
			isSend = false;
		}
		selectPlotInternal(deviceName, isSend, true);
	}
	
	private void selectPlotInternal(String deviceName, boolean send, boolean analyse) {

		// Without `send`, the selection is taken from whichever plot reports itself selected;
		// otherwise every plot is marked so only the named one is selected.
		if(!send) {
		
			for(PlotFrame pltFrm:getAllPlots()) {
				if(pltFrm.isSelectedPlot()) {
					setSelectedPlotName(pltFrm.internalFrame.getName());
					break;
				}
			}

		} else {
			
			for(PlotFrame pltFrm:getAllPlots()) {
				setFrameSelected(pltFrm.internalFrame, deviceName);
			}
			
			setSelectedPlotName(deviceName);
		}
		
		// With `analyse` set, message 150 carries the name and `send` flag out through the
		// callback.
		if(analyse) {
			addVideoFrame2(new PlotMessage(deviceType, 150, deviceName, send));
		}
		
	}
	
	private void setFrameSelected(JInternalFrame f, String deviceName) {
		boolean selected = false;

		if (f.getName().equals(deviceName)) {
			selected = true;
		} 

		// Outside the licensed edition the border stays null, which removes any border from the
		// frame.
		Border border = null;
		
		if(AppConfig.isLicensedEdition()) {
			if(selected) {
				border = selectedBorder;
			} else {
				border = new LineBorder(Color.gray);
			}				
		}
		
				 
		try {
			f.setSelected(selected);
			f.setBorder(border);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}
	
	private void updateFrameBorders() {
		for (PlotFrame pltFrm : getAllPlots()) {
			// A single frame in the list always gets the selected border in the licensed edition.
			if ((pltFrm.internalFrame.isSelected() || frames.size()==1) && AppConfig.isLicensedEdition()) {
				pltFrm.setFrameBorder(selectedBorder);
			} else {
				if(AppConfig.isLicensedEdition()) {
					pltFrm.setFrameBorder(new LineBorder(Color.gray));
				} else {
					pltFrm.setFrameBorder((Border) null);
				}
			}
		}
	}
	
	private void sendLayoutChanged() {
		addVideoFrame2(new PlotMessage(deviceType, 154, selectedPlotName, true));
	}
	
	public final void sendTileAllMessage() {
		addVideoFrame2(new PlotMessage(deviceType, 153, selectedPlotName, true));
	}
	
	private void sendRemovePlotMessage(String plotName, boolean enabled) {
		addVideoFrame2(new PlotMessage(deviceType, 156, plotName, false));
	}
	
	/**
	 * Every plot message travels inside a `CallbackMessage2` with id 1001.
	 */
	private void addVideoFrame2(PlotMessage plotMessage) {
		sendMessage(new CallbackMessage2(1001, plotMessage));
	}
	
	public final void sendMessage(CallbackMessage2 msg) {
		sendCallBackMsg(msg);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void processMsgFromCallback(CallbackMessage2 msg) {
		
		// Payloads other than `PlotMessage` and message ids not listed below are ignored.
		if (msg.payload instanceof PlotMessage) {
			final PlotMessage plotMessage = (PlotMessage) msg.payload;
			// For message 150 the selection is taken over without analysis, so no new 150 is
			// produced and echoed back; the message is then forwarded.
			if (plotMessage.messageId == 150){
				if (msg.payload instanceof PlotMessage) {
					PlotMessage toggleMessage = (PlotMessage) msg.payload;
					boolean send = toggleMessage.enabled;
					if (toggleMessage.plotName.equals(PlotFrame.SPAN_PLOT_NAME)) {
						send = false;
					}
					selectPlotInternal(toggleMessage.plotName, send, false);
				}
				sendMessage(msg);
			} else if(plotMessage.messageId == 152){
				// Message 152 only resets the step used to place new plots.
				plotCount = 0;
			} else if (!AppConfig.isCompactEdition() && plotMessage.messageId == 151) {
				// Outside the compact edition, message 151 removes the named frame from the list
				// and detaches its data source without disposing it, then forwards the message and
				// retiles.
				if (msg.payload instanceof PlotMessage) {
					String plotName = ((PlotMessage) msg.payload).plotName;
					synchronized (frames) {
						Iterator it = frames.iterator();
						while (it.hasNext()) {
							PlotFrameBase f = (PlotFrameBase) it.next();
							JInternalFrame internalFrame = f.internalFrame;
							if (internalFrame != null && internalFrame.getName().equals(plotName)) {
								removeSetWaitForData(f);
								it.remove();

								break;
							}
						}
					}
				}

				sendMessage(msg);
				autoTileIfEnabled();
			} else if (plotMessage.messageId == 155){
				sendCallBackMsg(msg);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void setAutoTile(Boolean tile) {
		// Auto-unboxing a null `Boolean` here throws `NullPointerException`.
		autoTile = tile;
	}
	

	public final void autoTileIfEnabled() {
		if(autoTile){ 
			tileFrames();
		} 
	}

	/**
	 * Names of popped-out windows count too, so a plot is found whether docked or not.
	 */
	public final boolean hasPlot(String title) {
		for (PlotFrame plot : getAllPlots()) {
			if (plot.internalFrame.getName().equals(title)) {
				return true;
			}
		}
		
		if (hasPopOutNamed(title)){
			return true;
		}
		
		return false;
	}

	private void updateFontSizes() {

		if (frames != null) {

			int fontSize;

			Border border = BorderFactory.createEmptyBorder(15, 15, 0, 0);

			// Sizes follow the total frame count, video frames included: 5 frames give an 18-point
			// title with a 10-pixel inset, and 25 give 14 points with 7 pixels.
			if (frames.size() <= 2) {
				fontSize = 20;
				border = BorderFactory.createEmptyBorder(10, 10, 0, 0);
			} else if (frames.size() <= 12) {
				fontSize = 18;
				border = BorderFactory.createEmptyBorder(10, 10, 0, 0);
			} else if (frames.size() <= 20) {
				fontSize = 16;
				border = BorderFactory.createEmptyBorder(7, 7, 0, 0);
			} else {
				fontSize = 14;
				border = BorderFactory.createEmptyBorder(7, 7, 0, 0);
			}

			for (PlotFrame plot : getAllPlots()) {

				if (plot.titleLabel != null) {
					plot.titleLabel.setFont(new Font("Calibri", Font.BOLD, fontSize));
					plot.titleLabel.setBorder(border);
				}
			}
		}
	}

	public final void setPlotIcon(String deviceName, ImageIcon imageIcon) {

		// Found by `PlotFrameBase` name; the icon is set only on plot frames.
		PlotFrameBase frm = findFrameByName(deviceName);

		if (frm != null) {
			
			if (frm instanceof PlotFrame) {
				((PlotFrame) frm).titleLabel.setIcon(imageIcon);
			}
		}
	}

	public final void removeAllWebcams() {

		synchronized (frames) {
			// Calls `clearPlot` on each plot frame; video frames are not touched.
			for (PlotFrameBase frm : frames) {
				if (frm != null) {

					if (frm != null && frm instanceof PlotFrame) {

						((PlotFrame) frm).clearPlot();
					}
				}
			}		
		}
	}
	
	public final void resetAllPlots() {

		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {

					if (frm != null && frm instanceof PlotFrame) {

						((PlotFrame) frm).resetPlot();
					}
				}
			}		
		}
	}
	
	public final void setAllPlotMaps(LinkedHashMap markerMap) {

		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm != null) {

					if (frm != null && frm instanceof PlotFrame) {

						((PlotFrame) frm).setMarkers(markerMap);
					}
				}
			}		
		}
	}
	
	public final void setPlotEnabled(String deviceName, boolean enabled) {

		// Only the first matching frame is shown or hidden, and the desktop is retiled afterwards.
		for (PlotFrame plot : getAllPlots()) {
			
			if(plot.internalFrame.getName().equals(deviceName)) {
				
				plot.setFrameVisible(enabled);
				break;
			}
		}
		
		autoTileIfEnabled();
	}

	@SuppressWarnings("unchecked")
	private boolean hasPopOutNamed(String title) {
		Collection<JFrame> c = popOutFrames.values();
		for (JFrame jf:c) {
			if(jf.getName().equals(title)) {
				return true;
			}
		}
		return false;
	}

	public final void setPlotScale(String deviceName, int scale) {
		for (PlotFrame pf : getAllPlots()) {
			if (pf.internalFrame.getName().equals(deviceName)) {
				pf.setScale(scale);
				break;
			}
		}
	}

	public final void fixPlotRange(String deviceName, double x1, double x2) {
		for (PlotFrame pf : getAllPlots()) { 
			if (pf.internalFrame.getName().equals(deviceName)) {
				pf.setRange(true, RangeMode.FIXED, Double.valueOf(x1), Double.valueOf(x2));
				break;
			}
		}
	}
	
	public final void setPlotTitle(String deviceName, String title) {
		for (PlotFrame pf : getAllPlots()) { 
				// Every plot receives the call with the name and decides for itself whether it
				// applies.
				pf.setPlotTitle(deviceName, title);
			}
		}

	public final void setPlotTimeWindow(String deviceName, double newTimeWindow) {
		for (PlotFrame pf : getAllPlots()) {
			if (pf.internalFrame.getName().equals(deviceName)) {
				pf.setTimeWindow(newTimeWindow);
				break;
			}
		}
	}
	
	public final void addDefaultPlot(double scale, String shimmerId) {

		String plotID = PlotFrame.SPAN_PLOT_NAME;
		
		// The span plot is created once, with a single channel taken from the channel registry,
		// and labelled with the given id.
		if (!hasPlot(plotID)) {
			createPlot(plotID, true, defaultShimmerId, "Span.05", scale, false);
				
			ConcurrentSkipListMap<String, PlotSeries> data = new ConcurrentSkipListMap<String, PlotSeries>();
			PlotSeries series = new PlotSeries(plotID, defaultShimmerId, scale);
			ChannelDetails channelDetails = ChannelRegistry.channelMap.get(ChannelLabels.SPAN_CHANNEL);
			ConfigChannel chan = new ConfigChannel(plotID, channelDetails);
			series.channels.add(chan);
			
			data.put(plotID, series); 
			
			setPlotData(plotID, data);
			
			setPlotLabel(plotID, shimmerId);
		}
		
		// If the span plot is popped out, its window is shown or hidden by `showHidden`; otherwise
		// the docked frame is enabled or disabled the same way.
		boolean visible = showHidden;
			
			if (hasPopOutNamed(PlotFrame.SPAN_PLOT_NAME)) {
				String plotName = PlotFrame.SPAN_PLOT_NAME;
				boolean popOut = showHidden;
				
				Collection<JFrame> c = popOutFrames.values();
				for (JFrame jf : c) {
					if (jf.getName().equals(plotName)) {
						jf.setVisible(popOut);
					}
				}

			} else {
				setPlotEnabled(PlotFrame.SPAN_PLOT_NAME, visible);
			}
	}

	/**
	 * Replaces the span plot's data with a new one-channel series without creating the plot; if
	 * the span plot does not exist, `setPlotData` returns false and nothing changes.
	 */
	public final void addPlotSpan(double scale, String stringId) {

		ConcurrentSkipListMap<String, PlotSeries> data = new ConcurrentSkipListMap<String, PlotSeries>();
		PlotSeries series = new PlotSeries(PlotFrame.SPAN_PLOT_NAME, defaultShimmerId, scale);
		ChannelDetails channelDetails = ChannelRegistry.channelMap.get(ChannelLabels.SPAN_CHANNEL);
		ConfigChannel chan = new ConfigChannel(PlotFrame.SPAN_PLOT_NAME, channelDetails);
		series.channels.add(chan);
		
		data.put(PlotFrame.SPAN_PLOT_NAME, series); 
		
		setPlotData(PlotFrame.SPAN_PLOT_NAME, data);
		
		setPlotLabel(PlotFrame.SPAN_PLOT_NAME, stringId);
	}

	public final void setAllGridVisible(boolean visible) {

		for (PlotFrame pf : getAllPlots()) {
			pf.setGridVisible(visible);
		}
	}
	
	public final void setAllMarkers(boolean visible) {

		for (PlotFrame pf : getAllPlots()) {
			pf.setShowMarkers(visible);
		}
	}
	
	public final synchronized void resetPlotDisplay() {
		for (PlotFrame p: getAllPlots()) {
			p.resetDisplay();
		}
	}
	
	public final void setDefaultPlotFormat(String dataFormat) {

		for (PlotFrame pf : getAllPlots()) {
			pf.setDataFormat(dataFormat);
		}
	}
	
	public final void setAllPlotsShowGrid() {

		for (PlotFrame pf : getAllPlots()) {
			// Only the span plot is changed here, and its data format is set to the span plot
			// name.
			if (pf.internalFrame.getName().equals(PlotFrame.SPAN_PLOT_NAME)) {
				pf.setDataFormat(PlotFrame.SPAN_PLOT_NAME);
			}
		}
	}

	public final void setAllPlotsRange(boolean auto, RangeMode range, Object lower, Object upper) {
		for (PlotFrame pf : getAllPlots()) {
			pf.setRange(auto, range, lower, upper);
		}
	}
	
	public final void setAllPlotsScale(double scale) {

		for (PlotFrame pf : getAllPlots()) {
			pf.setScale(scale);
		}

	}
	
	public final void setAllPlotsFormat(boolean format) {

		for (PlotFrame pf : getAllPlots()) {
			pf.setFormatEnabled(format);
		}

	}
	
	public final boolean anyPlotHasData() {
		for (PlotFrame pf : getAllPlots()) {
			if (pf.hasData()) {
				return true;
			}
		}
		return false;
	}
	
	public final List<PlotFrame> getAllPlots() {
		// The copy is made under the list lock, so callers can loop over plots without holding it;
		// video frames are left out.
		List<PlotFrame> localPlots = new ArrayList<PlotFrame>();
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm instanceof PlotFrame) {
					localPlots.add((PlotFrame) frm);
				}
			}
		}
		
		return localPlots;
	}
	
	public final HashMap getWebcamFrameMap() {
		return webcamFrames;
	}
	
	public final List getVideoFrames() {
		List localVideoFrames = new ArrayList();
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm instanceof VideoFrame) {
					localVideoFrames.add((VideoFrame) frm);
				}
			}
		}
		
		return localVideoFrames;
	}
	
	public final int countVisibleFrames() {
		int visibleCount = 0;
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				// Counts by name, not by visibility: every frame counts, and the span plot counts
				// only when `showHidden` is true.
				if (showHidden || !frm.getName().equals(PlotFrame.SPAN_PLOT_NAME)) {
					visibleCount++;
				}
			}
		}
		return visibleCount;
	}
	
	public final List getSelectedFrames() {
		List localVideoFrames = new ArrayList();
		synchronized (frames) {
			for (PlotFrameBase frm : frames) {
				if (frm.isSelected()) {
					localVideoFrames.add(frm);
				}
			}		
		}
		
		return localVideoFrames;
	}
	
	/**
	 * Matches on the `PlotFrameBase` name, whereas `getPlotByName` matches the internal frame
	 * name.
	 */
	public final PlotFrameBase findFrameByName(String deviceName) {
		PlotFrameBase frm;
		synchronized (frames) {
			Iterator it = frames.iterator();
			while (it.hasNext()) {

				frm = (PlotFrameBase) it.next();
				if (frm != null && frm.getName().equals(deviceName)) {
					return frm;
				}
			}
		}
		
		return null;
	}

	public final String getDeviceTypeName() {
		return deviceType.toString();
	}

	public final void registerWebcam(IterationVideoDevice device) {
		// A frame is made only for a device id not yet registered; `handleWebcamClose2` stores it
		// in the map and the list.
		VideoFrame frame = (VideoFrame) webcamFrames.get(device.uniqueId);
		if (frame == null) {
			frame = new VideoFrame(device);
			handleWebcamClose2(frame, device.uniqueId);
		}
	}
	
	public final void registerWebcam(WebcamDevice2 device, boolean visible) {
		VideoFrame frame = (VideoFrame) webcamFrames.get(device.uniqueId);
		if (frame == null) {
			frame = new VideoFrame(device, visible);
			handleWebcamClose2(frame, device.uniqueId);
		}
	}

	
	public synchronized final void closeWebcamFrame(String deviceName) {

		removeWebcamFrame(deviceName, true);
		
	}
	
	/**
	 * Closes and stops the device's frames, hides and disposes its window, removes it from the
	 * list with message 151, then sends message 156; `recreate` decides whether the map entry is
	 * dropped too.
	 */
	private synchronized void removeWebcamFrame(String deviceName, boolean recreate) {
		VideoFrame webcamFrame = ((VideoFrame) webcamFrames.get(deviceName));
		if (webcamFrame != null) {

			List startFrames = frames;
			
			synchronized (startFrames) { 
				for (PlotFrameBase webcamFrmBase : frames) {
					if (webcamFrmBase != null) {
						if (webcamFrmBase.getName().equals(deviceName)) {
							webcamFrmBase.closeFrame();
							webcamFrmBase.stopConsumerThread();
						}
					}
				}	
			}
					
			String name = deviceName;

			if (popOutFrames.containsKey(name)) {
				((JFrame) popOutFrames.get(name)).setVisible(false);
				((JFrame) popOutFrames.get(name)).dispose();
			}
		}
		
		synchronized (frames) {
			Iterator it = frames.iterator();
			while (it.hasNext()) {

				PlotFrameBase frm = (PlotFrameBase) it.next();

				if (deviceName.equals(frm.getName())) {

					it.remove();
					sendCallBackMsg(new CallbackMessage2(1001, new PlotMessage(deviceType, 151, frm.getName(), false)));

					break;
				}
			}
		}
		
		if (popOutFrames.containsKey(deviceName)) {
			popOutFrames.remove(deviceName);
		}

		// `removeWebcamFrames` passes false because it removes the map entry through its own
		// iterator, which avoids a `ConcurrentModificationException`.
		if (recreate) {
			webcamFrames.remove(deviceName);
		}
		
		autoTileIfEnabled();

		sendRemovePlotMessage(deviceName, false);
	}
	
	/**
	 * Registers the frame in the map and the list, shows it without letting it be selected, adds
	 * it to the desktop and sends message 156.
	 */
	private void handleWebcamClose2(final VideoFrame frame, final String deviceName) {
		webcamFrames.put(deviceName, frame);
		frames.add(frame);
		
		frame.setFrameVisible(true);
		frame.setSelectable(false);
		
		final JInternalFrame internalFrame = frame.internalFrame;
		
		prepareFrame(internalFrame);
		
		sendRemovePlotMessage(deviceName, false);
	}
	
	public final void removeWebcamFrames() {
		Iterator i = webcamFrames.values().iterator();
		while (i.hasNext()) {
			VideoFrame webcamFrameToRemove = (VideoFrame) i.next();
			removeWebcamFrame(webcamFrameToRemove.getName(), false);
			i.remove();
		}
	}

	/**
	 * The `frames` parameter hides the field in this method. Each packet is added on its own, and
	 * a failing packet is printed and skipped so the rest still arrive.
	 */
	public final void setPlotFrames(String deviceName, DataPacket[] frames) {
		
		PlotFrameBase plot = findFrameByName(deviceName);

		if (plot != null && plot instanceof PlotFrame) {	
			for (DataPacket frm : frames) {
				try {
					((PlotFrame) plot).getChart().addDataPacket(frm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	static DebugLogger logger = new DebugLogger(PlotWindowManager.class.getSimpleName(), debugEnabled);

}
