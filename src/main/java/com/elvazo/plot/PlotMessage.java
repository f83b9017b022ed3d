package com.elvazo.plot;

/**
 * A message about a plot window: 150 selected, 151 closed, 152 reset the plot count, 153 tile
 * all, 154 layout changed, 155 passed on, 156 removed.
 */
public class PlotMessage {

	public PlotDeviceType deviceType;
	public int messageId;
	public String plotName;
	public boolean enabled;

	public PlotMessage(PlotDeviceType deviceType, int messageId, String plotName, boolean enabled) {
		this.deviceType = deviceType;
		this.messageId = messageId;
		this.plotName = plotName;
		this.enabled = enabled;
	}
}
