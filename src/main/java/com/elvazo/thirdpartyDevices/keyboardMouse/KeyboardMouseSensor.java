/*
 * Captures the latest key press through an AWT key dispatcher and reports it as the keystroke
 * channel of the Keyboard Listener group. KeyEventListener writes the key code, event time and LSL
 * clock into package-private fields. On each poll, processData copies them into the packet and
 * resets the code to 0, so each press is reported once. Only the last press before a poll is kept;
 * an earlier one is overwritten.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelGroup;
import com.elvazo.sensors.AbstractSensor;
import com.elvazo.sensors.SensorPacket;
import com.elvazo.sensors.SensorType;
import com.elvazo.thirdpartyDevices.hid.AbstractHidDevice;

import java.awt.KeyboardFocusManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KeyboardMouseSensor extends AbstractSensor {

	private static ChannelGroup keyChannel = new ChannelGroup(KeyboardListenerName.listenerLabel, null, Arrays.asList(KeystrokeName.keystrokeLabel));
	private static Map channelsById;
	static {
		final LinkedHashMap<Integer, ChannelGroup> byId = new LinkedHashMap<Integer, ChannelGroup>();
		// 1001 matches the packet source that both keyboard devices register for this sensor.
		byId.put(1001, keyChannel);
		channelsById = Collections.unmodifiableMap(byId);
	}

	private static ChannelDetails keyChannelInfo;
	static {
		keyChannelInfo = new ChannelDetails(
				KeystrokeName.keystrokeLabel,
				KeystrokeName.keystrokeLabel,
				KeystrokeName.keystrokeLabel,
				"ASCII", Arrays.asList(CalibrationType.CAL), true, true);
	}

	private static Map channelsByName;
	static {
		final LinkedHashMap<String, ChannelDetails> byName = new LinkedHashMap<String, ChannelDetails>();
		byName.put(KeystrokeName.keystrokeLabel, keyChannelInfo);
		channelsByName = Collections.unmodifiableMap(byName);
	}

	@Override
	public void setupChannels() {
		super.setChannelMaps(channelsById, channelsByName);
	}

	/**
	 * Written by KeyEventListener on each press. 0 means no press is pending, and processData
	 * resets it to 0 after reporting.
	 */
	int lastKeyCode = 0;
	long lastKeyTime = 0;
	double lastKeyClock = 0.0;

	/**
	 * Transient, so it is not written when this sensor is serialised.
	 */
	private final transient KeyEventListener keyEventListener = new KeyEventListener(this);
	
	public KeyboardMouseSensor(AbstractHidDevice shimmerDevice) {
		super(SensorType.KEYBOARD_MOUSE, shimmerDevice);
		// The ChannelDetails is static, so this setting applies to every instance.
		keyChannelInfo.calibrationType = CalibrationType.CAL;
		initChannels();

		// The dispatcher is registered with the current focus manager until the sensor stops.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventListener);
	}

	@Override
	public void onStart() {
		// Removing and then adding re-registers the dispatcher whether or not onStop ran before.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventListener);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventListener);
	}

	@Override
	public void onStop() {
		// After this, key presses are no longer recorded, and polls report 0.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventListener);
	}

	@Override
	public void onReset() {
	}

	@Override
	public DataPacket processData(SensorPacket sensorPacket, byte[] newBytes, ConnectionType connectionType,
			DataPacket dataPacket, boolean millis, double newTimeStamp) {
		// Only the Keyboard Listener group is handled; other packets pass through unchanged.
		if(sensorPacket.sensorInfo.sensorName.equals(KeyboardListenerName.listenerLabel)){
			for(ChannelDetails channelDetails:sensorPacket.channels){
				if(channelDetails.objectClusterName.equals(KeystrokeName.keystrokeLabel)){
					// 0 when no key was pressed since the last packet.
					dataPacket.addValue(channelDetails, lastKeyCode);
					
					// No key pressed since the last packet: the packet keeps no local clock.
					if(lastKeyCode == 0){
						return dataPacket;
					} else {
						// The packet carries the key event's own time and clock, not the poll
						// time; KeyboardDevice keeps only packets with this nonzero clock.
						dataPacket.timestamp = lastKeyTime;
						dataPacket.localClock = lastKeyClock;
						// Resetting to 0 means the next poll reports no key unless a new press
						// arrives first.
						lastKeyCode = 0;
					}
				}
			}
		}

		return dataPacket;
	}

	@Override
	public void handlePacket(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	@Override
	public void handleResponse(ShimmerDevice shimmerDevice, byte[] newBytes, ConnectionType connectionType) {
	}

	/**
	 * Value reads, writes and channel queries are not supported and return null or false.
	 */
	@Override
	public Object readValue(Integer chanId, String name) {
		return null;
	}

	@Override
	public Object readValue(Integer chanId, String name, Object obj) {
		return null;
	}

	@Override
	public void setRate(double fs) {
	}

	@Override
	public boolean setEnabled(int chanId, boolean enabled) {
		return false;
	}

	@Override
	public boolean hasChannel(String channel) {
		return false;
	}

	@Override
	public LinkedHashMap getChannelMap() {
		return null;
	}

	@Override
	public boolean writeValue(int chan, Object value, ConnectionType conType) {
		return false;
	}

	@Override
	public void setChannelMap(LinkedHashMap channelMap) {
	}

}
