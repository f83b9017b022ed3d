/*
 * Builds a fixed lookup table of firmware images and guide documents, keyed by version-ID strings.
 * Each entry holds an ID, a short name, a deprecated flag and a path. Every entry is created once
 * in the static block through the two private constructors. Because the constructors are private
 * and the map is wrapped read-only, no outside code can add, replace or remove entries. Callers
 * read the shared versionMap and the public fields of the entries it returns.
 */
package com.elvazo.driverUtilitiesClosed;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allows identification of firmware versions.
 */
public final class FirmwareVersion {

	/**
	 * Base constructor that every entry goes through, directly or by delegation; it leaves path at
	 * its default empty string.
	 */
	private FirmwareVersion(String versionID, String descriptionShort, boolean isDeprecated) {
		this.version = versionID;
		this.name = descriptionShort;
		this.deprecated = isDeprecated;
	}
	
	// The deprecated flag is not passed on; entries with a path are always stored as not deprecated
	private FirmwareVersion(String versionID, String descriptionShort, boolean isDeprecated, String fwPathForDocs) {
		this(versionID, descriptionShort, false);
		// Set after the delegated call returns, so the field initializer, which runs inside the
		// three-argument constructor, cannot reset it.
		this.path = fwPathForDocs;
	}
	
	public String version = "";
	
	public String name = "";

	public boolean deprecated = false;

	/**
	 * Entries made with the three-argument constructor, such as "0.6" and every guide, keep this
	 * empty path.
	 */
	public String path = "";
	
	/**
	 * Read-only map from version ID to its entry.
	 */
	public static final Map versionMap;
	static {
		// TreeMap orders keys by plain string comparison, not numerically, so iteration yields
		// "0.10" before "0.2" and "2.10" before "2.7".
		Map tempMapBuilder = new TreeMap();
		
		//////Shimmer3 & Shimmer3R////////
		tempMapBuilder.put("0.0", new FirmwareVersion("0.0", "BtStream_Shimmer3", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/BtStream"));
		tempMapBuilder.put("0.2", new FirmwareVersion("0.2", "SDLog_Shimmer3", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/SDLog"));
		tempMapBuilder.put("0.4", new FirmwareVersion("0.4", "LogAndStream_Shimmer3", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/LogAndStream"));
		tempMapBuilder.put("0.15", new FirmwareVersion("0.15", "LogAndStream_Shimmer3", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/LogAndStream"));
		tempMapBuilder.put("0.16", new FirmwareVersion("0.16", "LogAndStream_Shimmer3R", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/LogAndStream"));
		tempMapBuilder.put("0.6", new FirmwareVersion("0.6", "Green_LED_Blink", false));
		tempMapBuilder.put("0.7", new FirmwareVersion("0.7", "Red_LED_Blink", false));
		tempMapBuilder.put("0.8", new FirmwareVersion("0.8", "Sleep", false));
		tempMapBuilder.put("0.9", new FirmwareVersion("0.9", "Consensys_Base15", false));
		tempMapBuilder.put("0.10", new FirmwareVersion("0.10", "Consensys_Base6", false));
		tempMapBuilder.put("0.11", new FirmwareVersion("0.11", "SR56_GQ_802154", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/GQ/ShimmerGQ_802.15.4"));
		tempMapBuilder.put("0.12", new FirmwareVersion("0.12", "SR1_SPAN", false, "//192.168.0.139/shimmer/Firmware/SR1 SPAN/v2 ShimmerUart"));
		tempMapBuilder.put("0.13", new FirmwareVersion("0.13", "Shimmer4_SDK", false, "//192.168.0.139/shimmer/Firmware/Shimmer4/Images/SDK_Stock"));
		tempMapBuilder.put("0.14", new FirmwareVersion("0.14", "SR57_GQ_802154", false, "//192.168.0.139/shimmer/Firmware/Shimmer3/GQ/ShimmerGQ_802.15.4"));

		// This entry has an empty name and is the only "1.x" entry here besides "1.11" marked
		// deprecated by a value other than true... it is flagged deprecated like the other "1.x"
		// entries except "1.11".
		tempMapBuilder.put("1.3", new FirmwareVersion("1.3", "", true)); 
		tempMapBuilder.put("1.11", new FirmwareVersion("1.11", "Scripter", false));
		tempMapBuilder.put("1.14", new FirmwareVersion("1.14", "Consensys", true));
		tempMapBuilder.put("1.20", new FirmwareVersion("1.20", "NeuroLynQ", true));
			
		tempMapBuilder.put("1.18", new FirmwareVersion("1.18", "ConsensysGQ", true));
		tempMapBuilder.put("1.19", new FirmwareVersion("1.19", "ConsensysAPI", true));
		tempMapBuilder.put("1.21", new FirmwareVersion("1.21", "Consensys", true));
		tempMapBuilder.put("1.23", new FirmwareVersion("1.23", "Consensys", true));
		// A second put with an existing key replaces the earlier value; both "1.20" entries are
		// identical, so the map holds one.
		tempMapBuilder.put("1.20", new FirmwareVersion("1.20", "NeuroLynQ", true));

		//////Guides////////
		tempMapBuilder.put("2.31", new FirmwareVersion("2.31", "Consensys_FAQ", false));
		tempMapBuilder.put("2.33", new FirmwareVersion("2.33", "Consensys_User_Guide", false));
		tempMapBuilder.put("2.34", new FirmwareVersion("2.34", "NeuroLynQ_User_Guide", false));
		tempMapBuilder.put("2.35", new FirmwareVersion("2.35", "NeuroLynQ@Home_User_Guide", false));
		tempMapBuilder.put("2.28", new FirmwareVersion("2.28", "ECG_User_Guide_", false));
		tempMapBuilder.put("2.29", new FirmwareVersion("2.29", "EMG_User_Guide_", false));
		tempMapBuilder.put("2.7", new FirmwareVersion("2.7", "Shimmer_Dock_User_Guide", false));
		tempMapBuilder.put("2.32", new FirmwareVersion("2.32", "GSR_User_Guide", false));
		tempMapBuilder.put("2.10", new FirmwareVersion("2.10", "Optical_Pulse_Sensor_User_Guide", false));
		tempMapBuilder.put("2.12", new FirmwareVersion("2.12", "Bridge_Amplifier_User_Guide", false));
			
		// The builder is a local variable, so nothing else holds a mutable reference. A put or
		// remove on versionMap throws UnsupportedOperationException.
		versionMap = Collections.unmodifiableMap(tempMapBuilder);
	}


}
