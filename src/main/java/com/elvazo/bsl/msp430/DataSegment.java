package com.elvazo.bsl.msp430;

/**
 * Data segment object to store program read from firmware use to store addresses and data 
 * read from firmware
 */
public final class DataSegment {

	/**
	 * Target address of data[0].
	 */
	public int address;

	public byte[] data;

	/**
	 * Constructor with segment length set 
	 * @param length - length of data to read
	 */
	public DataSegment(int length) {
		data = new byte[length];
	}

	/**
	 * Default constructor
	 */
	public DataSegment() {
		// 256 bytes by default. HexFileReader replaces the array with one sized to the bytes
		// actually read.
		data = new byte[256];
	}

	/**
	 * Getter for length of data
	 * @return length of data, 0 if there is none
	 */
	public final int getLength() {
		if (data != null) {
			return data.length;
		} else {
			return 0;
		}
	}

}
