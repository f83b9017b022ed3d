/*
 * Builds one row of a configuration tree table from session data: a heading row, a grouping row, a
 * trial, a data source (SD or PC_BT), an imported session, a device recording or a channel, each
 * through its own constructor. Each constructor copies display fields from the model objects,
 * replaces a null child list with an empty one and sets its sync and selection flags. Most then
 * call refreshState, which pulls sensor and driver info from the recording and rebuilds label with
 * range, rate and calibration details. The table reads the row through the icon getters, which
 * pick images from the shared iconMap by node type, data source and flags, and through recursive
 * checks over the children for device and calibration issues. The set*Orange and set*Enter
 * mutators only switch which image variant those getters return.
 */
package com.elvazo.treeTable.general;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.IconKey;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.calibration.CalibrationParameters;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.sensors.GainTables;
import com.elvazo.sensors.MagRangeTables;
import com.elvazo.sensors.SensorConstants;
import com.elvazo.sensors.accel.AccelRangeIds;
import com.elvazo.sensors.accel.AccelRangeTables;
import com.elvazo.sensors.bmpX80.Bmp180Tables;
import com.elvazo.sensors.bmpX80.Bmp280Tables;
import com.elvazo.sensors.bmpX80.Bmp581Tables;
import com.elvazo.sensors.fixedrange.WideRangeIds;
import com.elvazo.sensors.gyro.GyroIds;
import com.elvazo.sensors.gyro.GyroRangeTables;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ChannelProperty;
import com.elvazo.session.ChannelPropertyKey;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Recording;
import com.elvazo.session.Session2;
import com.elvazo.session.SimpleChannelConfig;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.BaseTreeRow;
import com.elvazo.treeTable.common.ViewMode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Rows are built bottom-up: the child rows are created first and passed in, and the grouping
 * constructor reads their flags.
 */
public final class ConfigTreeNode extends BaseTreeRow {
   /**
    * Text shown for the row and returned by toString. Constructors set it, and updateDisplayName
    * may then extend it with a suffix or bracketed details.
    */
   public String label = "";
   public String deviceName = "";
   public String sourceName = "";
   public String dateText = "";
   public String comment = "";
   private String notes = "";
   public int sessionNumber = 0;
   public String segmentName = "";
   private String calibrationKey = null;
   public String unit = "";
   private String parentMarker = "FATHER";
   /**
    * Pieces used to assemble labels. The suffix marks a channel that uses default calibration.
    * Details go inside the parentheses, joined by the separator, giving for example "Name * (A,
    * B)".
    */
   private String modifiedSuffix = " *";
   private String openParen = " (";
   private String separator = ", ";
   private String closeParen = ")";
   public double scale = 0.0;
   private double sampleRateHz = 0.0;
   /**
    * Copied from the session. getRtcIcon compares it with the RTC icon keys, and for SD imported
    * sessions getSyncIcon uses syncIcon directly as an iconMap key.
    */
   public IconKey rtcStatus;
   public IconKey syncIcon;
   public boolean rtcSynced = false;
   public boolean rtcAll = false;
   /**
    * Copied from the recording on SD rows. getSyncIcon treats a count of 0, a count of 1 and any
    * larger count differently.
    */
   public int rtcCount;
   public boolean rtcAvailable = false;
   public boolean syncPc = false;
   /**
    * Defaults to true. Most constructors overwrite it from pending sync state. On PC_BT rows
    * getSyncIcon uses it to prefer a sync-pending image over the synced or unsynced one.
    */
   public boolean syncEnabled = true;
   private boolean syncEnter = false;
   private boolean pendingFlag = false;
   /**
    * Set by the caller or derived from the children. getSyncIcon shows the enter or exit image on
    * a data source row only while it is set.
    */
   public boolean selected = false;
   private boolean configureOrange = false;
   private boolean reportOrange = false;
   private boolean streamingEnter = false;
   /**
    * The meaning depends on the constructor. On a data source row these flags are true when more
    * than one SD session carries the flag. On session and recording rows they copy that object's
    * own flag. The has*Channels and has*Rtc methods honour them only on SD rows.
    */
   private boolean hasMultiplePrimary = false;
   private boolean hasMultipleSecondary = false;
   private boolean showInfo = true;
   public Trial config;
   public Session2 sessionData;
   public Recording segmentData;
   public ChannelInfo channelConfig;
   private static final String sdLabel;
   private static final String btLabel;
   /**
    * Shared map from IconKey to image. Every getter casts the value it reads to ImageIcon, so the
    * keys those getters use must map to ImageIcon values.
    */
   private HashMap iconMap;
   /**
    * Child rows. Each traversal casts the elements to ConfigTreeNode, so every element must be a
    * ConfigTreeNode.
    */
   private List children;
   private boolean usingDefaultCal = false;
   public boolean validCal = true;
   /**
    * Filled by refreshState from the recording. They stay null for rows built without a recording,
    * and hasDeviceIssue then reports nothing for them.
    */
   public DevicePacket sensorInfo = null;
   private DaughterCardId driverInfo = null;
   /**
    * Copied from the recording. isStreaming checks it on the DEVICE children of an imported
    * session.
    */
   private boolean synced = false;
   private String sessionTag = "";
   public ViewMode viewMode;
   public ConfigNodeType nodeType;
   public ConnectionType dataSource;

   /**
    * Grouping row whose selected and syncEnabled flags summarise its children. Each flag is true
    * when at least one child has it set, so an empty or null list gives false for both, overriding
    * the syncEnabled default of true. For example, children with selected values false and true
    * give a selected group.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, String label, String sourceName, HashMap iconMap, List children) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.label = label;
      this.children = children;
      this.sourceName = sourceName;
      this.iconMap = iconMap;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      boolean anySelected = false;
      boolean anySyncEnabled = false;
      // The unchecked cast means an element that is not a ConfigTreeNode throws ClassCastException
      // here.
      for (ConfigTreeNode child : (List<ConfigTreeNode>) this.children) {
         if (child.syncEnabled) {
            anySyncEnabled = true;
         }

         if (child.selected) {
            anySelected = true;
         }
      }

      this.selected = anySelected;
      this.syncEnabled = anySyncEnabled;
      this.refreshState();
   }

   /**
    * Plain heading row. It has a dark grey colour and is built without a source, an icon map or
    * model data.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, String label, List children) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.children = children;
      this.label = label;
      this.rowColor = Color.DARK_GRAY;
      this.refreshState();
   }

   /**
    * Trial row. selected comes from the caller, and syncEnabled is true only when some PC_BT
    * session of the trial still has pending data.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, Trial trial, HashMap iconMap, List children, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.config = trial;
      this.label = trial.name;
      this.deviceName = trial.name;
      this.sampleRateHz = trial.sampleRate;
      this.comment = trial.comment;
      this.scale = trial.scale;
      this.notes = trial.notes;
      this.unit = trial.unit;
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.iconMap = iconMap;
      this.children = children;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      // A trial with no child rows is marked in its label, so a trial named T shows as "T (no data
      // recorded)".
      if (this.children.size() == 0) {
         this.label = this.label + " (no data recorded)";
      }

      boolean anyPending = false;
      // The loop stops at the first pending session. A trial with no PC_BT map leaves anyPending
      // false, so sync stays off.
      if (trial.getMapForSource(ConnectionType.PC_BT) != null) {
         Iterator keyIterator = trial.getMapForSource(ConnectionType.PC_BT).keySet().iterator();

         while(keyIterator.hasNext()) {
            Integer key = (Integer)keyIterator.next();
            Session2 session = (Session2)trial.getMapForSource(ConnectionType.PC_BT).get(key);
            if (session.anyPending) {
               anyPending = true;
               break;
            }
         }
      }

      this.selected = selected;
      this.syncEnabled = anyPending;
      // Trial rows are disabled in the demographics view.
      if (this.viewMode == ViewMode.DEFINE_DEMOGRAPHICS) {
         this.enabled = false;
      }

      this.rowColor = Color.DARK_GRAY;
      this.refreshState();
   }

   /**
    * Row for one data source under a trial. It is labelled with the connection type label read in
    * the static initializer, and any source other than PC_BT gets the SD label.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, Trial trial, List children, HashMap iconMap, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.config = trial;
      if (source == ConnectionType.PC_BT) {
         this.label = btLabel;
      } else {
         this.label = sdLabel;
      }

      this.deviceName = trial.name;
      this.sourceName = this.config.folderName;

      // Counts the SD sessions that carry the primary flag, and the same is then done for the
      // secondary flag. Each flag below is set only for two or more sessions, so a single flagged
      // session leaves it false. A trial without an SD map gives 0 for both.
      int primaryCount = 0;
      if (this.config.mapsBySource.containsKey(ConnectionType.SD)) {
         for (Session2 session : (Collection<Session2>) this.config.getMapForSource(ConnectionType.SD).values()) {
            if (session.hasPrimaryFlag()) {
               ++primaryCount;
            }
         }
      }

      this.hasMultiplePrimary = primaryCount > 1;

      int secondaryCount = 0;
      if (this.config.mapsBySource.containsKey(ConnectionType.SD)) {
         for (Session2 session : (Collection<Session2>) this.config.getMapForSource(ConnectionType.SD).values()) {
            if (session.hasSecondaryFlag()) {
               ++secondaryCount;
            }
         }
      }

      this.hasMultipleSecondary = secondaryCount > 1;
      this.iconMap = iconMap;
      this.children = children;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      this.dataSource = source;
      this.selected = selected;
      if (this.viewMode == ViewMode.DEFINE_DEMOGRAPHICS) {
         this.enabled = false;
      }

      this.rowColor = Color.GRAY;
      this.refreshState();
   }

   /**
    * Row for one session under a data source. On PC_BT, syncEnabled and syncPc come from the
    * session's pending and all-synced state. On other sources they keep their defaults of true and
    * false.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, Session2 session, Trial trial, HashMap iconMap, List children, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.sessionData = session;
      this.config = trial;
      this.label = "Session " + session.number;
      this.deviceName = trial.name;
      this.comment = session.comment;
      this.scale = session.scale;
      this.notes = session.notes;
      this.unit = session.unit;
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.sessionNumber = session.number;
      this.rtcStatus = session.rtcState;
      this.syncIcon = session.syncState;
      // These copy the session's own flags rather than counting sessions as the data source row
      // does.
      this.hasMultiplePrimary = session.hasPrimaryFlag();
      this.hasMultipleSecondary = session.hasSecondaryFlag();
      this.iconMap = iconMap;
      this.children = children;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      this.selected = selected;
      this.dataSource = source;
      if (this.dataSource.equals(ConnectionType.PC_BT)) {
         this.syncEnabled = session.anyPending;
         this.syncPc = session.allSynced;
      }

      // refreshState runs first. With no recording, buildRangeLabel leaves a session label
      // unchanged, so the base is "Session n".
      this.refreshState();
      if (this.nodeType == ConfigNodeType.IMPORTED_SESSION) {
         int deviceCount = this.sessionData.countNotExcluded();
         // Imported sessions then gain the average score and the count returned by
         // countNotExcluded. For example, session 4 with an average of 91.46 and 3 devices reads
         // "Session 4 - ≈91.5% - 3 Devices", and with 1 device the s is dropped. A NaN average
         // adds nothing. String.format uses the default locale, so the decimal mark can differ.
         this.label = this.label + (!this.formatValue().isEmpty() ? " - ≈" + this.formatValue() + "% - " + deviceCount + " Device" + (deviceCount == 1 ? "" : "s") : "");
      }

   }

   /**
    * Row for one device recording inside a session. It carries the recording as segmentData, so
    * refreshState can copy sensor and driver info and buildChannelLabel can use the recording's
    * device.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, Recording recording, Session2 session, Trial trial, HashMap iconMap, List children, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.segmentData = recording;
      this.sessionData = session;
      this.config = trial;
      this.segmentName = recording.name;
      this.label = this.segmentName;
      // In the respondent view, a recording that has a respondent name is shown under that name
      // instead of the recording name.
      if (this.viewMode == ViewMode.MANAGE_SEGMENTS_RESPONDENTS && !recording.getRespondentName().isEmpty()) {
         this.segmentName = recording.getRespondentName();
         this.label = this.segmentName;
      }

      this.deviceName = trial.name;
      this.sampleRateHz = recording.sampleRate;
      this.comment = recording.comment;
      this.scale = recording.scale;
      this.notes = recording.notes;
      this.unit = recording.unit;
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.sessionNumber = session.number;
      this.rtcStatus = session.rtcState;
      this.rtcAvailable = recording.hasRtc;
      this.hasMultiplePrimary = recording.primaryFlag;
      this.hasMultipleSecondary = recording.secondaryFlag;
      this.iconMap = iconMap;
      // Recording rows are disabled in the process view.
      if (this.viewMode == ViewMode.PROCESS) {
         this.enabled = false;
      }

      this.iconMap = iconMap;
      this.children = children;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      // An empty recording resets the label to segmentName, and outside the respondent view " (no
      // data recorded)" is appended.
      if (this.children.size() == 0) {
         this.label = this.segmentName + (this.viewMode == ViewMode.MANAGE_SEGMENTS_RESPONDENTS ? "" : " (no data recorded)");
      }

      this.synced = recording.synced;
      this.sessionTag = recording.sessionTag;
      this.dataSource = source;
      // On PC_BT, syncPc mirrors recording.synced, and syncEnabled ends up true only when the
      // recording is pending and not yet synced. selected is taken from the caller only in this
      // branch, so SD rows stay unselected.
      if (this.dataSource.equals(ConnectionType.PC_BT)) {
         this.syncPc = recording.synced;
         if (recording.pending) {
            this.syncEnabled = !recording.synced;
         } else {
            this.syncEnabled = recording.pending;
         }

         this.selected = selected;
      } else if (this.dataSource.equals(ConnectionType.SD)) {
         this.rtcSynced = this.segmentData.rtcSynced;
         this.rtcAll = this.segmentData.rtcAll;
         this.rtcCount = this.segmentData.rtcCount;
      }

      // Runs last, so that segmentData is set before sensorInfo and driverInfo are copied and the
      // label is built.
      this.refreshState();
   }

   /**
    * Row built from a SimpleChannelConfig instead of a Recording, so segmentData stays null.
    * refreshState is not called, so the label stays the given channel name, and sensorInfo and
    * driverInfo stay null. rtcAvailable is always true here.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, SimpleChannelConfig channel, Session2 session, Trial trial, HashMap iconMap, List children, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.sessionData = session;
      this.config = trial;
      this.segmentName = channel.name;
      this.label = this.segmentName;
      this.deviceName = trial.name;
      this.comment = "";
      this.scale = trial.scale;
      this.notes = "";
      this.unit = "";
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.sessionNumber = session.number;
      this.rtcStatus = session.rtcState;
      this.rtcAvailable = true;
      this.hasMultiplePrimary = false;
      this.hasMultipleSecondary = false;
      this.iconMap = iconMap;
      if (this.viewMode == ViewMode.PROCESS) {
         this.enabled = false;
      }

      this.iconMap = iconMap;
      this.children = children;
      if (this.children == null) {
         this.children = Collections.emptyList();
      }

      this.dataSource = source;
      // PC_BT rows of this kind are forced unselected, with both sync flags off.
      if (this.dataSource.equals(ConnectionType.PC_BT)) {
         this.syncEnabled = false;
         this.syncPc = false;
         this.selected = false;
      } else if (this.dataSource.equals(ConnectionType.SD) && this.segmentData != null) {
         this.rtcSynced = this.segmentData.rtcSynced;
         this.rtcAll = this.segmentData.rtcAll;
         this.rtcCount = this.segmentData.rtcCount;
      }

   }

   /**
    * Leaf row for one channel of a recording. segmentData is assigned before setCalibration so
    * that setCalibration can take the device path. Calling it earlier would make it read the
    * stored channel properties instead.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, ChannelInfo channel, Recording recording, Session2 session, Trial trial, HashMap iconMap, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.config = trial;
      this.sessionData = session;
      this.segmentData = recording;
      this.setCalibration(channel);
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.segmentName = recording.name;
      // The label starts as the channel name. refreshState then extends it with the range and rate
      // details, or with the device's config texts.
      this.label = channel.channelName;
      this.deviceName = trial.name;
      this.sessionNumber = this.sessionData.number;
      this.calibrationKey = this.segmentData.name;
      this.iconMap = iconMap;
      // Channel rows are leaves, so the child list is always empty.
      this.children = Collections.emptyList();
      this.parentMarker = this.segmentData.name;
      this.syncEnabled = this.sessionData.anyPending;
      this.selected = selected;
      this.dataSource = source;
      // Runs after channelConfig and segmentData are set, because updateDisplayName needs both to
      // choose and build the channel label.
      this.refreshState();
   }

   /**
    * Channel row whose parent is a SimpleChannelConfig. segmentData is never set here, so
    * setCalibration reads only the stored channel properties. refreshState is not called, so the
    * label stays the plain channel name, and selected is always false.
    */
   public ConfigTreeNode(ViewMode viewMode, ConfigNodeType nodeType, ChannelInfo channel, SimpleChannelConfig simpleChannel, Session2 session, Trial trial, HashMap iconMap, ConnectionType source, boolean selected) {
      this.viewMode = ViewMode.UNKNOWN;
      this.nodeType = ConfigNodeType.UNKNOWN;
      this.viewMode = viewMode;
      this.nodeType = nodeType;
      this.setCalibration(channel);
      this.sessionData = session;
      this.config = trial;
      this.sourceName = trial.folderName;
      this.dateText = trial.startDateText;
      this.segmentName = simpleChannel.name;
      this.label = channel.channelName;
      this.deviceName = trial.name;
      this.sessionNumber = this.sessionData.number;
      this.calibrationKey = simpleChannel.name;
      this.iconMap = iconMap;
      this.children = Collections.emptyList();
      this.parentMarker = simpleChannel.name;
      this.syncEnabled = this.sessionData.anyPending;
      this.selected = false;
      this.dataSource = source;
   }

   /**
    * Copies sensor and driver info from the recording when one is set, then rebuilds the label.
    * updateDisplayName extends the current label rather than starting over, so each constructor
    * that uses this calls it only once, at the end.
    */
   private void refreshState() {
      if (this.segmentData != null) {
         this.sensorInfo = this.segmentData.sensorInfo;
         this.driverInfo = this.segmentData.driverInfo;
      }

      this.updateDisplayName();
   }

   /**
    * Sets usingDefaultCal and validCal for a channel. With a recording device, it takes them from
    * a CalibrationParameters object on the channel. Otherwise it parses the stored properties with
    * Boolean.parseBoolean, so any text other than "true" (case ignored) reads as false. A missing
    * source keeps the defaults, usingDefaultCal false and validCal true. A null channel throws
    * NullPointerException.
    */
   private void setCalibration(ChannelInfo channel) {
      this.channelConfig = channel;
      if (this.segmentData != null && this.segmentData.device != null) {
         if (this.channelConfig.calibration != null && this.channelConfig.calibration instanceof CalibrationParameters) {
            CalibrationParameters calibration = (CalibrationParameters)this.channelConfig.calibration;
            this.usingDefaultCal = calibration.isUsingDefaultCalibration();
            this.validCal = calibration.isUsingValidCalibration();
         }
      } else {
         ChannelProperty property;
         if (this.channelConfig.properties != null && (property = this.channelConfig.properties.get(ChannelPropertyKey.IS_USING_DEFAULT_CAL)) != null) {
            this.usingDefaultCal = Boolean.parseBoolean(property.value);
         }

         if (this.channelConfig.properties != null && (property = this.channelConfig.properties.get(ChannelPropertyKey.IS_USING_VALID_CAL)) != null) {
            this.validCal = Boolean.parseBoolean(property.value);
         }

         if (this.channelConfig.properties != null && (property = this.channelConfig.properties.get(ChannelPropertyKey.CALIB_PARAM)) != null && property.payload != null && property.payload instanceof CalibrationParameters) {
            CalibrationParameters calibration = (CalibrationParameters)property.payload;
         }
      }

   }

   /**
    * Maps a stored numeric setting to its display text. labels and values are parallel arrays read
    * at the same index, so they must match in length and order. The integer part before the dot is
    * used, so "3.0" and "3" both read as 3. Integer.parseInt throws
    * NumberFormatException on text that is not an integer. Returns the empty string when no value
    * matches.
    */
   private static String lookupResolutionLabel(String value, String[] labels, Integer[] values) {
      String result = "";
      // "12.5" parses as 12 and "5." as 5. A value starting with a dot, such as ".5", leaves an
      // empty first part and throws NumberFormatException.
      int parsedValue = Integer.parseInt(value.split("\\.")[0]);

      for(int index = 0; index < values.length; ++index) {
         // Each Integer is unboxed, so a null entry in values throws NullPointerException. When
         // values repeat, the first match wins.
         if (parsedValue == values[index]) {
            result = labels[index];
            break;
         }
      }

      return result;
   }

   /**
    * Shortens a decimal string for display. A value with more than two digits after the dot keeps
    * only the first of them, one with one or two decimal digits is unchanged, and one with no dot
    * gains ".0". For example "333.3333333333333" becomes "333.3", "12.25" stays as it is, and "50"
    * becomes "50.0".
    */
   private static String truncateDecimals(String value) {
      String[] parts;
      if ((parts = value.split("\\.")).length >= 2) {
         if (parts[1].length() > 2) {
            value = parts[0] + ".";
            int lastDigit = 0;

            for(int digit = lastDigit; digit <= lastDigit; ++digit) {
               value = value + parts[1].charAt(digit);
            }
         }
      } else {
         value = value + ".0";
      }

      return value;
   }

   /**
    * Session average to one decimal place, or empty text when the average is NaN. It dereferences
    * sessionData, so it is used only for session rows.
    */
   private String formatValue() {
      return Double.isNaN(this.sessionData.getAverageScore()) ? "" : String.format("%.1f", this.sessionData.getAverageScore());
   }

   /**
    * Uses the live device settings when the recording has a device, and the channel's stored
    * properties otherwise. Either way the result replaces label.
    */
   private void updateDisplayName() {
      String displayName = this.segmentData != null && this.segmentData.device != null ? this.buildChannelLabel() : this.buildRangeLabel();
      this.label = displayName;
   }

   /**
    * Builds the label from the recording's device. For CHANNEL rows, it matches the column name
    * against known sensor channel groups, asks the device for the matching config texts, and for
    * most groups also replaces usingDefaultCal with the device's answer. The texts are joined
    * inside parentheses. DEVICE rows with children get the rate and score appended instead.
    */
   private String buildChannelLabel() {
      String text = this.label;
      ArrayList details = new ArrayList();
      ShimmerDevice device = this.segmentData.device;
      if (this.nodeType == ConfigNodeType.CHANNEL && this.channelConfig != null) {
         String channelId;
         // Each nested level tests one sensor's column names. A match runs the else block paired
         // with that level, so this first test pairs with the last else block at the bottom. A
         // column name that matches no group adds no details.
         if (!(channelId = this.channelConfig.columnName).equals("LSM303DLHC_ACC_X") && !channelId.equals("LSM303DLHC_ACC_Y") && !channelId.equals("LSM303DLHC_ACC_Z")) {
            if (!channelId.equals("LSM303DLHC_MAG_X") && !channelId.equals("LSM303DLHC_MAG_Y") && !channelId.equals("LSM303DLHC_MAG_Z")) {
               if (!channelId.equals("LSM303AHTR_ACC_X") && !channelId.equals("LSM303AHTR_ACC_Y") && !channelId.equals("LSM303AHTR_ACC_Z")) {
                  if (!channelId.equals("LSM303AHTR_MAG_X") && !channelId.equals("LSM303AHTR_MAG_Y") && !channelId.equals("LSM303AHTR_MAG_Z")) {
                     if (!channelId.equals("LIS3MDL_MAG_X") && !channelId.equals("LIS3MDL_MAG_Y") && !channelId.equals("LIS3MDL_MAG_Z")) {
                        if (!channelId.equals("LIS2MDL_MAG_X") && !channelId.equals("LIS2MDL_MAG_Y") && !channelId.equals("LIS2MDL_MAG_Z")) {
                           if (!channelId.equals("KXTC9_2050_X") && !channelId.equals("KXTC9_2050_Y") && !channelId.equals("KXTC9_2050_Z")) {
                              if (!channelId.equals("KXRB8_2042_X") && !channelId.equals("KXRB8_2042_Y") && !channelId.equals("KXRB8_2042_Z")) {
                                 if (!channelId.equals("LSM6DSV_X") && !channelId.equals("LSM6DSV_Y") && !channelId.equals("LSM6DSV_Z")) {
                                    if (!channelId.equals("LIS2DW12_ACC_X") && !channelId.equals("LIS2DW12_ACC_Y") && !channelId.equals("LIS2DW12_ACC_Z")) {
                                       if (!channelId.equals("ADXL371_ACC_X") && !channelId.equals("ADXL371_ACC_Y") && !channelId.equals("ADXL371_ACC_Z")) {
                                          if (!channelId.equals("MPU9150_GYRO_X") && !channelId.equals("MPU9150_GYRO_Y") && !channelId.equals("MPU9150_GYRO_Z") && !channelId.equals("MPU9150_MPL_GYRO_X_CAL") && !channelId.equals("MPU9150_MPL_GYRO_Y_CAL") && !channelId.equals("MPU9150_MPL_GYRO_Z_CAL")) {
                                             if (!channelId.equals("MPU9250_GYRO_X") && !channelId.equals("MPU9250_GYRO_Y") && !channelId.equals("MPU9250_GYRO_Z")) {
                                                if (!channelId.equals("LSM6DSV_GYRO_X") && !channelId.equals("LSM6DSV_GYRO_Y") && !channelId.equals("LSM6DSV_GYRO_Z")) {
                                                   if (!channelId.equals("MPU9150_MAG_X") && !channelId.equals("MPU9150_MAG_Y") && !channelId.equals("MPU9150_MAG_Z") && !channelId.equals("MPU9150_MPL_MAG_X_CAL") && !channelId.equals("MPU9150_MPL_MAG_Y_CAL") && !channelId.equals("MPU9150_MPL_MAG_Z_CAL")) {
                                                      if (!channelId.equals("F5437a_Int_A1_GSR") && !channelId.equals("GSR_Conductance")) {
                                                         if (!channelId.equals("MPU9150_ACC_X") && !channelId.equals("MPU9150_ACC_Y") && !channelId.equals("MPU9150_ACC_Z")) {
                                                            if (!channelId.equals("MPU9250_ACC_X") && !channelId.equals("MPU9250_ACC_Y") && !channelId.equals("MPU9250_ACC_Z")) {
                                                               if (!channelId.equals("BMP180_Pressure") && !channelId.equals("BMP180_Temperature")) {
                                                                  if (!channelId.equals("BMP280_Pressure") && !channelId.equals("BMP280_Temperature")) {
                                                                     if (!channelId.equals("BMP390_Pressure") && !channelId.equals("BMP390_Temperature")) {
                                                                        if (!channelId.equals("BMP581_Pressure") && !channelId.equals("BMP581_Temperature")) {
                                                                           if (!channelId.equals(SensorConstants.PRIMARY_CHANNEL_ID)) {
                                                                              String otherChannelId = SensorConstants.SECONDARY_CHANNEL_ID;
                                                                           }
                                                                        } else {
                                                                           // All four pressure and temperature groups read the
                                                                           // same resolution setting from the device and append
                                                                           // " Res.".
                                                                           details.add(device.getConfigValueText((Object) 36, "Pressure Resolution") + " Res.");
                                                                        }
                                                                     } else {
                                                                        details.add(device.getConfigValueText((Object) 36, "Pressure Resolution") + " Res.");
                                                                     }
                                                                  } else {
                                                                     details.add(device.getConfigValueText((Object) 36, "Pressure Resolution") + " Res.");
                                                                  }
                                                               } else {
                                                                  details.add(device.getConfigValueText((Object) 36, "Pressure Resolution") + " Res.");
                                                               }
                                                            } else {
                                                               details.add(device.getConfigValueText((Object) 30, "MPU Accel Range"));
                                                            }
                                                         } else {
                                                            details.add(device.getConfigValueText((Object) 30, "MPU Accel Range"));
                                                         }
                                                      } else {
                                                         // GSR channels show only the range text and leave
                                                         // usingDefaultCal as setCalibration set it.
                                                         details.add(device.getConfigValueText((Object) 19, "GSR Range"));
                                                      }
                                                   } else {
                                                      // MPU magnetometer channels show only the rate, with
                                                      // "Hz" appended.
                                                      details.add(device.getConfigValueText((Object) 34, "MPU Mag Rate") + "Hz");
                                                   }
                                                } else {
                                                   this.usingDefaultCal = device.isUsingDefaultCalibForSensor(38);
                                                   details.add(device.getConfigValueText((Object) 38, "Gyro Range"));
                                                   details.add(device.getConfigValueText((Object) 38, "Gyro Sampling Rate"));
                                                }
                                             } else {
                                                this.usingDefaultCal = device.isUsingDefaultCalibForSensor(30);
                                                details.add(device.getConfigValueText((Object) 30, "Gyro Range"));
                                                details.add(device.getConfigValueText((Object) 30, "Gyro Sampling Rate") + "Hz");
                                             }
                                          } else {
                                             this.usingDefaultCal = device.isUsingDefaultCalibForSensor(30);
                                             details.add(device.getConfigValueText((Object) 30, "Gyro Range"));
                                             details.add(device.getConfigValueText((Object) 30, "Gyro Sampling Rate") + "Hz");
                                          }
                                       } else {
                                          this.usingDefaultCal = device.isUsingDefaultCalibForSensor(40);
                                          details.add(device.getConfigValueText((Object) 40, "High G Accel Range"));
                                          details.add(device.getConfigValueText((Object) 40, "High G Accel Rate"));
                                       }
                                    } else {
                                       this.usingDefaultCal = device.isUsingDefaultCalibForSensor(39);
                                       details.add(device.getConfigValueText((Object) 39, "Wide Range Accel Range"));
                                       details.add(device.getConfigValueText((Object) 39, "Wide Range Accel Rate"));
                                    }
                                 } else {
                                    this.usingDefaultCal = device.isUsingDefaultCalibForSensor(37);
                                    details.add(device.getConfigValueText((Object) 37, "Low Noise Accel Range"));
                                 }
                              } else {
                                 // These two accelerometer groups show a fixed "± 2g" instead of
                                 // asking the device for a range.
                                 this.usingDefaultCal = device.isUsingDefaultCalibForSensor(2);
                                 details.add("± 2g");
                              }
                           } else {
                              this.usingDefaultCal = device.isUsingDefaultCalibForSensor(2);
                              details.add("± 2g");
                           }
                        } else {
                           this.usingDefaultCal = device.isUsingDefaultCalibForSensor(42);
                           details.add(device.getConfigValueText((Object) 42, "Mag Range"));
                           details.add(device.getConfigValueText((Object) 42, "Mag Rate"));
                        }
                     } else {
                        this.usingDefaultCal = device.isUsingDefaultCalibForSensor(41);
                        details.add(device.getConfigValueText((Object) 41, "Alternate Mag Range"));
                        details.add(device.getConfigValueText((Object) 41, "Alternate Mag Rate"));
                     }
                  } else {
                     this.usingDefaultCal = device.isUsingDefaultCalibForSensor(32);
                     details.add(device.getConfigValueText((Object) 32, "Mag Range"));
                     details.add(device.getConfigValueText((Object) 32, "Mag Rate"));
                  }
               } else {
                  this.usingDefaultCal = device.isUsingDefaultCalibForSensor(31);
                  details.add(device.getConfigValueText((Object) 31, "Wide Range Accel Range"));
                  details.add(device.getConfigValueText((Object) 31, "Wide Range Accel Rate"));
               }
            } else {
               this.usingDefaultCal = device.isUsingDefaultCalibForSensor(32);
               details.add(device.getConfigValueText((Object) 32, "Mag Range"));
               details.add(device.getConfigValueText((Object) 32, "Mag Rate"));
            }
         } else {
            this.usingDefaultCal = device.isUsingDefaultCalibForSensor(31);
            details.add(device.getConfigValueText((Object) 31, "Wide Range Accel Range"));
            details.add(device.getConfigValueText((Object) 31, "Wide Range Accel Rate"));
         }
      } else if (this.nodeType == ConfigNodeType.DEVICE && this.sessionData != null && this.children != null && !this.children.isEmpty()) {
         // DEVICE rows with children get the rate and the average score appended. For example, a
         // rateLabel of "51.2" and a score of 97.04 add " - 51.2Hz - ≈97.0%".
         text = text + " - " + this.segmentData.rateLabel + "Hz - ≈" + String.format("%.1f", this.segmentData.score) + "%";
      }

      // The suffix uses usingDefaultCal as last set: by the device for most channel groups above,
      // otherwise by setCalibration.
      text = text + (this.usingDefaultCal ? this.modifiedSuffix : "");
      if (details.size() > 0) {
         text = text + this.openParen;
         int index;
         // A single detail is added on its own. Several are joined with the separator, with no
         // trailing separator.
         if (details.size() == 1) {
            text = text + (String)details.get(0);
         } else {
            for(index = 0; index < details.size(); ++index) {
               text = text + (String)details.get(index);
               if (index < details.size() - 1) {
                  text = text + this.separator;
               }
            }
         }

         text = text + this.closeParen;
      }

      return text;
   }

   /**
    * Builds the label from the channel's stored properties when no recording device is available.
    * CHANNEL rows get the default-calibration suffix, then range, resolution, window length and
    * rate texts looked up in display tables chosen by channel name. The range step opens a
    * parenthesis that a later step closes, so the usual result is "Name (range, rate)". DEVICE
    * rows with children get the rate and score as in buildChannelLabel.
    */
   private String buildRangeLabel() {
      String text = this.label;
      if (this.nodeType == ConfigNodeType.CHANNEL && this.channelConfig != null) {
         text = text + (this.usingDefaultCal ? this.modifiedSuffix : "");
         String rangeText = null;
         // properties is dereferenced directly, so a CHANNEL row needs a non-null property map
         // here.
         TreeMap properties = this.channelConfig.properties;
         String channelName = this.channelConfig.channelName;
         ChannelProperty property;
         String[] labels;
         Integer[] values;
         // The range table is chosen by channel name. Most branches look up the stored RANGE
         // value, but the three BMP branches look up the RESOLUTION property instead.
         if ((property = (ChannelProperty)properties.get(ChannelPropertyKey.RANGE)) != null && property.value != null) {
            String rangeValue = property.value;
            if (channelName.equals(AccelRangeIds.ACCEL_X) || channelName.equals(AccelRangeIds.ACCEL_Y) || channelName.equals(AccelRangeIds.ACCEL_Z)) {
               labels = AccelRangeTables.ACCEL_RANGE_LABELS;
               values = AccelRangeTables.ACCEL_RANGE_VALUES;
               rangeText = this.openParen + lookupResolutionLabel(rangeValue, labels, values);
            } else if (!channelName.equals(GyroIds.GYRO_X) && !channelName.equals(GyroIds.GYRO_Y) && !channelName.equals(GyroIds.GYRO_Z) && !channelName.equals(GyroIds.GYRO_CAL_X) && !channelName.equals(GyroIds.GYRO_CAL_Y) && !channelName.equals(GyroIds.GYRO_CAL_Z)) {
               if (!channelName.equals(AccelRangeIds.ALT_ACCEL_X) && !channelName.equals(AccelRangeIds.ALT_ACCEL_Y) && !channelName.equals(AccelRangeIds.ALT_ACCEL_Z)) {
                  if (!channelName.equals(ExtraSensorIds.CHANNEL_ID) && !channelName.equals(ExtraSensorIds.ALT_CHANNEL_ID)) {
                     if (!channelName.equals(GyroIds.ACCEL_X) && !channelName.equals(GyroIds.ACCEL_Y) && !channelName.equals(GyroIds.ACCEL_Z)) {
                        if (!channelName.equals("Pressure_BMP180") && !channelName.equals("Temperature_BMP180")) {
                           if (!channelName.equals("Pressure_BMP280") && !channelName.equals("Temperature_BMP280")) {
                              if (channelName.equals("Pressure_BMP581") || channelName.equals("Temperature_BMP581")) {
                                 labels = Bmp581Tables.RESOLUTION_LABELS;
                                 values = Bmp581Tables.RESOLUTION_VALUES;
                                 rangeText = this.openParen + lookupResolutionLabel(((ChannelProperty)properties.get(ChannelPropertyKey.RESOLUTION)).value, labels, values);
                              }
                           } else {
                              labels = Bmp280Tables.RESOLUTION_LABELS;
                              values = Bmp280Tables.RESOLUTION_VALUES;
                              rangeText = this.openParen + lookupResolutionLabel(((ChannelProperty)properties.get(ChannelPropertyKey.RESOLUTION)).value, labels, values);
                           }
                        } else {
                           labels = Bmp180Tables.RESOLUTION_LABELS;
                           values = Bmp180Tables.RESOLUTION_VALUES;
                           rangeText = this.openParen + lookupResolutionLabel(((ChannelProperty)properties.get(ChannelPropertyKey.RESOLUTION)).value, labels, values);
                        }
                     } else {
                        labels = GyroRangeTables.ACCEL_RANGE_LABELS;
                        values = GyroRangeTables.ACCEL_RANGE_VALUES;
                        rangeText = this.openParen + lookupResolutionLabel(rangeValue, labels, values);
                     }
                  } else {
                     if (channelName.equals(ExtraSensorIds.ALT_CHANNEL_ID)) {
                        labels = MagRangeTables.ALT_RANGE_LABELS;
                     } else {
                        labels = MagRangeTables.RANGE_LABELS;
                     }

                     values = MagRangeTables.RANGE_VALUES;
                     // For these two channels, the range text is added only in the licensed
                     // edition, with the alternate labels used for the alternate channel id.
                     if (AppConfig.isLicensedEdition()) {
                        rangeText = this.openParen + lookupResolutionLabel(rangeValue, labels, values);
                     }
                  }
               } else {
                  labels = AccelRangeTables.ALT_ACCEL_RANGE_LABELS;
                  values = AccelRangeTables.ALT_ACCEL_RANGE_VALUES;
                  rangeText = this.openParen + lookupResolutionLabel(rangeValue, labels, values);
               }
            } else {
               labels = GyroRangeTables.GYRO_RANGE_LABELS;
               values = GyroRangeTables.GYRO_RANGE_VALUES;
               rangeText = this.openParen + lookupResolutionLabel(rangeValue, labels, values);
            }
         } else if (channelName.equals(WideRangeIds.ACCEL_X) || channelName.equals(WideRangeIds.ACCEL_Y) || channelName.equals(WideRangeIds.ACCEL_Z)) {
            rangeText = this.openParen + "± 2g" + this.closeParen;
         }

         if (rangeText != null) {
            text = text + rangeText;
         }

         // When a RESOLUTION value exists, the group is closed here. Only the BMP pressure and
         // temperature channels produce resolution text; other channels just get the closing
         // parenthesis.
         if ((property = (ChannelProperty)properties.get(ChannelPropertyKey.RESOLUTION)) != null && property.value != null) {
            String resolutionText = "";
            String resolutionValue = property.value;
            if (channelName.equals("Pressure_BMP180") || channelName.equals("Temperature_BMP180")) {
               labels = Bmp180Tables.RESOLUTION_LABELS;
               values = Bmp180Tables.RESOLUTION_VALUES;
               resolutionText = this.openParen + lookupResolutionLabel(resolutionValue, labels, values);
            }

            if (channelName.equals("Pressure_BMP280") || channelName.equals("Temperature_BMP280")) {
               labels = Bmp280Tables.RESOLUTION_LABELS;
               values = Bmp280Tables.RESOLUTION_VALUES;
               resolutionText = this.openParen + lookupResolutionLabel(resolutionValue, labels, values);
            }

            if (channelName.equals("Pressure_BMP581") || channelName.equals("Temperature_BMP581")) {
               labels = Bmp581Tables.RESOLUTION_LABELS;
               values = Bmp581Tables.RESOLUTION_VALUES;
               resolutionText = this.openParen + lookupResolutionLabel(resolutionValue, labels, values);
            }

            text = text + resolutionText + this.closeParen;
         }

         if ((property = (ChannelProperty)properties.get(ChannelPropertyKey.WINDOW_LENGTH)) != null && property.value != null) {
            // Window length is reparsed as a double, so a stored "2" shows as " (2.0s)".
            // Non-numeric text throws NumberFormatException.
            String windowText = Double.parseDouble(property.value) + "s";
            text = text + this.openParen + windowText + this.closeParen;
         }

         if (properties.containsKey(ChannelPropertyKey.GAIN)) {
            properties.get(ChannelPropertyKey.GAIN);
            if (channelName.contains("_16BIT") || channelName.contains("_24BIT")) {
               String[] gainLabels = GainTables.GAIN_LABELS;
               Integer[] gainValues = GainTables.GAIN_VALUES;
            }
         }

         // Rate text starts with the separator because it continues the group opened by the range
         // step.
         if ((property = (ChannelProperty)properties.get(ChannelPropertyKey.RATE)) != null && property.value != null) {
            String rateText = "";
            String rateValue = property.value;
            if (!channelName.equals(GyroIds.MAG_X) && !channelName.equals(GyroIds.MAG_Y) && !channelName.equals(GyroIds.MAG_Z)) {
               if (!channelName.equals(AccelRangeIds.ACCEL_X) && !channelName.equals(AccelRangeIds.ACCEL_Y) && !channelName.equals(AccelRangeIds.ACCEL_Z)) {
                  if (!channelName.equals(GyroIds.GYRO_X) && !channelName.equals(GyroIds.GYRO_Y) && !channelName.equals(GyroIds.GYRO_Z) && !channelName.equals(GyroIds.GYRO_CAL_X) && !channelName.equals(GyroIds.GYRO_CAL_Y) && !channelName.equals(GyroIds.GYRO_CAL_Z)) {
                     if (channelName.equals(AccelRangeIds.ALT_ACCEL_X) || channelName.equals(AccelRangeIds.ALT_ACCEL_Y) || channelName.equals(AccelRangeIds.ALT_ACCEL_Z)) {
                        labels = AccelRangeTables.ALT_ACCEL_RATE_LABELS;
                        values = AccelRangeTables.ALT_ACCEL_RATE_VALUES;
                        rateText = this.separator + lookupResolutionLabel(rateValue, labels, values);
                     }
                  } else {
                     double lowPassFilter = Double.parseDouble(((ChannelProperty)properties.get(ChannelPropertyKey.MPL_LPF)).value);
                     // base rate is 8000 when the low-pass filter setting is 0, otherwise 1000
                     double baseRate = 1000.0;
                     if (lowPassFilter == 0.0) {
                        baseRate = 8000.0;
                     }

                     // The stored rate is a divider: the base rate divided by the value plus one.
                     // With filter 0 and rate "7" this gives 8000/8, shown as "1000.0Hz". With
                     // filter 1 and rate "2" it gives 1000/3, shortened to "333.3Hz". The MPL_LPF
                     // property must be present, or the line above throws NullPointerException.
                     String sampleRate = String.valueOf(baseRate / (Double.parseDouble(rateValue) + 1.0));
                     rateText = this.separator + truncateDecimals(sampleRate) + "Hz";
                  }
               } else {
                  labels = AccelRangeTables.ACCEL_RATE_LABELS;
                  values = AccelRangeTables.ACCEL_RATE_VALUES;
                  rateText = this.separator + lookupResolutionLabel(rateValue, labels, values);
               }
            } else {
               labels = GyroRangeTables.MAG_RATE_LABELS;
               values = GyroRangeTables.MAG_RATE_VALUES;
               rateText = this.separator + lookupResolutionLabel(rateValue, labels, values);
            }

            // The rate text and closing parenthesis are added only when the range step opened a
            // group.
            if (rangeText != null) {
               text = text + rateText + this.closeParen;
            }
         } else if (properties.containsKey(ChannelPropertyKey.RANGE) && properties.get(ChannelPropertyKey.RANGE) != null && !properties.containsKey(ChannelPropertyKey.RATE) && !properties.containsKey(ChannelPropertyKey.RESOLUTION)) {
            if (AppConfig.isLicensedEdition()) {
               text = text + this.closeParen;
            }
         }
      } else if (this.nodeType == ConfigNodeType.DEVICE && this.sessionData != null && this.children != null && !this.children.isEmpty()) {
         text = text + " - " + this.segmentData.rateLabel + "Hz - ≈" + String.format("%.1f", this.segmentData.score) + "%";
      }

      return text;
   }

   /**
    * True when an imported session has at least one recording whose source types contain the
    * lower-cased webcam label. Every other row type gives false.
    */
   public final boolean hasWebcam() {
      if (this.nodeType == ConfigNodeType.IMPORTED_SESSION && this.sessionData != null) {
         for (Recording recording : (Collection<Recording>) this.sessionData.recordings.values()) {
            if (recording.sourceTypes.contains(DeviceKind.WEBCAM.getLabel().toLowerCase())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Chooses between the ENTER and EXIT sync session images in getSyncIcon.
    */
   public final void setSyncEnter(boolean syncEnter) {
      this.syncEnter = syncEnter;
   }

   /**
    * Selects the orange report image in getReportIcon.
    */
   public final void setReportOrange(boolean reportOrange) {
      this.reportOrange = reportOrange;
   }

   /**
    * Selects the orange configure image in getConfigureIcon, but only when the tree has issues and
    * none of them are on channels.
    */
   public final void setConfigureOrange(boolean configureOrange) {
      this.configureOrange = configureOrange;
   }

   /**
    * Chooses between the ENTER and EXIT streaming images in getStreamingIcon.
    */
   public final void setStreamingEnter(boolean streamingEnter) {
      this.streamingEnter = streamingEnter;
   }

   /**
    * Picks the sync column image. The fallback is an empty ImageIcon, so a row that matches no
    * case shows nothing, as does a row without a data source. On PC_BT, rows with sync enabled
    * show an enter or exit image on selected data source rows and on imported sessions, and a
    * maybe image on devices. Otherwise, synced rows show the yes image and unsynced devices and
    * sessions show the no image.
    */
   public final ImageIcon getSyncIcon() {
      new JLabel("", 2);
      ImageIcon icon = new ImageIcon("");
      if (this.dataSource != null) {
         if (this.dataSource.equals(ConnectionType.PC_BT)) {
            if (this.syncEnabled) {
               if (this.nodeType.equals(ConfigNodeType.DATA_SOURCE) && this.selected) {
                  if (this.syncEnter) {
                     icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_SESSION_ENTER);
                  } else {
                     icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_SESSION_EXIT);
                  }
               } else if (this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
                  if (this.syncEnter) {
                     icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_SESSION_ENTER);
                  } else {
                     icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_SESSION_EXIT);
                  }
               } else if (this.nodeType.equals(ConfigNodeType.DEVICE)) {
                  icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_MAYBE);
               }
            } else if (this.syncPc) {
               icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_YES);
            } else if (!this.syncPc && (this.nodeType.equals(ConfigNodeType.DEVICE) || this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION))) {
               icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_NO);
            }
         } else if (this.dataSource.equals(ConnectionType.SD)) {
            // SD device rows: with rtcSynced set but not rtcAll, a count of 1 gives the partial
            // image, 0 gives the no image, and any other count gives the yes image. With rtcAll
            // also set, nothing is shown. Without rtcSynced, any non-zero count shows the no
            // image.
            if (this.nodeType.equals(ConfigNodeType.DEVICE)) {
               if (this.rtcSynced) {
                  if (!this.rtcAll) {
                     if (this.rtcCount == 1) {
                        icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_SESSION_SOME);
                     } else if (this.rtcCount == 0) {
                        icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_NO);
                     } else {
                        icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_YES);
                     }
                  }
               } else if (this.rtcCount != 0) {
                  icon = (ImageIcon)this.iconMap.get(IconKey.SYNC_DEVICE_NO);
               }
            } else if (this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
               icon = (ImageIcon)this.iconMap.get(this.syncIcon);
            }
         }
      }

      return icon;
   }

   /**
    * Imported sessions on SD show the all or at-least-one image from rtcStatus, and any other
    * status shows none. Device rows show none without RTC data, and the all image on SD when RTC
    * data exists. Other rows get an empty icon.
    */
   public final ImageIcon getRtcIcon() {
      ImageIcon icon = new ImageIcon("");
      if (this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
         if (this.dataSource == ConnectionType.SD) {
            if (this.rtcStatus == IconKey.ALL_RTC) {
               icon = (ImageIcon)this.iconMap.get(IconKey.ALL_RTC);
            } else if (this.rtcStatus == IconKey.AT_LEAST_ONE_RTC) {
               icon = (ImageIcon)this.iconMap.get(this.rtcStatus);
            } else {
               icon = (ImageIcon)this.iconMap.get(IconKey.NONE_RTC);
            }
         }
      } else if (this.nodeType.equals(ConfigNodeType.DEVICE)) {
         if (!this.rtcAvailable) {
            icon = (ImageIcon)this.iconMap.get(IconKey.NONE_RTC);
         } else if (this.dataSource == ConnectionType.SD) {
            icon = (ImageIcon)this.iconMap.get(IconKey.ALL_RTC);
         }
      }

      return icon;
   }

   /**
    * For imported sessions the checks run in order: no issue anywhere in the tree gives the
    * not-available image, then an invalid channel calibration gives the warning, then the orange
    * flag, then plain grey. A CHANNEL row with invalid calibration shows the warning on its own.
    */
   public final ImageIcon getConfigureIcon() {
      ImageIcon icon = new ImageIcon("");
      if (this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
         if (!hasIssueInTree(this)) {
            icon = (ImageIcon)this.iconMap.get(IconKey.NOT_AVAILABLE);
         } else if (hasChannelIssue(this)) {
            icon = (ImageIcon)this.iconMap.get(IconKey.CONFIGURE_GREY_LARGE_WARNING);
         } else if (this.configureOrange) {
            icon = (ImageIcon)this.iconMap.get(IconKey.CONFIGURE_ORANGE_LARGE);
         } else {
            icon = (ImageIcon)this.iconMap.get(IconKey.CONFIGURE_GREY_LARGE);
         }
      } else if (!this.nodeType.equals(ConfigNodeType.DEVICE) && this.nodeType.equals(ConfigNodeType.CHANNEL) && !this.validCal) {
         icon = (ImageIcon)this.iconMap.get(IconKey.CONFIGURE_GREY_LARGE_WARNING);
      }

      return icon;
   }

   /**
    * In streaming mode, an imported session streams when all of its DEVICE children are synced.
    * Outside streaming mode, it streams when it is on PC_BT and the tree has a device issue. All
    * other rows return false.
    */
   public final boolean isStreaming() {
      boolean allDevicesSynced;
      if (ButtonMouseListeners.isStreamingMode()) {
         if (this.nodeType == ConfigNodeType.IMPORTED_SESSION) {
            Iterator childIterator = this.children.iterator();

            // The loop ends false at the first DEVICE child that is not synced. Non-device
            // children are ignored, and an empty list counts as all synced.
            while(true) {
               if (!childIterator.hasNext()) {
                  allDevicesSynced = true;
                  break;
               }

               ConfigTreeNode child;
               if ((child = (ConfigTreeNode)childIterator.next()).nodeType == ConfigNodeType.DEVICE && !child.synced) {
                  allDevicesSynced = false;
                  break;
               }
            }

            if (allDevicesSynced) {
               return true;
            }
         }
      } else if (this.nodeType == ConfigNodeType.IMPORTED_SESSION && hasIssueInTree(this) && this.dataSource == ConnectionType.PC_BT) {
         return true;
      }

      return false;
   }

   public final boolean hasIssues() {
      return hasIssueInTree(this);
   }

   /**
    * Depth-first search that starts with the node itself and stops at the first row with a device
    * issue, however deep it lies in the children.
    */
   private static boolean hasIssueInTree(ConfigTreeNode node) {
      if (hasDeviceIssue(node)) {
         return true;
      } else {
         Iterator childIterator = node.children.iterator();

         while(childIterator.hasNext()) {
            ConfigTreeNode child;
            if (hasDeviceIssue(child = (ConfigTreeNode)childIterator.next())) {
               return true;
            }

            if (hasIssueInTree(child)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * A device issue is a DEVICE row whose sensor hardware version is not in the supported id set,
    * or whose driver reports that it needs an update. Rows without sensorInfo never have one,
    * which covers every row built without a recording.
    */
   private static boolean hasDeviceIssue(ConfigTreeNode node) {
      if (node.nodeType.equals(ConfigNodeType.DEVICE) && node.sensorInfo != null) {
         if (!DaughterCardId.SUPPORTED_IDS.contains(node.sensorInfo.hardwareVersion)) {
            return true;
         }

         DaughterCardId driver;
         if ((driver = node.driverInfo) != null && driver.needsUpdate()) {
            return true;
         }
      }

      return false;
   }

   /**
    * These three return empty text when no driver or sensor info was copied from a recording.
    */
   public final String getDriverName() {
      return this.driverInfo != null ? this.driverInfo.getName() : "";
   }

   public final String getDriverVersion() {
      return this.driverInfo != null ? this.driverInfo.getVersion() : "";
   }

   public final String getSensorSubtitle() {
      return this.sensorInfo != null ? this.sensorInfo.subtitle : "";
   }

   /**
    * Only rows that report primary or secondary channels get an image, orange or grey according to
    * reportOrange. All other rows get an empty icon.
    */
   public final ImageIcon getReportIcon() {
      ImageIcon icon = new ImageIcon("");
      if (this.hasPrimaryChannels() || this.hasSecondaryChannels()) {
         if (this.reportOrange) {
            icon = (ImageIcon)this.iconMap.get(IconKey.REPORT_ORANGE);
         } else {
            icon = (ImageIcon)this.iconMap.get(IconKey.REPORT_GREY);
         }
      }

      return icon;
   }

   /**
    * Only data source and imported session rows on SD can report primary channels. For a data
    * source row, this means two or more flagged SD sessions.
    */
   public final boolean hasPrimaryChannels() {
      if (!this.nodeType.equals(ConfigNodeType.DATA_SOURCE) && !this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
         return false;
      } else {
         return this.hasMultiplePrimary && this.dataSource == ConnectionType.SD;
      }
   }

   public final boolean hasSecondaryChannels() {
      if (!this.nodeType.equals(ConfigNodeType.DATA_SOURCE) && !this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION)) {
         return false;
      } else {
         return this.hasMultipleSecondary && this.dataSource == ConnectionType.SD;
      }
   }

   /**
    * True for imported session and device rows only.
    */
   public final boolean isSyncable() {
      return !this.nodeType.equals(ConfigNodeType.IMPORTED_SESSION) && !this.nodeType.equals(ConfigNodeType.DEVICE) ? false : true;
   }

   /**
    * Unlike hasPrimaryChannels, these two do not check the node type, only the flag and the SD
    * source.
    */
   public final boolean hasPrimaryRtc() {
      return this.hasMultiplePrimary && this.dataSource == ConnectionType.SD;
   }

   public final boolean hasSecondaryRtc() {
      return this.hasMultipleSecondary && this.dataSource == ConnectionType.SD;
   }

   /**
    * Chooses one of four streaming images from webcam presence and the enter flag. Returns an
    * empty icon when isStreaming is false.
    */
   public final ImageIcon getStreamingIcon() {
      IconKey iconKey = null;
      if (this.isStreaming()) {
         if (this.hasWebcam()) {
            if (this.streamingEnter) {
               iconKey = IconKey.STREAMING_WITH_VID_ENTER;
            } else {
               iconKey = IconKey.STREAMING_WITH_VID_EXIT;
            }
         } else {
            if (this.streamingEnter) {
               iconKey = IconKey.STREAMING_ENTER;
            } else {
               iconKey = IconKey.STREAMING_EXIT;
            }
         }
      }

      return iconKey != null ? (ImageIcon)this.iconMap.get(iconKey) : new ImageIcon("");
   }

   public final boolean hasEnabledChannelIssue() {
      return hasChannelIssue(this);
   }

   /**
    * Same depth-first walk as hasIssueInTree, but it looks for CHANNEL rows whose calibration is
    * not valid.
    */
   private static boolean hasChannelIssue(ConfigTreeNode node) {
      if (isChannelDisabled(node)) {
         return true;
      } else {
         Iterator childIterator = node.children.iterator();

         while(childIterator.hasNext()) {
            ConfigTreeNode child;
            if (isChannelDisabled(child = (ConfigTreeNode)childIterator.next())) {
               return true;
            }

            if (hasChannelIssue(child)) {
               return true;
            }
         }

         return false;
      }
   }

   private static boolean isChannelDisabled(ConfigTreeNode node) {
      if (node.nodeType.equals(ConfigNodeType.CHANNEL) && !node.validCal) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isDevice() {
      if (this.nodeType == ConfigNodeType.DEVICE) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the notes copied from the trial, session or recording, or empty text while showInfo
    * is off.
    */
   public final String getInfoText() {
      return this.showInfo ? this.notes : "";
   }

   /**
    * Returns the stored list itself. When no list was given it is an immutable empty list, so
    * callers cannot add to it.
    */
   public final List getChildren() {
      return this.children;
   }

   @Override
   public final String toString() {
      return this.label;
   }

   /**
    * rowColor is the inherited colour field that the constructors also set.
    */
   public final void setColor(Color color) {
      this.rowColor = color;
   }

   @Override
   protected final JPanel getPanel() {
      return null;
   }

   @Override
   protected final Color getColor() {
      return null;
   }

   /**
    * An imported session is complete when its session-only and synced counts add up to
    * countNotExcluded, for example 2 + 1 with 3 not excluded. Other rows are never complete.
    */
   public final boolean isComplete() {
      if (this.nodeType == ConfigNodeType.IMPORTED_SESSION) {
         if (this.sessionData.sessionOnlyCount + this.sessionData.syncedCount == this.sessionData.countNotExcluded()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Number of recordings for an imported session, and 0 for every other row type.
    */
   public final int getDataCount() {
      return this.nodeType == ConfigNodeType.IMPORTED_SESSION ? this.sessionData.recordings.size() : 0;
   }

   public final void setShowInfo(boolean showInfo) {
      this.showInfo = showInfo;
   }

   static {
      // Labels for data source rows, read once from the connection types when the class loads.
      sdLabel = ConnectionType.SD.getLabel();
      btLabel = ConnectionType.PC_BT.getLabel();
   }
}
