package com.elvazo.driverUtilities;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One queued dock operation: the task and what it works on (a slot, the LED sequence and its step
 * delay, a GPIO state, dock ids). Each request gets a new commandId, by which a caller waits for it.
 */
public class DockRequest {

	/** The text of each task's operation code. */
	public static final Map mMapOfMsgCodes = new TreeMap();

	static {
		for (DeviceTask task : DeviceTask.values()) {
			mMapOfMsgCodes.put(task.getCode(), task.name());
		}
	}

	private static final AtomicInteger nextId = new AtomicInteger(1);

	public final DeviceTask task;
	public final int commandId = nextId.getAndIncrement();
	public int slotNumber = -1;
	public int dockIndex = -1;
	public boolean enabled;
	public GpioState gpioState = GpioState.UNKNOWN;
	public int toggleCount;
	public int toggleOnTime;
	public List slotList;
	public int delay;
	/** the dock id (String) or dock ids (List) a dock manager task is about */
	public Object target;

	public DockRequest(DeviceTask task) {
		this.task = task;
	}

	public DockRequest(DeviceTask task, int slotNumber) {
		this(task);
		this.slotNumber = slotNumber;
		this.dockIndex = slotNumber;
	}

	public DockRequest(DeviceTask task, GpioState gpioState) {
		this(task);
		this.gpioState = gpioState;
	}

	public DockRequest(DeviceTask task, Object target) {
		this(task);
		this.target = target;
	}

	/** An LED sequence: each entry is shown for delay ms. */
	public DockRequest(DeviceTask task, List slotList, int delay) {
		this(task);
		this.slotList = slotList;
		this.delay = delay;
	}

	public static int getOperationCode(DeviceTask task) {
		return task.getCode();
	}

	public static int getTaskCode(DeviceTask task) {
		return task.getCode();
	}

	/** The code a timed-out request is reported under: its commandId. */
	public static int getErrorCode(int commandId) {
		return commandId;
	}

	@Override
	public String toString() {
		return task + (slotNumber >= 0 ? " slot " + slotNumber : "");
	}
}
