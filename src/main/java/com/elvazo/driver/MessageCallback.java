package com.elvazo.driver;

/**
* This interface allows receiving access to notifications of asynchronous
* messages sent from other components.
*
*/

public interface MessageCallback {
	 /**
	  * QueueingCallback puts msg on a queue instead of handling it.
	  */
	 public void sendMessage(CallbackMessage2 msg);
	 /**
	  * Passes an event code and payload; QueueingCallback wraps them into a CallbackMessage2.
	  */
	 public void sendEvent(int event, Object msg);

}
