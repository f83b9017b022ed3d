/*
 * Forwards messages and events from a source driver onto another driver's mQueue, registering
 * itself with the source at construction.
 */
package com.elvazo.driver;

public class QueueingCallback implements MessageCallback {
	ShimmerDriver source;
	private ShimmerDriver driver;
	public QueueingCallback(ShimmerDriver driver, ShimmerDriver source)
	{
		this.driver=driver;
		this.source=source;
		source.passCallback(this);
	}
	//post a callback message on the queue
	 @Override
	 public final void sendMessage(CallbackMessage2 msg) {
	    	try {
				driver.mQueue.put(msg);
			}
			catch (InterruptedException e) { e.printStackTrace(); }

	    }
	 @Override
	 public final void sendEvent(int event, Object msg) {
	    	try {
				// Events are wrapped in a CallbackMessage2 so the queue carries a single message
				// type.
				driver.mQueue.put(new CallbackMessage2(event,msg));
			} catch (InterruptedException e) { e.printStackTrace(); }

	    }

}
