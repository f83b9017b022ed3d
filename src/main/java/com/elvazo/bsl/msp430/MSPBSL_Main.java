package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderDriver;
import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.driver.CallbackMessage2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bootstrap loader driver of an MSP430 target (dock, sensor, SPAN): programs a TI-TXT firmware
 * file over the target's UART BSL and resets the target through the BSL lines. Progress goes out
 * through logMessage, failures as BootstrapLoaderException codes.
 */
public final class MSPBSL_Main extends BootstrapLoaderDriver {

	/**
	 * Framing and checksum of every packet sender: BslMode.MODE_MODERN or BslMode.MODE_LEGACY
	 */
	public static int bslMode = BslMode.MODE_MODERN;

	/**
	 * Serial port of the target's BSL
	 */
	private final String portName;

	/**
	 * Loader of the current port session, null while closed
	 */
	private Msp430Bsl bsl = null;

	private boolean connected = false;

	private boolean debug = false;

	/**
	 * The callers pass a baud rate and nine flags, all with the same values; the BSL runs at the
	 * port's 9600 baud and the programming steps are always the same, so neither is used.
	 * @param portName serial port of the target's BSL
	 */
	public MSPBSL_Main(int baudRate, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
			boolean flag6, boolean flag7, boolean flag8, boolean flag9, String portName) {
		super();
		this.portName = portName;
	}

	/**
	 * Programs a TI-TXT firmware file: the whole file is read first, then the target enters its
	 * BSL, is mass erased, unlocked, asked for its version, programmed segment by segment and reset.
	 * @param firmwarePath the TI-TXT file
	 * @param id dock or device id for the log
	 * @param data not used by this loader
	 */
	@Override
	public void writePacket(String firmwarePath, String id, byte[] data) {
		List<DataSegment> segments = readFirmware(firmwarePath);
		int total = 0;
		for (DataSegment segment : segments) {
			total += segment.getLength();
		}
		logMessage(id, "Firmware " + firmwarePath + ": " + total + " bytes in " + segments.size() + " segments");
		openPort(portName);
		try {
			logMessage(id, "Entering BSL on " + portName);
			bsl.getPort().enterBsl(bslMode);
			logMessage(id, "Mass erase");
			bsl.eraseCheck();
			bsl.unlockWithDefaultPassword();
			bsl.readVersion();
			logMessage(id, "Unlocked, BSL version " + bsl.bslVersion);
			int done = 0;
			for (DataSegment segment : segments) {
				bsl.programData(segment.data, segment.address, segment.getLength());
				int percent = (done + segment.getLength()) * 100 / total;
				if (percent / 10 != done * 100 / total / 10) {
					logMessage(id, "Programmed " + percent + "%");
				}
				done += segment.getLength();
			}
			logMessage(id, "Resetting the target");
			bsl.getPort().resetTarget();
			logMessage(id, "Firmware written");
		} finally {
			closePort(id);
		}
	}

	/**
	 * Reads all segments of a TI-TXT file; a file that cannot be opened or parsed gives 1041.
	 */
	private static List<DataSegment> readFirmware(String path) {
		HexFileReader reader = new HexFileReader();
		int result = reader.open(path);
		if (result != 0) {
			throw new BootstrapLoaderException(result, path, null);
		}
		List<DataSegment> segments = new ArrayList<DataSegment>();
		try {
			do {
				DataSegment segment = reader.readSegment(240);
				if (segment.getLength() > 0) {
					segments.add(segment);
				}
			} while (reader.address != -1);
		} catch (RuntimeException e) {
			throw new BootstrapLoaderException(1041, "Corrupt firmware file " + path + ": " + e, e.getStackTrace());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return segments;
	}

	/**
	 * Resets the target through the BSL lines (DTR/RTS), leaving its BSL.
	 * @param id dock or device id for the log
	 */
	public void resetViaBsl(String id) {
		logMessage(id, "Resetting the target via BSL on " + portName);
		openPort(portName);
		try {
			bsl.getPort().resetTarget();
		} finally {
			closePort(id);
		}
	}

	@Override
	public void openPort(String port) {
		closePort(port);
		Msp430Bsl loader = new Msp430Bsl();
		loader.setTestState(debug);
		loader.getPort().openPort(port);
		bsl = loader;
	}

	/**
	 * @param id dock or device id, the port closed is this driver's
	 */
	@Override
	public void closePort(String id) {
		if (bsl != null) {
			Msp430Bsl loader = bsl;
			bsl = null;
			loader.getPort().closePort();
		}
	}

	@Override
	public boolean isPortOpen() {
		return bsl != null;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setConnected(boolean isConnected) {
		connected = isConnected;
	}

	/**
	 * @param modern true for the 5xx/6xx framing (MODE_MODERN), false for MODE_LEGACY
	 */
	public void setBslMode(boolean modern) {
		bslMode = modern ? BslMode.MODE_MODERN : BslMode.MODE_LEGACY;
	}

	public boolean getBslMode() {
		return bslMode == BslMode.MODE_MODERN;
	}

	public void setDebug(boolean state) {
		debug = state;
		if (bsl != null) {
			bsl.setTestState(state);
		}
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
