/*
 * Reads a binary log written to an SD card and turns it into DataPacket objects, using the parsing
 * and calibration inherited from ShimmerBluetoothDevice with the SD connection type. A caller
 * names the file through a path constructor, calls loadSdHeader once, then pulls packets with
 * nextPacket until it returns null or isEndOfFile reports true, and finishes with closeFile.
 * loadSdHeader decodes the header's version, configuration bits, calibration blocks and sensor
 * bitmaps. It then builds a channel table (names, formats, packet size, channel count) that the
 * inherited parser uses for every packet. When the log carries a time offset at the start of each
 * block, readPacket swaps between a table with the Offset column and one without it, block by
 * block.
 */
package com.elvazo.binaryfile;

import com.elvazo.advance.PacketListener;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.activity.ActivityAlgorithm;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.Capability;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.calibration.CalibrationSource;
import com.elvazo.driver.decoding.DefaultDecoder;
import com.elvazo.driver.exg.ChannelDecoder;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.ExtraSensorIds;
import com.elvazo.sensors.bmpX80.BmpSensor;
import com.elvazo.sensors.bmpX80.FitState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Header decoding and packet reading share the inherited channel tables, packetSize, numChannels
 * and offsetBytes, so loadSdHeader must run before the first nextPacket.
 */
public class ShimmerSDLog extends ShimmerBluetoothDevice {
	private static boolean verbose = false;
	/**
	 * Names and formats for packets that carry the offset field, with Offset in column 0. Every
	 * table here is sized 77, so no channel layout may need more than 77 columns.
	 */
	private String[] headerNames = new String[77];
	private String[] headerUnits = new String[77];
	/**
	 * The same tables without the leading Offset column, used for the packets inside a block after
	 * its first one.
	 */
	private String[] dataNames = new String[77];
	private String[] dataUnits = new String[77];
	/**
	 * Channel counts for the two packet kinds; readPacket copies one of them into numChannels
	 * before each parse.
	 */
	private int headerChannelTotal;
	private int channelCountNoOffset;
	/**
	 * Position inside the current block. A value of 0 means the next packet carries the offset;
	 * readPacket resets it to 0 on reaching packetsPerBlock, and openFile resets it for a new
	 * pass.
	 */
	private int packetIndex = 0;
	private String filePath;
	private String fileFullName;
	
	/**
	 * Text after the last hyphen of the name given to the two-argument constructor. For firmware
	 * identifier 15 it is parsed into trialNumber, so it must then hold decimal digits.
	 */
	public String trialId="000";
	/**
	 * The last three characters of the file path, set by setFileSuffix.
	 */
	public String fileSuffix="000";
	/**
	 * Stays -1 unless the header is from firmware identifier 9 or 15.
	 */
	public int trialNumber=-1;
	public int sessionIndex=0;
	public String fileName;
	/**
	 * Recording length estimated from the file size and sampling rate at the end of loadSdHeader.
	 */
	private long elapsedTimeMs;
	/**
	 * Packets in one 512-byte block, counting the one that carries the offset. It is set only by
	 * updateChannelTables and only for logs with the offset field.
	 */
	private int packetsPerBlock = 0;
	/**
	 * Packets dropped by nextPacket because shouldSkipPacket was true; cleared by openFile.
	 */
	private int retryCount = 0;
	/**
	 * Divisor read from the header; the RTC clock frequency divided by it gives the value passed
	 * to setSamplingRate.
	 */
	private int rawTickRate;
	/**
	 * The five enabled-sensor bytes, lowest first, copied from the header so that single bits can
	 * be cleared before the bitmap is assembled.
	 */
	private byte[] sensorBitBytes = new byte[5];
	/**
	 * Full header as read from the buffered stream: 178 bytes for the legacy layout, 384 for a
	 * long header, otherwise 256.
	 */
	private byte[] HeaderBytes;
	private int hwVersionByte;
	/**
	 * Buffered stream that both the header read and every packet read consume, so the header must
	 * be read before any packet.
	 */
	private BufferedInputStream inputStream = null;
	/**
	 * Size of the whole file, header included. It is set by openFile and again by
	 * readHeaderConfig.
	 */
	public long fileLength = 0;
	/**
	 * Bytes requested from inputStream so far, header included. readBytes adds the requested
	 * length whether or not read fills the buffer.
	 */
	private long bytesRead = 0;
	/**
	 * Set after initialiseStream runs on the first packet read. openFile and closeFile leave it
	 * set, so initialiseStream runs once per object.
	 */
	private boolean initialized = false;
	/**
	 * Set when a read hits the end of the stream or all fileLength bytes have been requested, and
	 * by isEndOfFile when too few bytes remain for a packet.
	 */
	private boolean endOfFile = false;
	/** The number of log files of the session this file belongs to, set by the import. */
	public int numberOfFiles;
	/**
	 * Counts every packet parsed by readPacket, including those nextPacket then skips.
	 */
	private long samplesRead;
	/** Carried from one synchronised log of a session to the next by the import. */
	private double cadence;
	private double radialAngle;

	/**
	 * The object stays unconfigured until loadSdHeader reaches its end and sets configured.
	 */
	public ShimmerSDLog() {
		super();
		configured = false;
		setConnectionType(ConnectionType.SD);
	}

	/**
	 * Goes through setFilePath, so a missing or empty path fails here before any field derived
	 * from the name is set.
	 */
	private ShimmerSDLog(String filePath) {
		this();
		setFilePath(filePath);
	}

	/**
	 * The second argument is split at its last hyphen. For example, "node-012" gives device name
	 * "node" and trialId "012". A name with no hyphen makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public ShimmerSDLog(String filePath, String comPort) {
		this(filePath);
		fileFullName = comPort;
		setDeviceName(fileFullName.substring(0, fileFullName.lastIndexOf("-")));
		trialId = fileFullName.substring(fileFullName.lastIndexOf("-") + 1);
	}

	@Override
	public final void initListener() {
		// Each log gets its own PacketListener bound to this object.
		setListener(new PacketListener(this));
	}

	/**
	 * Copies the eight bytes starting at offset and converts them with DebugLogger.bytesToLong;
	 * offset + 8 must not pass the end of data.
	 */
	private static long createLong(byte[] data, int offset) {
		byte[] slicedData = new byte[8];
		System.arraycopy(data, offset, slicedData, 0, 8);
		long value = DebugLogger.bytesToLong(slicedData);
		return value;
	}
	
	/**
	 * The value comes from header byte 32, set in loadSdHeader.
	 */
	public final int getSensorBoardId() {
		return sensorBoardId;
	}

	/**
	 * Derives the packet layout from enabledSensors, versionInfo, offsetBytes and timestampBytes.
	 * The order of the blocks below is the byte order of the fields in a packet, so moving a block
	 * changes how every packet is decoded. Each enabled block adds its channel count to
	 * numChannels and its byte width to packetSize, and writes names and formats from index+1
	 * onward. For example, on hardware version 10 a 3-byte timestamp with battery, gyro and
	 * low-noise accel gives packetSize 3+2+6+6 = 17 and numChannels 8.
	 */
	private void buildChannelTable() {
		// The timestamp is always the first counted channel, so the count starts at 1 and the size
		// at its width.
		numChannels = 1;
		packetSize = timestampBytes;
		String[] channelNames = new String[77];
		String[] channelUnits = new String[77];
		int index = 0;
		// Logs meeting this test store a time offset in front of the first packet of each block.
		// That packet's layout then opens with an Offset column, before the timestamp. The same
		// test recurs in updateChannelTables, loadSdHeader and readPacket and must stay the same
		// in all of them.
		if (hasOffsetField() && (versionInfo.firmwareIdentifier==2 || versionInfo.firmwareIdentifier==9 || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG) || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG_EXTENDED))) {
			channelNames[0] = "Offset";
			// The offset is either 5 or 9 bytes wide; each width gets its own format string and
			// adds that many bytes to packetSize.
			if (offsetBytes == 5) {
				channelUnits[0] = "u32signed";
				numChannels++;
				packetSize = (packetSize + 5);
			} else if (offsetBytes == 9) {
				channelUnits[0] = "u72";
				numChannels++;
				packetSize = (packetSize + 9);
			}
			index++;
		}
		// The timestamp column follows the offset if there is one, otherwise it sits at index 0.
		channelNames[index] = ChannelLabels.TIMESTAMP;
		if (timestampBytes == 2) {
			channelUnits[index] = "u16";
		} else if (timestampBytes == 3) {
			channelUnits[index] = "u24";
		}
		//offset sits between timestamp and sensor channels
		if (hasOffsetField() && (versionInfo.firmwareIdentifier==15)) {
			channelNames[index+1] = "Offset";
			channelUnits[index+1] = "u72";
			numChannels++;
			packetSize = (packetSize + 9);
			index++;
		}
		// Hardware version 10 stores its sensors in this order, with its own widths and formats.
		// The else branch below uses a different order for the same bits.
		if(versionInfo.hardwareVersion == 10) {
			if((enabledSensors & 0x2000L)>0) {
				numChannels++;
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.BATTERY;
				channelUnits[index+1] = "u12";
				index++;
			}
			// The 0x200000 bit here adds the MAG_ALT axes; in the else branch the same bit adds
			// the MAG_MPU axes.
			if((enabledSensors & 0x200000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.MAG_ALT_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_ALT_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_ALT_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			if((enabledSensors & 0x40L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.GYRO_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			if ((enabledSensors & 0x80L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				
				channelNames[index+1] = ChannelLabels.ACCEL_LN_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_LN_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_LN_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			// One bit, 0x40000, adds both a 3-byte temperature channel and a 3-byte pressure
			// channel.
			if ((enabledSensors & 0x40000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 3);
				channelNames[index+1] = isBmp581() ? "Temperature_BMP581" : "Temperature_BMP390";
				channelUnits[index+1] = "u24";
				index++;
			}
			if ((enabledSensors & 0x40000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 3);
				channelNames[index+1] = isBmp581() ? "Pressure_BMP581" : "Pressure_BMP390";
				channelUnits[index+1] = "u24";
				index++;
			}
			if ((enabledSensors & 0x400000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.ACCEL_ALT_X;
				channelUnits[index+1] = "i12*>";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_ALT_Y;
				channelUnits[index+1] = "i12*>";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_ALT_Z;
				channelUnits[index+1] = "i12*>";
				index++;
			}
			if ((enabledSensors & 0x1000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.ACCEL_WR_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_WR_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_WR_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			// On this hardware the magnetometer axes are stored as X, Z, Y.
			if ((enabledSensors & 0x20L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.MAG_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_Z;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_Y;
				channelUnits[index+1] = "i16";
				index++;
			}
			// Each 24-bit EXG block is a 1-byte status plus two 3-byte channels, 7 bytes in all;
			// the 16-bit blocks below are 1 + 2 + 2 = 5 bytes.
			if ((enabledSensors & 0x10L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 7);
				channelNames[index+1] = ChannelLabels.EXG1_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH1_24BIT;
				channelUnits[index+1] = "i24r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH2_24BIT;
				channelUnits[index+1] = "i24r";
				index++;				
			}
			if ((enabledSensors & 8L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 7);
				channelNames[index+1] = ChannelLabels.EXG2_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH1_24BIT;
				channelUnits[index+1] = "i24r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH2_24BIT;
				channelUnits[index+1] = "i24r";
				index++;				
			}
			if ((enabledSensors & 0x100000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 5);
				channelNames[index+1] = ChannelLabels.EXG1_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH1_16BIT;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH2_16BIT;
				channelUnits[index+1] = "i16r";
				index++;	
			}
			if ((enabledSensors & 0x80000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 5);
				channelNames[index+1] = ChannelLabels.EXG2_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH1_16BIT;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH2_16BIT;
				channelUnits[index+1] = "i16r";
				index++;
			}
			
		} else {
			// Layout for every other hardware version. Here low-noise accel comes first and reads
			// as unsigned 12-bit values.
			if ((enabledSensors & 0x80L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.ACCEL_LN_X;
				channelUnits[index+1] = "u12";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_LN_Y;
				channelUnits[index+1] = "u12";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_LN_Z;
				channelUnits[index+1] = "u12";
				index++;	
			}
			if ((enabledSensors & 0x2000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.BATTERY;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 2L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.EXT_ADC_A7;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 1L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.EXT_ADC_A6;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 0x800L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.EXT_ADC_A15;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 0x200L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.INT_ADC_A12;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 0x100L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.INT_ADC_A13;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 0x800000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.INT_ADC_A14;
				channelUnits[index+1] = "u12";
				index++;
			}
			if ((enabledSensors & 0x8000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.BRIDGE_AMP_HIGH;
				channelUnits[index+1] = "u12";
				index++;
			}
			// Bit 0x8000 is tested twice, so one bit adds two 2-byte channels, BRIDGE_AMP_HIGH and
			// then BRIDGE_AMP_LOW.
			if ((enabledSensors & 0x8000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.BRIDGE_AMP_LOW;
				channelUnits[index+1] = "u12";
				index++;
			}
			// The GSR column name depends on the version, but its width and format stay 2 bytes
			// and "u16".
			if ((enabledSensors & 4L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				if(versionInfo.hasAltGsrLabel()){
					channelNames[index+1] = ExtraSensorIds.GSR_ALTERNATE;
				} else {
					channelNames[index+1] = ExtraSensorIds.GSR;
				}
				channelUnits[index+1] = "u16";
				index++;
			}
			if ((enabledSensors & 0x400L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				channelNames[index+1] = ChannelLabels.INT_ADC_A1;
				channelUnits[index+1] = "u12";
				index++;
			}
			// The gyro width is 6 bytes either way. Only the format changes: "i16" for the legacy
			// layout and "i16r" otherwise.
			if ((enabledSensors & 0x40L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.GYRO_X;
				if(isLegacyLayout()) {
					channelUnits[index+1] = "i16";
				} else {
					channelUnits[index+1] = "i16r";
				}
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_Y;
				if(isLegacyLayout()) {
					channelUnits[index+1] = "i16";
				} else {
					channelUnits[index+1] = "i16r";
				}
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_Z;
				if(isLegacyLayout()) {
					channelUnits[index+1] = "i16";
				} else {
					channelUnits[index+1] = "i16r";
				}
				index++;
			}
			if ((enabledSensors & 0x1000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.ACCEL_WR_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_WR_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_WR_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			// The axis order and format depend on isStandardMagAxisOrder: X, Y, Z as "i16", or X,
			// Z, Y as "i16r".
			if ((enabledSensors & 0x20L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				if(isStandardMagAxisOrder()) {
					channelNames[index+1] = ChannelLabels.MAG_X;
					channelUnits[index+1] = "i16";
					index++;
					channelNames[index+1] = ChannelLabels.MAG_Y;
					channelUnits[index+1] = "i16";
					index++;
					channelNames[index+1] = ChannelLabels.MAG_Z;
					channelUnits[index+1] = "i16";
					index++;
				} else {
					channelNames[index+1] = ChannelLabels.MAG_X;
					channelUnits[index+1] = "i16r";
					index++;
					channelNames[index+1] = ChannelLabels.MAG_Z;
					channelUnits[index+1] = "i16r";
					index++;
					channelNames[index+1] = ChannelLabels.MAG_Y;
					channelUnits[index+1] = "i16r";
					index++;
				}
			}
			if ((enabledSensors & 0x400000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.ACCEL_MPU_X;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_MPU_Y;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_MPU_Z;
				channelUnits[index+1] = "i16r";
				index++;
			}
			if ((enabledSensors & 0x200000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 6);
				channelNames[index+1] = ChannelLabels.MAG_MPU_X;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_MPU_Y;
				channelUnits[index+1] = "i16";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_MPU_Z;
				channelUnits[index+1] = "i16";
				index++;
			}
			// Outside hardware version 10, temperature takes 2 bytes and pressure 3, named for the
			// BMP280 or the BMP180 part.
			if ((enabledSensors & 0x40000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 2);
				String temperatureChannelName = "Temperature_BMP180";
				if (isBmp280()) {
					temperatureChannelName = "Temperature_BMP280";
				}
				channelNames[index+1] = temperatureChannelName;
				channelUnits[index+1] = "u16r";
				index++;
			}
			if ((enabledSensors & 0x40000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 3);
				String pressureChannelName = "Pressure_BMP180";
				if (isBmp280()) {
					pressureChannelName = "Pressure_BMP280";
				}
				channelNames[index+1] = pressureChannelName;
				channelUnits[index+1] = "u24r";
				index++;
			}
			if ((enabledSensors & 0x10L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 7);
				channelNames[index+1] = ChannelLabels.EXG1_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH1_24BIT;
				channelUnits[index+1] = "i24r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH2_24BIT;
				channelUnits[index+1] = "i24r";
				index++;				
			}
			if ((enabledSensors & 8L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 7);
				channelNames[index+1] = ChannelLabels.EXG2_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH1_24BIT;
				channelUnits[index+1] = "i24r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH2_24BIT;
				channelUnits[index+1] = "i24r";
				index++;				
			}
			if ((enabledSensors & 0x100000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 5);
				channelNames[index+1] = ChannelLabels.EXG1_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH1_16BIT;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG1_CH2_16BIT;
				channelUnits[index+1] = "i16r";
				index++;	
			}
			
			if ((enabledSensors & 0x80000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 5);
				channelNames[index+1] = ChannelLabels.EXG2_STATUS;
				channelUnits[index+1] = "u8";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH1_16BIT;
				channelUnits[index+1] = "i16r";
				index++;
				channelNames[index+1] = ChannelLabels.EXG2_CH2_16BIT;
				channelUnits[index+1] = "i16r";
				index++;				
			}
			// Each quaternion block is four 4-byte values, 16 bytes; the Euler and MPL blocks
			// below are three 4-byte values, 12 bytes.
			if ((enabledSensors & 0x80000000L)>0) {
				numChannels=(numChannels+4);
				packetSize = (packetSize + 16);
				channelNames[index+1] = ChannelLabels.QUAT_6DOF_W;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_6DOF_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_6DOF_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_6DOF_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x40000000L)>0) {
				numChannels=(numChannels+4);
				packetSize = (packetSize + 16);
				channelNames[index+1] = ChannelLabels.QUAT_9DOF_W;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_9DOF_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_9DOF_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_9DOF_Z;
				channelUnits[index+1] = "i32r";
				index++;		
			}
			if ((enabledSensors & 0x20000000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 12);
				channelNames[index+1] = ChannelLabels.EULER_6DOF_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.EULER_6DOF_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.EULER_6DOF_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x10000000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 12);
				channelNames[index+1] = ChannelLabels.EULER_9DOF_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.EULER_9DOF_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.EULER_9DOF_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x8000000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 4);
				channelNames[index+1] = ChannelLabels.HEADING;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x20000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 4);
				channelNames[index+1] = ChannelLabels.MPL_TEMPERATURE;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x4000000L)>0) {
				numChannels=(numChannels+2);
				packetSize = (packetSize + 8);
				channelNames[index+1] = ChannelLabels.PEDOMETER_COUNT;
				channelUnits[index+1] = "u32r";
				index++;
				channelNames[index+1] = ChannelLabels.PEDOMETER_TIME;
				channelUnits[index+1] = "u32r";
				index++;
			}
			if ((enabledSensors & 0x2000000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 1);
				channelNames[index+1] = ChannelLabels.TAP_DIRECTION;
				channelUnits[index+1] = "u8";
				index++;
			}
			if ((enabledSensors & 0x1000000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 1);
				channelNames[index+1] = ChannelLabels.MOTION_ORIENTATION;
				channelUnits[index+1] = "u8";
				index++;
			}
			if ((enabledSensors & 0x8000000000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 12);
				channelNames[index+1] = ChannelLabels.GYRO_MPL_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_MPL_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.GYRO_MPL_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x4000000000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 12);
				channelNames[index+1] = ChannelLabels.ACCEL_MPL_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_MPL_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.ACCEL_MPL_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x2000000000L)>0) {
				numChannels=(numChannels+3);
				packetSize = (packetSize + 12);
				channelNames[index+1] = ChannelLabels.MAG_MPL_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_MPL_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.MAG_MPL_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			if ((enabledSensors & 0x1000000000L)>0) {
				numChannels=(numChannels+4);
				packetSize = (packetSize + 16);
				channelNames[index+1] = ChannelLabels.QUAT_DMP_6DOF_W;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_DMP_6DOF_X;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_DMP_6DOF_Y;
				channelUnits[index+1] = "i32r";
				index++;
				channelNames[index+1] = ChannelLabels.QUAT_DMP_6DOF_Z;
				channelUnits[index+1] = "i32r";
				index++;
			}
			// This is the last block, so index is not advanced after it.
			if ((enabledSensors & 0x4000L)>0) {
				numChannels=(numChannels+1);
				packetSize = (packetSize + 1);
				channelNames[index+1] = ChannelLabels.MPL_STATUS;
				channelUnits[index+1] = "u8";
			}
		}
		// The inherited parser reads these tables. updateChannelTables then splits them into
		// header and data versions when the log carries an offset.
		signalNames = channelNames;
		signalFormats = channelUnits;
		updateChannelTables();
	}

	/**
	 * For logs with the offset field, keeps the full tables as the header-packet layout and copies
	 * them shifted left by one, dropping Offset, as the data-packet layout. It also works out
	 * packetsPerBlock. For other logs it changes nothing.
	 */
	private void updateChannelTables() {
		
		if(hasOffsetField() && (versionInfo.firmwareIdentifier==2 || versionInfo.firmwareIdentifier==9 || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG) || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG_EXTENDED))) {
			// These are assignments, so headerNames and signalNames refer to the same array until
			// signalNames is reassigned.
			headerNames = signalNames;
			headerUnits = signalFormats;
			System.arraycopy(signalNames, 1, dataNames, 0, signalNames.length - 1);
			System.arraycopy(signalFormats, 1, dataUnits, 0, signalFormats.length - 1);
			
			headerChannelTotal = numChannels;
			channelCountNoOffset = numChannels - 1;
			
			// A block holds 512 bytes, less one offset when syncMode is 1, split into offset-free
			// packets. For example, with offsetBytes 9, syncMode 1 and packetSize 18: (512 - 9) /
			// (18 - 9) = 503 / 9 = 55 by integer division.
			packetsPerBlock=(512-(offsetBytes*syncMode)) / (packetSize-offsetBytes);
		}
	}

	/**
	 * Returns false when the file is shorter than 178 bytes, or when it is not a legacy layout and
	 * no longer than 256 bytes. Otherwise it decodes the header, builds the channel table,
	 * estimates the duration and returns true. The header bytes are consumed from inputStream, so
	 * afterwards the stream stands at the first packet.
	 */
	public final boolean loadSdHeader() {
		boolean isLoaded = openFile();
		if(!isLoaded) {
			return isLoaded;
		}
		// A separate stream reads the version fields first, because readHeaderBytes needs the
		// version to choose the header length.
		DevicePacket configValues = readHeaderConfig();

		setVersionInfo(configValues);
		// Both RTC values start at zero. Only non-legacy headers set them again below.
		if(isLegacyLayout() || fileLength>256) {
			setRtcConfigTime(0);setRtcDifference(0);
			this.HeaderBytes = readHeaderBytes();
			// The version fields are read again from the header just taken from the buffered
			// stream, at the same offsets 30 to 39 that readHeaderConfig used.
			int masterSample = ((HeaderBytes[30] & 0xff) << 8) + (HeaderBytes[31] & 0xff);
			int masterHour = ((HeaderBytes[34] & 0xff) << 8) + (HeaderBytes[35] & 0xff);
			int masterDay = ((HeaderBytes[36] & 0xff) << 8) + (HeaderBytes[37] & 0xff);
			int masterMonth = (HeaderBytes[38] & 0xff);
			int masterYear = (HeaderBytes[39] & 0xff);
			setVersionInfo(new DevicePacket(masterSample, masterHour,masterDay,masterMonth,masterYear));
			
			// For the four version checks listed, the daughter card id is read from bytes 214 to
			// 216. Otherwise it gets the placeholder (-2, -2, -2).
			boolean isExts=(versionInfo.matchesFirmware(2,0,12,4)||versionInfo.matchesFirmware(3,0,6,13)||versionInfo.matchesFirmware(9,0,3,2)||versionInfo.matchesFirmware(15,-1,-1,-1)?true:false);
			DaughterCardId daughCardId;
			if(isExts) {
				byte[] b = new byte[3];
				System.arraycopy(HeaderBytes, 214, b, 0, 3);
				
				daughCardId = new DaughterCardId();
				daughCardId.setFromBytes(b);
			} else {
				daughCardId = new DaughterCardId(-2,-2,-2);
			}
			setExpansionBoard(daughCardId);
			
			// The 178-byte legacy header has no byte 224, so accel compensation is set only for
			// longer headers.
			if(HeaderBytes.length>224) {
				setAccelCompensation(HeaderBytes[224]&0x00FF);
			}
			
			refreshSensorMap();

			sensorBoardId=HeaderBytes[32]&0x00FF;
			sensorBoardRevision=HeaderBytes[33]&0x00FF;
			

			byte[] configBytes=null;
			if(isLegacyLayout()) {
				// The legacy layout stores the divisor big-endian in bytes 20 and 21. Other
				// layouts store it little-endian in bytes 0 and 1, so bytes 0x40, 0x00 give 64.
				rawTickRate = (HeaderBytes[21] & 0xFF) + ((HeaderBytes[20] & 0xFF) << 8);
			} else {
				rawTickRate = (HeaderBytes[0] & 0xFF) + ((HeaderBytes[1] & 0xFF) << 8);
			}
			// The inherited sampling rate, and every algorithm's rate below, come from this
			// quotient.
			double rawTickTimeMs = getRtcClockFrequency()/rawTickRate;
			setSamplingRate(rawTickTimeMs);
			// the algorithms the plugins give this log's version, at its rate; the derived bitmap below turns them on
			initializeAlgorithms();
			
			// Notify sensor monitors that the sampling rate has (likely) changed
			for(Algorithm monitor : algorithms.values()){
				(monitor).setSamplingRate(rawTickTimeMs);
			}
			
			if(isLegacyLayout()) {
				// The legacy layout keeps the enabled-sensor bytes at 0 to 4; other layouts keep
				// them at 3 to 7, after the divisor.
				System.arraycopy(HeaderBytes, 0, sensorBitBytes, 0, 5);
				// Bytes are combined lowest first, so {0x80, 0x20, 0, 0, 0} gives 0x2080. The top
				// two bytes are cast to long before shifting, because an int shifted by 32 stays
				// unshifted in Java and one shifted by 24 can turn negative.
				enabledSensors=(sensorBitBytes[0]&0xff) + ((sensorBitBytes[1]&0xff)<<8) + ((sensorBitBytes[2]&0xff)<<16)+ ((long)(sensorBitBytes[3]&0xff)<<24)+ ((long)(sensorBitBytes[4]&0xff)<<32);
			} else {
				System.arraycopy(HeaderBytes, 3, sensorBitBytes, 0, 5);
				
				//set if AnalogAccel is enabled or not
				int analogAccelOnInt = (HeaderBytes[12] >> 7)&1;
				setAnalogAccelEnabled(analogAccelOnInt); 

				// For these cases bit 0x02 of byte 2 (bitmap bit 0x20000) is cleared and bytes 3
				// and 4 are zeroed. For firmware identifier 3 this happens even when
				// requiresBitmapCleanup is false.
				if (!requiresBitmapCleanup()){
					if (versionInfo.firmwareIdentifier==3) {
						sensorBitBytes[2] = (byte)(sensorBitBytes[2] & ~0x02);
						sensorBitBytes[3] = (byte)0x00;
						sensorBitBytes[4] = (byte)0x00;
					}
				} else {
					sensorBitBytes[2] = (byte)(sensorBitBytes[2] & ~0x02);
					sensorBitBytes[3] = (byte)0x00;
					sensorBitBytes[4] = (byte)0x00;
				}
				
				enabledSensors=(sensorBitBytes[0]&0xff) + ((sensorBitBytes[1]&0xff)<<8) + ((sensorBitBytes[2]&0xff)<<16) + ((long)(sensorBitBytes[3]&0xff)<<24) + ((long)(sensorBitBytes[4]&0xff)<<32);
				// The derived-sensor bitmap is three little-endian bytes at 40 to 42. Versions
				// with extended derived sensors add bytes 217 to 221 as bits 24 to 63.
				derivedSensors = (HeaderBytes[40]&0xFF) + ((HeaderBytes[41]&0xFF)<<8) + ((HeaderBytes[42]&0xFF)<<16);
				if(versionInfo.hasExtendedDerivedSensors()) {
					derivedSensors|=((long)(HeaderBytes[217]&0xFF)<<24);
					derivedSensors|=((long)(HeaderBytes[218]&0xFF)<<32);
					derivedSensors|=((long)(HeaderBytes[219]&0xFF)<<40);
					derivedSensors|=((long)(HeaderBytes[220]&0xFF)<<48);
					derivedSensors|=((long)(HeaderBytes[221]&0xFF)<<56);
				}
			}
			// Only firmware identifier 2 keeps bitmap bits above 24; every other identifier is cut
			// to its low three bytes.
			if(versionInfo.firmwareIdentifier!=2) {
				enabledSensors&=0xFFFFFF;
			}
			// Firmware identifier 15 replaces the header's derived bitmap with the fixed value
			// 65536. readStreamFlags may change both bitmaps again for each packet.
			if(versionInfo.firmwareIdentifier==15) {
				derivedSensors=65536;
			}
			setSensorBitmaps(enabledSensors, derivedSensors);
			// The import's activity summary runs on the low-noise accelerometer (bit 0x80).
			ActivityAlgorithm activity = new ActivityAlgorithm();
			activity.setSamplingRate(getSamplingRate());
			activity.setEnabled((enabledSensors & 0x80L) > 0);
			addAlgorithm(activity);
			// The warning is logged only when a pressure sensor object exists, its fit state is
			// NOT_FITTED and the pressure bit 0x40000 is set. Loading carries on.
			BmpSensor bmpSensor=this.getBmpSensor();
			if(bmpSensor!=null) {
				if(bmpSensor.getFitState()==FitState.NOT_FITTED) {
					if((enabledSensors & 0x40000L)>0){
						logWarning("SD header says no pressure sensor is fitted but pressure is enabled, pressure and temperature will be uncalibrated");
					}
				}
			}
			
			// In the legacy layout the flags sit in bytes 10 and 11 and the ranges and rates in
			// whole bytes 22 to 29.
			if(isLegacyLayout()) {
				setSyncWhenLogging(HeaderBytes[10]>>5&0x01);
				setMasterShimmer(HeaderBytes[10]>>2&0x01);
				setSingleTouch(HeaderBytes[10]>>1&0x01);
				setTcxo(HeaderBytes[11]>>7&0x01);
				setLowPowerAccel(HeaderBytes[11]>>6&0x01);
				setHighResAccel(HeaderBytes[11]>>5&0x01);
				setBmx160Enabled(HeaderBytes[11]>>4&0x01);
				setAccelRange(HeaderBytes[22]);
				setGsrRange(HeaderBytes[23]);
				setMagRange(HeaderBytes[24]);
				setMagRate(HeaderBytes[25]);
				setAccelRate(HeaderBytes[26]);
				setMpuSamplingRate(HeaderBytes[27]&0x00FF);
				setGyroRange(HeaderBytes[28]&0x00FF);
				setPressureResolution(HeaderBytes[29]);
			} else {
				//for parsing the bytes that contains information regarding a Shimmer configuration
				if(versionInfo.hasLongHeader()){
					// The shift happens before the mask, so (byte >> 4) & 0x0F. The mask also
					// removes the sign bits a negative byte brings in when widened to int.
					setAltAccelRate(HeaderBytes[8 ]>>4&0x0F);
					setAccelRange(HeaderBytes[8 ]>>2&0x03);
					setLowPowerAccel(HeaderBytes[8 ]>>1&0x01);
					
					setGyroSamplingRate(HeaderBytes[9]&0xFF);
					
					setAltMagRange(HeaderBytes[10]>>5&0x07);
					setMagRate(HeaderBytes[10]>>2&0x07);
					// The gyro range is three bits: the low two come from byte 10 and the third
					// from bit 2 of byte 12. Byte 10 ending in 01 with that bit set gives 1 + 4 =
					// 5.
					setAltGyroRange((HeaderBytes[10]&0x03)+((HeaderBytes[12]>>2&0x01)<<2));
					
					// Pressure resolution likewise joins bits 5 and 4 of byte 11 with bit 0 of
					// byte 12 as bit 2. So 0x30 in byte 11 with that bit set gives 3 + 4 = 7.
					setPressureResolution((HeaderBytes[11]>>4&0x03) + ((HeaderBytes[12]&0x01)<<2));
					setGsrRange(HeaderBytes[11]>>1&0x07);	
					setExpansionPower(HeaderBytes[11]>>0&0x01);
					
					setSyncWhenLogging(HeaderBytes[16]>>5&0x01);
					setUserButtonStart(HeaderBytes[16]>>3&0x01);
					// The top bit of byte 16 goes straight into the inherited trialConfigFlag
					// field.
					this.trialConfigFlag=(HeaderBytes[16]>>7&0x01);
					setMasterShimmer(HeaderBytes[16]>>2&0x01);
					setSingleTouch(HeaderBytes[16]>>1&0x01);
					
					setTcxo(HeaderBytes[17]>>7&0x01);
					int enableBMX160=HeaderBytes[17]>>4&0x01;
					if(enableBMX160>0) {
						System.err.println("here");
					}
					setBmx160Enabled(HeaderBytes[17]>>4&0x01);
					
					hwVersionByte=(HeaderBytes[18]&0xFF);
					
					// Experiment id and shimmer count are big-endian 16-bit values in bytes 20 and
					// 21 and bytes 22 and 23.
					setExperimentId(((HeaderBytes[20]&0xFF)<<8)+(HeaderBytes[21]&0xFF));

					setShimmerCount(((HeaderBytes[22]&0xFF)<<8)+(HeaderBytes[23]&0xFF));

					// Six bytes, 24 to 29, become twelve lower-case hex digits. All zeros gives
					// "000000000000", which the end of loadSdHeader replaces.
					macAddress = String.format("%02x", HeaderBytes[24]&0xFF)+String.format("%02x", HeaderBytes[25]&0xFF)+String.format("%02x", HeaderBytes[26]&0xFF)+String.format("%02x", HeaderBytes[27]&0xFF)
							+String.format("%02x", HeaderBytes[28]&0xFF)+String.format("%02x", HeaderBytes[29]&0xFF);
					
					// The RTC configuration time is eight big-endian bytes, 44 to 51, with byte 44
					// the most significant.
					long lsl1 = (long)(0xFF&(HeaderBytes[44])) << 56;
					long lsl2 = (long)(0xFF&(HeaderBytes[45])) << 48;
					long lsl3 =  (long)(0xFF&(HeaderBytes[46])) << 40;
					long lsl4 =(long)(0xFF&(HeaderBytes[47]))<<32; 
					long lsl5 =(long)(0xFF&(HeaderBytes[48])) << 24;
					long lsl6 = (long)(0xFF&(HeaderBytes[49])) << 16;
					long lsl7 =((long)(0xFF&(HeaderBytes[50])) << 8);
					long lsl8 = ((long)(0xFF&HeaderBytes[51]));
					setRtcConfigTime(lsl1+lsl2+lsl3+lsl4+lsl5+lsl6+lsl7+lsl8);

					// Two 10-byte info blocks sit at 56 and 66 and are parsed together.
					System.arraycopy(HeaderBytes, 56, infoBlockLow, 0, 10);
					System.arraycopy(HeaderBytes, 66, infoBlockHigh, 0, 10);
					parseInfoBlocks(infoBlockLow,infoBlockHigh);
					
					// A long header stores its own channel count at byte 314 and one config byte
					// per channel from 315 on. These replace the bitmap-derived table on hardware
					// version 10.
					numChannels=HeaderBytes[314];
					configBytes = new byte[numChannels];
					for(int i=0;i<numChannels;i++) {
						configBytes[i]=HeaderBytes[i+315];
					}
					
				}
				else {
					// The 256-byte header packs the same kinds of fields in bytes 8 to 23, with a
					// wider set of bits in bytes 12 to 14.
					setAccelRate(HeaderBytes[8 ]>>4&0x0F);
					setAccelRange(HeaderBytes[8 ]>>2&0x03);
					setLowPowerAccel(HeaderBytes[8 ]>>1&0x01);
					setHighResAccel(HeaderBytes[8 ]>>0&0x01);
					
					setMpuSamplingRate(HeaderBytes[9]&0xFF);
					
					setMagRange(HeaderBytes[10]>>5&0x07);
					setMagRate(HeaderBytes[10]>>2&0x07);
					setGyroRange(HeaderBytes[10]&0x03);
					
					setMpuAccelRange(HeaderBytes[11]>>6&0x03);
					setPressureResolution(HeaderBytes[11 ]>>4&0x03);
					setGsrRange(HeaderBytes[11 ]>>1&0x07);
					setExpansionPower(HeaderBytes[11 ]>>0&0x01);
					
					setAnalogAccelEnabled(HeaderBytes[12 ]>>7&0x01);
					setMpuFilterConfig(HeaderBytes[12 ]>>3&0x07);
					setMpuAccelFilterConfig(HeaderBytes[12 ]&0x07);
					
					setMpuMagSamplingRate(HeaderBytes[13 ]>>5&0x07);
					setMpuFifoRate(HeaderBytes[13 ]>>2&0x07);

					setMplEnabled(HeaderBytes[14 ]>>7&0x01);
					setMplSensorFusion(HeaderBytes[14 ]>>6&0x01);
					setMplGyroCalibration(HeaderBytes[14 ]>>5&0x01);
					setMplVectorCompensation(HeaderBytes[14 ]>>4&0x01);
					setMplMagDistortionCalibration(HeaderBytes[14 ]>>3&0x01);
					
					setSyncWhenLogging(HeaderBytes[16 ]>>5&0x01);
					setUserButtonStart(HeaderBytes[16 ]>>3&0x01);
					this.trialConfigFlag=HeaderBytes[16 ]>>7&0x01;
					setMasterShimmer(HeaderBytes[16 ]>>2&0x01);
					setSingleTouch(HeaderBytes[16 ]>>1&0x01);
									
					setTcxo(HeaderBytes[17 ]>>7&0x01);
					int enableBMX160=HeaderBytes[17 ]>>4&0x01;
					if(enableBMX160>0) {
						System.err.println("here");
					}
					setBmx160Enabled(HeaderBytes[17 ]>>4&0x01);
									
					hwVersionByte=(HeaderBytes[18]&0xFF);
					
					setExperimentId(((HeaderBytes[20]&0xFF)<<8)+(HeaderBytes[21]&0xFF));

					setShimmerCount(((HeaderBytes[22]&0xFF)<<8)+(HeaderBytes[23]&0xFF));
					
					macAddress = String.format("%02x", HeaderBytes[24]&0xFF)+String.format("%02x", HeaderBytes[25]&0xFF)+String.format("%02x", HeaderBytes[26]&0xFF)+String.format("%02x", HeaderBytes[27]&0xFF)
					+String.format("%02x", HeaderBytes[28]&0xFF)+String.format("%02x", HeaderBytes[29]&0xFF);
					
					long lsl1 = (long)(0xFF&(HeaderBytes[44])) << 56;
					long lsl2 = (long)(0xFF&(HeaderBytes[45])) << 48;
					long lsl3 =  (long)(0xFF&(HeaderBytes[46])) << 40;
					long lsl4 =(long)(0xFF&(HeaderBytes[47]))<<32; 
					long lsl5 =(long)(0xFF&(HeaderBytes[48])) << 24;
					long lsl6 = (long)(0xFF&(HeaderBytes[49])) << 16;
					long lsl7 =((long)(0xFF&(HeaderBytes[50])) << 8);
					long lsl8 = ((long)(0xFF&HeaderBytes[51]));
					setRtcConfigTime(lsl1+lsl2+lsl3+lsl4+lsl5+lsl6+lsl7+lsl8);

					System.arraycopy(HeaderBytes, 56, infoBlockLow, 0, 10);
					System.arraycopy(HeaderBytes, 66, infoBlockHigh, 0, 10);
					parseInfoBlocks(infoBlockLow,infoBlockHigh);
				}
			}

			// The configuration time is four big-endian bytes, 52 to 55. Together with macAddress
			// it forms getHeaderKey.
			configTime = ((long)(0xFF&HeaderBytes[52]) << 24) + ((long)(0xFF&HeaderBytes[53]) << 16)+
					((long)(0xFF&HeaderBytes[54]) << 8) + ((long)0xFF&HeaderBytes[55]);

			// Start offsets of the 21-byte calibration blocks in a non-legacy header. The legacy
			// layout moves accel, mag and alt accel 20 bytes earlier and gyro and pressure 8 bytes
			// earlier.
			int acc_calibByteIndex = 76;
			int gyro_calibByteIndex = 139;
			int mag_calibByteIndex = 97;
			int alt_accel_calibByteIndex = 118;
			int pressure_calibByteIndex = 160;	
			
			if(isLegacyLayout()) {
				acc_calibByteIndex = 56;//76
				gyro_calibByteIndex = 131;//139
				mag_calibByteIndex = 77;//97
				alt_accel_calibByteIndex = 98;//118
				pressure_calibByteIndex = 152;//160	
			} else if(isStandardMagAxisOrder()) {
			}

			// Each block is copied into its own array, so the parsers never see the rest of the
			// header.
			byte[] accCalibrationParameters = new byte[21]; 
			System.arraycopy(HeaderBytes, acc_calibByteIndex, accCalibrationParameters, 0, 21);
			parseAccelCalibration(accCalibrationParameters,(CalibrationSource.SD_HEADER));

			byte[] magCalibrationParameters = new byte[21]; 
			System.arraycopy(HeaderBytes, mag_calibByteIndex, magCalibrationParameters, 0, 21);
			parseMagCalibration(magCalibrationParameters,(CalibrationSource.SD_HEADER));

			byte[] gyroCalibrationParameters = new byte[21]; 
			// The block at alt_accel_calibByteIndex goes to parseAltAccelCalibration and the one
			// at gyro_calibByteIndex to parseGyroCalibration; the local array names do not decide
			// which.
			System.arraycopy(HeaderBytes, alt_accel_calibByteIndex, gyroCalibrationParameters, 0, 21);
			parseAltAccelCalibration(gyroCalibrationParameters,(CalibrationSource.SD_HEADER));

			byte[] lisAccelCalibrationParameters = new byte[21]; 
			System.arraycopy(HeaderBytes, gyro_calibByteIndex, lisAccelCalibrationParameters, 0, 21);
			parseGyroCalibration(lisAccelCalibrationParameters,(CalibrationSource.SD_HEADER));
			
			// Pressure calibration takes 22 bytes from the header into a 24-byte array. Only for
			// the BMP280 are the last two filled, from bytes 222 and 223; otherwise they stay
			// zero.
			byte[] pressureCalibrationParameters = new byte[24]; 
			System.arraycopy(HeaderBytes, pressure_calibByteIndex, pressureCalibrationParameters, 0, 22);
			if(isBmp280()){
				System.arraycopy(HeaderBytes, 222, pressureCalibrationParameters, 22, 2);
			}
			parsePressureCalibration(pressureCalibrationParameters,(CalibrationSource.SD_HEADER));
		
			if(isLegacyLayout()) {
				int pin5GSR = (HeaderBytes[175] << 8)&0xFF + (HeaderBytes[176]);
				int pin0GSR = (HeaderBytes[177] << 8)&0xFF + (HeaderBytes[174])&0xFF;
	
				// Legacy logs keep an RTC difference of zero.
				setRtcDifference(0);
			
			} else {
			
				// Three 21-byte expansion calibration blocks follow each other at 182, 203 and
				// 224. They are read only for identifier 2 up to the given version, and only when
				// expansionCalibration exists.
				if(versionInfo.hasExpansionCalibration() && versionInfo.firmwareIdentifier==2 && versionInfo.firmwareMajor == 0 && versionInfo.firmwareMinor <= 12 && versionInfo.firmwareInternal <=3) {
					if(expansionCalibration!=null) {
						byte[] calCalibrationParameters = new byte[21]; 
						System.arraycopy(HeaderBytes, 182, calCalibrationParameters, 0, 21);
						expansionCalibration.setFirstCalibration(calCalibrationParameters);
												
						calCalibrationParameters = new byte[21]; 
						System.arraycopy(HeaderBytes, 203, calCalibrationParameters, 0, 21);
						expansionCalibration.setSecondCalibration(calCalibrationParameters);
						
						calCalibrationParameters = new byte[21]; 
						System.arraycopy(HeaderBytes, 224, calCalibrationParameters, 0, 21);
						expansionCalibration.setThirdCalibration(calCalibrationParameters);
					}
				}
				else if(isFirmwareVersion(2,0,12,4) || isFirmwareVersion(3,0,6,13)){
						//Read the Calibration Dump 
						this.getAccelCalibration().calibrationTimestamp=(createLong(HeaderBytes,182));
						// Four 8-byte timestamps run from byte 182: accel at 182, gyro at 190, mag
						// at 198 and alt accel at 206.
						this.getGyroCalibration().calibrationTimestamp=(createLong(HeaderBytes,182+8));
						this.getMagCalibration().calibrationTimestamp=(createLong(HeaderBytes,182+16));
						this.getAltAccelCalibration().calibrationTimestamp=(createLong(HeaderBytes,182+24));
				}
				
				// The RTC difference takes five bytes. Byte 251 is the most significant, followed
				// by bytes 255, 254, 253 and then 252 as the least significant.
				setRtcDifference(((long)(HeaderBytes[251]&0xFF)<<32) + ((long)(HeaderBytes[255]&0xFF)<<24)
						+ ((long)(HeaderBytes[254]&0xFF)<<16) + ((long)(HeaderBytes[253]&0xFF)<<8) + (HeaderBytes[252]&0xFF));
				
				// Hardware version 10 adds alt mag calibration at 256 and alt gyro calibration at
				// 285; both lie past byte 255, so they need the long header.
				if (versionInfo.hardwareVersion==10){
					byte[] magnetometerCalibrationParameters = new byte[21]; 
					System.arraycopy(HeaderBytes, 256, magnetometerCalibrationParameters, 0, 21);
					parseAltMagCalibration(magnetometerCalibrationParameters,(CalibrationSource.SD_HEADER));
	
					byte[] gyroX9CalibrationParameters = new byte[21]; 
					System.arraycopy(HeaderBytes, 285, gyroX9CalibrationParameters, 0, 21);
					parseAltGyroCalibration(gyroX9CalibrationParameters,(CalibrationSource.SD_HEADER));
				}
			}
			
			// Identifier 9 stores the trial number big-endian in bytes 249 and 250. Identifier 15
			// takes it from the name suffix, and Integer.parseInt throws if that suffix is not
			// numeric.
			if(versionInfo.firmwareIdentifier==9) {
				trialNumber=((HeaderBytes[249] & 0xFF) << 8) + (HeaderBytes[250] & 0xFF);
			} else if(versionInfo.firmwareIdentifier==15) {
				trialNumber=Integer.parseInt(trialId);
			}
			
			// Configuration is applied before the channel table is built, so the table sees the
			// final sensor settings.
			applyConfiguration();
			
			// A long header on hardware version 10 takes its layout from the stored channel
			// config. Every other case derives it from the bitmaps.
			if(configBytes!=null) {
				if(versionInfo.hardwareVersion==10) {
					parseChannelConfig(numChannels, configBytes);
					updateChannelTables();
				} else {
					buildChannelTable();
				}
			} else {
				buildChannelTable();
			}
			
			// estimate the recording duration from the file size, skipping offset bytes in each block
			double secondsPerTick=1.0/getSamplingRate();
			// Without offsets every packet is packetSize bytes. The whole file length, header
			// included, is divided by it.
			long totalSamples=fileLength/packetSize;
			if(hasOffsetField() && (versionInfo.firmwareIdentifier==2 || versionInfo.firmwareIdentifier==9 || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG) || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG_EXTENDED))) {
				// With offsets only the first packet of each block carries them. For example,
				// offsetBytes 9, packetsPerBlock 55 and packetSize 18 give blockSize 9 + 55*9 =
				// 504. A 100800-byte file then holds 200*9 = 1800 offset bytes and (100800 - 1800)
				// / 9 = 11000 samples.
				int blockSize=offsetBytes+packetsPerBlock*(packetSize-offsetBytes);
				int totalOffsetBytes=(int)((double)fileLength/blockSize*offsetBytes);
				totalSamples=(fileLength-totalOffsetBytes)/(packetSize-offsetBytes);
			}
			// The sample count times the seconds per sample, in milliseconds. For example, 11000
			// samples at 512 Hz gives 21484 ms after truncation.
			elapsedTimeMs=(long)(totalSamples*secondsPerTick*1000);
			
			configured=true;
			// When the header holds no device address, a device name of at least four characters
			// is used instead, with hyphens turned into underscores.
			if( 	 (macAddress.isEmpty() || macAddress.equals("000000000000")) &&
					!deviceName.isEmpty() && deviceName.length() >= 4){
				macAddress = deviceName.replace("-", "_");
				
			}
		
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Resets every reading counter for a new pass, then opens the buffered stream. A missing file
	 * is rethrown unchecked through SneakyThrows.
	 */
	@SneakyThrows
	private boolean openFile() {
		File file = new File(filePath);
		fileLength = file.length();
		fileName = file.getName();
		lastTimestamp = 0;
		setInitialTimestamp(0);
		setTimestampOffset(0);
		endOfFile = false;
		firstPacket = true;
		packetIndex = 0;
		bytesRead = 0;
		retryCount = 0;
		
		// 178 bytes is the shortest header, the legacy one, so a shorter file cannot be read and
		// no stream is opened.
		if (fileLength < 178)
			return false;
		
		FileInputStream fileStream;
		try {
			fileStream = new FileInputStream(file);
			inputStream = new BufferedInputStream(fileStream);
			return true;
		} catch (FileNotFoundException e) {
			throw e;
		}
	}

	private void setFileSuffix(String absLoc) {
		// Takes the last three characters, so a path shorter than three characters throws
		// StringIndexOutOfBoundsException.
		fileSuffix = absLoc.substring(absLoc.length() - 3, absLoc.length());
	}

	/**
	 * Reads only the first 256 bytes through its own stream and builds a DevicePacket from the
	 * version fields at 30 to 39. The stream used for packets is left untouched. On an I/O error
	 * it prints the trace and returns null.
	 */
	private DevicePacket readHeaderConfig() {
		File file = new File(filePath);
		fileLength = file.length();
		fileName = file.getName();
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			byte[] headerBytes = new byte[256];
			// One read call may fill fewer than 256 bytes. Any it does not fill stay zero.
			fis.read(headerBytes);
			int sampleHeader = ((headerBytes[30] & 0xff) << 8) + (headerBytes[31] & 0xff);
			int hourHeader = ((headerBytes[34] & 0xff) << 8) + (headerBytes[35] & 0xff);
			int dayHeader = ((headerBytes[36] & 0xff) << 8) + (headerBytes[37] & 0xff);
			int monthHeader = (headerBytes[38] & 0xff);
			int yearHeader = (headerBytes[39] & 0xff);
			DevicePacket configValues = new DevicePacket(sampleHeader, hourHeader,dayHeader,monthHeader,yearHeader);
			fis.close();
			return configValues;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the header size from the version already set: 256 by default, 178 for the legacy
	 * layout, and 384 when hasLongHeader is true. The long-header test comes last, so it wins. A
	 * read error is printed, and the partly filled array is returned.
	 */
	private byte[] readHeaderBytes() {
		byte[] headerBytes = new byte[256]; 
		if(isLegacyLayout()) {
			headerBytes = new byte[178];
		}   
		if(versionInfo.hasLongHeader()) {
			headerBytes = new byte[384];
		}
		try {
			readBytes(headerBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return headerBytes;
	}

	/**
	 * Only checks the stream when packetIndex is 0, before the first read or after openFile. At
	 * any other position it returns the last stored flag, which readPacket updates.
	 */
	public final boolean isEndOfFile() throws IOException {
		if (packetIndex == 0) {
			int fullPacketSize = 0;
			if (hasOffsetField() && (packetIndex == 0 || packetIndex == packetsPerBlock))
				fullPacketSize = packetSize;
			else if (hasOffsetField())
				fullPacketSize = packetSize - offsetBytes;
			else
				fullPacketSize = packetSize;
			// Too few available bytes for one whole packet counts as end of file, so a short
			// trailing fragment is never read.
			int bytesAvailable = inputStream.available();
			if (bytesAvailable < fullPacketSize) {
				logDebug("EOF: BytesAvailable: " + bytesAvailable + "\tFullPacketSize: " + fullPacketSize);
				endOfFile = true;
			}
			else {
				endOfFile = false;
			}
		}
		
			
		return endOfFile;
	}

	/**
	 * Returns the next packet that shouldSkipPacket accepts. Each rejected packet is counted in
	 * retryCount. The method returns null at end of file or when no packet could be read.
	 */
	public final DataPacket nextPacket() {
		DataPacket dataPacket = readPacket();
		if (dataPacket == null) {
			return null;
		}
		
		while (dataPacket != null && shouldSkipPacket()) {
			retryCount++;
			if (endOfFile) {
				return null;
			}
			dataPacket = readPacket();
		}
		return dataPacket;
	}

	/**
	 * Reads one packet and parses it with the layout that fits its place in the block. An
	 * end-of-stream read with nothing left returns null. One with bytes still reported as
	 * available throws through SneakyThrows.
	 */
	@SneakyThrows
	private DataPacket readPacket() {
		// Firmware identifier 15 writes a flag byte in front of each packet. It is read first, and
		// it may rebuild the channel table before this packet's size is chosen.
		int streamFlags = InStreamType.NONE.code;
		if (hasStreamFlags()) {
			streamFlags = readStreamFlags();
		}
		DataPacket dataPacket = null;
		int fullPacketSize = 0;
		boolean offsetPacket = false;
		if (hasOffsetField() && (versionInfo.firmwareIdentifier==2 || versionInfo.firmwareIdentifier==9 || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG) || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG_EXTENDED))) {
			// The first packet of a block uses the full header layout with Offset. packetIndex is
			// set back to 0 here, so with packetsPerBlock 55 a block is one offset packet followed
			// by 54 data packets.
			if (packetIndex == 0 || packetIndex == packetsPerBlock) {
				fullPacketSize = packetSize;
				signalNames = headerNames;
				signalFormats = headerUnits;
				numChannels = headerChannelTotal;
				packetIndex = 0;
				offsetPacket = true;
			} else {
				fullPacketSize = packetSize - offsetBytes;
				signalNames = dataNames;
				signalFormats = dataUnits;
				numChannels = channelCountNoOffset;
			}
		} else {
			fullPacketSize = packetSize;
			if(versionInfo.firmwareIdentifier==15) {
				if(hasOffsetField()) {
					offsetPacket=true;
				}
			}
		}
		// initialiseStream runs once, just before the first packet's bytes are read.
		if (!initialized) {
			initialiseStream();
			initialized = true;
		}
		// The buffer length decides how many bytes are taken from the stream, so it must match the
		// layout chosen above.
		byte[] packetBytes = new byte[fullPacketSize];
		int bytesRead = readBytes(packetBytes);
		if (bytesRead != -1) {
			packetIndex += 1;
			samplesRead++;
			// The inherited parser decodes the bytes with the signalNames, signalFormats and
			// numChannels set above.
			dataPacket = super.parsePacket(packetBytes, ConnectionType.SD, offsetPacket, -1.0);
			if (hasOffsetField() && (versionInfo.firmwareIdentifier==2 || versionInfo.firmwareIdentifier==9 || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG) || DebugLogger.hasCapability(versionInfo,Capability.OFFSET_IN_LOG_EXTENDED))) {
				// Packets parsed without the offset get a leading Offset column, with NaN values
				// and "no_units". Every packet of such a log then has the same columns in the same
				// order.
				if (!dataPacket.channelNames[0].equals("Offset")) {
					String[] packetNames = dataPacket.channelNames;
					dataPacket.channelNames = new String[packetNames.length + 1];
					System.arraycopy(packetNames, 0, dataPacket.channelNames, 1, packetNames.length);
					dataPacket.channelNames[0] = "Offset";
					double[] packetFormats = dataPacket.calibratedData;
					dataPacket.calibratedData = new double[packetFormats.length + 1];
					System.arraycopy(packetFormats, 0, dataPacket.calibratedData, 1, packetFormats.length);
					dataPacket.calibratedData[0] = Double.NaN;
					double[] packetUnits = dataPacket.uncalibratedData;
					dataPacket.uncalibratedData = new double[packetUnits.length + 1];
					System.arraycopy(packetUnits, 0, dataPacket.uncalibratedData, 1, packetUnits.length);
					dataPacket.uncalibratedData[0] = Double.NaN;
					String[] packetFormat = dataPacket.calibratedUnits;
					dataPacket.calibratedUnits = new String[packetFormat.length + 1];
					System.arraycopy(packetFormat, 0, dataPacket.calibratedUnits, 1, packetFormat.length);
					dataPacket.calibratedUnits[0] = "no_units";
					String[] packetUnit = dataPacket.uncalibratedUnits;
					dataPacket.uncalibratedUnits = new String[packetUnit.length + 1];
					System.arraycopy(packetUnit, 0, dataPacket.uncalibratedUnits, 1, packetUnit.length);
					dataPacket.uncalibratedUnits[0] = "no_units";
				}
			}
			
			// For firmware identifier 15 the flag byte read before the packet travels with it.
			if (hasStreamFlags()) {
				dataPacket.streamFlags = streamFlags;
			}
			// bytesRead counts the header too, so equality means every byte of the file has been
			// requested.
			if (this.bytesRead ==fileLength){
				this.endOfFile = true;
			}
			return dataPacket;
		} else {
			// read returned -1. A stream with nothing left is a normal end; anything else means a
			// partial packet was met.
			this.endOfFile = true;
			if (inputStream.available() == 0) {
				System.out.print("EOF");
				return null;
			} 
			else {
				throw new Exception("Not enough bytes to form a new packet");
			}
		}
	}

	/**
	 * Adds the requested length before reading, so bytesRead can run ahead of the bytes actually
	 * returned.
	 */
	private int readBytes(byte[] buf) throws IOException {
		bytesRead += buf.length;
		return this.inputStream.read(buf);
	}

	@SneakyThrows
	public final void closeFile() {
		endOfFile = false;
		if (inputStream != null)
			inputStream.close();
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 callbackObject) {
	}
	
	@Override
	protected final void resetState() {
		
	}
	
	@Override
	protected final void onPacket(DataPacket newPacket) {
		// Keeps only the most recent packet in the inherited latestPacket field.
		latestPacket = newPacket;
	}

	@Override
	public final ShimmerDevice getInfo(){
		// Always returns null for a log file.
		return null;
	}

	public final long getElapsedTimeMs() {
		return elapsedTimeMs;
	}

	public final long getBytesRead() {
		return bytesRead;
	}

	@Override
	public final Object getConfigValue(String attribute, String subKey, Object value) {
		// Always returns null; a log file answers no configuration queries.
		return null;
	}

	@Override
	public final void createDecoder() {
		// Hardware version 57 gets a ChannelDecoder. Version -1 gets a DefaultDecoder built as
		// hardware version 3. Any other version gets a DefaultDecoder for its own hardware
		// version.
		if (versionInfo.hardwareVersion==57){
			this.decoder=new ChannelDecoder(versionInfo.firmwareIdentifier, versionInfo.firmwareMajor, versionInfo.firmwareMinor, versionInfo.firmwareInternal);
		} else if (versionInfo.hardwareVersion==-1){
			this.decoder=new DefaultDecoder(versionInfo.firmwareIdentifier, versionInfo.firmwareMajor, versionInfo.firmwareMinor, versionInfo.firmwareInternal, 3);
		} else {
			this.decoder=new DefaultDecoder(versionInfo.firmwareIdentifier, versionInfo.firmwareMajor, versionInfo.firmwareMinor, versionInfo.firmwareInternal, versionInfo.hardwareVersion);
		}
	}
	
	private boolean hasStreamFlags() {
		boolean streamFlagSet=false;
		// Only firmware identifier 15 puts a flag byte in front of each packet.
		if(versionInfo.firmwareIdentifier==15) {
			streamFlagSet=true;
		}
		return streamFlagSet;
	}

	/**
	 * Reads one flag byte and maps it to an enabled bitmap, a derived bitmap and a sync mode. If
	 * any of them differs from the current state, the channel table is rebuilt, so the packet
	 * layout can change from one packet to the next. At end of stream it returns 0 and changes
	 * nothing.
	 */
	private int readStreamFlags() throws IOException {
		int streamFlags = 0;
		byte[] flags = new byte[1];
		int bytesRead = readBytes(flags);
		if (bytesRead != -1) {
			// The byte is widened with its sign, so a set top bit gives a negative int. Each test
			// below masks out only its own code.
			streamFlags = flags[0];
			long sensorBitmap=0;
			long sensorBitmap_12bit=0;
			if ((streamFlags & InStreamType.ALL_IMU_IN_STREAM.code) > 0) {
				sensorBitmap = 4192L;
				sensorBitmap_12bit = 65536L;
			}
			if ((streamFlags & InStreamType.EXG_IN_STREAM.code) > 0) {
				sensorBitmap |= 0x10L;
			}
			int syncFlag;
			if ((streamFlags & InStreamType.SYNC_BYTES.code) > 0) {
				syncFlag=1;
			} else {
				syncFlag=0;
			}
			// Rebuilding only on change keeps the tables, packetSize and packetsPerBlock steady
			// across runs of packets with the same flags.
			if(enabledSensors!=(sensorBitmap)|| derivedSensors!=(sensorBitmap_12bit) || syncMode != syncFlag) {
				setEnabledSensors((sensorBitmap));
				setDerivedSensors((sensorBitmap_12bit));
				syncMode=syncFlag;
				buildChannelTable();
			}
		}
		return streamFlags;
	}

	@SneakyThrows
	public final void setFilePath(String filePath) {
		// Null, empty and missing paths are rejected with an exception before any field changes.
		if (filePath == null || filePath.isEmpty() || !new File(filePath).exists())
			throw new Exception(filePath + " does not exist");
		this.filePath = filePath;
		setFileSuffix(filePath);
	}

	public final String getFilePath() {
		return filePath;
	}

	/** The packets read so far. */
	public final long getNumberOfSamples() {
		return samplesRead;
	}

	/** The configuration a log was written with: the device and its configuration time. */
	public final String getHeaderKey() {
		// Joins macAddress and configTime with an underscore, for example "0a1b2c3d4e5f_12345".
		// Logs written with the same device and configuration time get the same key.
		return macAddress + "_" + configTime;
	}

	public final double getCadence() {
		return cadence;
	}

	public final void setCadence(double cadence) {
		this.cadence = cadence;
	}

	public final double getRadialAngle() {
		return radialAngle;
	}

	public final void setRadialAngle(double radialAngle) {
		this.radialAngle = radialAngle;
	}

	public static void main(String[] args) {
		ShimmerSDLog shimmerSD = new ShimmerSDLog();
		// Only builds a log object and sets a version on it; no file is read.
		shimmerSD.setVersionInfo(new DevicePacket(2, 0, 15, 0));
	}

}
