package com.elvazo.session;

/** One setting of a channel: where it is stored, its label in the settings screens, and its value. */
public class ChannelProperty {

	public final String dbConfigHandle;
	public final String guiLabelConfig;
	/** The setting as text; null when it is an object. */
	public final String value;
	/** The setting as given: its text, or an object such as the channel's CalibrationParameters. */
	public final Object payload;

	public ChannelProperty(String dbConfigHandle, String guiLabelConfig, Object value) {
		this.dbConfigHandle = dbConfigHandle;
		this.guiLabelConfig = guiLabelConfig;
		this.value = value instanceof String ? (String) value : null;
		this.payload = value;
	}
}
