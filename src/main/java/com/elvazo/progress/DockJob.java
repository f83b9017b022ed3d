/*
 * Groups device entries for one dock operation, keyed by device id or name, and counts finished
 * devices for a progress snapshot. The device constructors fill items, then setDock marks the job
 * as DOCK_JOB and counts the items. recordItem then advances done and percent for each finished
 * device and, for partial updates, records it in completed. snapshot lists each device as
 * completed or not, by whether its key is in completed.
 */
package com.elvazo.progress;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.DeviceTask;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DockJob extends ProgressCollection {

  public JobType jobType = JobType.NONE;
  public ItemStatus jobStatus = ItemStatus.PENDING;
  public DeviceTask dockType = DeviceTask.NONE;
  private float weight = 0;

  public DockJob(JobType type) {
    this.jobType = type;
  }

  public DockJob(DeviceTask action, List<String> devices) {
    for (String id : devices) {
      // A repeated id replaces the earlier entry, so num_item counts distinct ids.
      items.put(id, new DeviceEntry(id));
    }
    setDock(action);
  }

  public DockJob(DeviceTask action, String name) {
    this.items.put(name, new DeviceEntry(name));
    setDock(action);
  }

  public DockJob(DeviceTask action, List<ShimmerDevice> devices, byte x) {
    for (ShimmerDevice	ide : devices) {
      items.put(ide.deviceName, new DeviceEntry(ide.deviceName));
    }
    setDock(action);
  }

  private void setDock(DeviceTask action) {
    this.jobType = JobType.DOCK_JOB;
    this.dockType = action;
    recountTotal();
  }

  /**
   * Must be rerun after items changes, because recordItem divides by num_item.
   */
  public final void recountTotal() {
    this.num_item = items.keySet().size();
  }

  public final void recordItem(String serial, boolean isFullUpdate) {
    this.done++;
    // With 4 items, the second call gives 2 / 4.0 * 100 = 50.0; a full update moves percent but
    // leaves the device out of completed.
    this.percent = (this.done / (double) this.num_item) * 100.00;
    if (!isFullUpdate) {
      this.completed.add(serial);
      this.num_done = this.completed.size();
    }
  }

  @Override
  public final ProgressSnapshot snapshot() {
    List<String> incomplete = new ArrayList<>();
    List<String> completed = new ArrayList<>();
    LinkedHashMap<String, List<String>> updates = new LinkedHashMap<>();
    LinkedHashMap<String, String> resolver = new LinkedHashMap<>();
    for (String key : (Set<String>) this.items.keySet()) {
      DeviceEntry e = (DeviceEntry) this.items.get(key);
      // Falls back to the item key when the device has no display name.
      String label = (e.info.displayName == null || e.info.displayName.isEmpty()) ? key : e.info.displayName;
      String serial = e.info.deviceName;
      if (this.completed.contains(key)) {
        List<String> dates = new ArrayList<>();
        for (ConfigEntry r : e.configEntries) {
          dates.add(r.releaseDate);
        }
        updates.put(label, dates);
        completed.add(label);
      } else {
        incomplete.add(label);
      }
      resolver.put(label, serial);
    }
    // Warnings are raised when any device has not completed.
    boolean warnings = !incomplete.isEmpty() ? true : false;
    ProgressSnapshot result = new ProgressSnapshot(incomplete, completed, updates, warnings);
    return result;
  }

}
