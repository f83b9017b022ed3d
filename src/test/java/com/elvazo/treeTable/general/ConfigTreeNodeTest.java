/*
 * Builds a demographics tree from one trial holding one SD session and checks the labels of its
 * ConfigTreeNode rows. These are the data-source row, a session row that joins its number, rounded
 * score and device count, and a recording row. It then checks a channel row's label twice. The
 * first label is built from the live device's current settings. The second, with the device
 * removed, comes from settings stored as codes on the channel.
 */
package com.elvazo.treeTable.general;

import static org.junit.Assert.assertEquals;

import com.elvazo.demographics.TreeTableController;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.sensors.accel.AccelRangeIds;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ChannelProperty;
import com.elvazo.session.ChannelPropertyKey;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Recording;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.treeTable.common.ViewMode;
import com.elvazo.treeTable.model.DeviceTreeModel;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;

public class ConfigTreeNodeTest {

	@Test
	public void treeShowsSessionsAndTheDevicesSettings() {
		Trial trial = new Trial("Trial 1", "1435065448_2", 0);
		Session2 session = new Session2(3);
		Recording recording = new Recording();
		recording.name = "Shimmer_A1";
		recording.score = 97.54;
		recording.device = new ExgSensorDevice();
		session.recordings.put(recording.name, recording);
		TreeMap<Integer, Session2> sessions = new TreeMap<Integer, Session2>();
		sessions.put(3, session);
		trial.mapsBySource.put(ConnectionType.SD, sessions);
		TreeMap<String, Trial> trials = new TreeMap<String, Trial>();
		trials.put(trial.folderName, trial);

		DeviceTreeModel model = new DeviceTreeModel(new TreeTableController(null).buildTree(ViewMode.DEFINE_DEMOGRAPHICS, trials));
		// Every trial lists both data sources, Bluetooth first
		ConfigTreeNode source = (ConfigTreeNode) model.getChild(model.getChild(model.getRoot(), 0), 1);
		ConfigTreeNode sessionRow = (ConfigTreeNode) model.getChild(source, 0);
		assertEquals("SD", source.label);
		// A score of 97.54 shows as ≈97.5%, rounded to one decimal, and the single recording
		// counts as 1 Device.
		assertEquals("Session 3 - ≈97.5% - 1 Device", sessionRow.label);
		assertEquals(trial.folderName, sessionRow.sourceName);
		assertEquals("Shimmer_A1 (no data recorded)", model.getValueAt(model.getChild(sessionRow, 0), 0));

		// A channel of the live device lists the device's current settings (default calibration: " *")
		recording.device.setConfigValue("", "Wide Range Accel Range", "± 8g");
		recording.device.setConfigValue("", "Wide Range Accel Rate", "100Hz");
		ChannelInfo channel = new ChannelInfo(AccelRangeIds.ACCEL_X, "LSM303DLHC_ACC_X");
		// The channel label is the channel id, then the calibration marker, then range and rate in
		// brackets, in that order.
		assertEquals(AccelRangeIds.ACCEL_X + " * (± 8g, 100Hz)", new ConfigTreeNode(ViewMode.PROCESS, ConfigNodeType.CHANNEL, channel, recording, session, trial, new HashMap(), ConnectionType.SD, false).label);

		// Stored settings are looked up by their codes
		TreeMap<ChannelPropertyKey, ChannelProperty> stored = new TreeMap<ChannelPropertyKey, ChannelProperty>();
		stored.put(ChannelPropertyKey.RANGE, new ChannelProperty("", "Wide Range Accel Range", "1"));
		stored.put(ChannelPropertyKey.RATE, new ChannelProperty("", "Wide Range Accel Rate", "5.0"));
		// With no device on the recording, the row falls back on the properties stored with the
		// channel.
		recording.device = null;
		ConfigTreeNode storedRow = new ConfigTreeNode(ViewMode.PROCESS, ConfigNodeType.CHANNEL, new ChannelInfo(AccelRangeIds.ACCEL_X, "", stored), recording, session, trial, new HashMap(), ConnectionType.SD, false);
		// Range code 1 shows as ± 4g and rate 5.0 as 100.0Hz. No " *" follows the id here, unlike
		// the live-device label above.
		assertEquals(AccelRangeIds.ACCEL_X + " (± 4g, 100.0Hz)", storedRow.label);
	}
}
