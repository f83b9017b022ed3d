/*
 * Holds the display state of one tree-table row and turns device readings into the icons, colours,
 * labels and row heights that the row's panel shows. Three of the constructors each attach a panel
 * builder for span, unpaired or device rows, and createPanel later dispatches on that builder.
 * Device data arrives through updateFromDevice, updateState and updateCalibration. These copy
 * values into fields and then recompute the reception, battery, sync and SD status icons from
 * them. getStatusIcon and getStatusText recompute the SD status on each call, because that status
 * depends on elapsed time. viewMode, frozen and the threshold limits are static and shared by
 * every row.
 */
package com.elvazo.treeTable.device;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.algorithms.gsr.metrics.GsrChannelLabels;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.driverUtilities.BslVersion;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.treeTable.common.BaseTreeRow;
import com.elvazo.treeTable.common.StatusCell;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

// Each ShimmerNode represents one row in the tree table
public final class ShimmerNode extends BaseTreeRow {
	/**
	 * Shared by every row. setViewMode changes it, but an existing name changes only when
	 * updateName runs again.
	 */
	private static int viewMode = ViewMode.modeAlias;

	private HashMap iconMap; // icons for decorating each row

	public String name = ""; // label shown in the tree view
	public String alias = "";
	private String tag = "";
	public String shimmerName = "";
	public String macId = ""; // MAC address of device
	private String note = "";
	public String respondentId = ""; // ID of current respondent
	private String previousLabel = "";

	/**
	 * Recomputed from the flags by updateStatusIcons and read through getStatusText.
	 */
	public DeviceStatus status = DeviceStatus.NONE;

	public ImageIcon nodeIcon;
	public ImageIcon syncIcon; // status icon showing sync status
	private ImageIcon recordIcon; // icon representing SD card state
	private ImageIcon receptionIcon; // status icon showing reception strength
	private ImageIcon batteryIcon; // status icon showing battery status

	public IconKey sdStateKey; // key used to retrieve the SD card icon

	public OperatingState state = OperatingState.IDLE;

	public String address = "";
	public String description = "";
	public int spanIndex = 0;

	private List children = new ArrayList<>();

	public int nodeType = NodeType.DEFAULT;

	private String units = "no_units";

	public double sampleRate = 0.0;
	public double lastValue = 0.0;
	public double receptionRate = 0.0;
	private Double batteryPercent = 0.0;
	private double batteryLevel = 0.0;

	private Color batteryColor = DevicePanelBuilder.defaultColor;
	private Color receptionColor = DevicePanelBuilder.defaultColor;

	public String firmwareVersion = "N/A";
	public String hardwareVersion = "N/A";

	private long timestamp; // last recorded SD card timestamp

	private int eventCount = 0;
	private List events = new ArrayList<>();

	private boolean hidden = false;
	public boolean checked = false;
	public boolean docked = false;
	public boolean enabled = false;
	private boolean streaming = false;
	public boolean connected = false;
	private boolean sdLogging = false; // true if SD card is recording data
	private boolean sdFull = false;
	private boolean hasError = false;
	public boolean hasWarning = false;
	private boolean ready = false;
	private boolean charging = false;

	/**
	 * Shared by every row. While it is true, a docked device that is not logging shows an orange
	 * start-pending status instead of grey idle.
	 */
	public static boolean frozen = false;

	private int retryCount = 0;
	private boolean expanded = false;
	private boolean visible = true;
	private boolean editable = true;
	private boolean showExtended = false;
	private boolean collapsed = false;

	public boolean selected = true; // check-box for each row

	public int spanNumber = 0;

	public DevicePacket config = new DevicePacket();
	public DaughterCardId calibration = new DaughterCardId();

	public String deviceName = "Unknown";

	private long lastSyncTicks = 0L; // last timestamp received from the device
	private long lastChangeTime = 0L; // system time when that timestamp last changed

	public String version = "Unknown";

	private boolean initialised = false;

	public BslVersion deviceMode = BslVersion.UNKNOWN;

	public String shimmerVersion = "";
	public String bluetoothId = "";
	private String spanId = "";

	public int radioDeviceId;
	public int spanChannel;

	private int childCount = 0;
	private int childTotal = 0;

	// Units of measurement for each sensor
	public static final String[] unitLabels;

	// Threshold values for reception strength and battery level icons
	public static int poorReceptionLimit;
	public static int badReceptionLimit;
	public static int lowBatteryLimit;
	public static int mediumBatteryLimit;

	/**
	 * Latest calibrated readings copied by updateCalibration. Each keeps its last value when a
	 * packet lacks that channel.
	 */
	private double heartRateCal = 0.0;
	private double gsrCal = 0.0;
	private int sampleCountA = 0;
	private int sampleCountB = 0;
	/**
	 * Stays -1 until a packet supplies a fusion sample.
	 */
	private int fusionResponse = -1;

	public int syncCount = 0;
	private long timeOffset = 0L;
	private int noResponseCount = 0;

	static {
		String[] defaultValues = {"0", "0.0"};
		unitLabels = new String[]{"BPM", "\u00b5S"};
		poorReceptionLimit = 80;
		badReceptionLimit = 50;
		lowBatteryLimit = 25;
		mediumBatteryLimit = 75;
	}

	/**
	 * Builds a row with no panel builder and with children hidden. A null child list becomes
	 * Collections.emptyList, which rejects additions.
	 */
	public ShimmerNode(int type, String name, List nodes) {
		nodeType = type;
		this.name = name;
		children = nodes;

		if (children == null) {
			children = Collections.emptyList();
		}

		leaf = false;
		showChildren = false;
	}

	/**
	 * Builds a span row. initSpan copies the identity fields and may raise a warning. childTotal
	 * records how many entries the list held at this moment. setShowExtended runs after nodeType
	 * is set, so the height matches the span type.
	 */
	public ShimmerNode(int type, String name, String address, String description, boolean checked, boolean enabled, double sampleRate, int spanIndex, int spanChannel, int radioDeviceId, BslVersion mode, String version, String bluetoothId, String firmwareVersion, long timestamp, String hardwareVersion, HashMap iconMap, List nodes, boolean showExtended, int spanNumber) {
		this.nodeType = type;
		this.address = address;
		this.description = description;

		initSpan(name, checked, enabled, mode, version, bluetoothId, sampleRate, spanIndex, spanChannel, radioDeviceId);

		this.firmwareVersion = firmwareVersion;
		this.timestamp = timestamp;
		this.hardwareVersion = hardwareVersion;

		this.iconMap = iconMap;

		children = nodes;

		if (children == null) {
			children = Collections.emptyList();
		}

		childTotal = children.size();

		leaf = false;
		showChildren = true;

		panelBuilder = new SpanPanelBuilder(this);
		this.setShowExtended(showExtended);
		this.spanNumber = spanNumber;
	}

	/**
	 * Builds the unpaired group row. The icon map is assigned before updateStatusIcons and
	 * updateSyncIcon run, since they may look icons up in it. childCount is a snapshot of the list
	 * size taken here.
	 */
	public ShimmerNode(int type, HashMap icons, List nodes) {
		nodeType = type;
		name = "Unpaired";
		children = nodes;
		iconMap = icons;

		if (children == null) {
			children = Collections.emptyList();
		}

		childCount = children.size();

		leaf = false;
		showChildren = true;

		updateStatusIcons();
		updateSyncIcon();

		// Fixed height. This constructor never calls updateRowHeight, so showExtended does not
		// change it.
		rowHeight = 36;
		panelBuilder = new UnpairedPanelBuilder(this);
	}

	/**
	 * Builds a device row. The icon map is stored first because updateFromDevice looks up
	 * reception, battery and SD icons in it. docked is read only here, because updateFromDevice
	 * refreshes charging but not docked.
	 */
	public ShimmerNode(int type, ExgSensorDevice device, HashMap icons, List nodes, boolean showExtended, boolean visible, boolean editable) {
		this.nodeType = type;
		this.iconMap = icons;

		children = nodes;

		if (children == null) {
			children = Collections.emptyList();
		}

		leaf = false;
		showChildren = true;

		this.docked = device.isDocked();
		this.charging = device.isCharging();

		this.visible = visible;
		this.editable = editable;
		this.setShowExtended(showExtended);

		setVisible(this.visible);
		setEditable(this.editable);

		updateFromDevice(device);

		panelBuilder = new DevicePanelBuilder(this);

		// Seeds the GSR, heart-rate, count and fusion readings from the newest packet, when the
		// device has one.
		if (device.latestPacket != null) {
			updateCalibration(device.latestPacket);
		}
	}

	/**
	 * Records when the tracked counter last moved. A repeat of the same value leaves
	 * lastChangeTime alone, so the 30-second window keeps running down. updateState passes the
	 * device timestamp here, and updateFromDevice passes the drive's used space.
	 */
	private void updateTimestamp(long ticks) {
		if (ticks != lastSyncTicks) {
			lastChangeTime = System.currentTimeMillis();
		}

		lastSyncTicks = ticks;
	}

	// true if the device timestamp changed within the last 30 seconds
	private boolean isRecentlyUpdated() {
		// Example: a last change at 10000 ms and a current time of 35000 ms give 25000, which is
		// below 30000, so the result is true. At 45000 ms it is false. While lastChangeTime is
		// still 0 the result is false.
		if (System.currentTimeMillis() - lastChangeTime < 30000L) {
			return true;
		}

		return false;
	}

	/**
	 * Checks the flags in priority order: error first, then docked, then not charging, then
	 * logging. Within logging, two or more missed responses win over the watchdog. Example:
	 * docked, not charging, logging, noResponseCount 1 and a change 10 s ago give green LOGGING.
	 * The same row 40 s after the last change gives red SPACE_NOT_INCREASING. An undocked device
	 * with no error stays grey IDLE.
	 */
	public final void updateStatusIcons() {
		status = DeviceStatus.NONE;

		if (nodeType == NodeType.DEVICE) { // only display SD card icon when node represents a device

			// by default the SD card is shown as grey, IDLE
			status = DeviceStatus.IDLE;
			sdStateKey = IconKey.SHIMMER_RECORD_SD_GREY;

			if (hasError) {
				sdStateKey = IconKey.SHIMMER_RECORD_SD_ERROR_RED;
				status = DeviceStatus.SD_ERROR;
			} else {
				if (docked) {
					if (!charging) {
						if (sdLogging) {
							if (noResponseCount >= 2) {
								sdStateKey = IconKey.SHIMMER_RECORD_SD_ERROR_RED;
								status = DeviceStatus.NO_RESPONSE;
							} else {
								// green while the timestamp keeps changing, red otherwise
								if (isRecentlyUpdated()) {
									sdStateKey = IconKey.SHIMMER_RECORD_SD_GREEN;
									status = DeviceStatus.LOGGING;
								} else {
									sdStateKey = IconKey.SHIMMER_RECORD_SD_ERROR_RED;
									status = DeviceStatus.SPACE_NOT_INCREASING;
								}
							}
						} else {
							if (frozen) {
								sdStateKey = IconKey.SHIMMER_RECORD_SD_ERROR_ORANGE;
								status = DeviceStatus.TRYING_TO_START;
							}
						}
					} else {
						if (frozen) {
							sdStateKey = IconKey.SHIMMER_RECORD_SD_ERROR_ORANGE;
							status = DeviceStatus.UNDOCK_TO_START;
						}
					}
				}
			}
		}

		// For non-device rows sdStateKey is not reset, so the icon follows whatever key the field
		// already holds, null by default.
		if (sdStateKey != null) {
			recordIcon = (ImageIcon) iconMap.get(sdStateKey);
		} else {
			recordIcon = null;
		}
	}

	/**
	 * Recomputes before returning, because the logging state depends on elapsed time and not only
	 * on the last update.
	 */
	public final ImageIcon getStatusIcon() {
		updateStatusIcons();
		return recordIcon;
	}

	/**
	 * Recomputes first, like getStatusIcon, so the text reflects the current watchdog window.
	 */
	public final String getStatusText() {
		updateStatusIcons();
		return status.getLabel();
	}

	public final ImageIcon getSdNoChangeIcon() {
		return (ImageIcon) iconMap.get(IconKey.SD_CARD_DIR_NO_CHANGE);
	}

	/**
	 * Uses the same 30-second window as the LOGGING status but does not check docking, charging or
	 * missed responses.
	 */
	public final ImageIcon getSdDirIcon() {
		if (sdLogging && isRecentlyUpdated()) {
			// icon showing that timestamp is increasing
			return (ImageIcon) iconMap.get(IconKey.SD_CARD_DIR_INCREASE);
		}

		// icon showing that timestamp is not increasing OR device is not logging
		return getSdNoChangeIcon();
	}

	/**
	 * Only device rows get a sync icon; every other row type gets null.
	 */
	private void updateSyncIcon() {
		syncIcon = null;

		if (nodeType == NodeType.DEVICE) {
			if (isSynced()) {
				syncIcon = (ImageIcon) iconMap.get(IconKey.SYNCED_YES);
			} else {
				syncIcon = (ImageIcon) iconMap.get(IconKey.SYNCED_NO);
			}
		}
	}

	/**
	 * Two or more sync events count as synced; 0 or 1 do not.
	 */
	public final boolean isSynced() {
		if (syncCount >= 2) {
			return true;
		}

		return false;
	}

	/**
	 * Only span rows have a state cell; every other row gets null.
	 */
	public final StatusCell getStateCell() {
		if (nodeType == NodeType.SPAN) {
			return new StatusCell(state.toString(), spanNumber);
		}

		return null;
	}

	/**
	 * Formats with one decimal and locale grouping, then pads. For example, 1234.56 becomes
	 * "1,234.6" in an English locale.
	 */
	public final String getGsrText() {
		return padText(String.format("%1$,.1f", Double.valueOf(gsrCal)));
	}

	public final String getSampleCountA() {
		return "(" + String.valueOf(sampleCountA) + ")";
	}

	public final String getSampleCountB() {
		return "(" + String.valueOf(sampleCountB) + ")";
	}

	/**
	 * Uses no decimals, so 72.4 formats to "72" and is padded to " 72".
	 */
	public final String getHeartRateText() {
		return padText(String.format("%1$,.0f", Double.valueOf(heartRateCal)));
	}

	/**
	 * Left-pads to at least three characters and returns longer text unchanged. For example, "7"
	 * becomes "  7" and "100" stays "100".
	 */
	private static String padText(String text) {
		// Add spaces for padding to keep text fixed length
		if (text.length() == 0) {
			text = "   " + text;
		} else if (text.length() == 1) {
			text = "  " + text;
		} else if (text.length() == 2) {
			text = " " + text;
		}

		return text;
	}

	/**
	 * Returns the list itself, which is the empty list from Collections.emptyList when the
	 * constructor received null.
	 */
	public final List getChildren() {
		return children;
	}

	@Override
	public final String toString() {
		return name;
	}

	@Override
	public final JPanel createPanel() {
		// Determine what actions and components to include in each panel
		if (panelBuilder instanceof SpanPanelBuilder) {
			panel = ((SpanPanelBuilder) panelBuilder).buildPanel(this);
		} else if (panelBuilder instanceof UnpairedPanelBuilder) {
			panel = ((UnpairedPanelBuilder) panelBuilder).buildPanel(this);
		} else {
			panel = ((DevicePanelBuilder) panelBuilder).buildPanel(this);
		}

		return panel;
	}

	/**
	 * The order of the tests matters. A NaN, infinite, zero or negative rate, or a disconnected
	 * device, shows no reception whatever the value. Otherwise a rate below badReceptionLimit is
	 * red, one below poorReceptionLimit is poor, and anything else is good. With the limits 50 and
	 * 80, a rate of 30 gives BAD, 65 gives POOR and 80 gives GOOD.
	 */
	public final void setReceptionRate(double receptionRate) {
		this.receptionRate = receptionRate;

		// Assign reception icon and color based on signal strength
		if (!Double.isFinite(this.receptionRate) || this.receptionRate <= 0 || !connected) {
			receptionIcon = (ImageIcon) iconMap.get(IconKey.RECEPTION_NONE);
			receptionColor = DevicePanelBuilder.defaultColor;
		} else if (this.receptionRate > 0 && this.receptionRate < badReceptionLimit) {
			receptionIcon = (ImageIcon) iconMap.get(IconKey.RECEPTION_BAD);
			receptionColor = AppConfig.redColor;
		} else if (this.receptionRate < poorReceptionLimit) {
			receptionIcon = (ImageIcon) iconMap.get(IconKey.RECEPTION_POOR);
			receptionColor = DevicePanelBuilder.defaultColor;
		} else {
			receptionIcon = (ImageIcon) iconMap.get(IconKey.RECEPTION_GOOD);
			receptionColor = DevicePanelBuilder.defaultColor;
		}
	}

	/**
	 * Up to 1% counts as unknown, up to lowBatteryLimit is low and red, below mediumBatteryLimit
	 * is medium, and anything else is high. With the limits 25 and 75, 25% gives LOW, 74.9% gives
	 * MEDIUM and 75% gives HIGH.
	 */
	private void updateBatteryIcon(double batteryPercent) {
		// Assign battery icon and color based on current percent
		this.batteryPercent = batteryPercent;
		if (this.batteryPercent <= 1.0) {
			batteryIcon = (ImageIcon) iconMap.get(IconKey.BATTERY_UNKNOWN);
			batteryColor = DevicePanelBuilder.defaultColor;
		} else if (this.batteryPercent <= lowBatteryLimit) {
			batteryIcon = (ImageIcon) iconMap.get(IconKey.BATTERY_LOW);
			batteryColor = AppConfig.redColor;
		} else if (this.batteryPercent < mediumBatteryLimit) {
			batteryIcon = (ImageIcon) iconMap.get(IconKey.BATTERY_MEDIUM);
			batteryColor = DevicePanelBuilder.defaultColor;
		} else {
			batteryIcon = (ImageIcon) iconMap.get(IconKey.BATTERY_HIGH);
			batteryColor = DevicePanelBuilder.defaultColor;
		}
	}

	public final String getReceptionText() {
		if (connected) {
			// Rounds up, so 79.2 shows as "80%" while the icon, which tests the raw value, is
			// still POOR.
			return String.valueOf((int) Math.ceil(receptionRate)) + "%";
		}

		return "N/A";
	}

	public final Color getReceptionColor() {
		if (connected) {
			return receptionColor;
		}

		return DevicePanelBuilder.defaultColor;
	}

	/**
	 * Falls back to the no-reception icon when the device is disconnected or before
	 * setReceptionRate has run.
	 */
	public final ImageIcon getReceptionIcon() {
		if (!connected || receptionIcon == null) {
			return (ImageIcon) iconMap.get(IconKey.RECEPTION_NONE);
		}

		return receptionIcon;
	}

	public final ImageIcon getBatteryIcon() {
		if (batteryIcon == null) {
			return (ImageIcon) iconMap.get(IconKey.BATTERY_UNKNOWN);
		}

		return batteryIcon;
	}

	public final Color getBatteryColor() {
		if (hasBatteryInfo()) {
			return batteryColor;
		}

		return DevicePanelBuilder.defaultColor;
	}

	public final Double getBatteryPercent() {
		return batteryPercent;
	}

	public final String getBatteryText() {
		if (hasBatteryInfo()) {
			// Prints no decimals, so 42.6 becomes "43%".
			return String.format("%.0f", batteryPercent) + "%";
		}

		return "N/A";
	}

	/**
	 * Battery data is shown only for connected, charging or docked devices. Otherwise the text is
	 * "N/A" and the colour is the default, whatever percent is stored.
	 */
	private boolean hasBatteryInfo() {
		if (connected || charging || docked) {
			return true;
		}

		return false;
	}

	/**
	 * Set only by the unpaired-row constructor, so other rows report 0.
	 */
	public final int getChildCount() {
		return childCount;
	}

	/**
	 * childTotal is set only by the span-row constructor, so other rows show "0".
	 */
	public final String getChildCountText() {
		return String.valueOf(childTotal);
	}

	// Icons rendered for this tree item
	public final ImageIcon getUnpairedIcon() {
		return (ImageIcon) iconMap.get(IconKey.UNPAIRED);
	}

	public final ImageIcon getSpanIcon() {
		return (ImageIcon) iconMap.get(IconKey.SPAN);
	}

	public final ImageIcon getSpanNotInitialisedIcon() {
		return (ImageIcon) iconMap.get(IconKey.SPAN_NOT_INITIALISED);
	}

	public final ImageIcon getShimmerIcon() {
		// Determine icon based on Shimmer's current operating state
		IconKey shimmerKey = IconKey.SHIMMER;

		// The error state outranks selection, so error icons appear for selected rows too.
		if (charging) {
			if (isErrorState()) {
				shimmerKey = IconKey.SHIMMER_DOCKED_ERROR;
			} else if (selected) {
				shimmerKey = IconKey.SHIMMER_DOCKED_SELECTED;
			} else {
				shimmerKey = IconKey.SHIMMER_DOCKED;
			}
		} else {
			if (isErrorState()) {
				shimmerKey = IconKey.SHIMMER_ERROR;
			} else if (selected) {
				shimmerKey = IconKey.SHIMMER_SELECTED;
			} else {
				shimmerKey = IconKey.SHIMMER;
			}
		}

		return (ImageIcon) iconMap.get(shimmerKey);
	}

	/**
	 * Virtual spans never show warning or error icons; for any other row either flag counts.
	 */
	private boolean isErrorState() {
		return !isVirtualSpan() && (hasWarning || hasError);
	}

	public final ImageIcon getHrIcon() {
		return (ImageIcon) iconMap.get(IconKey.HR_RED);
	}

	public final ImageIcon getGsrIcon() {
		return (ImageIcon) iconMap.get(IconKey.GSR_BLUE);
	}

	/**
	 * Any value other than 0, 1 or 2, including the initial -1, shows the invalid icon.
	 */
	public final ImageIcon getFusionIcon() {
		if (fusionResponse == 0) {
			return (ImageIcon) iconMap.get(IconKey.FUSION_NO_RESPONSE);
		} else if (fusionResponse == 1) {
			return (ImageIcon) iconMap.get(IconKey.FUSION_SOME_RESPONSE);
		} else if (fusionResponse == 2) {
			return (ImageIcon) iconMap.get(IconKey.FUSION_HIGH_RESPONSE);
		}

		return (ImageIcon) iconMap.get(IconKey.FUSION_INVALID_RESPONSE);
	}

	public final ImageIcon getGsrPeakIcon() {
		return (ImageIcon) iconMap.get(IconKey.GSR_PEAK_BLUE);
	}

	public final ImageIcon getGsrTrendIcon() {
		return (ImageIcon) iconMap.get(IconKey.GSR_TREND_ORANGE);
	}

	/**
	 * Rebuilds name at once, so macId and respondentId must already be set; updateFromDevice
	 * assigns them first.
	 */
	private void setAlias(String alias) {
		this.alias = alias;
		updateName();
	}

	// Label is the MAC ID followed by the respondent ID or alias in brackets
	public final void updateName() {
		String label = macId;
		// The respondent ID is used only for device rows in name mode, and an empty ID falls
		// through to the alias. Example with macId "A1B2": name mode with ID "R7" gives "A1B2
		// (R7)". Alias mode with alias "Left" gives "A1B2 (Left)". An empty alias leaves just
		// "A1B2".
		if (nodeType == NodeType.DEVICE && viewMode == ViewMode.modeName && respondentId != null && !respondentId.isEmpty()) {
			label = label + " (" + respondentId + ")";
		} else if (!alias.isEmpty()) {
			label = label + " (" + alias + ")";
		}

		name = label;
	}

	public static void setViewMode(int mode) {
		viewMode = mode;
	}

	/**
	 * Name mode shows the built label that includes the MAC; alias mode shows the bare alias,
	 * which may be empty.
	 */
	public final String getDisplayLabel() {
		if (viewMode == ViewMode.modeName) {
			return name;
		} else {
			return alias;
		}
	}

	/**
	 * A null ID keeps the previous value.
	 */
	public final void setRespondentId(String respondentId) {
		if (respondentId != null) {
			this.respondentId = respondentId;
		}
	}

	/**
	 * Row height depends on this flag and on nodeType, so nodeType must be set before this is
	 * called.
	 */
	public final void setShowExtended(boolean showExtended) {
		this.showExtended = showExtended;
		updateRowHeight();
	}

	public final boolean isShowExtended() {
		return showExtended;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	public final boolean isEditable() {
		return editable;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Extended span rows are 108 high and extended device rows 144. Compact span rows are 36 and
	 * compact device rows 42. Any other type is 20.
	 */
	private void updateRowHeight() {
		if (showExtended) {
			if (nodeType == NodeType.SPAN) {
				rowHeight = 108;
			} else if (nodeType == NodeType.DEVICE) {
				rowHeight = 144;
			} else {
				rowHeight = 20;
			}
		} else {
			if (nodeType == NodeType.SPAN) {
				rowHeight = 36;
			} else if (nodeType == NodeType.DEVICE) {
				rowHeight = 42;
			} else {
				rowHeight = 20;
			}
		}
	}

	/**
	 * A span index of zero or below displays as "N/A".
	 */
	public final String getSpanIndexText() {
		if (spanIndex > 0) {
			return Integer.toString(spanIndex);
		}

		return "N/A";
	}

	public final String getSpanId() {
		return spanId;
	}

	/**
	 * For example, spanId "S1" with radioDeviceId 3 gives "S1.3". NodeComparator sorts this as
	 * text, so "S1.10" comes before "S1.3".
	 */
	public final String getSpanIdAndRadioDeviceId() {
		return (spanId + "." + radioDeviceId);
	}

	public final String getSpanIdAndMacId() {
		return spanId + "." + macId;
	}

	/**
	 * Truncates toward zero, so 51.2 gives "51Hz".
	 */
	public final String getSampleRateText() {
		return String.valueOf((int) sampleRate) + "Hz";
	}

	/**
	 * Copies polled values and then recomputes the icons. The timestamp passes through the
	 * watchdog before updateStatusIcons reads it. batteryPercent must be non-null because it is
	 * unboxed for the battery icon. docked is not changed here.
	 */
	public final void updateState(OperatingState stateNew, boolean charging, boolean connected, boolean sdLogging, boolean sdFull, Double batteryPercent, int syncCount, boolean hasError, String stringShimmerName, long timestamp, int noResponseCount) {
		this.state = stateNew;

		this.charging = charging;
		this.connected = connected;
		this.sdLogging = sdLogging;

		this.batteryPercent = batteryPercent;
		this.sdFull = sdFull;

		setHasError(hasError);

		this.syncCount = syncCount;
		this.noResponseCount = noResponseCount;
		this.deviceName = stringShimmerName;

		// Update timestamp for watchdog functionality
		updateTimestamp(timestamp);

		// update status icons to show state changes immediately
		updateStatusIcons();
		updateBatteryIcon(batteryPercent.doubleValue());
		updateSyncIcon();
	}

	/**
	 * Copies identity, radio and storage fields from the driver object, then derives the icons,
	 * and the order matters. connected is set before setReceptionRate tests it. macId and
	 * respondentId are set before setAlias rebuilds the name. hasError and the used-space watchdog
	 * are updated before updateStatusIcons. A warning is raised when the device lacks extended
	 * status or fails SettingsDefaults.isConsensysSettings.
	 */
	public final void updateFromDevice(ExgSensorDevice ex) {
		shimmerName = ex.getShimmerName();
		macId = ex.getMacId();
		spanId = ex.deviceIdPrefix;

		shimmerVersion = ex.shimmerVersion;
		config = ex.devicePacket;
		calibration = ex.daughterCardId;
		radioDeviceId = ex.deviceNumber;
		spanIndex = ex.panId;
		spanChannel = ex.shortAddress;

		connected = ex.isConnected();
		charging = ex.isCharging();
		sdLogging = ex.isSdLogging();

		syncCount = ex.getEventCount();
		timeOffset = ex.getLastEventTime();

		setHasError(ex.storageStatus.isSdError());

		noResponseCount = ex.statusCounter;

		setRespondentId(ex.respondentId);
		setAlias(ex.alias);

		setReceptionRate(ex.getReceptionRate());
		updateBatteryIcon(ex.getBatteryPercent().doubleValue());
		updateSyncIcon();

		deviceName = ex.getDeviceName();
		updateTimestamp(ex.storageStatus.getDriveUsedSpace());
		updateStatusIcons();

		firmwareVersion = ex.getFirmwareVersion();
		timestamp = ex.getTimestamp();
		hardwareVersion = ex.getHardwareVersion();

		setWarning(!ex.hasExtendedStatus() || !SettingsDefaults.isConsensysSettings(config));
	}

	/**
	 * The span name doubles as its spanId, which isVirtualSpan and the sort keys read. A warning
	 * is raised when SettingsDefaults.isCompatibleVersion rejects the version against the value 7.
	 */
	public final void initSpan(String name, boolean checked, boolean enabled, BslVersion deviceMode, String version, String bluetoothId, double sampleRate, int spanIndex, int spanChannel, int radioDeviceId) {
		this.name = name;
		this.spanId = name;
		this.checked = checked;
		this.enabled = enabled;

		this.deviceMode = deviceMode;

		this.version = version;
		this.bluetoothId = bluetoothId;
		this.spanIndex = spanIndex;
		this.spanChannel = spanChannel;
		this.radioDeviceId = radioDeviceId;
		this.sampleRate = sampleRate;

		setWarning(!SettingsDefaults.isCompatibleVersion(this.version, 7));
	}

	// Update readings stored in this node
	public final void updateCalibration(DataPacket packet) {
		if (packet != null) {
			ChannelSample entry;

			// Only calibrated samples are read, and a missing channel leaves the earlier reading
			// in place.
			if ((entry = DataPacket.findSample(packet.getSamples(GsrChannelLabels.conductance), CalibrationType.CAL.toString())) != null) {
				gsrCal = entry.value;
			}
			if ((entry = DataPacket.findSample(packet.getSamples(ChannelLabels.heartRate), CalibrationType.CAL.toString())) != null) {
				heartRateCal = entry.value;
			}

			// The peak and trend counts are cast to int and kept only when the packet reports
			// itself valid. Otherwise the previous counts stay.
			int countA = (int) packet.getValue(GsrMetricsAlgorithm.peakCountMetric, CalibrationType.CAL);
			if (packet.isValid()) {
				sampleCountA = countA;
			}

			int countB = (int) packet.getValue(GsrMetricsAlgorithm.trendCountMetric, CalibrationType.CAL);
			if (packet.isValid()) {
				sampleCountB = countB;
			}

			if ((entry = DataPacket.findSample(packet.getSamples("Fusion_Response"), CalibrationType.CAL.toString())) != null) {
				fusionResponse = (int) entry.value;
			}
		}
	}

	private void setWarning(boolean hasWarning) {
		this.hasWarning = hasWarning;
		updateRowHeight();
	}

	private void setHasError(boolean hasError) {
		this.hasError = hasError;
		updateRowHeight();
	}

	/**
	 * Matches any spanId that contains the text "VirtualSpan" anywhere.
	 */
	public final boolean isVirtualSpan() {
		if (spanId.contains("VirtualSpan")) {
			return true;
		}

		return false;
	}

	@Override
	protected final Color getRowColor() {
		// No row tint; null is returned for every row.
		return null;
	}
}
