/*
 * Runs the manager's initialiser on an executor thread with the manager's app name, version and
 * user ID, and returns "0" on success.
 */
package com.elvazo.updates;

import com.elvazo.updates.model.UpdateException;

import lombok.SneakyThrows;

import java.util.concurrent.Callable;

/**
 * Initialisation task
 */
final class InitialisationTask implements Callable {
	
	private UpdateManager manager;
	
	/**
	 * Constructor
	 * @param manager UpdateManager object instance
	 */
	InitialisationTask(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final Object call() {
		return runInitialisation();
	}
	
	@SneakyThrows
	private String runInitialisation() {
		manager.log.log("Initialising...");
		try {
			manager.initializer.initialise(manager.appName, manager.appVersion, manager.userId);
			return "0";
		} catch(UpdateException e) {
			// The failure is tagged with the same "0" this task returns on success before the
			// exception is rethrown to the future's callback.
			e.errorCode = "0";
			throw e;
		}
	}
}
