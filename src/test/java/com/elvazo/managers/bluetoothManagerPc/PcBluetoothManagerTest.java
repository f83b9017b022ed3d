/*
 * Tests PcBluetoothManager against local peers for each kind of link. Device map changes are
 * reported through the callback. A classic device and a radio device run over a pseudo-terminal
 * answered by BluetoothSensorStandIn, and a BLE device connects through BleServerStandIn. Pairing
 * runs through copied shell scripts that log what they receive. Ports, tools and the BLE port are
 * passed as system properties; the tests that set shimmer.bluetooth.ports or shimmer.ble.port
 * clear them in finally. Every manager comes from newManager, whose callback queues map messages
 * for the tests to poll in order.
 */
package com.elvazo.managers.bluetoothManagerPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvazo.advancePc.AdvancedPcDevice;
import com.elvazo.advancePc.GrpcBleDevice;
import com.elvazo.comms.devices.CommsDeviceTypes;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.radio.RadioDevice;
import com.elvazo.driverUtilities.BleDeviceDetails;
import com.elvazo.exceptions.DeviceException;
import com.elvazo.radio.BtState;
import com.elvazo.radio.RadioDetails;
import com.elvazo.serial.SerialPortComm;
import com.elvazo.state.DeviceState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.bt.BleServerStandIn;
import stubs.bt.BluetoothSensorStandIn;
import stubs.pty.PseudoTerminal;

public class PcBluetoothManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The map messages (8, 9) the manager sends, unwrapped from 1002. */
	private final LinkedBlockingQueue<CallbackMessage> mapMessages = new LinkedBlockingQueue<CallbackMessage>();

	private PcBluetoothManager newManager() {
		PcBluetoothManager manager = new PcBluetoothManager();
		// Every callback must have type 1002; its payload, itself a CallbackMessage, is queued in
		// arrival order.
		manager.addCallback(message -> {
			assertEquals(1002, message.messageType);
			mapMessages.add((CallbackMessage) message.payload);
		});
		return manager;
	}

	private static TreeMap<String, Object> map(String... ports) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Keys are sorted by port name, and each value names its port so messages can be told
		// apart.
		for (String port : ports) {
			map.put(port, "device on " + port);
		}
		return map;
	}

	@Test
	public void deviceMapChangesAreReported() throws Exception {
		PcBluetoothManager manager = newManager();
		manager.updateDeviceMap(map("COM3", "COM4"));
		manager.updateDeviceMap(map("COM3"));
		manager.syncDeviceMap(map("COM7"));
		// Type 8 comes for each port added and 9 for each port removed, so dropping COM4 in the
		// second call gives one 9; the syncDeviceMap call is checked only for its 8 on COM7. poll
		// gives null after 1 s without a message, and the test then fails on null.
		String[] expected = { "8 device on COM3", "8 device on COM4", "9 device on COM4", "8 device on COM7" };
		for (String text : expected) {
			CallbackMessage message = mapMessages.poll(1, TimeUnit.SECONDS);
			assertEquals(text, message.messageType + " " + message.payload);
		}
	}

	@Test
	public void aSwappedDeviceIsReported() throws Exception {
		PcBluetoothManager manager = newManager();
		manager.updateDeviceMap(map("COM3"));
		manager.updateDeviceMap(map("COM4"));
		// On a swap, the new port's 8 arrives before the old port's 9.
		String[] expected = { "8 device on COM3", "8 device on COM4", "9 device on COM3" };
		for (String text : expected) {
			CallbackMessage message = mapMessages.poll(1, TimeUnit.SECONDS);
			assertEquals(text, message.messageType + " " + message.payload);
		}
	}

	/** Collects the data packets a device sends on the program's data path. */
	private static LinkedBlockingQueue<DataPacket> packetsOf(DeviceBase device) {
		LinkedBlockingQueue<DataPacket> packets = new LinkedBlockingQueue<DataPacket>();
		// sendMessage forwards to sendEvent, so packets arriving by either call are collected;
		// payloads other than DataPacket are dropped.
		device.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 msg) {
				sendEvent(msg.msgId, msg.payload);
			}

			public void sendEvent(int event, Object msg) {
				if (msg instanceof DataPacket) {
					packets.add((DataPacket) msg);
				}
			}
		});
		return packets;
	}

	/** Streams 20 packets and checks the ramp counts up by one from packet to packet. */
	private static void assertStreams(DeviceBase device) throws Exception {
		LinkedBlockingQueue<DataPacket> packets = packetsOf(device);
		device.startStreaming();
		assertEquals(DeviceState.STREAMING, device.state);
		// -1 means no packet yet: the first Ramp value is taken as it is, and each later one must
		// be exactly one more, for example 41 then 42.
		double ramp = -1;
		for (int i = 0; i < 20; i++) {
			// Waits up to 2 s per packet; a null from poll fails on the next line.
			DataPacket packet = packets.poll(2, TimeUnit.SECONDS);
			// Channel names are compared as sets, so their order in the packet does not matter.
			assertEquals(new HashSet<String>(Arrays.asList("System_Timestamp", "Timestamp", "Sine", "Ramp")), new HashSet<String>(packet.getChannelNames()));
			double value = packet.getSamples("Ramp").get(0).value;
			assertTrue(ramp < 0 || value == ramp + 1);
			ramp = value;
		}
	}

	/** The local clock runs on across a wrap of the device's 24-bit tick counter. */
	@Test
	public void localClockRunsOnAcrossTheCounterWrap() {
		DeviceBase device = new DeviceBase();
		device.processData(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, ConnectionType.BLUETOOTH, true, 0);
		DataPacket packet = device.processData(new byte[] { 0, 1, 0 }, ConnectionType.BLUETOOTH, true, 0);
		// One full 24-bit wrap of 0x1000000 ticks plus 256 ticks, divided by the tick rate: the
		// clock keeps counting upward across the wrap instead of starting again near zero.
		assertEquals((0x1000000 + 256) / ShimmerBluetoothDevice.getTicksPerSecond(), packet.localClock, 1e-9);
	}

	@Test
	public void classicDeviceConnectsStreamsAndDisconnects() throws Exception {
		try (PseudoTerminal pty = new PseudoTerminal()) {
			BluetoothSensorStandIn sensor = new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream());
			new Thread(sensor).start();
			// Maps the MAC to the terminal's slave end, so scanBluetoothPorts reports that MAC and
			// connectBtDevice opens the terminal the sensor answers on.
			System.setProperty("shimmer.bluetooth.ports", "0006668011A1=" + pty.getSlavePath());
			PcBluetoothManager manager = newManager();
			manager.scanBluetoothPorts();
			assertEquals("0006668011A1", mapMessages.poll(1, TimeUnit.SECONDS).payload);
			AdvancedPcDevice device = (AdvancedPcDevice) manager.connectBtDevice("0006668011A1");
			assertTrue(device.isConnected());
			assertEquals(100.0, device.getSamplingRate(), 0);
			assertStreams(device);
			manager.disconnectDevice(device);
			assertEquals(DeviceState.DISCONNECTED, device.state);
			// All commands the sensor received during the test, in the order they came.
			assertEquals(Arrays.asList("01", "03", "04"), sensor.commands);
		} finally {
			System.clearProperty("shimmer.bluetooth.ports");
		}
	}

	@Test
	public void aPortThatDoesNotOpenFailsTheConnection() {
		// A path that does not exist, so opening the port fails.
		System.setProperty("shimmer.bluetooth.ports", "0006668011A3=/dev/no-such-port");
		try {
			PcBluetoothManager manager = newManager();
			manager.scanBluetoothPorts();
			try {
				manager.connectBtDevice("0006668011A3");
				// Reached only if connectBtDevice returned normally.
				fail();
			} catch (DeviceException e) {
				assertEquals(CommsDeviceTypes.PORT_OPEN_FAILED, e.errorCode);
			}
			// The manager still holds the device after the failure, in CONNECTION_FAILED.
			assertEquals(DeviceState.CONNECTION_FAILED, manager.getDevice("0006668011A3").state);
		} finally {
			System.clearProperty("shimmer.bluetooth.ports");
		}
	}

	@Test
	public void radioDeviceConnectsStreamsAndDisconnects() throws Exception {
		try (PseudoTerminal pty = new PseudoTerminal()) {
			BluetoothSensorStandIn sensor = new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream());
			new Thread(sensor).start();
			PcBluetoothManager manager = newManager();
			// The radio link opens the terminal's slave path through SerialPortComm and is
			// registered under the MAC passed with it.
			RadioDevice device = manager.connectRadioDevice(new RadioDetails("radio", new SerialPortComm(pty.getSlavePath())), "0006668011A2");
			assertEquals(device, manager.getDevice("0006668011A2"));
			assertStreams(device);
			manager.disconnectDevice(device);
			assertEquals(DeviceState.DISCONNECTED, device.state);
			// After disconnect the serial port itself is closed too.
			assertTrue(!device.commsProtocolRadio.commPort.isConnected());
		}
	}

	@Test
	public void bleDeviceConnectsThroughTheServer() throws Exception {
		BleServerStandIn server = new BleServerStandIn(0);
		new Thread(server).start();
		// The server's port is read back with getPort and passed to the manager through
		// shimmer.ble.port.
		System.setProperty("shimmer.ble.port", String.valueOf(server.getPort()));
		try {
			PcBluetoothManager manager = newManager();
			BleDeviceDetails details = new BleDeviceDetails("00:06:66:80:11:B1", "Shimmer_11B1");
			manager.connectBleDevice(details);
			// The map message's payload is the connected GrpcBleDevice.
			GrpcBleDevice device = (GrpcBleDevice) mapMessages.poll(1, TimeUnit.SECONDS).payload;
			assertEquals(BtState.CONNECTED, device.btState);
			manager.connectBleDevice(details); // already connected: not asked again
			// The server saw one connection, with the address's colons removed: 00:06:66:80:11:B1
			// becomes 0006668011B1.
			assertEquals(Arrays.asList("0006668011B1"), server.connected);
			manager.disconnectDevice(device);
			assertEquals(BtState.DISCONNECTED, device.btState);
			// Disconnect leaves the server with no connected device.
			assertTrue(server.connected.isEmpty());
		} finally {
			System.clearProperty("shimmer.ble.port");
			server.close();
		}
	}

	@Test
	public void pairingCommandsReachTheTools() throws Exception {
		File tool = new File(folder.getRoot(), "tool.sh");
		File feetTool = new File(folder.getRoot(), "feet.sh");
		Files.copy(Paths.get("stubs/bttools/bluetooth-tool.sh"), tool.toPath());
		Files.copy(tool.toPath(), feetTool.toPath());
		tool.setExecutable(true);
		feetTool.setExecutable(true);
		// Both scripts are the same copy; the properties name the path for ordinary and 32feet
		// commands, and each script writes a log next to itself.
		System.setProperty("shimmer.bluetooth.tool", tool.getPath());
		System.setProperty("shimmer.bluetooth32FeetTool", feetTool.getPath());
		PcBluetoothManager manager = newManager();
		DeviceBase device = new DeviceBase();
		device.setMacAddress("0006668011C1");
		manager.sendToDevices(false, Arrays.asList(device));
		manager.sendCommands(Arrays.asList("0006668011C2"), true);
		manager.send32FeetCommand("0006668011C3");
		// Called before the asserts because the expected log ends with the stopped line.
		PcBluetoothManager.stopCommandLineTools();
		assertEquals(Arrays.asList("0006668011C3"), manager.commandLineDriver.commands);
		assertEquals("started |0006668011C1|bt4 0006668011C2|stopped", logOf(tool));
		// The 32feet command may reach its script's log only later, so the log is polled every 50
		// ms for up to 5 s before the exact match.
		for (long end = System.currentTimeMillis() + 5000; !logOf(feetTool).contains("0006668011C3") && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertEquals("started |0006668011C3", logOf(feetTool));
	}

	/** The tool's log without the times: its lines joined with |. */
	private static String logOf(File tool) throws Exception {
		// The log is the tool's path plus .log; a missing log gives an empty string, and every
		// HH:MM:SS time followed by a space is removed from the joined text.
		File log = new File(tool.getPath() + ".log");
		List<String> lines = log.exists() ? Files.readAllLines(log.toPath()) : Arrays.<String>asList();
		return String.join("|", lines).replaceAll("\\d\\d:\\d\\d:\\d\\d ", "");
	}
}
