package com.elvazo.spanComms;

import net.ralrero.moteif.TinyMessage;

/** A mote message sent through a span. */
public class SpanCallback extends TinyMessage {

	public SpanCallback(int amType, byte[] data) {
		super(amType, data);
	}
}
