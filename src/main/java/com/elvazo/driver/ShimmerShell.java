package com.elvazo.driver;

/**
 * Stands in a dock slot for the device docked there until that device has been read: it knows
 * only its dock and slot (uniqueId dockId.NN).
 */
public class ShimmerShell extends ShimmerDevice {

	/** the four hex digits a Shimmer3R's USB serial number names it by */
	public String hexId;

	public ShimmerShell(String dockId, int slot) {
		this(dockId, slot, ConnectionType.DOCK);
	}

	public ShimmerShell(String dockId, int slot, ConnectionType connectionType) {
		setDockIdAndIndex(dockId, slot);
		this.deviceName = uniqueId;
		this.connectionType = connectionType;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
