package com.elvazo.bootstraploader;

import com.elvazo.comms.errors.CommsErrorCodes;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.exceptions.ShimmerException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *Abstract driver class for Bootstrap Loader driver
 *
 */
public abstract class BootstrapLoaderDriver extends ShimmerDriver {

	/**
	 * Field initializers run in order, so logger is built with this field's value at construction
	 * time. Changing it later does not affect the logger.
	 */
	public boolean enabled = true;
	/**
	 * Flag to enable writing more bootstrap logging 
	 */
	public static boolean verbose = false;
	/**
	 * Debug logger
	 */
	public DebugLogger logger = new DebugLogger("BSL",enabled);
	
	/**
	 * SimpleDateFormat is not thread-safe, so logMessage synchronizes on this instance while
	 * formatting.
	 */
	protected DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	    
    /**
     * Built once when the class loads. The same list is passed to ShimmerException by every new
     * instance.
     */
    private static List errorMaps = Arrays.asList(new Map[] {BootstrapErrorCodes.errorMessages, CommsErrorCodes.errorMessages, CallbackMessage.errorMessages});

    /**
	 * Instantiates a new bootstrap loader driver.
	 */
    public BootstrapLoaderDriver(){
		super();
		// The thread name is taken from the concrete subclass.
		setThreadName(getClass().getSimpleName());

		// Register all error code maps with the ShimmerException error code lookup.
        ShimmerException.registerErrorMaps(BootstrapLoaderDriver.errorMaps);
	}

	/**
	 * Abstract method: Opens a serial port
	 * @param strcomport the strcomport
	 */
	public abstract void openPort(String strcomport);
	
	/**
	 * @return true while this driver's serial port is open
	 */
	public abstract boolean isPortOpen();

	/**
	 * Gets the connection status for a serial port
	 * @return connection status
	 */
	public abstract boolean isConnected();
	
	/**
	 * Sets the connection status of a serial port
	 * @param isConnected the is connected
	 */
	public abstract void setConnected(boolean isConnected);
	
	/**
	 * Abstract method: Write packet.
	 *
	 * @param comPort the serial port
	 * @param message the message
	 * @param oout the oout
	 */
	public abstract void writePacket(String comPort, String message, byte[] oout);
	
	/**
	 * Abstract method: Closes a serial port
	 * @param comport the serial port
	 */
	public abstract void closePort(String comport);

    /**
     * Log message.
     *
	 * @param comPort the serial port
	 * @param text the message text
     */
	public final void logMessage(String comPort, String text){
        // The callback gets timestamped text ending in a full stop and newline. The debug logger
        // gets the port and raw text without a timestamp.
        CallbackMessage message = new CallbackMessage(34, comPort);
        String stamp;
        synchronized (timeFormat) {
            stamp = timeFormat.format(new Date());
        }
        message.text = stamp + " - " + "BSL" + ": " + text + ".\n";
        sendCallBackMsg(message.messageType, message);

        logger.log((Object) (message.dockId + " " + text));
    }
    
	@Override
	protected abstract void processMsgFromCallback(CallbackMessage2 message);

}
