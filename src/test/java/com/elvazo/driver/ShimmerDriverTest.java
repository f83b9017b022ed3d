/*
 * Checks that a driver watching another through setWaitForData receives that driver's callback
 * messages in order on processMsgFromCallback. It also checks that nothing more arrives after
 * stopConsumerThread and removeSetWaitForData.
 */
package com.elvazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ShimmerDriverTest {

	/**
	 * Queues each delivered message so the test thread can wait for it with a timed poll.
	 */
	static class Receiver extends ShimmerDriver {
		final BlockingQueue<CallbackMessage2> received = new LinkedBlockingQueue<CallbackMessage2>();

		@Override
		protected void processMsgFromCallback(CallbackMessage2 message) {
			received.add(message);
		}
	}

	static class Source extends Receiver {
	}

	@Test
	public void messagesOfAWatchedDriverReachProcessMsgFromCallbackInOrder() throws Exception {
		Source source = new Source();
		Receiver receiver = new Receiver();
		// From here on, messages sent by source are handed to receiver.
		receiver.setWaitForData(source);
		source.sendCallBackMsg(5, "first");
		source.sendCallBackMsg(new CallbackMessage2(6, "second"));
		CallbackMessage2 first = receiver.received.poll(2, TimeUnit.SECONDS);
		CallbackMessage2 second = receiver.received.poll(2, TimeUnit.SECONDS);
		assertEquals(5, first.msgId);
		assertEquals("first", first.payload);
		assertEquals(6, second.msgId);

		// The stop marker ends the consumer and is not handed on; a driver no longer watched
		// reaches nobody.
		receiver.stopConsumerThread();
		receiver.removeSetWaitForData(source);
		source.sendCallBackMsg(7, "late");
		// Waits 300 ms; an empty queue shows that the late message was not delivered.
		assertTrue(receiver.received.poll(300, TimeUnit.MILLISECONDS) == null);
	}
}
