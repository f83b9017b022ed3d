package com.elvazo.session;

/**
 * A channel listed by name only, without stored settings.
 */
public class SimpleChannelConfig {
	public String name;

	public SimpleChannelConfig(String name) {
		this.name = name;
	}
}
