package com.elvazo.advancePc;

import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.DriverDeviceTypes;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.radio.BtState;
import com.elvazo.state.DeviceState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A BLE device reached through the BLE server program at host:port. The server's own wire
 * protocol is not known here: the device asks it in one text line, "connect MAC" or "disconnect
 * MAC", and the server answers with the state the device reached, as a BtState name.
 */
public class GrpcBleDevice extends DeviceBase {

	public final String host;
	public final int port;
	public volatile BtState btState = BtState.DISCONNECTED;

	public GrpcBleDevice(String macAddress, String host, int port) {
		this(macAddress, null, host, port);
	}

	public GrpcBleDevice(String macAddress, String friendlyName, String host, int port) {
		setMacAddress(macAddress);
		this.friendlyName = friendlyName;
		this.host = host;
		this.port = port;
	}

	@Override
	public void connect() throws DeviceException {
		btState = BtState.CONNECTING;
		String answer = request("connect");
		if (!BtState.CONNECTED.name().equals(answer)) {
			btState = BtState.DISCONNECTED;
			throw new DeviceException(DriverDeviceTypes.BLE_CONNECT_FAILED, getMacAddress() + ": " + answer);
		}
		btState = BtState.CONNECTED;
		super.connect();
	}

	@Override
	public void disconnect() throws DeviceException {
		request("disconnect");
		btState = BtState.DISCONNECTED;
		changeState(DeviceState.DISCONNECTED);
	}

	/** Sends "command MAC" to the server and returns its answer. */
	private String request(String command) throws DeviceException {
		try (Socket socket = new Socket(host, port)) {
			socket.setSoTimeout(10000);
			new PrintWriter(socket.getOutputStream(), true).println(command + " " + getMacAddress());
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		} catch (IOException e) {
			if (btState == BtState.CONNECTING) {
				btState = BtState.DISCONNECTED;
			}
			throw new DeviceException(DriverDeviceTypes.BLE_SERVER_UNREACHABLE, host + ":" + port + " " + e.getMessage());
		}
	}
}
