package net.ralrero.moteif;

import java.util.Hashtable;
import java.util.Vector;

import net.ralrero.packet.PhoenixSource;

import com.elvazo.spanComms.SpanPacket;

/**
 * Receives the packets of a packet source and hands each message to the listeners registered for
 * its AM type. A packet is a zero byte followed by a SpanPacket (destination, source, length,
 * group, type, payload).
 */
final class Dispatcher {
	/** AM type to the Vector of ListenerEntry registered for it. */
	final Hashtable listeners = new Hashtable();

	Dispatcher(PhoenixSource source) {
		source.registerPacketListener(this::packetReceived);
	}

	private void packetReceived(byte[] framed) {
		int offset = SpanPacket.dataOffset(0) + 1;
		if (framed.length < offset || framed[0] != 0) {
			return;
		}
		int dest = (framed[1] & 255) << 8 | framed[2] & 255;
		int length = framed[5] & 255;
		int amType = framed[7] & 255;
		byte[] data = new byte[Math.min(length, framed.length - offset)];
		System.arraycopy(framed, offset, data, 0, data.length);
		Vector vector = (Vector) listeners.get(Integer.valueOf(amType));
		if (vector != null) {
			for (Object entry : vector.toArray()) {
				((ListenerEntry) entry).listener.onMessage(dest, new TinyMessage(amType, data));
			}
		}
	}
}
