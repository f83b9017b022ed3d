/*
 * Comparator that orders CallbackMessage2 items in ascending order by the integer sortKey of their
 * CallbackMessage payloads.
 */
package com.elvazo.managers.dock;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import java.util.Comparator;

final class DeviceOrderComparator implements Comparator {
	private DockManager2 device;
	
	DeviceOrderComparator(DockManager2 owner) {
		device = owner;
	}

	@Override
	public final int compare(Object obj, Object otherObj) {
		CallbackMessage2 msg = (CallbackMessage2) obj;
		CallbackMessage2 otherMsg = (CallbackMessage2) otherObj;
		// Integer.compare avoids the overflow a key subtraction could hit; an element or payload
		// of another type throws ClassCastException.
		return Integer.compare(((CallbackMessage) msg.payload).sortKey, ((CallbackMessage) otherMsg.payload).sortKey);
	}
}
