package net.ralrero.moteif;

/** Class to associate the Class of a message with a listener. 
 *  Package-private.
 */
final class ListenerEntry {
	
	private Dispatcher dispatcher;
	
	/** The filter message.
	 */
	TinyMessage message;
	
	/** The listener
	 */
	MessageListener listener;
	
	/** Constructor.
	 * 
	 * @param dispatcher the dispatcher this entry belongs to
	 * @param message Filter message
	 * @param listener Listener
	 */
	ListenerEntry(Dispatcher dispatcher, TinyMessage message, MessageListener listener)
	{
		this.dispatcher = dispatcher;
		this.message = message;
		this.listener = listener;
	}
	
	/** Two entries are equal iff their message classes and listeners are equal.
	 */
	@Override
	public final boolean equals(Object p) {
		try {
			// A null argument or one of another class throws inside the try, so equals returns
			// false instead of throwing.
			ListenerEntry oe = (ListenerEntry)p;
			if (!oe.message.getClass().equals(message.getClass()) 
					|| !oe.listener.equals(this.listener))
				return false;
			else
				return true;
		} catch (Exception e) { 
			return false;
		}
	}
	    
	/** The hash code is that of the listener.
	 */
	@Override
	public final int hashCode() {
		// Uses only the listener, which keeps it consistent with equals; the owning dispatcher
		// plays no part in equality or hashing.
		return this.listener.hashCode();
	}
}
