/*
 * A node in a live-data tree table that stands for a root, device, sensor or channel row, holds
 * one device's status flags, and picks its button, state, battery, reception and database icons
 * from a shared icon map. Device status comes in through loadFromDevice, or straight through
 * applyDeviceState, which stores the flags and then calls updateStateIcons. updateButtonState
 * reworks the device-row icons when a row button is pressed or released. collectDataMap walks the
 * tree and gathers one DataParser per device key for sensor and channel rows. Row height is
 * recomputed from the node type and the wide flag each time it is read.
 */
package com.elvazo.treeTable.liveData;

import com.elvazo.state.DeviceState;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.BatteryLevel;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DeviceSettings;
import com.elvazo.driverUtilities.SensorDetails;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.parser.DataParser;
import com.elvazo.treeTable.common.TreeTableModel;
import com.elvazo.treeTable.common.TreeTableNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.TreeModel;

public final class LiveDataNode extends TreeTableNode {
	/**
	 * Text returned by toString; for device rows it is rebuilt by updateLabel from originalLabel.
	 */
	public String label = "";
	public String deviceName = "";
	public String shortName = "";
    /**
     * Device key, or for channel rows the shimmer key passed in. It is the map key in
     * collectDataMap, and a case-insensitive match with the keyboard kind name stops configure and
     * calibrate icon changes.
     */
    public String deviceKey = "";
    /**
     * Base text for updateLabel; building from it each time keeps suffixes from piling up over
     * repeated calls.
     */
    public String originalLabel = "";
    /**
     * Searched by updateLabel for source substrings that choose the BT or BLE suffix.
     */
    private String sourceName = "";
    /**
     * Kept in step with sampleRate by setSampleRate: "Unknown" or the formatted rate plus "Hz".
     */
    public String samplingRateLabel = "";
    public String description = "";
    public ImageIcon bluetoothIcon;
    public ImageIcon calibrateIcon;
    public ImageIcon configureIcon;
    public ImageIcon streamingIcon;
    private ImageIcon logAndStreamIcon;
    public ImageIcon recordIcon;
    public ImageIcon stateIcon;
    private ImageIcon receptionIcon;
    private ImageIcon batteryIcon;
    private ImageIcon databaseBufferIcon;
    public DeviceState connectionState = DeviceState.DISCONNECTED;
    /**
     * Compared with deviceKey in updateLabel: a device key that differs from it gets the BT
     * suffix.
     */
    public String shimmerKey = "";
    /**
     * Never null once a constructor finishes; null or empty input is replaced by
     * Collections.emptyList(), which cannot be added to.
     */
    private List children = new ArrayList();
	public NodeType nodeType = NodeType.UNKNOWN;
    public Algorithm algorithm;
    public DeviceSettings deviceSettings;
	public ChannelDetails channelDescriptor;
	private String units = "no_units";
	public double sampleRate = 0.0D;
	public double percentUsed = 0.0D;
	public double signalStrength = 0.0D;
    /**
     * Boxed, but setBatteryLevel stores it from a primitive double, so it holds a value after
     * every state update.
     */
    private Double batteryLevel = 100.0D;
    private double bufferFill = 0.0D;
	public String hardwareVersion = "";
	public String sessionName = "";
	public long timestamp;
	public int sequenceNumber = 0;
	private List childList = new ArrayList();
    /**
     * Shared map from IconKey to ImageIcon; every lookup casts the value to ImageIcon. Only the
     * constructors that take a map set it.
     */
    private HashMap iconMap;
    private boolean pendingUpdate = false;
    public boolean isAvailable = false;
    public boolean isActive = false;
    private boolean isDetected = false;
    public boolean isStreaming = false;
    public boolean isRecordingSd = false;
    private boolean isConfigured = false;
    private boolean isSynced = false;
    private boolean databaseError = false;
    private boolean sdError = false;
    private boolean isLocked = false;
    private boolean isSelected = false;
    private boolean isHighlighted = false;
    private boolean isPressed = false;
    /**
     * Ordinal of a ButtonType, compared against ButtonType constants' ordinal() values in the icon
     * methods.
     */
    private int activeButton = 0;
    private boolean isWide = false;
    private Color backgroundColor = Color.white;
    public boolean isDatabaseEnabled = false;
    public boolean isConfigOk = true;
    public boolean isWarning = false;
    private boolean firmwareCompatible = true;
    private boolean sensorSupported = true;
    private boolean isConnectable = true;
    private boolean isDeviceEnabled = true;
    /**
     * Changed only by applyDeviceState, and only when the count it is given is positive.
     */
    public int updateCount = 0;
    private DevicePacket configuration = new DevicePacket();
    public DaughterCardId deviceInfo = new DaughterCardId();
    private boolean isAlternateName = false;
    private SensorDetails sensorInfo;
    private String statusText = "";
    
	/**
	 * Builds a plain labelled node without an icon map; the icon methods read iconMap, so those
	 * need a node built by one of the other constructors.
	 */
	public LiveDataNode(NodeType p_node_type, String p_label, List p_children) {
		nodeType = p_node_type;
		label = p_label;
		children = p_children;
        if (children == null) {
          children = Collections.emptyList();
        }
	}
    
	/**
	 * Device-row constructor. Starting icons are set first, and then either the attached device's
	 * state is loaded or a disconnected default is applied; both routes go through
	 * applyDeviceState, which sets stateIcon and the button icons for real.
	 */
	public LiveDataNode(NodeType nodeType, ShimmerDevice p_shimmer, String p_source, String p_node_key, String p_label, HashMap p_icon_map, DeviceState p_connection_state, String p_shimmer_key, List p_children) {
        iconMap = p_icon_map;
        this.nodeType = nodeType;
        sourceName = p_source;
        deviceKey = p_node_key;
        originalLabel = p_label;
        label = originalLabel;
        iconMap = p_icon_map;
        connectionState = p_connection_state;
        shimmerKey = p_shimmer_key;
        bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_GREY));
        calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_LIGHT_GREY));
        streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_DISABLED));
        // isConfigOk still holds its initial true here, so the plain disabled configure icon is
        // taken; applyDeviceState later sets the real flag and updateStateIcons picks the icon
        // again.
        if (isConfigOk) {
            configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED));
        } else {
            configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED_WITH_ERROR));
        }
        
        recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
        if (p_shimmer != null) {
            loadFromDevice(p_shimmer);
        } else {
        	// No device attached: apply the default state
	        hardwareVersion = "";
	        description = "";
	
	    	// deviceName is still empty here, so the label gets only the source suffix and no
	    	// bracketed name.
	    	this.updateLabel(deviceName);
	        databaseError = false;
	        sdError = false;
	        isAvailable = false;
	        isDetected = false;
	        isActive = false;
	        isConfigOk = true;
	        isConnectable = true;
	        isWarning = false;
	        isStreaming = false;
	        isRecordingSd = false;
	        batteryLevel = 0.0D;
	        // Passes a fresh packet and card id, an update count of 0 so the stored count stays,
	        // and sampleRate 0.0, which makes the rate label "Unknown".
	        this.applyDeviceState(p_connection_state, new DevicePacket(), new DaughterCardId(), 
	    	        description, databaseError, sdError, 
	    	        isAvailable, isDetected, isActive, isConfigOk, 
	    	        isConnectable, isWarning, isStreaming, isRecordingSd, 
	    	        batteryLevel, BatteryLevel.UNKNOWN, sampleRate, 0, "");
        }
        
        // setWide sets the device row height (72, or 88 when wide); setDatabaseEnabled picks the
        // record and buffer icons for the current flags.
        setWide(isWide);
        setDatabaseEnabled(isDatabaseEnabled);
        // Device rows always start with no children; setChildren attaches them later.
        children = null;
        if (children == null) {
            children = Collections.emptyList();
        }

        isEditable = false;
        isDataRow = false;
        hasDetailsPanel = true;
        // createDetailsPanel casts detailsRenderer to this renderer type, so only nodes built here
        // can build a details panel.
        detailsRenderer = new LiveDataShimmerDetailsPanelRenderer();
        foregroundColor = Color.DARK_GRAY;
    }
    

	/**
	 * Takes source, keys, label and shimmer key from the sensor details. sensorInfo is stored only
	 * after the delegated constructor returns, so it is null during that constructor's state and
	 * icon work.
	 */
	public LiveDataNode(NodeType p_node_type, ShimmerDevice p_shimmer, SensorDetails p_sensor, HashMap p_icon_map, DeviceState p_connection_state) {
		this(p_node_type, p_shimmer, p_sensor.source, p_sensor.deviceKey, p_sensor.label, p_icon_map, p_connection_state, p_sensor.shimmerKey, null);
    	sensorInfo = p_sensor;
	}
    
    /**
     * Sets stateIcon from the connection state (CONFIGURING shares the connecting icon), then
     * picks button icons by whether the device is both available and active. A pressed button gets
     * its highlighted variant, and a keyboard device key leaves the configure and calibrate icons
     * unchanged.
     */
    private void updateStateIcons() {
        if (connectionState == DeviceState.STREAMING) {
        	stateIcon = ((ImageIcon)iconMap.get(IconKey.STATE_STREAMING));
        }
        else if (connectionState == DeviceState.CONNECTING) {
        	stateIcon = ((ImageIcon)iconMap.get(IconKey.STATE_CONNECTING));
        }
        else if (connectionState == DeviceState.CONNECTED) {
        	stateIcon = ((ImageIcon)iconMap.get(IconKey.STATE_CONNECTED));
        }
        else if (connectionState == DeviceState.CONFIGURING) {
        	stateIcon = ((ImageIcon)iconMap.get(IconKey.STATE_CONNECTING));
        }
        else {
            stateIcon = ((ImageIcon)iconMap.get(IconKey.STATE_DISCONNECTED));
        }
      
        if (isAvailableAndActive()) {
            // A pressed connect button on a live device shows the red icon; otherwise the blue
            // one.
            if(isPressed && activeButton == ButtonType.BTN_CONNECT_DISCONNECT.ordinal()) {
                bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_RED_PRESSED));
            }else {
                bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_PRESSED));
        	}
            if (isPressed && activeButton == ButtonType.BTN_CONFIGURE.ordinal()) {
                if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                    if (isConfigOk) {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_BLUE));
                    } else {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_BLUE_WITH_ERROR));
                    }
                }
            } else {
                if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                    if (isConfigOk) {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_GREY));
                    } else {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_GREY_WITH_ERROR));
                    }
                }
            }
            // Calibrate is offered only while streaming; when not streaming the calibrate icon
            // keeps whatever it held before.
            if (isStreaming) {
                streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING));
                if (isPressed && activeButton== ButtonType.BTN_CALIBRATE.ordinal() && !deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                    calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_BLUE));
                } else {
                    if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                        calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_GREY));
                    }
                }
            } else {
                if (isPressed && activeButton == ButtonType.BTN_STREAM.ordinal()) {
                    streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_ENTER_START));
                } else {
                    streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_EXIT));
                }
            }

            // Record icon depends on three things. With the database on and SD recording with no
            // database or SD error, it is database-and-SD green. With the database off and an SD
            // error, it is disabled.
            if (isDatabaseEnabled) {
                if ((isRecordingSd) && (!databaseError) && (!sdError)) {
                    recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_AND_SD_GREEN));
                } else {
                    recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_GREEN));
                }
            }   else {
                if ((isRecordingSd) && (!databaseError) && (!sdError)) {
                    recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_SD_GREEN));
                } else {
                    recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
                }
            }

        } else {
            // For disconnected, failed or lost states a pressed connect button shows the hover
            // icon, else grey, and recording is shown disabled. Other states, such as connecting,
            // show the blue icon and keep the record icon.
            if ((connectionState == DeviceState.DISCONNECTED) || (connectionState == DeviceState.CONNECTION_FAILED) || (connectionState == DeviceState.CONNECTION_LOST)) {
                if (isPressed && activeButton == ButtonType.BTN_CONNECT_DISCONNECT.ordinal()) {
                    bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_ENTER));
                }
                else {
                    bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_GREY));
                }
                recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
            } else {
                bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_PRESSED));
            }
            // Without a live device, configure, calibrate and streaming are always shown disabled.
            if (isConfigOk) {
                configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED));
            } else {
                configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED_WITH_ERROR));
            }
            calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_LIGHT_GREY));
            streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_DISABLED));
        }
    }


    /**
     * Data-row constructor. setSampleRate runs here so samplingRateLabel is ready; the row is not
     * editable, has no details panel and is 20 pixels high.
     */
    public LiveDataNode(NodeType p_node_type, String p_label, HashMap p_icon_map, String p_node_key, String p_device_name, double p_sampling_rate, String p_shimmer_key, List p_children) {
    	iconMap = p_icon_map;
        deviceKey = p_node_key;
        deviceName = p_device_name;
        setSampleRate(p_sampling_rate);
        nodeType = p_node_type;
        label = p_label;
    	children = p_children;
        iconMap = p_icon_map;
        shimmerKey = p_shimmer_key;
        if (children == null) {
            children = Collections.emptyList();
        }
        isEditable = false;
        isDataRow = true;
        hasDetailsPanel = false;
        setRowHeight(20);
    }


    /**
     * Channel-row constructor. deviceKey takes the shimmer key and deviceName takes the label
     * argument; units and shortName come from the channel details.
     */
    public LiveDataNode(NodeType p_node_type, ChannelDetails p_channel, HashMap p_icon_map, String p_shimmer_key, String p_label, double p_sampling_rate, boolean p_is_alternate_label, List p_children) {
    	iconMap = p_icon_map;
        nodeType = p_node_type;
    	isAlternateName = p_is_alternate_label;
    	// Alternate channel names are marked with an asterisk
    	label = (p_channel.label + (isAlternateName ? "*" : ""));
    	shortName = p_channel.shortName;
    	channelDescriptor = p_channel;
    	units = channelDescriptor.unit;
        deviceKey = p_shimmer_key;
        deviceName = p_label;
        setSampleRate(p_sampling_rate);
        // Channel rows are leaves: children is always the empty list.
        children = null;
        if (children == null) {
            children = Collections.emptyList();
        }
        isDataRow = true;
        hasDetailsPanel = false;
        setRowHeight(20);
    }
    

	/**
	 * Recursive: root and device nodes merge their children's maps, while other nodes build one
	 * DataParser keyed by deviceKey. putAll overwrites equal keys, so when two children share a
	 * device key the later child's parser wins. Returns null, not an empty map, when nothing was
	 * collected.
	 */
	public ConcurrentSkipListMap collectDataMap() {
      ConcurrentSkipListMap data_map = new ConcurrentSkipListMap();
      if ((nodeType == NodeType.ROOT) || (nodeType == NodeType.SHIMMER_DEVICE)) {
            for (Iterator iter = children.iterator(); iter.hasNext(); ) {
              LiveDataNode child = (LiveDataNode)iter.next();
              // Children that collected nothing return null and are skipped.
              ConcurrentSkipListMap child_map= child.collectDataMap();
              if(child_map != null) {
            	  data_map.putAll(child_map);
              }
            }
      } else {
          // Writes the stripped name back into deviceName, so "Dev-RNI" becomes "Dev" from here
          // on, and getUniqueKey changes with it.
          deviceName = deviceName.replaceAll("-SPP", "");
          deviceName = deviceName.replaceAll("-RNI", "");

          DataParser data_parser = new DataParser(deviceName, deviceKey, sampleRate);

          if (nodeType == NodeType.CHANNEL) {
                if (channelDescriptor != null)
                {
                  ConfigChannel data_descriptor = createDataDescriptor();
                  data_parser.channels.add(data_descriptor);
                }
          }
          else if (nodeType == NodeType.SENSOR) {
        	  // A sensor with no children describes itself; otherwise it adds one descriptor per
        	  // child, built from each child's own deviceName, channel details and alternate flag.
        	  // Every child must be a LiveDataNode because of the cast.
        	  if (children.size() == 0) {
                  if (channelDescriptor != null) {
                      ConfigChannel data_descriptor = createDataDescriptor();
                      data_parser.channels.add(data_descriptor);
                    }
                }
        	  else {
            		for (LiveDataNode child : (List<LiveDataNode>) children) {
                        ConfigChannel data_descriptor = child.createDataDescriptor();
                        data_parser.channels.add(data_descriptor);
                	}
        		}
          }

          // Nodes of other types, or ones without channel details, build a parser with no channels
          // and add nothing, so the result is null.
          if (data_parser.channels.size() > 0) {
              data_map.put(deviceKey, data_parser);
          }
      }

      if (data_map.size() > 0) {
        return data_map;
      }

      return null;
    }


    /**
     * Wraps this node's deviceName, channel details and alternate-name flag in a chart channel for
     * the parser.
     */
    private ConfigChannel createDataDescriptor() {
      ConfigChannel data_descriptor = new ConfigChannel(deviceName, channelDescriptor, isAlternateName);
      return data_descriptor;
    }

	/**
	 * Falls back to the disabled icon when none is set or the database is off, and stores it, so
	 * only a later setBufferFill or setDatabaseEnabled brings back a fill-based icon.
	 */
	public ImageIcon getDatabaseBufferIcon() {
		if ((databaseBufferIcon == null) || (!isDatabaseEnabled)) {
			databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_DISABLED));
		}
	    return databaseBufferIcon;
	}
	
	/**
	 * Returns the stored list itself; it may be the empty list that cannot be added to.
	 */
	public List getChildren() {
		return children;
	}

	@Override
	public String toString() {
        return label;
	}

	
	/**
	 * Records which button is pressed and, for device rows only, rebuilds the icons: base icons
	 * come first and the pressed-button override comes after, so the pressed look wins. tree_model
	 * must be a TreeTableModel, since it is cast without a check.
	 */
	public void updateButtonState(int activeButton, boolean isPressed, TreeModel tree_model) {
        this.activeButton = activeButton;
        this.isPressed = isPressed;
        TreeTableModel model = (TreeTableModel)tree_model;
        if (nodeType == NodeType.SHIMMER_DEVICE) {
            if (isAvailableAndActive()) {
                bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_PRESSED));
                if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                    if (isConfigOk) {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_GREY));
                    } else {
                        configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_GREY_WITH_ERROR));
                    }
                }
                if (isStreaming) {
                    streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING));
                    if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                        calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_GREY));
                    }
                } else {
                    if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                        streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_EXIT));
                        calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_LIGHT_GREY));
                    }

                }
                // Same record-icon outcomes as in updateStateIcons: the database flag decides
                // first, and SD recording with no errors upgrades it.
                if (isDatabaseEnabled) {
                    if ((isRecordingSd) && (!databaseError) && (!sdError)) {
                        recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_AND_SD_GREEN));
                    } else {
                        recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_GREEN));
                    }
                }   else if (isRecordingSd) {
                        if ((!databaseError) && (!sdError)) {
                            recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_SD_GREEN));
                        } else {
                            recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
                        }
                    }   else {
                        recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
                }
                // At most one override applies. Calibrate shows pressed only while streaming, and
                // the stream button shows a stop hint while streaming and a start hint otherwise.
                if ((activeButton == ButtonType.BTN_CONNECT_DISCONNECT.ordinal()) && (isPressed)) {
                    bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_RED_PRESSED));
                } else if ((activeButton == ButtonType.BTN_CONFIGURE.ordinal()) && (isPressed)) {
                        if (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase())) {
                            if (isConfigOk) {
                                configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_BLUE));
                            } else {
                                configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_BLUE_WITH_ERROR));
                            }
                        }
                    } else if ((activeButton == ButtonType.BTN_CALIBRATE.ordinal()) && (isPressed)) {
                            if ((isStreaming) && (!deviceKey.toLowerCase().equals(DeviceKind.KEYBOARD.toString().toLowerCase()))) {
                                calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_BLUE));
                            }
                        } else if ((activeButton == ButtonType.BTN_STREAM.ordinal()) && (isPressed)) {
                                if ((isPressed) && (isStreaming))
                                    streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_ENTER_STOP));
                                else
                                    streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_ENTER_START));
                            }
            }
            else {
                // With no connected sensor and no available device, a pressed connect button shows
                // the hover icon unless already connecting; otherwise the icon follows the
                // connection state. A connected sensor or an available device shows blue.
                if (((sensorInfo == null) || (!sensorInfo.isConnected)) && (!isAvailable)) {
                    if ((activeButton == ButtonType.BTN_CONNECT_DISCONNECT.ordinal()) && (isPressed) && (connectionState != DeviceState.CONNECTING))
                        bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_ENTER));
                    else if ((connectionState == DeviceState.DISCONNECTED) || (connectionState == DeviceState.CONNECTION_FAILED) || (connectionState == DeviceState.CONNECTION_LOST)) {
                            bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_GREY));
                        } else {
                            bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_PRESSED));
                        }
                } else {
                    bluetoothIcon = ((ImageIcon)iconMap.get(IconKey.BLUETOOTH_BLUE_PRESSED));
                }
                if (isConfigOk) {
                    configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED));
                } else {
                    configureIcon = ((ImageIcon)iconMap.get(IconKey.CONFIGURE_DISABLED_WITH_ERROR));
                }
                calibrateIcon = ((ImageIcon)iconMap.get(IconKey.CALIBRATE_LIGHT_GREY));
                streamingIcon = ((ImageIcon)iconMap.get(IconKey.STREAMING_DISABLED));
                recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
            }
        }
        else if ((nodeType == NodeType.SENSOR) || (nodeType == NodeType.CHANNEL)) {
        	}
	}
	 


	/**
	 * Always sets the grey log-and-stream icon, whatever isOn holds.
	 */
	public void updateLogAndStreamIcon(boolean isOn) {
            logAndStreamIcon = ((ImageIcon)iconMap.get(IconKey.LOGANDSTREAM_GREY));
	}


	/**
	 * Null or empty input becomes the shared empty list. Any other list is kept as given, so later
	 * changes to it by the caller show up in this node.
	 */
	public void setChildren(List p_children) {
        if (p_children == null) {
            children = Collections.emptyList();
            return;
        }

        if (p_children.size() == 0) {
            children = Collections.emptyList();
            return;
        }

        children = p_children;
	}

	
    /**
     * Reception bands while streaming: above 0 and below 50 is bad, 50 up to below 90 is poor, 90
     * and up is good. For example, 75 gives poor. Zero, negative, or any value while not streaming
     * gives none. loadFromDevice calls this before applyDeviceState, so it reads the earlier
     * isStreaming.
     */
    public void setSignalStrength(double p_signal_strength) {
        signalStrength = p_signal_strength;

        if ((signalStrength <= 0.0D) || (!isStreaming)) {
          receptionIcon = ((ImageIcon)iconMap.get(IconKey.RECEPTION_NONE));
        } 
        else { 
        	if ((signalStrength > 0.0D) && (signalStrength < 50.0D)) {
        		receptionIcon = ((ImageIcon)iconMap.get(IconKey.RECEPTION_BAD));
        	} else { 
        		if (signalStrength < 90.0D) {
        			receptionIcon = ((ImageIcon)iconMap.get(IconKey.RECEPTION_POOR));
        		} else {
        			receptionIcon = ((ImageIcon)iconMap.get(IconKey.RECEPTION_GOOD));
        		}
      		}
      	}
    }
    

    private void setBatteryLevel(double p_battery_level) {
    	batteryLevel = p_battery_level;
    }

	   
    /**
     * Null or any other level matches no branch and leaves the previous battery icon in place.
     */
    private void updateBatteryIcon(BatteryLevel p_battery_level) {
    	if (p_battery_level == BatteryLevel.UNKNOWN) {
        	batteryIcon = ((ImageIcon)iconMap.get(IconKey.BATTERY_UNKNOWN));
    	} else if (p_battery_level == BatteryLevel.LOW) {
        	batteryIcon = ((ImageIcon)iconMap.get(IconKey.BATTERY_LOW));
    	} else if (p_battery_level == BatteryLevel.MEDIUM) {
        	batteryIcon = ((ImageIcon)iconMap.get(IconKey.BATTERY_MEDIUM));
    	} else if (p_battery_level == BatteryLevel.HIGH) {
    		batteryIcon = ((ImageIcon)iconMap.get(IconKey.BATTERY_HIGH));
    	}
    }
	
    /**
     * While streaming, 12.345 gives "12.3%", formatted in the default locale. Otherwise it also
     * resets percentUsed to 0.
     */
    public String getPercentUsedText() {
        if (isStreaming) {
          return String.format("%.1f", new Object[] { Double.valueOf(percentUsed) }) + "%";
        }

        percentUsed = 0.0D;
        return "N/A";
	}

    /**
     * Rounds up: 42.1 gives "≈43%". When not streaming it zeroes signalStrength but leaves
     * receptionIcon as it was.
     */
    public String getSignalStrengthText() {
        if (isStreaming) {
          return "≈" + String.valueOf((int)Math.ceil(signalStrength)) + "%";
        }

        signalStrength = 0.0D;
        return "N/A";
	}

	/**
	 * A stored icon is shown only while the device is available; otherwise the no-reception icon
	 * is used.
	 */
	public ImageIcon getReceptionIcon() {
		if ((receptionIcon != null) && (isAvailable)) {
			return receptionIcon;
		}
	    return ((ImageIcon)iconMap.get(IconKey.RECEPTION_NONE));
	}

	public ImageIcon getBatteryIcon() {
		if ((batteryIcon != null) && (isAvailable)) {
			return batteryIcon;
		}
		return ((ImageIcon)iconMap.get(IconKey.BATTERY_UNKNOWN));
	}
	
	/**
	 * Follows isActive rather than isAvailable: 87.26 gives "≈87.3%", and an inactive device gives
	 * "N/A".
	 */
	public String getBatteryLevelText() {
		if (isActive) {
			return "≈" + String.format("%.1f", new Object[] { Double.valueOf(batteryLevel) }) + "%";
		}

		return "N/A";
	}

	public DevicePacket getConfiguration() {
	    return configuration;
	}

    /**
     * Builds label from originalLabel, a source suffix and the bracketed device name without
     * "-SPP"/"-RNI". For example, "Unit" from a source containing "Shimmer", with deviceKey
     * different from shimmerKey and p_label "Dev-SPP", gives "Unit-BT (Dev)". deviceName keeps the
     * unstripped value.
     */
    public void updateLabel(String p_label) {
        String sep = "-";
        String display_name = originalLabel;
        deviceName = p_label;
        String stripped_name = deviceName.replaceAll("-SPP", "");
        stripped_name = stripped_name.replaceAll("-RNI", "");
        label = display_name;
        // Shimmer devices whose key differs from the shimmer key are Bluetooth Classic, the rest BLE
        if (sourceName.contains("Shimmer")) {
          if (!deviceKey.equals(shimmerKey))
            label = (label + sep + "BT");
          else
            label = (label + sep + "BLE");
        }
        else if ((sourceName.contains("S3BLE")) || (sourceName.contains("Verisense")) || (sourceName.contains("S3BLE")))
        {
          label = (label + sep + "BLE");
        }

        // An empty stripped name adds no brackets, as when the device constructor runs without a
        // device.
        if (!stripped_name.isEmpty())
          label = (label + " (" + stripped_name + ")");
    }

    public void setBackgroundColor(Color background_color) {
       backgroundColor = background_color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

	@Override
	public Color getColor() {
	    // The base class reads the row colour through this; it returns the same value as
	    // getBackgroundColor.
	    return backgroundColor;
	}


	public void setHighlighted(boolean p_is_highlighted) {
		isHighlighted = p_is_highlighted;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public boolean isPressed() {
	    return isPressed;
	}

	public boolean hasDatabaseError() {
	    return databaseError;
	}

	public boolean isConnectable()  {
	    return isConnectable;
	}

	public int getActiveButton() {
		return activeButton;
	}

	public void setSelected(boolean p_is_selected) {
		isSelected = p_is_selected;
	}

	public boolean isSelected() {
		return isSelected;
	}
	
    /**
     * Zero or negative gives "Unknown"; other values are formatted by SettingsDefaults with "Hz"
     * appended.
     */
    public void setSampleRate(double p_sample_rate) {
        sampleRate = p_sample_rate;
        if (sampleRate <= 0.0D) {
        	samplingRateLabel = "Unknown";
        } else {
        	samplingRateLabel = (SettingsDefaults.formatSamplingRate(sampleRate) + "Hz");
        }
    }

	/**
	 * Bounds are inclusive: 20 is good, 20.1 is ok, 60 is poor, 60.5 is bad. With the database off
	 * the icon is always disabled.
	 */
	public void setBufferFill(double buffer_fill) {
		bufferFill = buffer_fill;
		if (isDatabaseEnabled) {
			if (bufferFill <= 20.0D) {
        		databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_GOOD));
			} else if (bufferFill <= 40.0D) {
        		databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_OK));
			} else if (bufferFill <= 60.0D) {
        		databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_POOR));
			} else {
        		databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_BAD));
			}
		} else {
        	databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_DISABLED));
	    }
	}

	/**
	 * Firmware compatibility is recomputed every time the configuration changes; sensor support is
	 * not.
	 */
	public void setConfiguration(DevicePacket p_configuration) {
		configuration = p_configuration;
		computeFirmwareCompatible();
	}
	
    public void setWide(boolean p_wide) {
        isWide = p_wide;
        updateSize();
    }

    // Device rows are taller than sensor and channel rows
    private void updateSize() {
      // Every type other than sensor and channel, root included, gets device-row heights.
      if ((nodeType != NodeType.SENSOR) && (nodeType != NodeType.CHANNEL)) {
        if (isWide)
          setRowHeight(88);
        else
          setRowHeight(72);
      }
      else {
        setRowHeight(20);
      }
	}

	/**
	 * Recomputes the height before each read, so direct changes to nodeType or isWide take effect
	 * without calling setWide.
	 */
	@Override
	public int getRowHeight() {
	    updateSize();
 	    return super.getRowHeight();
	}

	public boolean isWide() {
		return isWide;
	}
	
	public boolean isAvailableAndActive() {
		if (isAvailable && isActive) {
			return true;
		}
		return false;
	}

	/**
	 * Combines deviceName and shortName, e.g. "Dev_AX"; because collectDataMap can strip
	 * deviceName, a key taken before that call may differ from one taken after.
	 */
	public String getUniqueKey() {
		return deviceName + "_" + shortName;
	}

	@Override
	protected JPanel createDetailsPanel() {
		// Needs the renderer set by the device-row constructor; on other nodes the cast fails.
		detailsPanel = ((LiveDataShimmerDetailsPanelRenderer)detailsRenderer).createPanel(this);
		return detailsPanel;
	}

	/**
	 * Restores UI flags from a saved snapshot. setDatabaseEnabled refreshes the record and buffer
	 * icons, and the row height follows on the next getRowHeight call.
	 */
	public void applyState(LiveDataState p_state) {
        isSelected = p_state.selected;
        isHighlighted = p_state.highlighted;
        isWide = p_state.wide;
        isPressed = p_state.pressed;
        activeButton = p_state.activeButton;
        backgroundColor = p_state.backgroundColor;
        isDatabaseEnabled = p_state.databaseEnabled;
        setDatabaseEnabled(isDatabaseEnabled);
        sequenceNumber = p_state.sequenceNumber;
	}

	/**
	 * Enabling always resets the buffer icon to good, whatever bufferFill holds; the next
	 * setBufferFill sets the icon from the real fill.
	 */
	public void setDatabaseEnabled(boolean enabled) {
		isDatabaseEnabled = enabled;
        if (isDatabaseEnabled) {
            if ((isRecordingSd) && (!databaseError) && (!sdError)) {
              recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_AND_SD_GREEN));
            } else {
              recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DATABASE_GREEN));
            }
          	databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_GOOD));
        } else {
            if ((isRecordingSd) && (!databaseError) && (!sdError)) {
                recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_SD_GREEN));
            } else {
                recordIcon = ((ImageIcon)iconMap.get(IconKey.RECORD_DISABLED));
            }
            databaseBufferIcon = ((ImageIcon)iconMap.get(IconKey.DATABASE_BUFFER_DISABLED));
        }
	}


    /**
     * Sets label, signal, session and usage straight from the device, then passes the rest to
     * applyDeviceState with the Bluetooth sampling rate, a battery band from
     * BatteryLevel.forPercent, and an update count of -1 so the stored count stays.
     */
    public void loadFromDevice(ShimmerDevice p_device) {
      hardwareVersion = p_device.getHardwareVersion();
      timestamp = p_device.getTimestamp();
      sessionName = p_device.getSessionName();
      setSignalStrength(p_device.signalStrength);
      updateLabel(p_device.getDeviceName());
      percentUsed = p_device.getPercentUsed();
      String description_ = p_device.description;
      DevicePacket configuration_ = p_device.devicePacket;
      DaughterCardId device_info = p_device.daughterCardId;

      DeviceState connection_state_ = p_device.state;
      boolean databaseError_ = p_device.hasDatabaseError();
      boolean sdError_ = p_device.hasSdError();
      boolean isAvailable_ = p_device.isAvailable();
      boolean isSynced_ = p_device.isSynced();
      boolean Detected_ = p_device.isDetected();
      boolean isConfigOk_ = p_device.isConfigOk();
      // This local shadows the field of the same name; the field gets its value inside
      // applyDeviceState.
      boolean isConnectable = p_device.isConnectable();
      boolean isWarning_ = p_device.isWarning();
      boolean isStreaming_ = p_device.isStreaming();
      boolean isRecordingSd_ = p_device.isRecordingSd();
      Double batteryLevel_ = p_device.getBatteryLevel();
      BatteryLevel batteryLevelState_ = BatteryLevel.forPercent(batteryLevel_);
      Double sampleRate_ = p_device.getSamplingRate(ConnectionType.BLUETOOTH);
      String statusText_= p_device.getStatusText();
      
      this.applyDeviceState(connection_state_, configuration_, device_info, 
      description_, databaseError_, sdError_, 
      isAvailable_, isSynced_, Detected_, isConfigOk_, 
      isConnectable, isWarning_, isStreaming_, isRecordingSd_, 
      batteryLevel_, batteryLevelState_, sampleRate_, -1, statusText_);

    }
    
    /**
     * Stores the flags before updateStateIcons runs, because it reads isAvailable, isActive,
     * isStreaming, isConfigOk and connectionState. connectionState is assigned last, just before
     * the icons are recomputed. A null battery level or sample rate throws when unboxed.
     */
    public void applyDeviceState(DeviceState connection_state_, DevicePacket configuration_, DaughterCardId device_info,
	        String description_, boolean databaseError_, boolean sdError_, 
	        boolean isAvailable_, boolean isSynced_, boolean isActive_, boolean isConfigOk_, 
	        boolean isConnectable_, boolean isWarning_, boolean isStreaming_, boolean isRecordingSd_, 
	        Double batteryLevel_, BatteryLevel batteryLevelState_, Double sampleRate_, int updateCount_, String statusText_) {

        isAvailable = isAvailable_;
        isActive = isActive_;
        isConfigOk = isConfigOk_;
        isConnectable = isConnectable_;
        isWarning = isWarning_;
        isStreaming = isStreaming_;
        isRecordingSd = isRecordingSd_;
        setBatteryLevel(batteryLevel_);
        updateBatteryIcon(batteryLevelState_);
        // Only positive counts replace the stored one
        if(updateCount_>0) {
        	updateCount = updateCount_;
        }
        setConfiguration(configuration_);
        deviceInfo = device_info;
        setSampleRate(sampleRate_);
        isSynced = isSynced_;
        databaseError = databaseError_;
        sdError = sdError_;
        description = description_;
        statusText = statusText_;
        connectionState = connection_state_;
        updateStateIcons();
	}

    public boolean getDatabaseError()
    {
      return databaseError;
    }

    public boolean hasSdError()
    {
      return sdError;
    }

    /**
     * Caches the result in firmwareCompatible for the current configuration.
     */
    public boolean computeFirmwareCompatible()
    {
    	firmwareCompatible = SettingsDefaults.isFirmwareCompatible(configuration);
        return firmwareCompatible;
    }

    /**
     * Caches sensor support for the current configuration; since setConfiguration does not refresh
     * this, call it again after the configuration changes.
     */
    public boolean computeSensorSupported()
    {
    	sensorSupported = SettingsDefaults.isSensorSupported(configuration);
        return sensorSupported;
    }

    public boolean isBluetoothUsable()
    {
      // On macOS a status text starting with "RN42" in any case, e.g. "rn42-x", makes Bluetooth
      // unusable; otherwise the device-enabled flag decides.
      boolean usable = true;
      if ((AppConfig.isMac()) && 
        (statusText.toUpperCase().startsWith("RN42"))) {
        usable = false;
      }
      else
      {
        usable = isDeviceEnabled;
      }

      return usable;
    }

    /**
     * A null status makes getStatusText throw, since it calls isEmpty on it.
     */
    public void setStatusText(String status_text)
    {
      statusText = status_text;
    }

    public String getStatusText() {
      // An empty status shows as "N/A".
      if (statusText.isEmpty()) {
        return "N/A";
      }

      return statusText;
    }

    public boolean getSdError() {
      return sdError;
    }

    public boolean isLocked() {
      return isLocked;
    }    
    
}
