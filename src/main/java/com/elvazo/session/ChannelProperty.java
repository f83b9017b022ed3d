package com.elvazo.session;

/** One setting of a channel: where it is stored, its label in the settings screens, and its value. */
public class ChannelProperty {

	public final String dbConfigHandle;
	public final String guiLabelConfig;
	public final Object value;

	public ChannelProperty(String dbConfigHandle, String guiLabelConfig, Object value) {
		this.dbConfigHandle = dbConfigHandle;
		this.guiLabelConfig = guiLabelConfig;
		this.value = value;
	}
}
