package com.elvazo.updates;

import com.elvazo.updates.model.ProgressEvent;
import com.elvazo.updates.model.UpdateFile;
import com.elvazo.updates.model.UpdateListener;
import com.elvazo.updates.model.UpdateStage;

final class ProgressListener implements UpdateListener {
	
	private UpdateManager manager;
	
	ProgressListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onProgress(ProgressEvent event) {
		// Only PROGRESS-1 events whose key is in the current update set are handled. All other
		// events are dropped.
		if (event.stage == UpdateStage.PROGRESS-1 && manager.currentUpdates.files.containsKey(event.key)) {
			
			UpdateFile file = manager.currentUpdates.files.get(event.key);
			
			String key = event.text;
			long bytesTotal = event.total;
			long bytesDone = event.done;
			float speed = event.speed;
			
			file.bytesTotal = bytesTotal;
			file.bytesDone = bytesDone;
			file.speed = speed;
			
			// Clipping keeps the percentage at or below 100 and the remaining time non-negative.
			// For example, 512 of 2048 bytes gives 25. With a total of 0, 0/0 is NaN, which casts
			// to 0.
			if(file.bytesDone > file.bytesTotal) {
				//Clip the progress
				file.bytesDone = file.bytesTotal;
			}
			
			//Calculate percentage
			file.percent = (int)(((float)file.bytesDone / (float)file.bytesTotal) * 100.0);
			
			//Check that the percentage is not out of bounds
			if(file.percent < 0) {
				//Reset the percentage
				file.percent = 0;
			} else if(file.percent > 100) {
				//Reset the percentage
				file.percent = 100;
			}
			
			//Check if the speed is equal too zero
			if(file.speed == 0) {
				//Reset the remaining time to 0
				file.remainingTime = 0;
			} else {
				//Calculate the remaining download time
				file.remainingTime = (file.bytesTotal - file.bytesDone) / file.speed;
			}
			
			// The event reports the whole set's progress, not this file's alone.
			manager.listener.onProgress(new ProgressEvent(UpdateStage.PROGRESS-1, manager.currentUpdates.totalProgress()));
		}
	}
	
}
