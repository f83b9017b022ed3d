package com.elvazo.driver;

import com.elvazo.driverUtilities.DevicePacket;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Structure for device configuration parameters.
 */
public abstract class DeviceConfigBase implements Serializable {
    /**
     * All bytes 0xFF mark an unset address, which isValidAddress reports as invalid.
     */
    public byte[] bluetoothAddress = new byte[] {
    		(byte)0xFF, (byte)0xFF,
    		(byte)0xFF,	(byte)0xFF,
    		(byte)0xFF,	(byte)0xFF
    	};
    private byte[] lastAddress = new byte[]{0,0,0,0,0,0};
    protected DevicePacket params = new DevicePacket(); 
    protected int bufferSize = 512;
    
    /** Where the configuration starts in the device's memory. */
    public int startAddress = 0;

    // Calibration block offsets
    public int calibBlock1Offset = 6144;
    /**
     * The blocks are 128 bytes apart, e.g. 6144 + 128 = 6272.
     */
    public int calibBlock2Offset = 6272;
    public int calibBlock3Offset = 6400;
	public int calibBlock4Offset = 6528;
	public int calibBlock5Offset = 6656;
    
    /**
     * Compute the length of a buffer that can expose the
     * members of this class as a flattened byte array.
     * 
     * @return the required length of the buffer
     */
    public abstract int computeLength();
    
    /** Whether writing this configuration needs the device's SD card; subclasses that do say so. */
    public boolean isSdAccessRequired() {
    	return false;
    }

    /**
     * convenience access to the length
     */
    public final int getLength() {
    	// Recomputed on every call, not cached, so subclasses may return a changing length.
    	return computeLength();
    }
    /**
     * create a new specified-length buffer
     */
    public final byte[] newBuffer() {
    	return newZeroedBuffer(getLength());
    }
    /**
     * create a new specified-length buffer
     */
    public static byte[] newZeroedBuffer(int len) {
    	byte[] localBuf = new byte[len];
    	for (int i=0; i<len; i++) {
    		localBuf[i] = 0;
    	}
    	return localBuf;
    }
    // returns a len-byte buffer filled with 0xFF
    public static byte[] newOnesBuffer(int len) {
    	byte[] localBuf = new byte[len];
    	for (int i=0; i<len; i++) {
    		localBuf[i] = (byte) 0xff;
    	}
    	return localBuf;
    }
    /**
     * Compares only the first six bytes. A shorter array makes arraycopy throw, and so does null.
     */
    public static boolean isValidAddress(byte[] a)
    {
    byte[] def = {-1,-1,-1,-1,-1,-1};

        byte[] addr = new byte[def.length];
        System.arraycopy(a, 0, addr, 0, addr.length);
        return !Arrays.equals(def, addr);    
    
    }
    
    /**
     * Returns true when any one of the four values differs from the current params.
     */
    public final boolean isDifferent(int samplingByte, int bufferSizeByte, int channelsByte, int configByte)
    {
    if(params.samplingByte==samplingByte &&params.bufferSizeByte==bufferSizeByte && params.channelsByte==channelsByte && params.configByte==configByte)
        return false;
    else
        return true;
    }
    
    protected final boolean checkParams(int samplingByte, int bufferSizeByte, int channelsByte, int configByte)
    {
       return params.checkValues(samplingByte, bufferSizeByte, channelsByte, configByte);
    }
    
    public HashMap getSettingsMap() { return null;}
}
