package com.elvazo.bsl.msp430;

/**
 * Method for error checking / transceiver used by packet transceiver
 */
public final class BslCrc {
	
	/**
	 * 5/6xx crc
	 */
	private int crc;
	
	/**
	 * Legacy 1/2/4xx crc
	 */
	private int crcLegacy;
	
	/**
	 * checksum counter
	 */
	private int byteCount;
	
	private int constantOne = 1;
	private int constantTwo = 2;
	
	/**
	 * Default MSP CPU series selection 
	 */
	private MspSeries series = MspSeries.SERIES_5_6xx;

	/**
	 * Constructor
	 * @param series
	 */
	public BslCrc(MspSeries series) {
		// Only the legacy series clears its counters here; the fields start at zero anyway.
		MspSeries mspSeries = series;
		this.series = series;
		if (mspSeries == MspSeries.SERIES_1_2_4xx) {
			byteCount = 0;
			crcLegacy = 0;
		}
	}

	/**
	 * Initialize 5/6 version of crc to 0xFFFF, the seed is not used
	 * @param seed
	 */
	public final void initCrc(short seed) {
		// The seed is ignored, so the register always starts at 0xFFFF.
		crc = 0xFFFF;
		crc &= 0xFFFF;
	}
	
	/**
	 * Reset the 1/2/4 verison of crc 
	 */
	public final void resetCrc() {
		if (series == MspSeries.SERIES_1_2_4xx) {
			crcLegacy = 0;
		}
	}
	

	/**
	 * Add a byte to the CRC checksum of the selected series
	 * @param data
	 */
	private void addByte(byte data) {
		if (series == MspSeries.SERIES_5_6xx) {
			// Byte-wise CRC-16 with polynomial 0x1021: the shifts by 12, 5 and 0 are the x^12, x^5
			// and 1 terms.
			data = (byte) ((crc >> 8) ^ data);
			data = (byte) (data ^ (data & 0xFF) >> 4);
			crc = (crc << 8) ^ ((data & 0xFF) << 12) ^ ((data & 0xFF) << 5) ^ (data & 0xFF);
			// Keeps the register at 16 bits after the left shift.
			crc &= 65535;
		} else if (series == MspSeries.SERIES_1_2_4xx) {
			// The legacy check XORs 16-bit words. Bytes at even counts fill the low half and bytes
			// at odd counts fill the high half. resetCrc does not reset byteCount, so the senders
			// create a new instance for each packet.
			int wordData = data & 255;
			int constantValue = byteCount & 1;
			if (constantValue > 0) {
				wordData = (wordData << 8) & 65280;
			}
			crcLegacy ^= wordData;
			byteCount++;
		}
	}
	
	/**
	 * Add bytes to CRC 
	 * @param data - bytes to add to crc
	 * @param length - size 
	 */
	public final void addBytes(byte[] data, int length) {
		for(int i = 0; i < length; i++)
		{
			addByte(data[i]);
		}
	}

	/**
	 * Verify the CRC 
	 * @param data
	 * @param length
	 * @param expected
	 * @return non-zero if the CRC matches, otherwise 0
	 */
	public final int verify(byte[] data, int length, int expected) {
		// The data is added to the running value before the compare, so verify must be called on a
		// fresh or reset instance.
		addBytes(data, length);
		if (series == MspSeries.SERIES_5_6xx) {
			if (crc == expected) {
				return 1;
			} else {
				return 0;
			}
		} else if (series == MspSeries.SERIES_1_2_4xx) {
			if (getLegacyCrc() == expected) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Get lower byte of CRC 
	 * @return
	 */
	public final byte getCrcLow() {
		if (series == MspSeries.SERIES_5_6xx) {
			return (byte) crc;
		} else {
			return (byte) getLegacyCrc();
		}
	}
	
	/**
	 * Get significant high byte of CRC 
	 * @return
	 */
	public final byte getCrcHigh() {
		if (series == MspSeries.SERIES_5_6xx) {
			return (byte) (crc >> 8);
		} else {
			return (byte) (getLegacyCrc() >> 8);
		}
	}

	/**
	 * Legacy crc is the inverted xor checksum
	 * @return
	 */
	private int getLegacyCrc() {
		// Example: bytes 80 10 XOR to 0x1080, and the inverted result is 0xEF7F.
		return 0xFFFF & ~crcLegacy;
	}

}
