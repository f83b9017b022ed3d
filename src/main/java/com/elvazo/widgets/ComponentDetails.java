package com.elvazo.widgets;

/**
 * One setting of the program's settings page: the kind of Swing component that edits it
 * ("JCheckBox", "JRadioButton", "JTextField", "JComboBox"), its value as text, and the component
 * once it is built.
 */
public class ComponentDetails {

	public final String componentType;
	public String value;
	public Object component;

	public ComponentDetails(String componentType, String value, Object component) {
		this.componentType = componentType;
		this.value = value;
		this.component = component;
	}
}
