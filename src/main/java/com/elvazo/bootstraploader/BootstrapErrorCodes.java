/*
 * Builds a read-only table from integer error codes to readable messages for the bootstrap loader,
 * once, at class load. It covers core, serial, packet, file and thread failures, plus success at
 * zero. The static block fills a TreeMap and then wraps it, so the table is complete before any
 * code can read it.
 */
package com.elvazo.bootstraploader;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Error codes and messages related to BootstrapLoader
 * 
 */
public final class BootstrapErrorCodes extends com.elvazo.driverUtilities.ErrorCodeBase {
	
	/**
	 * Keys are boxed Integers, and a code with no entry, such as 1040 or 1042, gives null from
	 * get.
	 */
	public static final Map errorMessages;
    
    static {
        // A TreeMap keeps its keys in ascending order, so iteration runs 0, 1001, 1002 and onward
        // whatever the order of the put calls below.
        Map aMap = new TreeMap();
        // Bootstrap loader core errors
        aMap.put(1001, "BSL Core: Flash write check failed");
        aMap.put(1002, "BSL Core: flash fail bit set");
        aMap.put(1003, "BSL Core: Voltage change during program");
        aMap.put(1004, "BSL Core: Locked");
        aMap.put(1005, "BSL Core: Password error");
        aMap.put(1006, "BSL Core: Byte write forbidden");
        aMap.put(1007, "BSL Core: Unknown command");
        aMap.put(1008, "BSL Core: Packet length exceeds buffer size");
        aMap.put(1009, "BSL Core: An ARM BSL action failed");
        aMap.put(1010, "BSL Connection: Bootstrap loader connection error");
        // UART errors
        aMap.put(1020, "BSL UART: Error reading data from the Lumina. Lumina possibly not connected properly, powered-on or serial port is not enumerated");
        aMap.put(1021, "BSL UART: Error writing data to the Lumina, Lumina possibly not connected properly, powered-on or serial port is not enumerated");
        aMap.put(1022, "BSL UART: Baud Rate unknown to COM Port on Lumina");
        aMap.put(1023, "BSL UART: Error changing COM Port to specified baud rate");
        aMap.put(1024, "BSL UART: Physical connection error");
        aMap.put(1025, "BSL UART: Serial port error");
        aMap.put(1026, "BSL UART: Serial port opening error");
        aMap.put(1027, "BSL UART: Serial port closing error");
        aMap.put(1028, "BSL UART: Serial port timeout");
        // Packet errors
        aMap.put(1030, "BSL Packet: A Packet was received which did not contain the standard UART header 0x80");
        aMap.put(1031, "BSL Packet: An incorrect checksum was seen on a recieved packet");
        aMap.put(1032, "BSL Packet: An unknown error has occured with packet handling");
        aMap.put(1033, "BSL Packet: An attempt was made to send a packet with zero bytes");
        aMap.put(1034, "BSL Packet: An attempt was made to send a packet which is too big for the sending databuffer");
        aMap.put(1035, "BSL Packet: A packet was received which is too large for the receiving buffer");
        // File errors
        aMap.put(1041, "BSL Textfile: Error opening firmware file");
        // Thread errors
        aMap.put(1043, "BSL: Thread sleep fail");
        // These later entries still land in their numeric place, so 1036 to 1039 iterate between
        // 1035 and 1041. Putting an existing key again would overwrite its message.
        aMap.put(0, "Operation successful");
        aMap.put(1044, "Unknown error occured");
        aMap.put(1036,"Received NACK");
        aMap.put(1037,"Received unexpected packet");
        aMap.put(1038, "UART sync packet error");
        aMap.put(1039, "UART data frame corrupt");
        // The wrapper rejects any put or remove with UnsupportedOperationException, and aMap is
        // local, so no writable reference to the table remains after this block.
        errorMessages = Collections.unmodifiableMap(aMap);
    }
}
