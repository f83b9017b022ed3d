package net.ralrero.moteif;

import java.io.IOException;
import java.util.Vector;

import net.ralrero.packet.BuildSource;
import net.ralrero.packet.PhoenixSource;
import net.ralrero.util.PrintStreamMessenger;

import com.elvazo.spanComms.SpanCallback;
import com.elvazo.spanComms.SpanLogger;

/** MoteInterface maintains the network interface functionalty
 * needed to send messages to a mote and displatch incoming
 * message to any registered listeners.
 */
public final class MoteInterface {
    private PhoenixSource packetSource;
    
    // message sender and dispatcher
    private MessageSender sender;
    private Dispatcher dispatcher;
    private String spanId="SpanId not set";
    private Boolean enabled = false;
    private SpanLogger log = new SpanLogger("MoteIF",spanId,enabled);

    /** Constructs a MoteInterface using a default packet source.
     */
    public MoteInterface() {
	initialize(BuildSource.makePhoenix(PrintStreamMessenger.err));
    }
  
    /** Constructs a MoteInterface using an existing packet source.
     *
     *  @param source an existing packetSource
     */ 
    public MoteInterface(PhoenixSource source) {
	initialize(source);
    }

    private void initialize(PhoenixSource source) {
	packetSource = source;
	
	try {
	    source.start();
	}
	catch (IllegalThreadStateException e) {
	    /* Ignored: the source thread has already been started */
	}

	// An IOException while waiting is only printed; the dispatcher and sender below are created
	// regardless.
	try {
	    source.awaitStartup();
	}
	catch (IOException exception) {
	    exception.printStackTrace();
	}

	// Dispatcher and sender share the one packet source, so incoming and outgoing traffic pass
	// through the same connection.
	dispatcher = new Dispatcher(source);
	sender = new MessageSender(source);
    }
	
    /** Send a message to the mote. 
     *
     * @param dest unused; the message is always sent to address 0
     * @param m the message
     */
    public final synchronized void send(int dest, SpanCallback m) throws IOException {
    	sender.send(0, m);
    }

    /** Register a message listener for a particular class of messages.
     * Listeners are stored by the AM type of the given message.
     *
     * @param m the type of message that this listener receives
     * @param listener the listener object
     */
    public final synchronized void addListener(TinyMessage m, MessageListener listener) {
    	// Listeners are grouped by AM type, so all messages of one type share a single vector.
    	Integer amType = new Integer(m.getAmType());
    	Vector vector = (Vector) dispatcher.listeners.get(amType);
    	if (vector == null) {
    		// The vector is created on the first listener for a type.
    		vector = new Vector<>();
    	}
    	// addElement does not check for duplicates, so registering the same listener twice stores
    	// two entries.
    	vector.addElement(new ListenerEntry(dispatcher, m, listener));
    	dispatcher.listeners.put(amType, vector);
    }
}
