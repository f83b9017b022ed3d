package com.elvazo.bsl.msp430;

import com.elvazo.bootstraploader.BootstrapLoaderException;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.DebugLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;
import lombok.SneakyThrows;

/**
 * Serial port interface to TiMSP bootstrap loader
 */
public final class SerialBslPort extends ShimmerDriver {
	
	/**
	 * Flag is set if port is opened
	 */
	private boolean opened = false;
	
	/**
	 * Serial port driver 
	 */
	private SerialPort serialPort = null;
	
	/**
	 * Dates for print debug
	 */
	private DateFormat gmtFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Debug flag
	 */
	public boolean debug = false;

	/**
	 * Debug logger 
	 */
	private DebugLogger logger = new DebugLogger(getClass().getSimpleName(), debug);

	/**
	 * Flag for bulk byte write 
	 */
	private boolean bulkWrite = true;

	/**
	 * Default constructor
	 */
	public SerialBslPort() {
		setThreadName(getClass().getSimpleName());
	}

	/**
	 * Open the port
	 * @param address - to open
	 */
	@SneakyThrows
	public final void openPort(String address) {
		// 9600 baud, 8 data bits, even parity, 1 stop bit. In jssc the two booleans set RTS on and
		// DTR off when the port is opened.
		serialPort = new SerialPort(address);
		try {
			serialPort.openPort();
			serialPort.setParams(SerialPort.BAUDRATE_9600,
					SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_EVEN, true, false);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		} catch (SerialPortException e) {
			try { serialPort.closePort(); } catch (SerialPortException closeEx) { }
			throw new BootstrapLoaderException(
					1026,
					e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Close the port
	 */
	@SneakyThrows
	public final void closePort() {
		// Does nothing if the port was never opened or is already closed.
		if (serialPort != null) {
			if (serialPort.isOpened()) {
				try {
					serialPort.closePort();
				} catch (SerialPortException e) {
					throw new BootstrapLoaderException(
							1027,
							e.getMessage(), e.getStackTrace());
				}
			}
		}
	} // Close Serial Port

	/**
	 * Enter Bootstrap Loader Mode
	 * @param mode - legacy or modern
	 */
	@SneakyThrows
	public final void enterBsl(int mode) {
		// The order and delays of these DTR and RTS changes form the entry pattern for each mode.
		// Any other mode value skips straight to the settle delay and purge.
		try {
			if (mode == BslMode.MODE_LEGACY) {
				this.setDtr(0);
				this.setRts(0);
				sleepMs(1);
				this.setDtr(1);
				this.setRts(1);
				sleepMs(250);
				this.setDtr(0);
				sleepMs(20);
				this.setRts(0);
				sleepMs(10);
				this.setRts(1);
				sleepMs(10);
				this.setRts(0);
				sleepMs(10);
				this.setDtr(1);
				sleepMs(10);
				this.setRts(1);
			} else if (mode == BslMode.MODE_MODERN) {
				this.setDtr(0);
				this.setRts(0);
				sleepMs(250);
				this.setDtr(0);
				this.setRts(0);
				sleepMs(10);
				this.setRts(1);
				sleepMs(10);
				this.setRts(0);
				sleepMs(10);
				this.setRts(1);
				sleepMs(10);
				this.setRts(0);
				sleepMs(10);
				this.setDtr(1);
				sleepMs(10);
			}
			sleepMs(350);
			// Both buffers are cleared after the line changes, so stale bytes are not read as the
			// first reply.
			this.serialPort.purgePort(SerialPort.PURGE_TXCLEAR);
			this.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);

			// A rate one above 9600 is set and then 9600 again, so the port is reconfigured even
			// though 9600 was already in effect.
			this.serialPort.setParams(SerialPort.BAUDRATE_9600 + 1,
					SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_EVEN, true, false);
			this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			this.serialPort.setParams(SerialPort.BAUDRATE_9600,
					SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_EVEN, true, false);
			this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			// Settle time before the first command, about 350 ms after the reconfigure.
			sleepMs(350);

		} catch (SerialPortException e) {
			throw new BootstrapLoaderException(
					1024,
					e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Reset the target device 
	 */
	@SneakyThrows
	public final void resetTarget() {
		// Ends with DTR false and RTS true, since setDtr and setRts invert their argument. Takes
		// about 630 ms in all.
		try {
			this.setDtr(0);
			this.setRts(0);
			sleepMs(250);
			this.setDtr(0);
			this.setRts(0);
			sleepMs(10);
			this.setDtr(0);
			this.setRts(0);
			sleepMs(10);
			this.setDtr(1);
			this.setRts(0);
			sleepMs(10);
			sleepMs(350);
		} catch (SerialPortException e) {
			throw new BootstrapLoaderException(
					1024,
					e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Set the DTR line
	 * @param state 1 clears DTR, any other value sets it
	 */
	private void setDtr(int state) throws SerialPortException {
		// Inverted: 1 clears the line and any other value sets it.
		if (state == 1) {
			this.serialPort.setDTR(false);
		} else {
			this.serialPort.setDTR(true);
		}
	}
	
	/**
	 * Set the RTS line
	 * @param state 1 clears RTS, any other value sets it
	 */
	private void setRts(int state) throws SerialPortException {
		// Same inversion as setDtr.
		if (state == 1) {
			this.serialPort.setRTS(false);
		} else {
			this.serialPort.setRTS(true);
		}
	}

	/**
	 * Read data from CPU 
	 * @param bytesToRead - number of bytes
	 * @return byte array of data read
	 */
	@SneakyThrows
	public final byte[] readBytes(int bytesToRead) {
		byte[] data = null;
		try {
			// Blocks for up to 2000 ms per call and returns exactly bytesToRead bytes. A timeout
			// gives 1028 and another port error gives 1020.
			data = serialPort.readBytes(bytesToRead, 2000);
			if(MSPBSL_Main.verbose == true){
				logger.log((Object)("RX\tTotal Size:" + data.length + "\tData:" + DebugLogger.bytesToHexString(data)));
			}
		} catch (SerialPortException | SerialPortTimeoutException e) {
			if(e instanceof SerialPortTimeoutException){
				throw new BootstrapLoaderException(
						1028,
						e.getMessage(), e.getStackTrace());
			} else if(e instanceof SerialPortException){
				throw new BootstrapLoaderException(
						1020,
						e.getMessage(), e.getStackTrace());
			} else{
				throw new BootstrapLoaderException(
						1044,
						e.getMessage(), e.getStackTrace());
			}
		}
		return data;
	}

	/**
	 * Value for bulk byte write 
	 * @param value
	 */
	public final void setBulkWrite(boolean value) {
		this.bulkWrite = value;
	}

	/**
	 * Getter for bulk byte write
	 * @return
	 */
	public final boolean isBulkWrite() {
		return this.bulkWrite;
	}

	/**
	 * Write data to CPU 
	 * @param bytes - to send to CPU
	 * @param length - data
	 */
	@SneakyThrows
	public final void writeData(byte[] bytes, int length) {
		// The log shows only the first length bytes.
		if(MSPBSL_Main.verbose == true){
			byte[] print_bytes = new byte [length];
			System.arraycopy(bytes, 0, print_bytes, 0, length);
			logger.log((Object)("TX\tTotal Size:" + print_bytes.length + "\tData:" + DebugLogger.bytesToHexString(print_bytes)));
		}
		try {
			// Bulk mode writes the whole array regardless of length. Only byte-by-byte mode
			// honours length.
			if (this.bulkWrite) {
				this.serialPort.writeBytes(bytes);
			} else {
				for (int i = 0; i < length; i++) {
					this.serialPort.writeByte(bytes[i]);
				}
			}
		} catch (SerialPortException e) {
			throw new BootstrapLoaderException(
					1021, e.getMessage(),
					e.getStackTrace());
		}
	}

	/**
	 * Set the host BR
	 * @param BR - new baud rate
	 */
	@SneakyThrows
	public final void setBaudRate(int BR) {
		// Keeps 8 data bits, even parity, 1 stop bit and the same RTS and DTR flags as openPort.
		try {
			this.serialPort.setParams(BR, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN, true, false);
			this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		} catch (SerialPortException e) {
			throw new BootstrapLoaderException(
					1023,
					e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Sleep for event
	 * @param time - length of sleep (ms)
	 * @throws BootstrapLoaderException
	 */
	private static void sleepMs(int time) throws BootstrapLoaderException {
		// An interrupt during the sleep is reported as 1043.
		try {
			TimeUnit.MILLISECONDS.sleep(time);
		} catch (InterruptedException e) {
			throw new BootstrapLoaderException(
					1043,
					e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Callback messages are ignored by this port.
	 */
	@Override
	protected final void processMsgFromCallback(CallbackMessage2 callbackMsg) {
	}
}
