package com.elvazo.comms.wiredProtocol;

/**
 * One item of the wired protocol: the component and the property byte that address it.
 */
public class ProtocolCommand {

	public final String name;
	public final int component;
	public final int property;

	public ProtocolCommand(String name, int component, int property) {
		this.name = name;
		this.component = component;
		this.property = property;
	}

	@Override
	public String toString() {
		return name;
	}
}
