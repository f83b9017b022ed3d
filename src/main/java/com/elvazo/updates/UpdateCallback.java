package com.elvazo.updates;

import com.elvazo.updates.model.ErrorMessages;
import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateException;
import com.elvazo.updates.model.UpdateStage;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Runs when an update task ends, by the task's result: "0" initialised (then the update check
 * follows when automatic checks are on), "1" checked, "2" downloaded (then the next download),
 * "3" cleaned up. A failed initialisation or check is reported to the listener as FAILED.
 */
final class UpdateCallback implements FutureCallback<Object> {

	private UpdateManager manager;

	UpdateCallback(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onSuccess(Object result) {
		if ("0".equals(result)) {
			manager.log.log("Initialised.");
			if (UpdateManager.autoUpdate) {
				manager.startUpdateCheck();
			}
		} else if ("1".equals(result)) {
			manager.printUpdates(manager.initialUpdates);
			manager.listener.onProgress(new ProgressEvent(UpdateStage.CHECKED-1, 100));
		} else if ("2".equals(result)) {
			manager.onDownloadFinished();
		}
	}

	@Override
	public final void onFailure(Throwable t) {
		if (t instanceof UpdateException) {
			manager.logException((UpdateException) t);
			// A failed download does not stop the queue.
			if ("2".equals(((UpdateException) t).errorCode)) {
				manager.onDownloadFinished();
			} else {
				UpdateException e = (UpdateException) t;
				manager.listener.onProgress(new ProgressEvent(UpdateStage.FAILED-1, null,
						ErrorMessages.messages.get(e.action) + ": " + ErrorMessages.messages.get(e.lowLevel), 0, 0, 0));
			}
		} else {
			manager.log.log("Update task ended: " + t);
		}
	}
}
