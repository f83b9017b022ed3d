/*
 * Finds docks, SPAN units, SHIMMER3R USB devices and Bluetooth serial ports on macOS by running
 * the system tools ioreg, diskutil, system_profiler and ls, parsing their property-list or text
 * output, and writing the results into static maps on PlatformHwManager. parseAllShimmerDevices
 * drives a scan. It first lists /dev tty entries into mSerialPortNames, which the dock, SPAN and
 * SHIMMER3R parsers need in order to match ports by serial. It then walks the ioreg IOUSB plane to
 * register devices. When that finds any device, it assigns mount points per dock by linking
 * IOService media nodes to their USB ancestors. It ends by reading Bluetooth ports. Every piece of
 * state is static (debug flag, port list, current dock id, cached OS version), and ids stay stable
 * across scans because each serial is first looked up in PlatformHwManager's id maps before a new
 * id is drawn.
 */
package com.elvazo.managerPlatformHw.mac;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.google.common.collect.ImmutableList;
import com.elvazo.driverUtilities.BtComPortEntry;
import com.elvazo.driverUtilities.BtNameFilters;
import com.elvazo.driverUtilities.BslVersion;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.UsbDeviceDetails;
import com.elvazo.driverUtilities.UsbNameFilters;
import com.elvazo.managerPlatformHw.DeviceInfoInterface;
import com.elvazo.managerPlatformHw.PlatformHwManager;
import com.elvazo.managerPlatformHw.ShimmerOsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The instance methods only override the interface entry points and delegate to static code, so
 * every instance shares the same port list, debug flag and dock bookkeeping.
 */
public class DeviceInfoMac extends DeviceInfoInterface {
	/** The setting macos.tools names a folder holding the tools (e.g. stand-ins) to run instead. */
	private static final String TOOLS = System.getProperty("macos.tools");
	/**
	 * When macos.tools is set, all four tools are resolved inside that folder. Otherwise
	 * system_profiler and diskutil use absolute /usr/sbin paths, while ioreg and ls are bare names
	 * that ProcessBuilder resolves through the PATH.
	 */
	private static final String SYSTEM_PROFILER_COMMAND = (TOOLS != null ? TOOLS : "/usr/sbin") + "/system_profiler";
	private static final String DISKUTIL_COMMAND = (TOOLS != null ? TOOLS : "/usr/sbin") + "/diskutil";
	private static final String IOREG_COMMAND = TOOLS != null ? TOOLS + "/ioreg" : "ioreg";
	private static final String LS_COMMAND = TOOLS != null ? TOOLS + "/ls" : "ls";

	
	/**
	 * This argument and the next one are passed to system_profiler to select its USB or its
	 * Bluetooth report; both readers add "-xml" so the output parses as a property list.
	 */
	private static final String SPUSB_DATA_TYPE = "SPUSBDataType";
	private static final String SPBLUETOOTH_DATA_TYPE = "SPBluetoothDataType";
	
	/**
	 * Besides enabling extra logging, this flag makes the two system_profiler readers load local
	 * files instead of running the tool, and makes findSerialPorts skip ls, which leaves an empty
	 * port list.
	 */
	private static boolean mDebugMode = false;
	
	/**
	 * This list is filled by parseAllShimmerDevices before any parsing. findComPortsForFtdiDevice
	 * and parseShimmer3RUsb iterate it, so they must not run before it has been assigned.
	 */
	private static List<String> mSerialPortNames;
	/**
	 * This field holds the id of the dock most recently registered by parseDock. parseMediaVolumes
	 * attaches a system_profiler volume to that dock, and while the field is empty it discards the
	 * mount point.
	 */
	private static String currentDockId = "";
	
	/**
	 * -1 means the version has not been read yet; getOsVersionMajor fills this on first successful
	 * use.
	 */
	private static int osVersionMajor = -1;
	
	private static final Pattern SHIMMER3R_SERIAL_DEV_PATTERN =
	        Pattern.compile("^/dev/(tty|cu)\\.(usbmodem|usbserial).*$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The vendor and product ids are kept in decimal because the ioreg values they are compared
	 * with go through decimal-only parsing in parseIntOrNull and parseLongNSObject.
	 */
	private static final int SHIMMER_USB_VID_DEC = 1155;
	private static final int SHIMMER_DFU_PID_DEC = 57105;
	
	// Start of a node line in "ioreg -l" text output, e.g. "+-o Name@14100000"
	private static final Pattern IOREG_NODE_START =
	        Pattern.compile("^\\s*(?:\\|\\s*)*\\+\\-o\\s+(.+?)@([0-9A-Fa-f]+)\\b.*$");
	// A "key" = value property line in "ioreg -l" text output
	private static final Pattern IOREG_KV_LINE =
	        Pattern.compile("^\\s*(?:\\|\\s*)*\"([^\"]+)\"\\s*=\\s*(.+)$");
	
	/**
	 * In debug mode this reads a saved file; otherwise it reads the stdout of "system_profiler
	 * SPBluetoothDataType -xml". Results land in PlatformHwManager.mMapOfParsedBtComPorts, and the
	 * stream is closed in finally even when parsing throws.
	 */
	public static void findBluetoothDevicesOsX() throws PropertyListFormatException, IOException,
			ParseException, ParserConfigurationException, SAXException {
		InputStream inputStream;
		if(mDebugMode){
			inputStream = new FileInputStream("MacSystemProfilerOutputBluetooth.txt");
		} else {
			ProcessBuilder processBuilder = new ProcessBuilder(SYSTEM_PROFILER_COMMAND, SPBLUETOOTH_DATA_TYPE, "-xml");
			Process process = processBuilder.start();
			inputStream = process.getInputStream();
		}

		try {
			findBluetoothInConfiguration(inputStream);
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * The parse expects the report root to be an array whose first element is a dictionary with an
	 * "_items" array. Any other shape fails with a ClassCastException or NullPointerException,
	 * which propagates to the caller.
	 */
	private static void findBluetoothInConfiguration(InputStream inputStream)
			throws PropertyListFormatException, IOException, ParseException,
			ParserConfigurationException, SAXException {
		NSArray rootArray =
				(NSArray) PropertyListParser.parse(inputStream);

		NSDictionary rootDict = (NSDictionary) rootArray.objectAtIndex(0);

		NSArray itemArray = (NSArray) rootDict.objectForKey("_items");
		
		recurseBluetoothDevices(itemArray);
	}
	
	/**
	 * Each element is cast to a dictionary, so a non-dictionary entry in the array ends the walk
	 * with a ClassCastException.
	 */
	public static void recurseBluetoothDevices(NSArray theDevices) {
		for (NSObject plistDevice : theDevices.getArray()) {
			recurseBluetoothDeviceV2((NSDictionary) plistDevice);
		}
	}
	
	/**
	 * Connected and not-connected lists are handled the same way, so a device that is paired but
	 * currently disconnected is still reported, as long as its /dev node exists.
	 */
	private static void recurseBluetoothDeviceV2(NSDictionary theDevice) {
		
		NSObject subDeviceConnected = theDevice.objectForKey("device_connected");
		NSObject subDeviceNotConnected = theDevice.objectForKey("device_not_connected");
		
		if(subDeviceConnected != null) {
			parseBluetoothDevices((NSArray) subDeviceConnected);
		}
		
		if(subDeviceNotConnected != null) {
			parseBluetoothDevices((NSArray) subDeviceNotConnected);
		}
		
	}
	
	/**
	 * Each array element is a dictionary keyed by device name, and only names accepted by
	 * BtNameFilters.BT_NAMES are used. An entry is recorded only when it has a device_address and
	 * /dev/tty.<name> exists. For example, the key "Shimmer3R-ABCD-BT" with address
	 * "01:23:45:67:89:AB" gives short name "Shimmer3R-ABCD-BLE" and stored address "0123456789AB".
	 */
	private static void parseBluetoothDevices(NSArray pa) {
		
		for (NSObject po1 : pa.getArray()) {
			for (String key : ((NSDictionary) po1).keySet()) {
				String portName = key;
				
				if (PlatformHwManager.checkStringFromList(portName, BtNameFilters.BT_NAMES)) {
					NSDictionary subDevice = ((NSDictionary) ((NSDictionary) po1).objectForKey(portName));
					NSObject address = subDevice.objectForKey("device_address");
					
					String btDevDir = "/dev/tty.";
					String devPath = btDevDir + portName;
					File dev = new File(devPath);
					
					// The existence check uses the name exactly as reported, before any -BT to
					// -BLE renaming, so the renaming only changes the names handed on, not which
					// node is tested.
					if (null != address && dev.exists()) {
						// split treats the prefix as a regular expression whose dots match any
						// character. Because devPath starts with that prefix, element 1 is the
						// text after it, which for an ordinary name equals portName.
						String portNameShort = devPath.split(btDevDir)[1];
						
						// Shimmer3R: report the -BT port under its -BLE name
						if (portNameShort.contains("Shimmer3r-") || portNameShort.contains("Shimmer3R-")) {
							portNameShort = portNameShort.replace("-BT", "-BLE");
						}
						
						// Shimmer3R: report the -BT port under its -BLE name
						if (portName.contains("Shimmer3r-") || portNameShort.contains("Shimmer3R-")) {
							portName = portName.replace("-BT", "-BLE");
						}
						
						// The map is keyed by the short name, so a second device that ends up with
						// the same short name replaces the first entry.
						BtComPortEntry btComPortEntry = new BtComPortEntry(
								portNameShort, address.toString().replaceAll(":", ""), portName);
						PlatformHwManager.mMapOfParsedBtComPorts.put(portNameShort, btComPortEntry);
					}
				}
			}
		}
	}
	
	private static void recurseBluetoothDevice(NSDictionary theDevice) {
		
		NSObject outgoing_serial_ports = theDevice.objectForKey("outgoing_serial_ports_title");
		
		if (outgoing_serial_ports != null && outgoing_serial_ports instanceof NSArray) {
			NSArray outgoing_serial_ports_array = (NSArray) outgoing_serial_ports;
			
			for (NSObject po1 : outgoing_serial_ports_array.getArray()) {
				for (Map.Entry<String, NSObject> entry : ((NSDictionary) po1).entrySet()) {
					String portName = entry.getKey().toString();
					
					if (PlatformHwManager.checkStringFromList(portName, BtNameFilters.BT_NAMES)) {
						NSDictionary subDevice = (NSDictionary) entry.getValue();
						NSObject address = subDevice.objectForKey("general_address");
						
						String btDevDir = "/dev/tty.";
						String devPath = btDevDir + portName;
						
						// Shimmer3R: report the -BT port under its -BLE name
						if (devPath.contains("Shimmer3r-") || devPath.contains("Shimmer3R-")) {
							devPath = devPath.replace("-BT", "-BLE");
						}
						
						// Shimmer3R: report the -BT port under its -BLE name
						if (portName.contains("Shimmer3r-") || devPath.contains("Shimmer3R-")) {
							portName = portName.replace("-BT", "-BLE");
						}
						
						File dev = new File(devPath);
						if (null != address && dev.exists()) {
							
							BtComPortEntry btComPortEntry = new BtComPortEntry(
									devPath, address.toString().replaceAll(":", ""), portName);
							PlatformHwManager.mMapOfParsedBtComPorts.put(devPath, btComPortEntry);
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Besides returning a list, the USB walk registers docks and SPAN units in PlatformHwManager
	 * and can set a dock's drivePath from its Media entry. Those steps use mSerialPortNames, so
	 * the port list must already be loaded.
	 */
	public static List findMountedDevicesOsX() throws PropertyListFormatException, IOException, ParseException, ParserConfigurationException, SAXException {
		InputStream inputStream;
		if(mDebugMode){
			inputStream = new FileInputStream("MacSystemProfilerOutputUsb.txt");
		} else {
			ProcessBuilder processBuilder =
					new ProcessBuilder(SYSTEM_PROFILER_COMMAND, SPUSB_DATA_TYPE, "-xml");
			Process process = processBuilder.start();
			inputStream = process.getInputStream();
		}

		List devices;
		try {
			devices = findMountedDevicesInConfiguration(inputStream);
		} finally {
			inputStream.close();
		}

		return devices;
	}

	/**
	 * The USB report has the same root layout as the Bluetooth one: an array whose first
	 * dictionary holds the top-level "_items".
	 */
	private static List findMountedDevicesInConfiguration(InputStream inputStream)
			throws PropertyListFormatException, IOException, ParseException,
			ParserConfigurationException, SAXException {
		
		NSArray rootArray =
				(NSArray) PropertyListParser.parse(inputStream);

		NSDictionary rootDict = (NSDictionary) rootArray.objectAtIndex(0);

		NSArray itemArray = (NSArray) rootDict.objectForKey("_items");

		List<MountedDevice> devices = recurseUSBDevices(itemArray);

		return devices;
	}
	
	/**
	 * The per-device lists are concatenated into one Guava ImmutableList, which rejects null
	 * elements.
	 */
	public static List recurseUSBDevices(NSArray theDevices) {
		ImmutableList.Builder<MountedDevice> devices = ImmutableList.builder();
		for (NSObject plistDevice : theDevices.getArray()) {
			devices.addAll(recurseUSBDevice((NSDictionary) plistDevice));
		}
		return devices.build();
	}

	/**
	 * Devices are recognised by substring tests: a vendor_id text containing "0403" and a
	 * product_id containing "6010" or "6011". The upper-cased _name then decides between SPAN and
	 * dock, so a matching device must carry _name. Media is read after the dock step, which lets
	 * parseMediaVolumes see the dock this node just registered. Nested "_items" (hub children) are
	 * walked last.
	 */
	private static List recurseUSBDevice(NSDictionary thePlistDevice) {
		NSObject vendorId = thePlistDevice.objectForKey("vendor_id");
		NSObject productId = thePlistDevice.objectForKey("product_id");
		NSObject name = thePlistDevice.objectForKey("_name");
		
		
		if (vendorId != null && productId != null && vendorId.toString().contains("0403")) {
			if (productId.toString().contains("6010") || productId.toString().contains("6011")) {
								
				// SPAN names are tested before dock names, so a name present in both filter lists
				// is treated as a SPAN.
				if (PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.SPAN_SR1_3_0_NAMES) ||
						PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.SPAN_SR1_3_1_NAMES)) {
					parseSpan(thePlistDevice);
					
				} else if (PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.BASIC_DOCK_B_NAMES) ||
						PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.BASIC_DOCK_A_NAMES) ||
						PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.BASE6_NAMES) ||
						PlatformHwManager.checkStringFromList(name.toString().toUpperCase(), UsbNameFilters.BASE15_NAMES)) {
					parseDock(thePlistDevice);
				}
			}
		}
		
		// Only the last element of the Media array is examined; any earlier media entries on the
		// same device are ignored.
		NSObject mediaDevice = thePlistDevice.objectForKey("Media");
				
		if(mediaDevice != null) {
			NSArray mediaArr = (NSArray) mediaDevice;
			NSDictionary mediaDevicesPlist = (NSDictionary) mediaArr.lastObject();
			parseMediaVolumes(mediaDevicesPlist);
		}

		// Only the "_items" key leads to children; every other key of the device dictionary is
		// skipped by this loop.
		ImmutableList.Builder<MountedDevice> volumes = ImmutableList.builder();
		for (Map.Entry<String, NSObject> entry : thePlistDevice.entrySet()) {
			String key = entry.getKey();
			if (key.equals("_items")) {
				NSObject value = entry.getValue();
				volumes.addAll(recurseUSBDevices((NSArray) value));
			}
		}
		
		return volumes.build();
	}

	/**
	 * The upper-cased product name picks the kind. Both basic dock lists give BASICDOCK and share
	 * mMapOfBasicDockIds; BASE15 and BASE6 share mMapOfSmartDockIds. A serial seen before gets its
	 * earlier id back, and a new serial gets one from getNextAvailableId, which is called after
	 * the kind is set and receives the whole object.
	 */
	private static void parseDock(NSDictionary thePlistDevice) {
		DeviceDockInfo ftdiDeviceDetails = new DeviceDockInfo();
		parseFtdiDeviceDetails(ftdiDeviceDetails, thePlistDevice);
		
		
		if (PlatformHwManager.checkStringFromList(
				ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASIC_DOCK_B_NAMES)) {
			ftdiDeviceDetails.setKind(DeviceKind.BASICDOCK);
			
			if (PlatformHwManager.mMapOfBasicDockIds.containsKey(ftdiDeviceDetails.serialId)) {
				ftdiDeviceDetails.dockId = PlatformHwManager.mMapOfBasicDockIds.get(ftdiDeviceDetails.serialId);
			} else {
				ftdiDeviceDetails.dockId = PlatformHwManager.getNextAvailableId(ftdiDeviceDetails);
				PlatformHwManager.mMapOfBasicDockIds.put(ftdiDeviceDetails.serialId, ftdiDeviceDetails.dockId);
			}
		} else if (PlatformHwManager.checkStringFromList(
				ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASIC_DOCK_A_NAMES)) {
			ftdiDeviceDetails.setKind(DeviceKind.BASICDOCK);
			
			if (PlatformHwManager.mMapOfBasicDockIds.containsKey(ftdiDeviceDetails.serialId)) {
				ftdiDeviceDetails.dockId = PlatformHwManager.mMapOfBasicDockIds.get(ftdiDeviceDetails.serialId);
			} else {
				ftdiDeviceDetails.dockId = PlatformHwManager.getNextAvailableId(ftdiDeviceDetails);
				PlatformHwManager.mMapOfBasicDockIds.put(ftdiDeviceDetails.serialId, ftdiDeviceDetails.dockId);
			}
			
		} else if (PlatformHwManager.checkStringFromList(
						ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASE15_NAMES) ||
					PlatformHwManager.checkStringFromList(
								ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASE6_NAMES)) {
			// BASE15 is tested before BASE6, so a name listed in both lists is classed as BASE15.
			if (PlatformHwManager.checkStringFromList(
					ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASE15_NAMES)) {
				ftdiDeviceDetails.setKind(DeviceKind.BASE15);
				
			} else if (PlatformHwManager.checkStringFromList(
					ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.BASE6_NAMES)) {
				ftdiDeviceDetails.setKind(DeviceKind.BASE6);
			}
			
			if (PlatformHwManager.mMapOfSmartDockIds.containsKey(ftdiDeviceDetails.serialId)) {
				ftdiDeviceDetails.dockId = PlatformHwManager.mMapOfSmartDockIds.get(ftdiDeviceDetails.serialId);
			} else {
				ftdiDeviceDetails.dockId = PlatformHwManager.getNextAvailableId(ftdiDeviceDetails);
				PlatformHwManager.mMapOfSmartDockIds.put(ftdiDeviceDetails.serialId, ftdiDeviceDetails.dockId);
			}
		}
		
		// Port assignment depends on the kind, so it has to come after setKind above.
		findComPortsForFtdiDevice(ftdiDeviceDetails);
		
		// Only a dock with a non-empty id is stored and becomes currentDockId, the value
		// parseMediaVolumes uses to attach a volume.
		if (!ftdiDeviceDetails.dockId.isEmpty()) {
			currentDockId = ftdiDeviceDetails.dockId;
			PlatformHwManager.mMapOfDocks.put(ftdiDeviceDetails.dockId, ftdiDeviceDetails);
		}
	}
	
	/**
	 * This follows the same pattern as parseDock, but with its own id map (mMapOfSpanIds) and
	 * target map (mMapOfSpans). It also sets bslVersion from the name, testing the SR1_3_0 list
	 * first. The entry is stored under its dockId without checking whether that id is empty.
	 */
	private static void parseSpan(NSDictionary thePlistDevice) {
		DeviceDockInfo ftdiDeviceDetails = new DeviceDockInfo();
		parseFtdiDeviceDetails(ftdiDeviceDetails, thePlistDevice);
		
		ftdiDeviceDetails.setKind(DeviceKind.SPAN);
		
		if (PlatformHwManager.mMapOfSpanIds.containsKey(ftdiDeviceDetails.serialId)) {
			ftdiDeviceDetails.dockId = PlatformHwManager.mMapOfSpanIds.get(ftdiDeviceDetails.serialId);
		} else {
			ftdiDeviceDetails.dockId = PlatformHwManager.getNextAvailableId(ftdiDeviceDetails);
			PlatformHwManager.mMapOfSpanIds.put(ftdiDeviceDetails.serialId, ftdiDeviceDetails.dockId);
		}
		
		if (PlatformHwManager.checkStringFromList(
				ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.SPAN_SR1_3_0_NAMES)) {
			ftdiDeviceDetails.bslVersion = BslVersion.SPAN_SR1_3_0;
			
		} else if (PlatformHwManager.checkStringFromList(
					ftdiDeviceDetails.usbDetails.productName.toString().toUpperCase(), UsbNameFilters.SPAN_SR1_3_1_NAMES)) {
			ftdiDeviceDetails.bslVersion = BslVersion.SPAN_SR1_3_1;
		}
		
		findComPortsForFtdiDevice(ftdiDeviceDetails);
		
		// Add device to spans map
		PlatformHwManager.mMapOfSpans.put(ftdiDeviceDetails.dockId, ftdiDeviceDetails);
	}
	
	/**
	 * Both keys must be present, because toString is called on the looked-up values. Dictionaries
	 * built by handleIoregUsbDeviceFromValues always contain both keys, though the values may be
	 * empty strings.
	 */
	private static void parseFtdiDeviceDetails(DeviceDockInfo ftdiDeviceDetails, NSDictionary thePlistDevice) {
		ftdiDeviceDetails.serialId = thePlistDevice.objectForKey("serial_num").toString();
		
		ftdiDeviceDetails.usbDetails = new UsbDeviceDetails();
		ftdiDeviceDetails.usbDetails.productName = thePlistDevice.objectForKey("_name").toString();
	}
	
	/**
	 * A port matches when its name contains "tty.usbserial" and the device serial, and its last
	 * character picks the channel. For example, "/dev/tty.usbserial-XY12A" ends in 'A', which sets
	 * comPortC on a BASICDOCK or SPAN and comPortA on a BASE6 or BASE15. An empty serial is
	 * contained in every string, so it would match every usbserial port.
	 */
	private static void findComPortsForFtdiDevice(DeviceDockInfo ftdiDeviceDetails) {
		String portName;
		
		for (String port : mSerialPortNames) {
			portName = port;
			
			if (portName.contains("tty.usbserial") && portName.contains(ftdiDeviceDetails.serialId)) {
				// The char is widened to int; the case labels below are char constants, so they
				// compare against the same code values.
				int portDesignator = portName.charAt(portName.length() - 1);
				
				// Two-channel kinds use only the C and D slots, while the BASE kinds use all four.
				// Any other last character, or any other kind, leaves the ports untouched.
				if (ftdiDeviceDetails.kind == DeviceKind.BASICDOCK || ftdiDeviceDetails.kind == DeviceKind.SPAN) {
					switch (portDesignator) {
					case 'A':
					case '0':
						ftdiDeviceDetails.comPortC = portName;
						break;
					case 'B':
					case '1':
						ftdiDeviceDetails.comPortD = portName;
						break;
					}
				} else if (ftdiDeviceDetails.kind == DeviceKind.BASE6 || ftdiDeviceDetails.kind == DeviceKind.BASE15) {
					switch (portDesignator) {
					case 'A':
					case '0':
						ftdiDeviceDetails.comPortA = portName;
						break;
					case 'B':
					case '1':
						ftdiDeviceDetails.comPortB = portName;
						break;
					case 'C':
					case '2':
						ftdiDeviceDetails.comPortC = portName;
						break;
					case 'D':
					case '3':
						ftdiDeviceDetails.comPortD = portName;
						break;
					}
				}
			}
		}
	}
	
	private static List parseVolumes(NSArray theDevices) {
		ImmutableList.Builder<MountedDevice> volumes = ImmutableList.builder();
		for (NSObject plistDevice : theDevices.getArray()) {
			volumes.add(parseVolume((NSDictionary) plistDevice));
		}
		return volumes.build();
	}

	private static MountedDevice parseVolume(NSDictionary thePlistDevice) {
		MountedDevice device = null;
		try {
			String path = ((NSString) thePlistDevice.objectForKey("mount_point")).toString();
			String drive = ((NSString) thePlistDevice.objectForKey("_name")).toString();
			String manufacturer = null;
			String model = null;
			
			device = new MountedDevice(path, drive, manufacturer, model, MountedDevice.MountState.MOUNTED);
		} catch (Exception e) {
			System.out.println(e);
		}
		return device;
	}
	
	/**
	 * This reads the last entry of the "volumes" array and copies its mount_point to the dock
	 * registered under currentDockId. Nothing changes when there is no current dock, no
	 * mount_point, or no dock stored under that id.
	 */
	private static void parseMediaVolumes(NSDictionary theMediaDevice) {
		NSObject volumesPlistObj = theMediaDevice.objectForKey("volumes");
		
		if(volumesPlistObj != null) {
			NSArray volumesPlistArr = (NSArray) volumesPlistObj;
			
			NSObject firstVolume = volumesPlistArr.lastObject();
			if(firstVolume != null) {
				NSDictionary volumesDicts = (NSDictionary) firstVolume;
				
				if(!currentDockId.isEmpty()) {
					NSString driveString = (NSString) volumesDicts.objectForKey("mount_point");
					if(driveString != null) {
						DeviceDockInfo dock = PlatformHwManager.mMapOfDocks.get(currentDockId);
						if(dock != null) {
							dock.drivePath = driveString.getContent();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only if at least one node was handled as a SPAN, dock or SHIMMER3R device; DFU
	 * entries added afterwards do not affect the result. mMapOfShimmer3RUsbs is cleared first so
	 * devices from a previous scan do not remain. Any exception is printed and yields false,
	 * unless a device had already set the flag.
	 */
	private static boolean parseUsbDevicesViaIoreg() {
	    boolean foundAny = false;

	    PlatformHwManager.mMapOfShimmer3RUsbs.clear();

	    // -a prints the registry as an XML property list.
	    // -l includes properties (child/property details).
	    // -p IOUSB selects the plane.
	    ProcessBuilder pb = new ProcessBuilder(IOREG_COMMAND, "-a", "-p", "IOUSB", "-l");

	    try (InputStream is1 = pb.start().getInputStream()) {
	        // Sanitize the ioreg output before plist parsing.
	        try (InputStream is = sanitizeXml(is1)) {
	            NSObject parsed = PropertyListParser.parse(is);

	            if (parsed instanceof NSDictionary) {
	                // The dictionary root is wrapped in a one-element array and walked from there;
	                // a root of any other type produces no devices.
	                NSArray roots = new NSArray(new NSObject[]{parsed});
	                // This one-element array acts as an output flag that the recursive walk can
	                // set, since a plain boolean cannot be changed from inside the callee.
	                boolean[] progressArr = new boolean[1];
	                for (NSObject root : roots.getArray()) {
	                    if (root instanceof NSDictionary) {
	                        recurseIoregNodeXml((NSDictionary) root, progressArr);
	                    }
	                }
	                foundAny = foundAny | progressArr[0];
	            }
	        }
	        
			// This runs only if the plist pass completed without throwing. Each DFU entry is
			// stored in mMapOfDocks under the id kept for its serial, replacing an entry that the
			// pass above stored under the same id.
			attachConnectedDfuDevicesToExistingDocks_Mac();

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return foundAny;
	}

	/**
	 * Only nodes carrying both idVendor and idProduct are offered to
	 * handleIoregUsbDeviceFromValues; every node is still descended into. The three-argument
	 * firstNonEmpty is used here. Its "" fallback for the serial is itself empty, so the serial
	 * comes back null when neither key exists, and handleIoregUsbDeviceFromValues then stores "".
	 */
	private static void recurseIoregNodeXml(NSDictionary node, boolean[] progressArr) {
	    // These keys commonly exist in ioreg IOUSB provider dicts (when present)
	    NSObject vendorObj = node.objectForKey("idVendor");
	    NSObject productObj = node.objectForKey("idProduct");

	    if (vendorObj != null && productObj != null) {
	        // Non-numeric or missing ids become -1, which the vendor check in
	        // handleIoregUsbDeviceFromValues rejects.
	        long vendorId = parseLongNSObject(vendorObj);
	        long productId = parseLongNSObject(productObj);

	        // Best effort: name & serial may show up under different keys depending on device
	        String productName = firstNonEmpty(
	                asString(node.objectForKey("USB Product Name")),
	                asString(node.objectForKey("kUSBProductString")),
	                asString(node.objectForKey("IORegistryEntryName")));

	        String serial = firstNonEmpty(
	                asString(node.objectForKey("USB Serial Number")),
	                asString(node.objectForKey("kUSBSerialNumberString")),
	                "");

	        // The flag is only raised and never cleared, so one handled device anywhere in the
	        // tree makes the whole walk report progress.
	        boolean progress = handleIoregUsbDeviceFromValues(vendorId, productId, productName, serial);
	        if(progress) {
	        	progressArr[0] = true;
	        }
	    }

	    // Recurse only via IORegistryEntryChildren
	    NSObject kids = node.objectForKey("IORegistryEntryChildren");
	    if (kids instanceof NSArray) {
	        for (NSObject po : ((NSArray) kids).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseIoregNodeXml((NSDictionary) po, progressArr);
	            }
	        }
	    }
	}
	
	/**
	 * The values are recast as a small dictionary with the keys parseSpan, parseDock and
	 * parseShimmer3RUsb read, so the ioreg path reuses those parsers. The result is true only when
	 * one of the three branches runs; deviceFound is never set, so every other path returns false.
	 */
	private static boolean handleIoregUsbDeviceFromValues(long vendorId, long productId, String productName, String serial) {
		boolean deviceFound = false;

	    // Only FTDI (0x0403) and Shimmer (0x0483) vendor ids are handled
	    if (vendorId != 1027L && vendorId != SHIMMER_USB_VID_DEC) {
	        return false;
	    }

	    // The ids become lower-case hex padded to four digits, for example 4660 becomes "0x1234".
	    // A -1 from a failed parse would format as sixteen f digits, but the vendor check above
	    // has already rejected such a vendor.
	    String vendorIdHex = String.format("0x%04x", vendorId);
	    String productIdHex = String.format("0x%04x", productId);

	    // Build a dictionary shaped like the system_profiler entries that parseSpan()/parseDock() read
	    NSDictionary pd = new NSDictionary();

	    // VID/PID as hex strings
	    pd.put("vendor_id", new NSString(vendorIdHex));
	    pd.put("product_id", new NSString(productIdHex));

	    // _name and serial_num are read by parseSpan()/parseDock()/parseShimmer3RUsb()
	    pd.put("_name", new NSString(productName != null ? productName : ""));
	    pd.put("serial_num", new NSString(serial != null ? serial : ""));

	    String pn = productName != null ? productName.toUpperCase() : "";
	    
		// --- FTDI dock / SPAN / BASE ---
	    
	    boolean isFtdiDockPid = productIdHex.toLowerCase().contains("6010".toLowerCase()) ||
	    		productIdHex.toLowerCase().contains("6011".toLowerCase());
	    boolean isShimmer3r = PlatformHwManager.checkStringFromList(pn, UsbNameFilters.SHIMMER3R_NAMES);

	    // A name in SHIMMER3R_NAMES enters here even with another product id. SPAN and dock names
	    // are still tested first, so they take precedence over the SHIMMER3R branch.
	    if (isFtdiDockPid || isShimmer3r) {

	        if (PlatformHwManager.checkStringFromList(pn, UsbNameFilters.SPAN_SR1_3_0_NAMES)
	                || PlatformHwManager.checkStringFromList(pn, UsbNameFilters.SPAN_SR1_3_1_NAMES)) {
	            parseSpan(pd);
	            return true;
	        } else if (PlatformHwManager.checkStringFromList(pn, UsbNameFilters.BASIC_DOCK_B_NAMES)
	                || PlatformHwManager.checkStringFromList(pn, UsbNameFilters.BASIC_DOCK_A_NAMES)
	                || PlatformHwManager.checkStringFromList(pn, UsbNameFilters.BASE6_NAMES)
	                || PlatformHwManager.checkStringFromList(pn, UsbNameFilters.BASE15_NAMES)) {
	            parseDock(pd);
	            return true;
	        } else if (isShimmer3r) {
	        	parseShimmer3RUsb(pd);
	        	return true;
	        }
		}
		
		return deviceFound;
	}
	
	/**
	 * Assigns drivePath to each known dock by linking mounted media nodes in the IOService plane,
	 * through their USB ancestry, to the dock's serial. Nothing happens when no dock is
	 * registered. A failure of either ioreg run is logged and ends the method before any drivePath
	 * is changed.
	 */
	private static void findShimmerDockVolumesViaDiskutilAndIoregPerDock() {
	    if (PlatformHwManager.mMapOfDocks == null || PlatformHwManager.mMapOfDocks.isEmpty()) {
	        return;
	    }

	    // ----------------------------------------------------------------------
	    // 1) Build a list of Shimmer 1060 USB nodes via "ioreg -p IOUSB" (plane!)
	    // ----------------------------------------------------------------------
	    Map<Long, UsbDeviceInfo> usbById = new HashMap<>();
	    NSObject rootObj;

	    try {
	        ProcessBuilder pb = new ProcessBuilder(IOREG_COMMAND, "-a", "-p", "IOUSB", "-l");
	        try (InputStream is = pb.start().getInputStream()) {
	            rootObj = PropertyListParser.parse(is);
	            // usbById holds only the nodes that recurseUsb considers relevant, keyed by
	            // IORegistryEntryID; resolveMediaNode later looks ancestors up in it.
	            collectUsbDevices(rootObj, usbById);
	        }
	    } catch (Exception e) {
	        System.err.println("findShimmerDockVolumesViaDiskutilAndIoregPerDock: "
	                + "IOUSB ioreg failed: " + e.getMessage());
	        return;
	    }

	    if (mDebugMode) {
	        System.out.println("IOUSB: collected " + usbById.size() + " interesting USB devices.");
	    }

	    // ----------------------------------------------------------------------
	    // 2) Build USB parent map from ioreg plane and map container -> FTDI serial
	    // ----------------------------------------------------------------------
	    Map<Long, Long> usbParentById = new HashMap<>();
	    Map<Long, NSDictionary> usbNodeById = new HashMap<>();
	    // The same IOUSB tree is walked again, this time recording every node with an id and its
	    // parent id, so that hubs and their children can be inspected.
	    buildUsbParentMapsFromRoot(rootObj, null, usbParentById, usbNodeById);

	    // Map Shimmer 1060 hub containerId -> FTDI serial
	    Map<String, String> ftdiSerialByContainerId = new HashMap<>();

	    // Only nodes whose vendor and product text is exactly "1060" and "9792" and that carry a
	    // container id are used. Only their direct children are searched for a vendor "1027"
	    // serial, so a device nested deeper under the hub is not linked. When several such
	    // children exist, the last one read sets the serial for that container.
	    for (NSDictionary usbNode : usbNodeById.values()) {
	        String vendorId = asString(usbNode.objectForKey("idVendor"));
	        String productId = asString(usbNode.objectForKey("idProduct"));
	        if (!"1060".equals(vendorId) || !"9792".equals(productId)) {
	            continue;
	        }
	        String containerId = asString(usbNode.objectForKey("kUSBContainerID"));
	        if (containerId == null || containerId.isEmpty()) {
	            continue;
	        }
	        NSObject kidsObj = usbNode.objectForKey("IORegistryEntryChildren");
	        if (!(kidsObj instanceof NSArray)) {
	            continue;
	        }
	        for (NSObject kid : ((NSArray) kidsObj).getArray()) {
	            if (!(kid instanceof NSDictionary)) {
	                continue;
	            }
	            NSDictionary kidDict = (NSDictionary) kid;
	            String v = asString(kidDict.objectForKey("idVendor"));
	            String p = asString(kidDict.objectForKey("idProduct"));
	            if ("1027".equals(v) && ("24592".equals(p) || "24593".equals(p))) {
	                // The three-argument form is used here, and its null fallback leaves serial
	                // null when neither serial key is set, so the child is skipped.
	                String serial = firstNonEmpty(
	                        asString(kidDict.objectForKey("USB Serial Number")),
	                        asString(kidDict.objectForKey("kUSBSerialNumberString")),
	                        null);
	                if (serial != null && !serial.isEmpty()) {
	                    ftdiSerialByContainerId.put(containerId, serial);
	                    if (mDebugMode) {
	                        System.out.println("USB mapping: hub containerId " + containerId + " -> FTDI serial " + serial);
	                    }
	                }
	            }
	        }
	    }

	    // Map FTDI serial -> dockId
	    Map<String, String> dockIdByFtdiSerial = new HashMap<>();
	    // Every stored dock with a serial is indexed, including SHIMMER3R entries. If two docks
	    // share a serial, the one visited last wins.
	    for (DeviceDockInfo dock : PlatformHwManager.mMapOfDocks.values()) {
	        if (dock != null && dock.serialId != null && !dock.serialId.isEmpty()) {
	            dockIdByFtdiSerial.put(dock.serialId, dock.dockId);
	        }
	    }

	    // ----------------------------------------------------------------------
	    // 3) Build IOService parent map + resolve media -> path of FTDI serial
	    // ----------------------------------------------------------------------
	    NSObject rootServiceObj = null;
	    try {
	        // This reads the whole registry rather than one plane, and the output goes through
	        // sanitizeXml before parsing.
	        ProcessBuilder pb = new ProcessBuilder(IOREG_COMMAND, "-a", "-l", "-w0");
	        try (InputStream is = pb.start().getInputStream()) {
	            try (InputStream sanitized = sanitizeXml(is)) {
	                rootServiceObj = PropertyListParser.parse(sanitized);
	            }
	        }
	    } catch (Exception e) {
	        System.err.println("findShimmerDockVolumesViaDiskutilAndIoregPerDock: "
	                + "IOService ioreg failed: " + e.getMessage());
	        return;
	    }
	    {
	        // The root may be an array or a single dictionary; any other parse result leaves
	        // nothing to match, and the method returns.
	        NSArray rootArr = null;
	        if (rootServiceObj instanceof NSArray) {
	            rootArr = (NSArray) rootServiceObj;
	        } else if (rootServiceObj instanceof NSDictionary) {
	            rootArr = new NSArray(new NSObject[]{rootServiceObj});
	        }
	        if (rootArr == null) {
	            return;
	        }

	        Map<Long, Long> serviceParentById = new HashMap<>();
	        Map<Long, NSDictionary> serviceNodeById = new HashMap<>();
	        buildIoserviceMaps(rootArr, null, serviceParentById, serviceNodeById);

	        if (mDebugMode) {
	            System.out.println("IOService: nodes known=" + serviceNodeById.size());
	        }

	        List<MediaInfo> mediaInfos = new ArrayList<>();
	        // A node counts as card media only when its IORegistryEntryName, lower-cased, equals
	        // this exact text; each match is resolved through USB ancestry and diskutil.
	        for (NSDictionary node : serviceNodeById.values()) {
	        	String ioRegEntryName = asString(node.objectForKey("IORegistryEntryName"));
	            if ("shimmer shimm hs-sd/mmc media".equals(ioRegEntryName.toLowerCase())) {
	            	MediaInfo mediaInfo = resolveMediaNode(node, serviceParentById, serviceNodeById, usbById);
	                mediaInfos.add(mediaInfo);
	            }
	        }

	        if (mDebugMode) {
	            for (MediaInfo mi : mediaInfos) {
	                System.out.println("Media:");
	                System.out.println("  entryId=" + mi.entryId + " bsd=" + mi.bsdName + " part=" + mi.partitionBsd + " mount=" + mi.mountPoint);
	                System.out.println("  readerSerial=" + mi.readerSerial
	                        + " readerContainerId=" + mi.readerContainerId
	                        + " readerLocationId=" + mi.readerLocationId
	                        + " readerProduct=" + mi.readerProduct);
	            }
	        }

	        // ----------------------------------------------------------------------
	        // 4) Assign drivePath per dock using reader containerId -> FTDI serial -> dockId
	        // ----------------------------------------------------------------------
	        for (MediaInfo mi : mediaInfos) {
	            // Media that diskutil did not report as mounted cannot give a drive path, so it is
	            // skipped.
	            if (mi.mountPoint == null || mi.mountPoint.isEmpty()) {
	                continue;
	            }

	            String targetDockId = null;

	            // Normal mapping (only works if ioreg lineage had a 1060 hub above the FTDI)
	            if (mi.readerContainerId != null && !mi.readerContainerId.isEmpty()) {
	                String ftdiSerial = ftdiSerialByContainerId.get(mi.readerContainerId);
	                if (ftdiSerial != null) {
	                    targetDockId = dockIdByFtdiSerial.get(ftdiSerial);
	                    if (mDebugMode) {
	                        System.out.println("Media " + mi.bsdName + " (containerId=" + mi.readerContainerId
	                                + ") -> FTDI serial " + ftdiSerial + " -> dockId " + targetDockId);
	                    }
	                }
	            }

	            // Fallback: if only one dock exists, assign to it
	            if (targetDockId == null && PlatformHwManager.mMapOfDocks.size() == 1) {
	                targetDockId = PlatformHwManager.mMapOfDocks.values().iterator().next().dockId;
	                if (mDebugMode) {
	                    System.out.println("Fallback: single dock; assigning media " + mi.bsdName
	                            + " to dockId " + targetDockId);
	                }
	            }

	            // When several media resolve to the same dock, the one processed last sets
	            // drivePath.
	            if (targetDockId != null) {
	                DeviceDockInfo dock = PlatformHwManager.mMapOfDocks.get(targetDockId);
	                if (dock != null) {
	                    dock.drivePath = mi.mountPoint;
	                    if (mDebugMode) {
	                        System.out.println("Per-dock mapping: media " + mi.bsdName
	                                + " (mount=" + mi.mountPoint
	                                + ") -> dockId=" + targetDockId
	                                + " (FTDI serial=" + dock.serialId + ")");
	                    }
	                }
	            } else if (mDebugMode) {
	                System.out.println("Could not map media " + mi.bsdName + " uniquely to a dock.");
	            }
	        }
	    }
	}
	
	/**
	 * Accepts either a dictionary root or an array of dictionary roots; any other object adds
	 * nothing.
	 */
	private static void collectUsbDevices(NSObject root, Map<Long, UsbDeviceInfo> out) {
	    if (root instanceof NSDictionary) {
	        recurseUsb((NSDictionary) root, out);
	    } else if (root instanceof NSArray) {
	        for (NSObject po : ((NSArray) root).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseUsb((NSDictionary) po, out);
	            }
	        }
	    }
	}

	/**
	 * A node is kept when its product name (falling back to its entry name) contains one of four
	 * upper-case phrases, or when its idVendor text is "1060". It must also have a numeric
	 * IORegistryEntryID, since that is the map key. Children are always searched, whether or not
	 * the node itself was kept.
	 */
	private static void recurseUsb(NSDictionary node, Map<Long, UsbDeviceInfo> out) {
	    String name = asString(node.objectForKey("IORegistryEntryName"));
	    String productName = firstNonEmpty(
	            asString(node.objectForKey("USB Product Name")),
	            asString(node.objectForKey("kUSBProductString")),
	            name);

	    boolean interesting = false;
	    if (productName != null && (productName.toUpperCase().contains("SHIMMER DOCK")
	            || productName.toUpperCase().contains("SHIMMER BASE6U")
	            || productName.toUpperCase().contains("SHIMMER BASE15U")
	            || productName.toUpperCase().contains("SHIMMER READER"))) {
	        interesting = true;
	    }

	    String vendorId = asString(node.objectForKey("idVendor"));
	    if (!interesting && "1060".equals(vendorId)) {
	        interesting = true;
	    }

	    if (interesting) {
	        String serial = firstNonEmpty(
	                asString(node.objectForKey("USB Serial Number")),
	                asString(node.objectForKey("kUSBSerialNumberString")),
	                null);
	        String vendorName = firstNonEmpty(
	                asString(node.objectForKey("USB Vendor Name")),
	                asString(node.objectForKey("kUSBVendorString")),
	                null);
	        String productId = asString(node.objectForKey("idProduct"));
	        String locationId = asString(node.objectForKey("locationID"));
	        String containerId = asString(node.objectForKey("kUSBContainerID"));

	        Long entryId = asLong(node.objectForKey("IORegistryEntryID"));
	        if (entryId != null) {
	            UsbDeviceInfo info = new UsbDeviceInfo();
	            info.entryId = entryId;
	            info.productName = productName;
	            info.entryName = name;
	            info.serial = serial;
	            info.vendorName = vendorName;
	            info.vendorId = vendorId;
	            info.productId = productId;
	            info.locationId = locationId;
	            info.containerId = containerId;
	            out.put(entryId, info);
	        }
	    }

	    NSObject kids = node.objectForKey("IORegistryEntryChildren");
	    if (kids instanceof NSArray) {
	        for (NSObject po : ((NSArray) kids).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseUsb((NSDictionary) po, out);
	            }
	        }
	    }
	}

	/**
	 * The starting parent id is passed unchanged to each root dictionary; callers pass null, so
	 * roots get no parent entry.
	 */
	private static void buildUsbParentMapsFromRoot(
	        NSObject root,
	        Long parentEntryId,
	        Map<Long, Long> parentById,
	        Map<Long, NSDictionary> nodeById) {

	    if (root instanceof NSDictionary) {
	        recurseUsbBuildMaps((NSDictionary) root, parentEntryId, parentById, nodeById);
	    } else if (root instanceof NSArray) {
	        for (NSObject po : ((NSArray) root).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseUsbBuildMaps((NSDictionary) po, parentEntryId, parentById, nodeById);
	            }
	        }
	    }
	}

	/**
	 * Each child receives this node's id as its parent. A node without a numeric id passes null,
	 * so its children get no parent entry and an upward walk stops at them.
	 */
	private static void recurseUsbBuildMaps(
	        NSDictionary node,
	        Long parentEntryId,
	        Map<Long, Long> parentById,
	        Map<Long, NSDictionary> nodeById) {

	    Long entryId = asLong(node.objectForKey("IORegistryEntryID"));
	    if (entryId != null) {
	        nodeById.put(entryId, node);
	        if (parentEntryId != null) {
	            parentById.put(entryId, parentEntryId);
	        }
	    }

	    NSObject kids = node.objectForKey("IORegistryEntryChildren");
	    if (kids instanceof NSArray) {
	        for (NSObject po : ((NSArray) kids).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseUsbBuildMaps((NSDictionary) po, entryId, parentById, nodeById);
	            }
	        }
	    }
	}

	/**
	 * This has the same mapping rules as the IOUSB version, but the caller has already turned the
	 * root into an array.
	 */
	private static void buildIoserviceMaps(
	        NSArray rootArray,
	        Long parentEntryId,
	        Map<Long, Long> parentById,
	        Map<Long, NSDictionary> nodeById) {

	    for (NSObject po : rootArray.getArray()) {
	        if (po instanceof NSDictionary) {
	            recurseIoserviceBuildMaps((NSDictionary) po, parentEntryId, parentById, nodeById);
	        }
	    }
	}

	/**
	 * A node whose id cannot be parsed is left out of both maps and passes null to its children,
	 * which breaks the parent chain at that point.
	 */
	private static void recurseIoserviceBuildMaps(
	        NSDictionary node,
	        Long parentEntryId,
	        Map<Long, Long> parentById,
	        Map<Long, NSDictionary> nodeById) {

	    Long entryId = asLong(node.objectForKey("IORegistryEntryID"));
	    if (entryId != null) {
	        nodeById.put(entryId, node);
	        if (parentEntryId != null) {
	            parentById.put(entryId, parentEntryId);
	        }
	    }

	    NSObject kids = node.objectForKey("IORegistryEntryChildren");
	    if (kids instanceof NSArray) {
	        for (NSObject po : ((NSArray) kids).getArray()) {
	            if (po instanceof NSDictionary) {
	                recurseIoserviceBuildMaps((NSDictionary) po, entryId, parentById, nodeById);
	            }
	        }
	    }
	}

	/**
	 * Walks up from the media node through IOService parents and looks each ancestor's id up in
	 * usbById, which was built from the IOUSB plane, so a match needs the same entry id in both
	 * trees. The first ancestor with vendor text "1060" supplies the reader fields. The BSD name
	 * is then resolved through diskutil, for example disk8 to disk8s1 to its mount point.
	 */
	private static MediaInfo resolveMediaNode(
	        NSDictionary mediaNode,
	        Map<Long, Long> parentById,
	        Map<Long, NSDictionary> nodeById,
	        Map<Long, UsbDeviceInfo> usbById) {

	    MediaInfo mi = new MediaInfo();
	    mi.entryId = asLong(mediaNode.objectForKey("IORegistryEntryID"));
	    mi.bsdName = asString(mediaNode.objectForKey("BSD Name"));

	    if (mDebugMode) {
	        System.out.println("Resolving media: entryId=" + mi.entryId + " bsd=" + mi.bsdName);
	    }

	    // Walk parents to find nearest Shimmer 1060 ioreg node
	    UsbDeviceInfo usb = null;
	    Long current = mi.entryId;
	    // The walk is capped at 40 steps, so it ends even if the parent map were to loop, and the
	    // media node itself is never tested, only its ancestors.
	    for (int depth = 0; depth < 40; depth++) {
	        if (current == null) {
	            break;
	        }
	        Long parent = parentById.get(current);
	        if (parent == null) {
	            break;
	        }

	        UsbDeviceInfo cand = usbById.get(parent);
	        if (cand != null && "1060".equals(cand.vendorId)) {
	            usb = cand;
	            break;
	        }
	        current = parent;
	    }

	    if (usb != null) {
	        mi.readerProduct = usb.productName;
	        mi.readerEntryName = usb.entryName;
	        mi.readerSerial = usb.serial;
	        mi.readerContainerId = usb.containerId;
	        mi.readerLocationId = usb.locationId;
	    } else if (mDebugMode) {
	        System.out.println("  WARNING: no Shimmer 1060 ancestor USB device found for media " + mi.bsdName);
	    }

	    // Resolve BSD partition + mount
	    if (mi.bsdName != null && !mi.bsdName.isEmpty()) {
	        // Without a mounted partition no mount point is read, and mountPoint stays null, which
	        // makes the caller skip this media.
	        mi.partitionBsd = readPartitionBsdFromDiskutil(mi.bsdName);
	        if (mi.partitionBsd != null) {
	            mi.mountPoint = readMountPointFromDiskutil(mi.partitionBsd);
	        }
	    }

	    return mi;
	}
	
	/**
	 * Searches whole disks for removable media whose MediaName contains the given text, then reads
	 * the mount point of partition s1 or, failing that, of the whole disk. The result is null when
	 * the list output has an unexpected shape or the matching disk is not mounted. It is "" when
	 * no disk matches or an exception occurs. It spawns one diskutil info process for each whole
	 * disk checked.
	 */
	private static String getMountPointForShimmer3RUsbFromDiskUtil(String usbDriveName) {
	    try {
	        ProcessBuilder pb = new ProcessBuilder(DISKUTIL_COMMAND, "list", "-plist");
	        Process p = pb.start();

	        try (InputStream is = p.getInputStream()) {
	            NSObject parsed = PropertyListParser.parse(is);
	            if (!(parsed instanceof NSDictionary)) {
	                return null;
	            }

	            NSDictionary root = (NSDictionary) parsed;
	            NSObject allObj = root.objectForKey("AllDisks");
	            if (!(allObj instanceof NSArray)) {
	                return null;
	            }

	            NSArray allDisks = (NSArray) allObj;
	            for (NSObject po : allDisks.getArray()) {
	                if (!(po instanceof NSString)) continue;

	                String disk = ((NSString) po).getContent(); // e.g. "disk7"
	                // Whole disks only: diskN (not diskNsM)
	                if (disk.matches(".*s\\d+$")) continue;

	                // The first matching disk ends the search, so a second disk with a matching
	                // name is never considered.
	                if (isDiskRemovableMediaAndContainsName(usbDriveName, disk)) {
	                    // Try the first partition, then the whole disk
	                    String mount = readMountPointFromDiskutil(disk + "s1");
	                    if (mount == null) {
	                        mount = readMountPointFromDiskutil(disk);
	                    }
	                    return mount; // may be null if not mounted
	                }
	            }
	        }
	    } catch (Exception e) {
	        System.err.println("getMountPointForShimmer3RUsbFromDiskUtil(" + usbDriveName + ") failed: " + e.getMessage());
	    }
	    return "";
	}
	
	/**
	 * Both conditions must hold: the RemovableMediaOrExternalDevice flag is true and MediaName
	 * contains usbDriveName as a case-sensitive substring. Any failure, including a non-dictionary
	 * result, gives false.
	 */
	private static boolean isDiskRemovableMediaAndContainsName(String usbDriveName, String diskId) {
	    try {
	        ProcessBuilder pb = new ProcessBuilder(DISKUTIL_COMMAND, "info", "-plist", "/dev/" + diskId);
	        Process p = pb.start();

	        try (InputStream is = p.getInputStream()) {
	            NSObject parsed = PropertyListParser.parse(is);
	            if (!(parsed instanceof NSDictionary)) {
	                return false;
	            }

	            NSDictionary info = (NSDictionary) parsed;

	            NSObject removableObj = info.objectForKey("RemovableMediaOrExternalDevice");
	            boolean removable = (removableObj instanceof NSNumber) && ((NSNumber) removableObj).boolValue();

	            NSObject nameObj = info.objectForKey("MediaName");
	            boolean nameMatches = (nameObj instanceof NSString)
	                    && ((NSString) nameObj).getContent().contains(usbDriveName);

	            return removable && nameMatches;
	        }
	    } catch (Exception e) {
	        System.err.println("isDiskRemovableMediaAndContainsName(" + usbDriveName + " | " + diskId + ") failed: " + e.getMessage());
	        return false;
	    }
	}

	/**
	 * Finds the entry whose DeviceIdentifier equals the whole-disk name and returns the first of
	 * its partitions that has a non-empty MountPoint. It returns null when the disk is absent, has
	 * no Partitions array, has no mounted partition, or diskutil output cannot be parsed.
	 */
	private static String readPartitionBsdFromDiskutil(String wholeDiskName) {
	    try {
	        ProcessBuilder pb = new ProcessBuilder(DISKUTIL_COMMAND, "list", "-plist");
	        Process p = pb.start();

	        try (InputStream is = p.getInputStream()) {
	            NSObject parsed = PropertyListParser.parse(is);
	            if (!(parsed instanceof NSDictionary)) {
	                return null;
	            }

	            NSDictionary root = (NSDictionary) parsed;
	            NSObject aapObj = root.objectForKey("AllDisksAndPartitions");
	            if (!(aapObj instanceof NSArray)) {
	                return null;
	            }

	            NSArray disks = (NSArray) aapObj;
	            for (NSObject po : disks.getArray()) {
	                if (!(po instanceof NSDictionary)) continue;

	                NSDictionary disk = (NSDictionary) po;
	                String deviceIdentifier = asString(disk.objectForKey("DeviceIdentifier")); // diskN
	                if (!wholeDiskName.equals(deviceIdentifier)) continue;

	                NSObject partitionsObj = disk.objectForKey("Partitions");
	                if (!(partitionsObj instanceof NSArray)) {
	                    return null;
	                }

	                NSArray partitions = (NSArray) partitionsObj;
	                for (NSObject partPo : partitions.getArray()) {
	                    if (!(partPo instanceof NSDictionary)) continue;

	                    NSDictionary part = (NSDictionary) partPo;
	                    String partName = asString(part.objectForKey("DeviceIdentifier")); // e.g. disk7s1
	                    
	                    NSObject mountPointPlistObj = part.objectForKey("MountPoint");
	                    String mountPoint = mountPointPlistObj != null ? mountPointPlistObj.toString() : null;
	                    
	                    if (mountPoint != null && !mountPoint.isEmpty()) {
	                        return partName; // this is what readMountPointFromDiskutil() wants
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	        System.err.println("readPartitionBsdFromDiskutil(" + wholeDiskName + ") failed: " + e.getMessage());
	    }
	    return null;
	}

	/**
	 * The value is trimmed, and empty text or the root "/" is treated as not mounted, so the
	 * system volume is never reported as a device path.
	 */
	private static String readMountPointFromDiskutil(String device) {
	    try {
	        ProcessBuilder pb = new ProcessBuilder(DISKUTIL_COMMAND, "info", "-plist", "/dev/" + device);
	        Process p = pb.start();
	        try (InputStream is = p.getInputStream()) {
	            NSObject parsed = PropertyListParser.parse(is);
	            if (!(parsed instanceof NSDictionary)) return null;

	            NSDictionary info = (NSDictionary) parsed;
	            NSObject mp = info.objectForKey("MountPoint");
	            if (mp == null) return null;

	            String s = mp.toString().trim();
	            if (s.isEmpty() || "/".equals(s)) return null;
	            return s;
	        }
	    } catch (Exception e) {
	        System.err.println("readMountPointFromDiskutil(" + device + ") failed: " + e.getMessage());
	        return null;
	    }
	}

	// ----------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------
	private static String asString(NSObject o) {
	    // For plist numbers the string form is the number's text, which is what comparisons such
	    // as "1060".equals(...) in the IOUSB passes rely on.
	    if (o == null) return null;
	    return o.toString();
	}

	/**
	 * Returns -1 for a missing or non-decimal value; parseLong does not accept a 0x prefix.
	 */
	private static long parseLongNSObject(NSObject obj) {
	    if (obj == null) {
	        return -1L;
	    }

	    try {
	        // Parse the object's string form; -1 if it is not a number
	        String s = obj.toString().trim();
	        return Long.parseLong(s);
	    } catch (Exception e) {
	        return -1L;
	    }
	}

	/**
	 * Java selects this fixed-arity form for every call with exactly three String arguments. It
	 * treats whitespace-only text as non-empty, unlike the varargs form below, which trims before
	 * testing.
	 */
	private static String firstNonEmpty(String a, String b, String c) {
	    if (a != null && !a.isEmpty()) return a;
	    if (b != null && !b.isEmpty()) return b;
	    if (c != null && !c.isEmpty()) return c;
	    return null;
	}

	/**
	 * Returns null for a missing or non-numeric value, and callers then leave the node out of
	 * their id maps.
	 */
	private static Long asLong(NSObject o) {
	    if (o == null) return null;
	    try {
	        String s = o.toString().trim();
	        return Long.parseLong(s);
	    } catch (Exception e) {
	        return null;
	    }
	}
	
	/**
	 * Every line is followed by "\n", so the result ends with a newline. An IOException is
	 * printed, and the text read so far is returned. The platform default charset is used, and the
	 * stream is closed in finally.
	 */
	private static String getStringFromInputStream(InputStream inputStream) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Both ioreg -a readers that parse through this wrapper close it in try-with-resources, and
	 * the raw stream is closed in the enclosing block.
	 */
	private static InputStream sanitizeXml(InputStream raw) {
	    return new XmlSanitizingInputStream(raw);
	}

	/**
	 * The flag is static, so setting it on one instance changes logging and input sources for all
	 * of them.
	 */
	@Override
	public void setVerboseMode(boolean verboseMode) {
	    mDebugMode = verboseMode;
	}

	/**
	 * The order matters. The port list is loaded first because the parsers match ports by serial.
	 * Volume mapping runs only when the ioreg pass registered something, because it needs docks in
	 * mMapOfDocks. The ioreg stage has its own catch, so a failure there still lets the Bluetooth
	 * scan run. An IOException from listing /dev skips every later step.
	 */
	@Override
	public void parseAllShimmerDevices() {
	    try {
	        mSerialPortNames = findSerialPorts();

	        boolean foundDevices;
	        try {
	            // Scan the ioreg USB plane for Shimmer devices
	            foundDevices = parseUsbDevicesViaIoreg();

	            if (!foundDevices) {
	                System.out.println("ioreg found no Shimmer FTDI USB devices.");
	            } else {
	                findShimmerDockVolumesViaDiskutilAndIoregPerDock();
	            }

	        } catch (Exception e2) {
	            e2.printStackTrace();
	        }

	        findBluetoothDevicesOsX();
	    } catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Runs "ls /dev/" and keeps names containing "tty.", each prefixed with "/dev/". For example,
	 * "tty.usbserial-AB12" becomes "/dev/tty.usbserial-AB12", while "cu.usbserial-AB12" is
	 * dropped. In debug mode ls is not run and the list is empty.
	 */
	private List findSerialPorts() throws IOException {
		final String LIST_SERIAL_PORT_FILES_COMMAND = "/dev/";

		//off the shelf command line approach
		String[] resp = new String[0];
		if (!mDebugMode) {
			ProcessBuilder processBuilder = new ProcessBuilder(LS_COMMAND, LIST_SERIAL_PORT_FILES_COMMAND);
			Process process = processBuilder.start();
			resp = getStringFromInputStream(process.getInputStream()).split("\n");
		}

		List<String> comPorts = new ArrayList<String>();
		for (String port : resp) {
			if (port.contains("tty.")) {
				comPorts.add(LIST_SERIAL_PORT_FILES_COMMAND + port);
			}
			
		}
		
		return comPorts;
	}

	/**
	 * BASE6 and BASE15 print all four channels; other kinds print the C and D slots under the
	 * labels A and B, matching where findComPortsForFtdiDevice stores two-channel ports. serialId
	 * and the printed ports must be non-null, because isEmpty is called on them.
	 */
	public static void printShimmerDeviceComPorts(DeviceDockInfo currentDevice) {
		
		System.out.println("\t-> Serial Port: " + (currentDevice.usbDetails == null ? "NO" : 
				"YES (" + currentDevice.usbDetails.productName + " = " + currentDevice.kind.toString() + ")"));
		System.out.println("\t-> Serial ID: " + (currentDevice.serialId.isEmpty() ? "NO" : currentDevice.serialId));
		
		if (currentDevice.kind == DeviceKind.BASE15 || currentDevice.kind == DeviceKind.BASE6) {
			printDevicePort("UsbSerialPort A", currentDevice.usbPortA, currentDevice.comPortA);
			printDevicePort("UsbSerialPort B", currentDevice.usbPortB, currentDevice.comPortB);
			printDevicePort("UsbSerialPort C", currentDevice.usbPortC, currentDevice.comPortC);
			printDevicePort("UsbSerialPort D", currentDevice.usbPortD, currentDevice.comPortD);
		} else {
			printDevicePort("UsbSerialPort A", currentDevice.usbPortC, currentDevice.comPortC);
			printDevicePort("UsbSerialPort B", currentDevice.usbPortD, currentDevice.comPortD);
		}
	}

	/**
	 * An empty port prints as NO and UNKNOWN. A null port would throw, since isEmpty is called
	 * without a null check.
	 */
	public static void printDevicePort(String deviceName, UsbDeviceDetails usbDevice, String port) {
		String startOffset = "\t\t";

		System.out.println(startOffset + "-> " + deviceName + ": " + (port.isEmpty() ? "NO" : "YES"));
		System.out.println(startOffset + "   parsedPort: " + (port.isEmpty() ? "UNKNOWN" : port));
	}
	
	/**
	 * Runs one full scan and prints each dock's id, ports and drive path, reading from
	 * PlatformHwManager.mMapOfDocks, where the scan stores its results.
	 */
	public static void main(String[] args) {
		System.out.println("Started\n");
		
		ShimmerOsInfo.checkOS();
		
		DeviceInfoMac macDeviceInfo = new DeviceInfoMac();
		
		macDeviceInfo.parseAllShimmerDevices();
		for (DeviceDockInfo dock : PlatformHwManager.mMapOfDocks.values()) {
			System.out.println(dock.dockId);
			printShimmerDeviceComPorts(dock);
			printShimmerDrivePath(dock);
		}

		System.out.println("\nFinished");
	}
	
	/**
	 * A null or empty drive path prints as NO.
	 */
	public static void printShimmerDrivePath(DeviceDockInfo currentDevice) {
		System.out.println("\t-> Drive path: " + (currentDevice.drivePath == null || currentDevice.drivePath.isEmpty() ? "NO" : 
			"YES (" + currentDevice.drivePath + ")"));	
	}

	/**
	 * This counts /dev tty entries from a fresh ls run, not parsed devices, so it can differ from
	 * the number of docks in PlatformHwManager.
	 */
	@Override
	public int getNumberOfDevices() {
		return getSerialPortNames().size();
	}

	/**
	 * Each call runs ls again rather than reusing mSerialPortNames. An IOException is printed and
	 * returns the empty list created above.
	 */
	@Override
	public List getSerialPortNames() {
		List serialList = new ArrayList<>();
		
		try {
			serialList = findSerialPorts();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return serialList;
	}
	
	/**
	 * True for a major version of 26 or higher, as returned by getOsVersionMajor.
	 */
	public static boolean isMacOS26TahoeAndAbove() {
		if(getOsVersionMajor() >= 26) { // macOS 26 Tahoe and above
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the text before the first dot of os.version, so "14.5" gives 14. A value that is not a
	 * number throws NumberFormatException, and because the cache then stays -1, the parse is tried
	 * again on the next call.
	 */
	public static int getOsVersionMajor() {
		if(osVersionMajor == -1) {
			osVersionMajor = Integer.parseInt(System.getProperty("os.version").split("\\.")[0]);
		}
		return osVersionMajor;
	}
	
	/**
	 * Creates one SHIMMER3R entry for each listed port whose name contains the device serial,
	 * storing that port as comPortD. It reuses the id kept for the serial and looks up the drive
	 * by name through diskutil. When an entry already exists under the same id, it fills only that
	 * entry's missing fields. The _name must contain "SHIMMER " (case-insensitive), or the split
	 * below yields a single element and indexing [1] throws.
	 */
	private static void parseShimmer3RUsb(NSDictionary thePlistDevice) {
		
	    String usbDriveName = thePlistDevice.objectForKey("_name").toString();
	    String usbDriveSerial = thePlistDevice.objectForKey("serial_num").toString();

	    // If several ports contain the serial, every iteration produces the same id.
	    // mMapOfShimmer3RUsbs keeps the last one, while the merge into mMapOfDocks keeps the first
	    // port as comPortD. An empty serial is contained in every port name.
	    for(String port : mSerialPortNames) {
	    	if(port.contains(usbDriveSerial)) {

	    		DeviceDockInfo currentUsb = new DeviceDockInfo();
	    		currentUsb.setKind(DeviceKind.SHIMMER3R);
	    		
	    		currentUsb.comPortD = port;
	    		currentUsb.serialId = usbDriveSerial;
	    		
	    		// Get the dockId - generate new one if not already generated
	    		if (PlatformHwManager.mMapOfShimmer3RIds.containsKey(currentUsb.serialId)) {
	    			currentUsb.dockId = PlatformHwManager.mMapOfShimmer3RIds.get(currentUsb.serialId);
	    		} else {
	    			currentUsb.dockId = PlatformHwManager.getNextAvailableId(currentUsb);
	    			PlatformHwManager.mMapOfShimmer3RIds.put(currentUsb.serialId, currentUsb.dockId);
	    		}
	    		
	    		// Extract USB drive name from Shimmer name e.g. from 'Shimmer XYZ Composite Device', 'XYZ' should be extracted
	    		String driveName = usbDriveName.toUpperCase().split("SHIMMER ")[1].split(" COMPOSITE DEVICE")[0];
	    		currentUsb.drivePath = getMountPointForShimmer3RUsbFromDiskUtil(driveName);
	    		
	    		PlatformHwManager.mMapOfShimmer3RUsbs.put(currentUsb.dockId, currentUsb);
	    		
	    		// Add to or merge into mMapOfDocks
	    		DeviceDockInfo currentDoc = PlatformHwManager.mMapOfDocks.get(currentUsb.dockId);
	    		if(currentDoc == null) {
	    			PlatformHwManager.mMapOfDocks.put(currentUsb.dockId, currentUsb);
	    		} else {
	    			// An existing entry keeps every field it already has; only a missing kind,
	    			// serial, port or drive path is taken from the new USB entry.
	    			if(currentDoc.kind == null || currentDoc.kind == DeviceKind.UNKOWN) {
	    				currentDoc.setKind(DeviceKind.SHIMMER3R);
	    			}
	        		if(currentDoc.serialId == null || currentDoc.serialId.isEmpty()) {
	        			currentDoc.serialId = currentUsb.serialId;
	        		}
	        		if(currentDoc.comPortD == null || currentDoc.comPortD.isEmpty()) {
	    	        	currentDoc.comPortD = currentUsb.comPortD;
	        		}
	        		if(currentDoc.drivePath == null || currentDoc.drivePath.isEmpty()) {
	    	        	currentDoc.drivePath = currentUsb.drivePath;
	        		}
	        		currentDoc.dockId = currentUsb.dockId;

	    			PlatformHwManager.mMapOfDocks.put(currentDoc.dockId, currentDoc);
	    		}
	    	}
	    }
	}
	
	// ----------------------------------------------------------------------
	// USB device info
	// ----------------------------------------------------------------------
	private static class UsbDeviceInfo {
		/**
		 * This IORegistryEntryID of the IOUSB node is the key in usbById; resolveMediaNode matches
		 * it against ids from the IOService tree.
		 */
		Long entryId;
		String productName;
		String entryName;
		String serial;
		String vendorName;
		String vendorId; // decimal string
		String productId; // decimal string
		String locationId;
		/**
		 * The kUSBContainerID text is what joins a reader found above some media to the serial
		 * recorded in ftdiSerialByContainerId.
		 */
		String containerId;
	}

	// ----------------------------------------------------------------------
	// Media info (per BSD disk entry)
	// ----------------------------------------------------------------------
	private static class MediaInfo {
		/**
		 * This is the IOService entry id of the media node; null when it cannot be parsed, in
		 * which case the parent walk stops at once.
		 */
		Long entryId;
		String bsdName; // e.g. disk8
		String partitionBsd; // e.g. disk8s1
		/**
		 * Stays null unless diskutil reports a mounted partition, and a null value makes the
		 * dock-assignment loop skip this media.
		 */
		String mountPoint;

		String readerProduct;
		String readerEntryName;
		String readerSerial;
		/**
		 * Copied from the nearest "1060" ancestor; it is the only reader field used to pick a
		 * dock, while the others appear only in debug output.
		 */
		String readerContainerId;
		String readerLocationId;
	}

	/**
	 * Returns true if usbSerialNumber is currently present in macOS USB tree
	 * with the Shimmer DFU identity (VID=0x0483, PID=0xDF11).
	 *
	 * usbSerialNumber is compared against the device's USB serial number.
	 */
	public static boolean isDfuUsbVidPidPresentMac(String usbSerialNumber) {
	    // The serial is trimmed and compared case-insensitively. A node counts as DFU when it has
	    // vendor 1155 and product 57105, or vendor 1155 and a product name that contains "DFU"
	    // after upper-casing. Every parsed block is printed on each call, whatever the debug flag.
	    if (usbSerialNumber == null || usbSerialNumber.trim().isEmpty()) {
	        return false;
	    }

	    List<Map<String, String>> nodes = runAndParseIoregNodes();
	    String needle = usbSerialNumber.trim().toUpperCase();

	    System.out.println("[DeviceInfoMac] IOUSBHostDevice blocks parsed: " + nodes.size());
	    for (Map<String, String> n : nodes) {
	        System.out.println("[DeviceInfoMac] name=" + n.get("_deviceBlockName")
	                + " vid=" + n.get("idVendor")
	                + " pid=" + n.get("idProduct")
	                + " serial=" + firstNonEmpty(n.get("USB Serial Number"), n.get("kUSBSerialNumberString")));
	    }

	    for (Map<String, String> n : nodes) {
	        Integer vid = parseIntOrNull(n.get("idVendor"));
	        Integer pid = parseIntOrNull(n.get("idProduct"));
	        if (vid == null || pid == null) {
	            continue;
	        }

	        // Nodes whose ids are not plain decimal text were already skipped above, since
	        // parseIntOrNull gives null for them.
	        boolean vidPidMatch = ((vid.intValue() == SHIMMER_USB_VID_DEC)
	                && (pid.intValue() == SHIMMER_DFU_PID_DEC));

	        String pn = firstNonEmpty(n.get("USB Product Name"), n.get("kUSBProductString"));

	        boolean nameLooksDfu = (pn != null) && pn.toUpperCase().contains("DFU");
	        boolean inDfu = vidPidMatch || (vid.intValue() == SHIMMER_USB_VID_DEC && nameLooksDfu);
	        if (!inDfu) {
	            continue;
	        }

	        String s = firstNonEmpty(n.get("USB Serial Number"), n.get("kUSBSerialNumberString"));
	        if (s == null) {
	            continue;
	        }

	        if (s.trim().toUpperCase().equals(needle)) {
	            return true;
	        }
	    }

	    return false;
	}
	
	/**
	 * Uses the same vendor and product test as isDfuUsbVidPidPresentMac, but the name test is a
	 * case-sensitive contains of UsbNameFilters.DFU_NAMES[0]. The raw key-value maps are returned
	 * unchanged.
	 */
	public static List getAllUsbDfuNodesFromIoreg() {
	    List<Map<String, String>> nodes = runAndParseIoregNodes();
	    List out = new ArrayList();

	    for (Map<String, String> n : nodes) {
	        Integer vid = parseIntOrNull(n.get("idVendor"));
	        Integer pid = parseIntOrNull(n.get("idProduct"));
	        if (vid == null || pid == null) {
	            continue;
	        }

	        boolean vidPidMatch = ((vid.intValue() == SHIMMER_USB_VID_DEC)
	                && (pid.intValue() == SHIMMER_DFU_PID_DEC));

	        String pn = firstNonEmpty(n.get("USB Product Name"), n.get("kUSBProductString"));
	        
	        boolean nameLooksDfu = (pn != null) && pn.contains(UsbNameFilters.DFU_NAMES[0]);

	        if (vidPidMatch
	                || ((vid.intValue() == SHIMMER_USB_VID_DEC) && nameLooksDfu)) {
	            out.add(n);
	        }
	    }
	    return out;
	}
	
	// ----------------------------------------------------------------------
	// Execute:
	// ioreg -p IOUSB -l
	// and parse "key" = value lines for IOUSBHostDevice blocks.
	// ----------------------------------------------------------------------
	private static List runAndParseIoregNodes() {
	    // Splits ioreg's text tree into one map per "+-o" node line. Each map holds "_nodeName",
	    // "_nodeLocationSuffix" and the node's quoted-key properties. A node is kept only if it
	    // has idVendor or idProduct. Property lines before the first node are dropped. An
	    // IOException leaves the list empty or partial.
	    List out = new ArrayList();
	    ProcessBuilder pb = new ProcessBuilder(IOREG_COMMAND, "-p", "IOUSB", "-l");
	    // Error output is merged into the same pipe, so a single reader drains both streams. Error
	    // lines that match neither pattern are ignored.
	    pb.redirectErrorStream(true);
	    
	    try {
			Process p = pb.start();

			// BufferedReader is closed deterministically on all exits.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			    Map<String, String> cur = null;

			    String line;
			    while ((line = br.readLine()) != null) {
			        Matcher nodeMatcher = IOREG_NODE_START.matcher(line);
			        if (nodeMatcher.matches()) {
			            // Add the previous node if it contains at least PID/VID.
			            if (cur != null) {
			                if (!cur.isEmpty() && (cur.containsKey("idVendor") || cur.containsKey("idProduct"))) {
			                    out.add(cur);
			                }
			            }
			            cur = new HashMap();
			            cur.put("_nodeName", nodeMatcher.group(1));
			            cur.put("_nodeLocationSuffix", nodeMatcher.group(2));
			            continue;
			        }

			        if (cur != null) {
			            Matcher kv = IOREG_KV_LINE.matcher(line);
			            if (kv.matches()) {
			                String key = kv.group(1);
			                // For example, the line "USB Serial Number" = "ABC123" stores key USB
			                // Serial Number with value ABC123, and "idVendor" = 1155 stores
			                // "1155".
			                String val = kv.group(2).trim();

			                // Strip surrounding double quotes if present
			                val = stripIoregValue(val);

			                cur.put(key, val);
			            }
			        }
			    }

			    // Tail: add final node
			    if (cur != null) {
			        if (!cur.isEmpty() && (cur.containsKey("idVendor") || cur.containsKey("idProduct"))) {
			            out.add(cur);
			        }
			    }
			}

			try {
				// waitFor is called only after the output has been read to the end, so the child
				// never blocks on a full pipe while this thread waits.
				p.waitFor();
			} catch (InterruptedException ie) {
			    // The interrupt flag is restored so that code further up can still see the
			    // interruption; the nodes already parsed are returned.
			    Thread.currentThread().interrupt();
			}
		} catch (IOException e) {}
	    
	    return out;
	}

	/**
	 * Only one outer pair of quotes is removed. The length check keeps a lone quote character,
	 * which both starts and ends with a quote, from being cut to an invalid range, so it is
	 * returned as it is.
	 */
	private static String stripIoregValue(String val) {
	    if (val == null) {
	        return null;
	    }
	    String t = val.trim();
	    if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2) {
	        return t.substring(1, t.length() - 1);
	    }
	    return t;
	}

	/**
	 * Decimal only: a value such as "0x483" gives null, and callers then skip that node.
	 */
	private static Integer parseIntOrNull(String s) {
	    if (s == null) {
	        return null;
	    }
	    String t = s.trim();
	    // Decimal only
	    try {
	        return Integer.parseInt(t);
	    } catch (NumberFormatException e) {
	        return null;
	    }
	}

	/**
	 * Calls with any number of arguments other than three resolve here. Whitespace-only values are
	 * skipped, but the chosen value is returned untrimmed, and a null array or all-blank input
	 * gives null.
	 */
	private static String firstNonEmpty(String... values) {
	    if (values == null) {
	        return null;
	    }
	    for (String v : values) {
	        if (v != null && !v.trim().isEmpty()) {
	            return v;
	        }
	    }
	    return null;
	}

	// Adds connected DFU-mode Shimmer3R devices to PlatformHwManager.mMapOfDocks.
	private static void attachConnectedDfuDevicesToExistingDocks_Mac() {
	    // Index existing docks by serial number
	    Map<String, DeviceDockInfo> docksBySerial = new HashMap<>();
	    for (DeviceDockInfo dock : PlatformHwManager.mMapOfDocks.values()) {
	        if (dock != null && dock.serialId != null && !dock.serialId.isEmpty()) {
	            docksBySerial.put(dock.serialId.toUpperCase(), dock);
	        }
	    }

	    // Each DFU node becomes a new SHIMMER3R entry with empty DFU USB details and no port. Its
	    // dockId starts as the serial, and addShimmer3RToDockIdMap then replaces it with the id
	    // kept for that serial.
	    List dfuNodes = getAllUsbDfuNodesFromIoreg();
	    for (Object dfuNodeObj : dfuNodes) {
	        Map<String, String> dfuNode = (Map<String, String>) dfuNodeObj;

	        String serialNum = firstNonEmpty(dfuNode.get("USB Serial Number"), dfuNode.get("kUSBSerialNumberString"));

	        DeviceDockInfo dfuDevice = new DeviceDockInfo();
	        dfuDevice.dockId = serialNum;
	        dfuDevice.serialId = serialNum;
	        dfuDevice.setKind(DeviceKind.SHIMMER3R);
	        dfuDevice.dfuUsbDetails = new UsbDeviceDetails();
	        
	        addShimmer3RToDockIdMap(dfuDevice);
	    }
	}
	
	private Map/*String, DfuUsbNode*/ readDfuNodesFromIoreg() {
		Map res = new HashMap/*String, DfuUsbNode*/();

		// Parse DFU entries; within each block the last kUSBSerialNumberString wins.
		Process process = null;
		try {
		    process = new ProcessBuilder(IOREG_COMMAND, "-p", "IOUSB", "-l").start();
		    try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
		        String line;
		        boolean inDfu = false;
		        String curSerial = null;
		        String curLoc = null;

		        while ((line = br.readLine()) != null) {
		            String t = line.trim();

		            if (t.contains("DFU in HS Mode@") || t.contains("\"USB Product Name\" = \"DFU in HS Mode\"") ||
							t.contains("\"kUSBProductString\" = \"DFU in HS Mode\"")) {
		                inDfu = true;
		                curSerial = null;
		                curLoc = null;
		            }

		            if (inDfu) {
		                if (t.startsWith("\"kUSBSerialNumberString\" =")) {
		                    curSerial = extractQuotedValue(t);
		                } else if (t.startsWith("\"USB Serial Number\" =") && curSerial == null) {
		                    // only use this if "kUSBSerialNumberString" not present
		                    curSerial = extractQuotedValue(t);
		                }

		                if (t.startsWith("\"locationID\" =")) {
		                    curLoc = extractRightHandRaw(t);
		                }

		                if (t.equals("}")) {
		                    if (curSerial != null && !curSerial.isEmpty()) {
		                        DfuUsbNode node = new DfuUsbNode(curSerial, curLoc);
		                        res.put(node.serial, node);
		                    }
		                    inDfu = false;
		                    curSerial = null;
		                    curLoc = null;
		                }
		            }
		        }
		    }
		} catch (Exception e) {
		} finally {
		    if (process != null) {
		        try { process.getInputStream().close(); } catch (Exception ignored) {}
		        try { process.getErrorStream().close(); } catch (Exception ignored) {}
		        try { process.getOutputStream().close(); } catch (Exception ignored) {}
		    }
		}
		
		return res;
	}
	
	private static String extractQuotedValue(String line) {
	    int eq = line.indexOf('=');
	    if (eq < 0) return null;
	    int q1 = line.indexOf('"', eq);
	    if (q1 < 0) return null;
	    int q2 = line.indexOf('"', q1 + 1);
	    if (q2 < 0) return null;
	    return line.substring(q1 + 1, q2);
	}

	private static String extractRightHandRaw(String line) {
	    int eq = line.indexOf('=');
	    if (eq < 0) return null;
	    return line.substring(eq + 1).trim();
	}
	
	/**
	 * A serial seen before keeps its earlier id; a new one gets an id from getNextAvailableId,
	 * which is remembered. The device is then stored in both maps, replacing any entry under that
	 * id, whereas parseShimmer3RUsb merges into an existing dock.
	 */
	private static void addShimmer3RToDockIdMap(DeviceDockInfo dfuDevice) {
		// Get the dockId - generate new one if not already generated
		if (PlatformHwManager.mMapOfShimmer3RIds.containsKey(dfuDevice.serialId)) {
			dfuDevice.dockId = PlatformHwManager.mMapOfShimmer3RIds.get(dfuDevice.serialId);
		} else {
			dfuDevice.dockId = PlatformHwManager.getNextAvailableId(dfuDevice);
			PlatformHwManager.mMapOfShimmer3RIds.put(dfuDevice.serialId, dfuDevice.dockId);
		}
		
		PlatformHwManager.mMapOfShimmer3RUsbs.put(dfuDevice.dockId, dfuDevice);
		PlatformHwManager.mMapOfDocks.put(dfuDevice.dockId, dfuDevice);

	}
}
