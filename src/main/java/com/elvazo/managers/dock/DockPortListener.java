/*
 * Turns bytes arriving on a dock's serial port into callback messages for the rest of the driver.
 * serialEvent buffers incoming characters, cuts out each CRLF-terminated line and matches it by
 * length and leading characters to a message type, which sendCallBackMsg delivers with the raw
 * line attached. Slot status reports are decoded into one 0/1 value per slot and compared with
 * lastState, so addDockedShimmer or removeUndockedShimmer fire only for slots whose value changed.
 * Reports from older firmware go through reorderSlots first. The DockManager2 passed in supplies
 * the protocol and firmware version fields that size and steer this decoding.
 */
package com.elvazo.managers.dock;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;

public final class DockPortListener extends ShimmerDriver implements SerialPortEventListener {
	
	private SerialPort port;
	private String deviceName = "";
	private String label;
	/**
	 * Holds received characters until a CRLF completes a line; anything after the last CRLF waits
	 * here for the next event.
	 */
	private StringBuilder receiveBuffer = new StringBuilder(128);
	private boolean autoNotifyEnabled = true;
	/**
	 * Last decoded slot report. The constructor and setNumberOfShimmers replace this 16-byte
	 * default, and each S, or Q, report replaces it again.
	 */
	private byte[] lastState = new byte[16];
	/**
	 * Parent manager, read for protocolVersion and the firmware version fields on every report; it
	 * must be non-null because the constructor dereferences it.
	 */
	private DockManager2 config;
	private int errorCode;
	/**
	 * Created enabled because autoNotifyEnabled is still true here. setAutoNotify and
	 * setDebugEnabled both switch this same logger, so the later call wins.
	 */
	private DockLogger logger = new DockLogger(this.getClass().getSimpleName(), autoNotifyEnabled);

	/**
	 * Constructor
	 * @param parent
	 * @param port
	 * @param deviceName
	 */
	DockPortListener(DockManager2 parent, SerialPort port, String deviceName) {
		// Thread name joins the port's device name and the class name, e.g.
		// "COM3-DockPortListener".
		this.setThreadName(deviceName+"-"+this.getClass().getSimpleName());
		
		config = parent;
		this.port = port;
		this.deviceName = deviceName;
		// One byte per report digit plus one, so with protocolVersion 15 this is 16 bytes.
		lastState = new byte[config.protocolVersion + 1];
	}

	/**
	 * Acts only on received-character events with a positive count. Each complete line is checked
	 * against every rule below in turn, so a line fitting several rules raises several callbacks.
	 * Any exception is printed and ends work for this event, leaving later lines in the buffer for
	 * the next event.
	 */
	public void serialEvent(SerialPortEvent event) {
		if (event.isRXCHAR() && event.getEventValue() > 0) {
			try {
				// get message
				byte[] receivedPacketBytes = port.readBytes(event.getEventValue());
				int i;
				for (i = 0; i < receivedPacketBytes.length; i++) {
					// Each byte becomes one char, so buffer positions match byte positions.
					receiveBuffer.append((char) receivedPacketBytes[i]);
				}	

				// get the length of the current packet
				int lengthDetectedPacket;

				// is there a complete packet in the input buffer?
				while ((lengthDetectedPacket = receiveBuffer.indexOf("\r\n")) >= 0) {
					// Every complete line is taken in turn. A trailing partial line stays buffered
					// until the next RX event arrives.
					String message = receiveBuffer.substring(0, lengthDetectedPacket + 2).toString();
					// The line, CRLF included, is removed before dispatch, so a line that throws
					// below is dropped rather than retried.
					receiveBuffer.replace(0, lengthDetectedPacket + 2, "");

					CallbackMessage state;

					// A bare "E" line (three characters with CRLF) is reported as type 129.
					if(message.length() == 3){
						if (message.charAt(0) == 'E') {
							logMessage("Error = " + message);
							state = new CallbackMessage(129, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// Slot reports carry protocolVersion digits between the two-character prefix
					// and the CRLF; e.g. with protocolVersion 15 a report is 19 characters long.
					if(message.length() == config.protocolVersion + 4){
						if ((message.charAt(0) == 'S') && (message.charAt(1) == ',')) {
							logMessage("autonotify response = " + message);
							// remove leading 'S,' and trailing '\r\n' and convert object from ascii to numbers
							receivedPacketBytes = message.substring(2, message.length() - 2).getBytes();
							// Subtracting 48 maps ASCII '0' and '1' to 0 and 1, e.g. "S,0110..."
							// gives {0,1,1,0,...}.
							for (i = 0; i < receivedPacketBytes.length; i++) {
								receivedPacketBytes[i] -= 48;
							}

							// firmware v1.1.0 build 5 and older reports the slots in a different order
							if ((config.versionMajor == 1) && 
									(config.versionMinor == 1) && 
									(config.versionRelease == 0) && 
									(config.versionPatch == 0) && 
									(config.versionBuild <= 5)) {
								// The reordered array has an extra index 0, so the comparison
								// starts at 1 and the index itself is the slot number.
								receivedPacketBytes = reorderSlots(receivedPacketBytes);

								for (i = 1; i < receivedPacketBytes.length; i++) {
									if (lastState[i] != receivedPacketBytes[i]) {
										if (receivedPacketBytes[i] == (byte) 1) {
											addDockedShimmer(i);
										} else {
											removeUndockedShimmer(i);
										}
									}
								}
							}
							else {
								// Here report position i is slot i+1 and is compared with
								// lastState[i].
								for (i = 0; i < receivedPacketBytes.length; i++) {
									if (lastState[i] != receivedPacketBytes[i]) {
										if (receivedPacketBytes[i] == (byte) 1) {
											addDockedShimmer(i+1);
										} else {
											removeUndockedShimmer(i+1);
										}
									}
								}
							}

							// The same array is stored and sent as states below; the next report
							// is compared against it.
							lastState = receivedPacketBytes;

							// Type 120 marks an unsolicited report; the Q, branch below does the
							// same decoding but sends type 114.
							state = new CallbackMessage(120, deviceName);
							state.response = message;
							state.states = lastState;
							sendCallBackMsg(state.messageType, state);
						} else if ((message.charAt(0) == 'Q') && (message.charAt(1) == ',')) {
							logMessage("Query response = " + message);

							// remove leading 'Q,' and trailing '\r\n' and convert object from ascii to numbers
							receivedPacketBytes = message.substring(2, message.length() - 2).getBytes();
							for (i = 0; i < receivedPacketBytes.length; i++) {
								receivedPacketBytes[i] -= 48;
							}

							if ((config.versionMajor == 1) && 
									(config.versionMinor == 1) && 
									(config.versionRelease == 0) && 
									(config.versionPatch == 0) && 
									(config.versionBuild <= 5)) {
								receivedPacketBytes = reorderSlots(receivedPacketBytes);

								for (i = 1; i < receivedPacketBytes.length; i++) {
									if (lastState[i] != receivedPacketBytes[i]) {
										if (receivedPacketBytes[i] == (byte) 1) {
											addDockedShimmer(i);
										} else {
											removeUndockedShimmer(i);
										}
									}
								}
							}
							else {
								for (i = 0; i < receivedPacketBytes.length; i++) {
									if (lastState[i] != receivedPacketBytes[i]) {
										if (receivedPacketBytes[i] == (byte) 1) {
											addDockedShimmer(i+1);
										} else {
											removeUndockedShimmer(i+1);
										}
									}
								}
							}

							lastState = receivedPacketBytes;

							state = new CallbackMessage(114, deviceName);
							state.response = message;
							state.states = lastState;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// Exact matches for the auto-notify status replies: N,ON gives type 112, and
					// N,OFF, checked next, gives 113.
					if (message.length() == 6) {
						if (message.equals("N,ON\r\n")) {
							logMessage("Auto-notify state query = " + message);
							state = new CallbackMessage(112, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						} 
					}

					if (message.length() == 7) {						
						if (message.equals("N,OFF\r\n")) {
							logMessage("Auto-notify state query = " + message);
							state = new CallbackMessage(113, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
						
					}

					// Any line of at least 13 characters starting "V," is a version reply, type
					// 115.
					if (message.length() >= 13) {
						if ((message.charAt(0) == 'V') && (message.charAt(1) == ',')) {
							logMessage("Version response = " + message);

							state = new CallbackMessage(115, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// Checked in order: "P," gives 116, "C," gives 117, and any other line
					// starting with 'C' or 'D' gives 118.
					if (message.length() >= 3) {
						if ((message.charAt(0) == 'P') && (message.charAt(1) == ',')) {
							logMessage("Active slot response (Without SD) = " + message);

							state = new CallbackMessage(116, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						} else if ((message.charAt(0) == 'C') && (message.charAt(1) == ',')) {
							logMessage("Active slot response (with SD) = " + message);

							state = new CallbackMessage(117, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						} else if (message.charAt(0) == 'C') {
							logMessage("Active slot response (disconnected) = " + message);

							state = new CallbackMessage(118, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						} else if (message.charAt(0) == 'D') {
							logMessage("Active slot response (disconnected) = " + message);

							state = new CallbackMessage(118, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// Matched by substring, so the banner may sit anywhere in the line; type 119.
					if (message.length() >= 31) {
						if (message.contains("Shimmer SmartDock Initialised")) {
							logMessage("Initialise response = " + message);

							state = new CallbackMessage(119, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// Five-character replies share one length: "B," gives 121, "S," 122 and "A,"
					// 124. A five-character "S," line also reaches the slot-report branch above
					// when protocolVersion is 1.
					if (message.length() == 5) {
						if ((message.charAt(0) == 'B') && (message.charAt(1) == ',')) {
							logMessage("BSL mask state for dock response = " + message);

							state = new CallbackMessage(121, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					if (message.length() == 5) {
						if ((message.charAt(0) == 'S') && (message.charAt(1) == ',')) {
							logMessage("BSL mask state for Shimmer response = " + message);

							state = new CallbackMessage(122, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					if (message.length() == 5) {
						if ((message.charAt(0) == 'A') && (message.charAt(1) == ',')) {
							logMessage("Control of reset for Shimmers response = " + message);

							state = new CallbackMessage(124, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// "G," lines of at least five characters give type 123.
					if (message.length() >= 5) {
						if ((message.charAt(0) == 'G') && (message.charAt(1) == ',')) {
							logMessage("Control of GPIO line going to all Shimmers response = " + message);

							state = new CallbackMessage(123, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}

					// "L," lines of at least eight characters give type 125.
					if (message.length() >= 8) {
						if ((message.charAt(0) == 'L') && (message.charAt(1) == ',')) {
							logMessage("Base indicator LEDs bitmap = " + message);

							state = new CallbackMessage(125, deviceName);
							state.response = message;
							sendCallBackMsg(state.messageType, state);
						}
					}
				}
			} catch (Exception ex) {
				// Errors only go to standard output; no callback is sent for them.
				System.out.println(ex);
			}
		}
	}

	/**
	 * Sends type 40 with the slot number as computed in serialEvent and this listener's label.
	 */
	public void addDockedShimmer(int slot) {
		logMessage("Adding Docked Shimmer Callback " + deviceName + " " + slot);

		CallbackMessage state = new CallbackMessage(40, deviceName, slot);
		state.label = label;
		sendCallBackMsg(state.messageType, state);
	}

	/**
	 * Counterpart of addDockedShimmer, sending type 41; serialEvent calls it for a changed slot
	 * whose new value is anything other than 1.
	 */
	public void removeUndockedShimmer(int slot) {
		logMessage("Removing Undocked Shimmer Callback " + deviceName + " " + slot);

		CallbackMessage state = new CallbackMessage(41, deviceName, slot);
		state.label = label;
		sendCallBackMsg(state.messageType, state);
	}

	/**
	 * Builds an array one longer than the input and puts report position i at toSlotIndex(i); e.g.
	 * with 15 digits, position 0 lands at index 13 and index 0 stays 0. Positions from 15 upward
	 * all map to index 0.
	 */
	private byte[] reorderSlots(byte[] in) {
		byte[] out = new byte[in.length + 1];
		int i;

		for (i = 0; i < in.length; i++) {
			out[toSlotIndex(i)] = in[i];
		}

		return out;
	}

	/**
	 * Callbacks delivered back to this listener are ignored.
	 */
	@Override
	protected void processMsgFromCallback(CallbackMessage2 eventCallback) {
	}

	/**
	 * Maps an old-firmware report position to a slot: 0-2 to 13-15, 3-5 to 12-10, 6-8 to 7-9, 9-11
	 * to 6-4, 12-14 to 1-3; any other value gives 0.
	 */
	public static int toSlotIndex(int slot) {
		int slotIndex;

		switch (slot) {
		case 0:
			slotIndex = 13;
			break;
		case 1:
			slotIndex = 14;
			break;
		case 2:
			slotIndex = 15;
			break;
		case 3:
			slotIndex = 12;
			break;
		case 4:
			slotIndex = 11;
			break;
		case 5:
			slotIndex = 10;
			break;
		case 6:
			slotIndex = 7;
			break;
		case 7:
			slotIndex = 8;
			break;
		case 8:
			slotIndex = 9;
			break;
		case 9:
			slotIndex = 6;
			break;
		case 10:
			slotIndex = 5;
			break;
		case 11:
			slotIndex = 4;
			break;
		case 12:
			slotIndex = 1;
			break;
		case 13:
			slotIndex = 2;
			break;
		case 14:
			slotIndex = 3;
			break;
		default:
			slotIndex = 0;
		}

		return slotIndex; 
	}

	/**
	 * Inverse of toSlotIndex for slots 1 to 15, e.g. slot 13 gives position 0 and toSlotIndex(0)
	 * gives 13; 0 and out-of-range values give 0.
	 */
	public static int toSlotIndexReverse(int i) {
		
		switch (i) {
		case 1:
			return 12;
		case 2:
			return 13;
		case 3:
			return 14;
		case 4:
			return 11;
		case 5:
			return 10;
		case 6:
			return 9;
		case 7:
			return 6;
		case 8:
			return 7;
		case 9:
			return 8;
		case 10:
			return 5;
		case 11:
			return 4;
		case 12:
			return 3;
		case 13:
			return 0;
		case 14:
			return 1;
		case 15:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Also switches the logger, overriding any earlier setDebugEnabled call.
	 */
	public void setAutoNotify(boolean enableAutoNotify) {
		autoNotifyEnabled = enableAutoNotify;
		logger.setEnabled(enableAutoNotify);
	}

	public void setDebugEnabled(boolean enable) {
		logger.setEnabled(enable);
	}

	public void setErrorCode(int error) {
		errorCode = error;
	}

	/** Sizes the slot memory for nShimmers slots (1-based, as the reports are read). */
	public void setNumberOfShimmers(int nShimmers) {
		// Replacing the array forgets earlier states, so any slot reporting 1 next time is
		// announced as docked again.
		lastState = new byte[nShimmers + 1];
	}

	private void logMessage(String string) {
		// CRLF is stripped so each log entry stays on one line.
		logger.log(string.replace("\r\n", ""));
	}
	
}
