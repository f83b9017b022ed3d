package com.elvazo.managerPlatformHw;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.BslVersion;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.UsbNameFilters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the docks, radios and serial ports attached to this computer and tells the drivers
 * waiting for it. The scan fills the static maps (dock id to DeviceDockInfo; USB serial to dock
 * id, so a dock keeps its id across scans). On Linux the docks come from the setting
 * shimmer.docks (a properties file: dock.N.kind, serialId, portName, uartPortName, comPort,
 * macAddress, sdCardPath, and bslVersion for a span) when it is given, else from
 * /dev/serial/by-id, whose names carry the USB product name, serial and interface number
 * (interface 0..3 = port A..D).
 */
public class PlatformHwManager extends ShimmerDriver {

	public static final String DOCKS_SETTING = "shimmer.docks";

	public static final TreeMap<String, DeviceDockInfo> mMapOfDocks = new TreeMap<String, DeviceDockInfo>();
	public static final TreeMap<String, DeviceDockInfo> mMapOfSpans = new TreeMap<String, DeviceDockInfo>();
	public static final TreeMap<String, DeviceDockInfo> mMapOfShimmer3RUsbs = new TreeMap<String, DeviceDockInfo>();
	public static final Map<String, String> mMapOfBasicDockIds = new TreeMap<String, String>();
	public static final Map<String, String> mMapOfSmartDockIds = new TreeMap<String, String>();
	public static final Map<String, String> mMapOfSpanIds = new TreeMap<String, String>();
	public static final Map<String, String> mMapOfShimmer3RIds = new TreeMap<String, String>();
	public static final Map mMapOfParsedBtComPorts = new TreeMap();

	private final boolean loggingEnabled;

	public PlatformHwManager(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
		logger.setEnabled(loggingEnabled);
		setThreadName(getClass().getSimpleName());
	}

	public void initialise(boolean emulated, boolean notify) throws ExecutionException {
		ShimmerOsInfo.OS os = ShimmerOsInfo.checkOS();
		if (os == ShimmerOsInfo.OS.MAC || System.getProperty("macos.tools") != null) {
			new com.elvazo.managerPlatformHw.mac.DeviceInfoMac().parseAllShimmerDevices();
			for (DeviceDockInfo info : mMapOfDocks.values()) {
				info.resolvePorts();
			}
		} else if (os != ShimmerOsInfo.OS.WINDOWS) {
			scanLinux();
		}
		logger.log("Initialised: " + mMapOfDocks.size() + " docks, " + mMapOfSpans.size() + " spans");
		if (notify) {
			sendCallBackMsg(MsgPlatformHwManager.MSG_ID_DEVICEINFO_PLATFORM_MANAGER_INITIALISED, this);
		}
	}

	/** True when the text contains one of the entries. */
	public static boolean checkStringFromList(String text, String[] list) {
		for (String entry : list) {
			if (text != null && text.contains(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The kind's label, a dot and the lowest number no id map holds yet, e.g. "BASE6.01": DockManager
	 * splits a device key dockId.NN into kind, number and slot. A SPAN keeps its own form, "Span1".
	 */
	public static synchronized String getNextAvailableId(DeviceDockInfo info) {
		for (int n = 1;; n++) {
			String id = info.kind == DeviceKind.SPAN ? "Span" + n : info.kind.getLabel() + "." + String.format("%02d", n);
			if (!mMapOfBasicDockIds.containsValue(id) && !mMapOfSmartDockIds.containsValue(id) && !mMapOfSpanIds.containsValue(id)
					&& !mMapOfShimmer3RIds.containsValue(id)) {
				return id;
			}
		}
	}

	private static Map<String, String> idMap(DeviceKind kind) {
		switch (kind) {
		case BASE6:
		case BASE15:
			return mMapOfSmartDockIds;
		case SPAN:
			return mMapOfSpanIds;
		case SHIMMER3R:
			return mMapOfShimmer3RIds;
		default:
			return mMapOfBasicDockIds;
		}
	}

	/** Gives the dock the id its serial had before, or the next free one, and files it. */
	private static void register(DeviceDockInfo info) {
		Map<String, String> ids = idMap(info.kind);
		if (!ids.containsKey(info.serialId)) {
			ids.put(info.serialId, getNextAvailableId(info));
		}
		info.dockId = ids.get(info.serialId);
		info.resolvePorts();
		(info.kind == DeviceKind.SPAN ? mMapOfSpans : info.kind == DeviceKind.SHIMMER3R ? mMapOfShimmer3RUsbs : mMapOfDocks).put(info.dockId, info);
		if (info.kind == DeviceKind.SHIMMER3R) {
			mMapOfDocks.put(info.dockId, info);
		}
	}

	/** Fills the maps from the setting, or from /dev/serial/by-id. */
	public static synchronized void scanLinux() {
		mMapOfDocks.clear();
		mMapOfSpans.clear();
		mMapOfShimmer3RUsbs.clear();
		String setting = System.getProperty(DOCKS_SETTING);
		if (setting != null) {
			readSetting(new File(setting));
			return;
		}
		File byId = new File("/dev/serial/by-id");
		String[] names = byId.list();
		if (names == null) {
			return;
		}
		Map<String, DeviceDockInfo> bySerial = new TreeMap<String, DeviceDockInfo>();
		Pattern p = Pattern.compile("usb-(.+)_([^_]+)-if(\\d\\d)(-port\\d+)?");
		for (String name : names) {
			Matcher m = p.matcher(name);
			if (!m.matches()) {
				continue;
			}
			String product = m.group(1).replace('_', ' ').toUpperCase();
			DeviceKind kind = kindOf(product);
			if (kind == DeviceKind.UNKOWN) {
				continue;
			}
			DeviceDockInfo info = bySerial.get(m.group(2));
			if (info == null) {
				info = new DeviceDockInfo();
				info.kind = kind;
				info.serialId = m.group(2);
				info.bslVersion = checkStringFromList(product, UsbNameFilters.SPAN_SR1_3_1_NAMES) ? BslVersion.SPAN_SR1_3_1
						: checkStringFromList(product, UsbNameFilters.SPAN_SR1_3_0_NAMES) ? BslVersion.SPAN_SR1_3_0 : BslVersion.UNKNOWN;
				bySerial.put(info.serialId, info);
			}
			String port = new File(byId, name).getAbsolutePath();
			int itf = Integer.parseInt(m.group(3));
			boolean twoPort = kind == DeviceKind.BASICDOCK || kind == DeviceKind.SPAN;
			switch (twoPort ? itf + 2 : kind == DeviceKind.SHIMMER3R ? 3 : itf) {
			case 0:
				info.comPortA = port;
				break;
			case 1:
				info.comPortB = port;
				break;
			case 2:
				info.comPortC = port;
				break;
			default:
				info.comPortD = port;
			}
		}
		for (DeviceDockInfo info : bySerial.values()) {
			register(info);
		}
	}

	private static DeviceKind kindOf(String product) {
		if (checkStringFromList(product, UsbNameFilters.BASE15_NAMES)) {
			return DeviceKind.BASE15;
		}
		if (checkStringFromList(product, UsbNameFilters.BASE6_NAMES)) {
			return DeviceKind.BASE6;
		}
		if (checkStringFromList(product, UsbNameFilters.SPAN_SR1_3_0_NAMES) || checkStringFromList(product, UsbNameFilters.SPAN_SR1_3_1_NAMES)) {
			return DeviceKind.SPAN;
		}
		if (checkStringFromList(product, UsbNameFilters.BASIC_DOCK_A_NAMES) || checkStringFromList(product, UsbNameFilters.BASIC_DOCK_B_NAMES)) {
			return DeviceKind.BASICDOCK;
		}
		if (checkStringFromList(product, UsbNameFilters.SHIMMER3R_NAMES)) {
			return DeviceKind.SHIMMER3R;
		}
		return DeviceKind.UNKOWN;
	}

	private static void readSetting(File file) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			System.err.println(DOCKS_SETTING + ": cannot read " + file + ": " + e.getMessage());
			return;
		}
		for (int n = 1; p.getProperty("dock." + n + ".kind") != null; n++) {
			String k = "dock." + n + ".";
			DeviceDockInfo info = new DeviceDockInfo();
			info.kind = DeviceKind.valueOf(p.getProperty(k + "kind"));
			info.serialId = p.getProperty(k + "serialId", "dock" + n);
			info.portName = p.getProperty(k + "portName");
			info.uartPortName = p.getProperty(k + "uartPortName");
			info.comPort = p.getProperty(k + "comPort");
			info.macAddress = p.getProperty(k + "macAddress");
			info.sdCardPath = p.getProperty(k + "sdCardPath");
			info.bslVersion = BslVersion.valueOf(p.getProperty(k + "bslVersion", "UNKNOWN"));
			// a span whose UART port is gone is unplugged
			if (info.kind != DeviceKind.SPAN || info.macAddress == null || new File(info.macAddress).exists()) {
				register(info);
			}
		}
	}

	/** The SD card drive of a dock, or null. */
	public String findDrivePathForDevice(String deviceId) {
		DeviceDockInfo info = mMapOfDocks.get(deviceId);
		return info == null ? null : info.sdCardPath;
	}

	/**
	 * Waits until a USB DFU device with the serial is present (Linux: /sys/bus/usb/devices/STAR/serial
	 * beside a product naming DFU), polling every pollMs.
	 */
	public static boolean waitForDfuMode(String usbSerial, long timeoutMs, long pollMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			File[] devices = new File("/sys/bus/usb/devices").listFiles();
			for (File d : devices == null ? new File[0] : devices) {
				try {
					File serial = new File(d, "serial"), product = new File(d, "product");
					if (serial.exists() && product.exists() && Files.readString(serial.toPath()).trim().equals(usbSerial)
							&& checkStringFromList(Files.readString(product.toPath()).toUpperCase(), UsbNameFilters.DFU_NAMES)) {
						return true;
					}
				} catch (IOException e) {
					// unreadable node: skip it
				}
			}
			try {
				Thread.sleep(pollMs);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 message) {
	}
}
