package net.ralrero.moteif;

import java.io.IOException;

import net.ralrero.packet.PhoenixSource;

import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.spanComms.SpanLogger;
import com.elvazo.spanComms.SpanPacket;

/** MessageSender sends TinyMessages to a mote interface board.
 *
 * @see #send
 *
 */
public final class MessageSender {
    private PhoenixSource packetSource;
    public String spanId="SpanId not set";
    private Boolean enabled = false;
    public SpanLogger log = new SpanLogger("MoteIF",spanId,enabled);

    /** MessageSender constructor.
     *
     * @param packetSource the RalreRo packetSource to use
     */ 
    public MessageSender(PhoenixSource packetSource) {
    	this.packetSource = packetSource;
    }

    /** Send a TinyMessage through the packet source.
     *
     * @param dest the destination address
     * @param m the message to send
     *
     * @see TinyMessage
     */
    public final synchronized void send(int dest, TinyMessage m) throws IOException {	
    	int amType = m.getAmType();
    	byte[] data = m.getData();
    	
    	// A negative AM type is rejected before any packet is built.
    	if (amType < 0)
    		throw new IOException("unknown AM type for message " + m.getClass().getName());
    	
		// The buffer holds the header plus payload: a 10-byte payload needs dataOffset(0) + 10
		// bytes.
		SpanPacket packet = new SpanPacket(SpanPacket.dataOffset(0)+data.length);
		
		packet.setDestination(dest);
		// The AM type and length are narrowed to 16 bits; values above 32767 do not survive the
		// cast unchanged.
		packet.setType((short)amType);
		packet.setLength((short) data.length);
		packet.setData(data, 0, SpanPacket.dataOffset(0), data.length);
	
		/* Prepend a zero byte to the packet */
		byte[] padPacket = packet.getData();
		// One byte longer than the packet: a 12-byte packet becomes 13 bytes with 0x00 at index 0.
		byte[] framedPacket = new byte[padPacket.length+1];
		framedPacket[0] = (byte)(0x00);
		System.arraycopy(padPacket, 0, framedPacket, 1, padPacket.length);
		
		packetSource.writePacket(framedPacket);
		// The hex dump is built only when logging is enabled, so normal sends pay no string cost.
		if(enabled)
			log.print("sent " + DebugLogger.bytesToHexString(framedPacket));
    }
}
