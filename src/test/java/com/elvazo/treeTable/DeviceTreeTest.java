/*
 * Tests a device row of the device tree. For a docked device, its status text depends on the
 * charging flag and on the static ShimmerNode.frozen flag. Rows are ordered by battery level with
 * NodeComparator, and DeviceTreeModel returns a root's children in the order of its list.
 */
package com.elvazo.treeTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.treeTable.device.ColumnType;
import com.elvazo.treeTable.device.DeviceTreeModel;
import com.elvazo.treeTable.device.NodeComparator;
import com.elvazo.treeTable.device.NodeType;
import com.elvazo.treeTable.device.ShimmerNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DeviceTreeTest {

	/**
	 * Builds a device-level row for a docked device in the idle state with the given charging flag
	 * and battery level. The other updateState arguments stay at fixed values.
	 */
	private static ShimmerNode deviceRow(boolean charging, double battery) {
		ExgSensorDevice device = new ExgSensorDevice();
		device.setDocked(true);
		ShimmerNode node = new ShimmerNode(NodeType.DEVICE, device, new HashMap(), null, false, true, true);
		node.updateState(OperatingState.IDLE, charging, false, false, false, battery, 0, false, "dev", 1L, 0);
		return node;
	}

	/**
	 * frozen is static, so it is reset after each test to keep one test's setting out of the next.
	 */
	@After
	public void unfreeze() {
		ShimmerNode.frozen = false;
	}

	@Test
	public void dockedChargingRowsAskToUndockAndSortByBattery() {
		ShimmerNode full = deviceRow(true, 90.0);
		ShimmerNode low = deviceRow(false, 10.0);
		assertEquals("Idle", full.getStatusText());
		ShimmerNode.frozen = true;
		assertEquals("Please undock to start logging", full.getStatusText());
		assertEquals("Trying to start", low.getStatusText());

		List rows = new ArrayList(Arrays.asList(full, low));
		rows.sort(new NodeComparator(ColumnType.BATTERY_LEVEL));
		assertSame(low, rows.get(0));
		ShimmerNode root = new ShimmerNode(NodeType.DEFAULT, "root", rows);
		assertSame(full, new DeviceTreeModel(root).getChild(root, 1));
	}
}
