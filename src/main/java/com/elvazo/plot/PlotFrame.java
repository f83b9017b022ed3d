package com.elvazo.plot;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.guiUtilities.PlotSettings;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.guiUtilities.plot.RangeMode;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyHighestValues;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.gui.chart.traces.Trace2DSimple;
import info.monitorenter.gui.chart.traces.painters.TracePainterVerticalBar;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A plot window: a chart of the channels of its series, fed by the data packets (message 2) of
 * the driver it waits for. It tells its manager when it is selected (150) or closed (151).
 */
public class PlotFrame extends PlotFrameBase {

	/** The hidden plot of the span spectrum. */
	public static final String SPAN_PLOT_NAME = "Span Spectrum";
	private static final Color[] COLORS = {Color.BLUE, Color.RED, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker()};

	public JLabel titleLabel;
	/** The click handler, also given to the frame's pop-out window. */
	public MouseListener mouseListener;
	/** The data formats a plot can show (setDataFormat), one display setting each. */
	public static final String[] displayModes = {CalibrationType.CAL.name(), CalibrationType.UNCAL.name()};
	public ConcurrentSkipListMap<String, PlotSeries> data = new ConcurrentSkipListMap<String, PlotSeries>();
	public String plotId = "";
	private final PlotChart chart;
	private final PlotDeviceType deviceType;
	private final List colours;
	private final boolean random;
	private final Random colourSource = new Random();
	private final ITrace2D markerTrace = new Trace2DSimple("Markers");
	private final Map<String, Boolean> properties = new LinkedHashMap<String, Boolean>();
	private PlotSettings settings;
	private boolean zoomLocked;

	public PlotFrame(PlotDeviceType deviceType, JDesktopPane desktopPane, String name, List colours, int width, int x, int y,
			boolean random, String tag, boolean showGrid) {
		super(name, name);
		this.deviceType = deviceType;
		this.colours = colours;
		this.random = random;
		chart = new PlotChart(name, 1000);
		markerTrace.setTracePainter(new TracePainterVerticalBar(chart));
		markerTrace.setColor(Color.gray);
		chart.addTrace(markerTrace);
		chart.getAxisX().getAxisTitle().setTitle("s");
		chart.getAxisY().getAxisTitle().setTitle("");
		setGridVisible(showGrid);

		titleLabel = new JLabel(name);
		JPanel content = new JPanel(new BorderLayout());
		content.setBackground(Color.white);
		content.add(titleLabel, BorderLayout.NORTH);
		content.add(chart, BorderLayout.CENTER);
		// Docking packs the frame: the chart asks for the size the frame opened with.
		chart.setPreferredSize(new Dimension(width, width * 3 / 5));
		internalFrame.setContentPane(content);
		internalFrame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		internalFrame.setBounds(x, y, width, width * 3 / 5);
		internalFrame.addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				sendCallBackMsg(new CallbackMessage2(1001, new PlotMessage(PlotFrame.this.deviceType, 150, getName(), true)));
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				sendCallBackMsg(new CallbackMessage2(1001, new PlotMessage(PlotFrame.this.deviceType, 151, getName(), false)));
			}
		});
	}

	public PlotChart getChart() {
		return chart;
	}

	/** Shows the series given in place of the plot's own. */
	public void setData(ConcurrentSkipListMap<String, PlotSeries> newData) {
		chart.removeAllChannelTraces();
		data = new ConcurrentSkipListMap<String, PlotSeries>();
		appendData(newData);
	}

	/** Adds the series given to the plot's own; a series of the same key replaces it. */
	public void appendData(ConcurrentSkipListMap<String, PlotSeries> newData) {
		data.putAll(newData);
		for (PlotSeries series : newData.values()) {
			addTraces(series);
		}
		refresh();
	}

	/** Adds the channels of the series the plot already has; others are left out. */
	public void updateData(ConcurrentSkipListMap<String, PlotSeries> newData) {
		for (Map.Entry<String, PlotSeries> entry : newData.entrySet()) {
			PlotSeries own = data.get(entry.getKey());
			if (own != null) {
				for (ConfigChannel channel : entry.getValue().channels) {
					if (!own.channels.contains(channel)) {
						own.channels.add(channel);
					}
				}
				addTraces(own);
			}
		}
		refresh();
	}

	private void addTraces(PlotSeries series) {
		for (ConfigChannel channel : series.channels) {
			chart.addChannelTrace(series.deviceId, channel, nextColour());
		}
	}

	private Color nextColour() {
		int index = chart.series.size();
		if (index < colours.size() && colours.get(index) instanceof Color) {
			return (Color) colours.get(index);
		}
		return random ? new Color(colourSource.nextInt(0xc0c0c0)) : COLORS[index % COLORS.length];
	}

	/** Adds the channel to the plot's first series, or to every series when shared. */
	public void addChannel(ChannelDetails details, boolean shared) {
		for (PlotSeries series : data.values()) {
			ConfigChannel channel = new ConfigChannel(series.name, details);
			series.channels.add(channel);
			chart.addChannelTrace(series.deviceId, channel, nextColour());
			if (!shared) {
				break;
			}
		}
		refresh();
	}

	public boolean hasData() {
		return chart.hasPoints();
	}

	public void setScale(double scale) {
		chart.scale = scale;
	}

	/** Fixes the value axis to 0 to scale. */
	public void setFixedScale(double scale) {
		chart.getAxisY().setRangePolicy(new RangePolicyFixedViewport(new Range(0, scale)));
	}

	/** Fixes the value axis to lower..upper in FIXED mode; otherwise, or when not enabled, it follows the data. */
	public void setRange(boolean enabled, RangeMode mode, Object lower, Object upper) {
		if (enabled && mode == RangeMode.FIXED) {
			chart.getAxisY().setRangePolicy(new RangePolicyFixedViewport(new Range(((Number) lower).doubleValue(), ((Number) upper).doubleValue())));
		} else {
			chart.getAxisY().setRangePolicy(new RangePolicyUnbounded());
		}
	}

	/** Shows the latest seconds of data. */
	public void setTimeWindow(double seconds) {
		chart.getAxisX().setRangePolicy(new RangePolicyHighestValues(Range.RANGE_UNBOUNDED, seconds));
	}

	public void setGridVisible(boolean visible) {
		chart.getAxisX().setPaintGrid(visible);
		chart.getAxisY().setPaintGrid(visible);
	}

	public void setShowMarkers(boolean show) {
		markerTrace.setVisible(show);
	}

	public void setLegendVisible(boolean visible) {
		chart.setPaintLabels(visible);
	}

	public void setFormatEnabled(boolean enabled) {
		chart.formatEnabled = enabled;
	}

	public void setDataFormat(String format) {
		chart.dataFormat = format;
	}

	public void setZoomLocked(boolean locked) {
		zoomLocked = locked;
	}

	/** Marks the times (s, the keys) of the map on the plot. */
	public void setMarkers(LinkedHashMap markerMap) {
		markerTrace.removeAllPoints();
		for (Object time : markerMap.keySet()) {
			if (time instanceof Number) {
				markerTrace.addPoint(((Number) time).doubleValue(), 1.0);
			}
		}
	}

	public void setMaximizable(boolean maximizable) {
		internalFrame.setMaximizable(maximizable);
	}

	public void setIdentifiers(String name, String mapKey) {
		internalFrame.setName(name);
		plotId = mapKey;
	}

	public void setDeviceLabel(String label) {
		titleLabel.setText(getTitle() + "  " + label);
	}

	/** Retitles the plot if it is the one named. */
	public void setPlotTitle(String name, String title) {
		if (getName().equals(name)) {
			internalFrame.setTitle(title);
			titleLabel.setText(title);
			chart.setDescription(title);
		}
	}

	public void setFrameBorder(Border border) {
		internalFrame.setBorder(border);
	}

	public boolean isSelectedPlot() {
		return internalFrame.isSelected();
	}

	public void addClickHandler(MouseListener handler) {
		mouseListener = handler;
		chart.addMouseListener(handler);
		titleLabel.addMouseListener(handler);
	}

	public void applySettings(PlotSettings plotSettings) {
		settings = plotSettings;
		refresh();
	}

	public void setProperty(String name, boolean value) {
		properties.put(name, value);
	}

	/** Removes the plotted points. */
	public void clearPlot() {
		chart.clearPoints();
		refresh();
	}

	/** Removes the series and their traces. */
	public void resetPlot() {
		chart.removeAllChannelTraces();
		data.clear();
		refresh();
	}

	/** Lets both axes follow the data again and restarts the time axis. */
	public void resetDisplay() {
		chart.getAxisX().setRangePolicy(new RangePolicyUnbounded());
		chart.getAxisY().setRangePolicy(new RangePolicyUnbounded());
		clearPlot();
	}

	@Override
	public void resetFrame() {
		clearPlot();
	}

	@Override
	public void refresh() {
		chart.repaint();
		super.refresh();
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		// 2: packets received from a device
		if (msg.msgId == 2) {
			if (msg.payload instanceof DataPacket) {
				chart.addDataPacket((DataPacket) msg.payload);
			} else if (msg.payload instanceof DataPacket[]) {
				for (DataPacket packet : (DataPacket[]) msg.payload) {
					chart.addDataPacket(packet);
				}
			}
		}
	}
}
