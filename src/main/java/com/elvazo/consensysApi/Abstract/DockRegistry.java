package com.elvazo.consensysApi.Abstract;

import com.elvazo.managers.dock.DockManager;
import com.elvazo.managers.dock.DockManager2;

import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dock managers of a session, and which dock each one serves: a wired dock's id leads to the
 * manager that reads it, a base's id to the base itself.
 */
public class DockRegistry {

	private final CopyOnWriteArrayList<DockManager> managers = new CopyOnWriteArrayList<DockManager>();

	public void add(DockManager manager) {
		managers.addIfAbsent(manager);
	}

	/** The managers by the ids of the wired docks they serve. */
	public TreeMap getDockManagers() {
		TreeMap byDock = new TreeMap();
		for (DockManager manager : managers) {
			for (Object dockId : manager.getDocks().keySet()) {
				byDock.put(dockId, manager);
			}
		}
		return byDock;
	}

	/** The bases by their ids. */
	public TreeMap getMultiDockManagers() {
		TreeMap bases = new TreeMap();
		for (DockManager manager : managers) {
			bases.putAll(manager.getBases());
		}
		return bases;
	}
}
