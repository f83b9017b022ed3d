package com.elvazo.driver;

import com.elvazo.driverUtilities.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Base of every driver: it sends callback messages to the callbacks registered with it, and it
 * receives the messages of the drivers it waits for on its own queue, which a MessageQueueThread
 * hands to processMsgFromCallback one by one.
 */
public abstract class ShimmerDriver {

	protected LinkedBlockingDeque<Object> mQueue = new LinkedBlockingDeque<Object>();
	protected DebugLogger logger = new DebugLogger(getClass().getSimpleName(), false);
	private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<MessageCallback>();
	private final Map<ShimmerDriver, QueueingCallback> waitingFor = new HashMap<ShimmerDriver, QueueingCallback>();
	private MessageQueueThread consumerThread;
	private String threadName = getClass().getSimpleName();

	protected abstract void processMsgFromCallback(CallbackMessage2 message);

	public void passCallback(MessageCallback callback) {
		callbacks.add(callback);
	}

	public void sendCallBackMsg(CallbackMessage2 message) {
		for (MessageCallback callback : callbacks) {
			callback.sendMessage(message);
		}
	}

	public void sendCallBackMsg(int msgId, Object payload) {
		for (MessageCallback callback : callbacks) {
			callback.sendEvent(msgId, payload);
		}
	}

	/** Puts a message on this driver's own queue, for its consumer thread. */
	public void queueMethod(int msgId, Object payload) {
		try {
			mQueue.put(new CallbackMessage2(msgId, payload));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits (at most timeoutMs) until the consumer takes a marker queued now: it takes one message
	 * only once the one before is processed, so every message queued before has then been handled.
	 * Without a consumer there is nothing to wait for.
	 */
	public void awaitQueue(long timeoutMs) throws InterruptedException {
		if (consumerThread == null) {
			return;
		}
		CallbackMessage2 marker = new CallbackMessage2(0, null);
		mQueue.put(marker);
		for (long end = System.currentTimeMillis() + timeoutMs; mQueue.contains(marker) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
	}

	/** Receives the messages of source on this driver's queue. */
	public synchronized void setWaitForData(ShimmerDriver source) {
		removeSetWaitForData(source);
		waitingFor.put(source, new QueueingCallback(this, source));
		startConsumerThreadIfNull();
	}

	public synchronized void removeSetWaitForData(ShimmerDriver source) {
		QueueingCallback callback = waitingFor.remove(source);
		if (callback != null) {
			source.callbacks.remove(callback);
		}
	}

	public synchronized void removeSetWaitForDataAll() {
		for (ShimmerDriver source : new ArrayList<ShimmerDriver>(waitingFor.keySet())) {
			removeSetWaitForData(source);
		}
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
		if (consumerThread != null) {
			consumerThread.setName(threadName);
		}
	}

	public synchronized void startConsumerThreadIfNull() {
		if (consumerThread == null) {
			consumerThread = new MessageQueueThread(this);
			consumerThread.setName(threadName);
			consumerThread.setDaemon(true);
			consumerThread.start();
		}
	}

	/** The thread leaves its loop when it takes the marker, after the messages queued before it. */
	public synchronized void stopConsumerThread() {
		if (consumerThread != null) {
			queueMethod(0, new StopMarker(this));
			consumerThread = null;
		}
	}
}
