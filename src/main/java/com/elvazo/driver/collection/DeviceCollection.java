/*
 * A list of registry devices, filled by copying the given collection's elements in its iteration
 * order.
 */
package com.elvazo.driver.collection;

import com.elvazo.driver.DeviceBase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The devices a registry holds.
 */
public class DeviceCollection extends ArrayList<DeviceBase> {

	/**
	 * Later changes to the passed collection do not show in this list; a null collection throws
	 * NullPointerException.
	 */
	public DeviceCollection(Collection<DeviceBase> devices) {
		super(devices);
	}
}
