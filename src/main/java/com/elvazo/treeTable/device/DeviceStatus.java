/*
 * Lists the SD logging states a device row can be in, each paired with the text its status column
 * shows.
 */
package com.elvazo.treeTable.device;

public enum DeviceStatus {
	NONE(""),
	IDLE("Idle"),
	LOGGING("Logging"),
	TRYING_TO_START("Trying to start"),
	SD_ERROR("SD Error"),
	NO_RESPONSE("Waiting for response"),
	SPACE_NOT_INCREASING("SD card is not saving data"),
	UNDOCK_TO_START("Please undock to start logging");

	private String label = "";

	DeviceStatus(String label){
		this.label=label;
	}

	public final String getLabel(){
		return label;
	}
}
