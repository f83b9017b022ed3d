/*
 * Connects a MoteInterface through a PhoenixSource to the UART path of the span named SPAN-T. It
 * checks that a message sent with destination 3 comes back to the listener registered for AM type
 * 0x42, with the same payload.
 */
package net.ralrero.moteif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.elvazo.spanComms.SpanCallback;

import net.ralrero.packet.PhoenixSource;
import net.ralrero.util.PrintStreamMessenger;
import stubs.span.SpanBaseStandIn;

public class MoteInterfaceTest {

	/** A message sent through the span comes back from the sensor to the listener of its AM type. */
	@Test
	public void sendsAndReceivesThroughThePacketSource() throws Exception {
		// try-with-resources closes the span when the test ends, even after a failed assertion.
		try (SpanBaseStandIn span = new SpanBaseStandIn("SPAN-T", new int[] {3}, new int[0])) {
			MoteInterface mote = new MoteInterface(new PhoenixSource(span.getUartPath(), PrintStreamMessenger.err));
			BlockingQueue<TinyMessage> received = new ArrayBlockingQueue<TinyMessage>(4);
			mote.addListener(new TinyMessage(0x42, new byte[0]), (to, m) -> received.add(m));
			mote.send(3, new SpanCallback(0x42, new byte[] {1, 2, 3}));
			// poll gives null after three seconds without a message, and the next line then fails
			// with a NullPointerException.
			TinyMessage m = received.poll(3, TimeUnit.SECONDS);
			assertEquals(0x42, m.getAmType());
			assertArrayEquals(new byte[] {1, 2, 3}, m.getData());
		}
	}
}
