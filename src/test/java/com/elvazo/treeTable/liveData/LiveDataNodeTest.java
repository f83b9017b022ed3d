/*
 * Checks LiveDataNode rows of the live-data tree. A device row takes its state icon and
 * sampling-rate label from the device it wraps. A sensor row gathers its channel rows into a
 * DataParser keyed by the device id "dev1", and a channel row built with true gets an asterisk
 * after its label.
 */
package com.elvazo.treeTable.liveData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.parser.DataParser;
import com.elvazo.state.DeviceState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.junit.Test;

public class LiveDataNodeTest {

	@Test
	public void deviceRowShowsTheDeviceAndSensorRowCollectsItsChannels() {
		// Every IconKey gets an icon, so whichever state the row picks resolves to a non-null
		// image.
		HashMap<IconKey, ImageIcon> icons = new HashMap<>();
		for (IconKey key : IconKey.values()) {
			icons.put(key, new ImageIcon());
		}
		// An anonymous subclass with an empty callback handler gives a device that ignores
		// callback messages.
		ShimmerDevice device = new ShimmerDevice() {
			@Override
			protected void processMsgFromCallback(CallbackMessage2 message) {
			}
		};
		device.state = DeviceState.STREAMING;
		device.setSamplingRate(51.2);
		// The row is passed DISCONNECTED, but its icon follows the device's own STREAMING state.
		LiveDataNode row = new LiveDataNode(NodeType.SHIMMER_DEVICE, device, "BT", "dev1", "Shimmer A", icons, DeviceState.DISCONNECTED, "dev1", null);
		assertSame(icons.get(IconKey.STATE_STREAMING), row.stateIcon);
		assertEquals("51.2Hz", row.samplingRateLabel);

		ChannelDetails x = new ChannelDetails("Accel_X", "Accel X", "m/s2", null);
		ChannelDetails y = new ChannelDetails("Accel_Y", "Accel Y", "m/s2", null);
		LiveDataNode sensor = new LiveDataNode(NodeType.SENSOR, "Accel", icons, "dev1", "Shimmer A", 51.2, "dev1", new ArrayList<>(Arrays.asList(
				new LiveDataNode(NodeType.CHANNEL, x, icons, "dev1", "Shimmer A", 51.2, false, null),
				new LiveDataNode(NodeType.CHANNEL, y, icons, "dev1", "Shimmer A", 51.2, true, null))));
		Map parsers = sensor.collectDataMap();
		assertEquals(2, ((DataParser) parsers.get("dev1")).channels.size());
		assertEquals("Accel Y*", ((LiveDataNode) sensor.getChildren().get(1)).label);
	}
}
