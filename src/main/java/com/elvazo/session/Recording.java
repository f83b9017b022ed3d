package com.elvazo.session;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;

import java.util.ArrayList;
import java.util.List;

/**
 * One device's recording within a session: its time range, file size, clock and sync state, and
 * a key and value describing it.
 */
public class Recording {

	public double startTime;
	public double endTime;
	public double fileSize;
	public boolean hasRtc;
	public boolean syncEnabled;
	public int syncLevel;
	public boolean deviceSynced;
	public boolean pending;
	public boolean synced;
	public String key = "";
	public String value = "";
	public boolean primaryFlag;
	public boolean secondaryFlag;
	public double score;
	public boolean excluded;
	/** The recording's name (its device's name) and the device's id (MAC address). */
	public String name = "";
	public String deviceId = "";
	/** The respondent wearing the device; "" when none is assigned. */
	public String respondentName = "";
	public double sampleRate;
	/** The sampling rate as the device tree shows it. */
	public String rateLabel = "";
	public String comment = "";
	public double scale;
	public String notes = "";
	public String unit = "";
	/** The trial tag the recording is stored under. */
	public String sessionTag = "";
	/** The SD recording's real-time clock: whether it was synced, for all its devices, and how many devices have one. */
	public boolean rtcSynced;
	public boolean rtcAll;
	public int rtcCount;
	/** The device's version and expansion board as recorded. */
	public DevicePacket sensorInfo;
	public DaughterCardId driverInfo;
	/** The live device while it is connected; null for a stored recording. */
	public ShimmerDevice device;
	/** The kinds of source in the recording, in lower case (for example "webcam"). */
	public List<String> sourceTypes = new ArrayList<String>();

	public String getRespondentName() {
		return respondentName;
	}

	public boolean isExcluded() {
		return excluded;
	}
}
