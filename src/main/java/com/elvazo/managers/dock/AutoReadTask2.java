/*
 * Timer body that drives a DockManager2: while no wired-protocol operation runs, it counts ticks
 * and, once the retry counter exceeds five, either processes queued tasks or re-reads connected
 * slots.
 */
package com.elvazo.managers.dock;

import com.elvazo.comms.wiredProtocol.DockException;
import com.elvazo.driverUtilities.ConnectionStates;
import java.util.TimerTask;

public final class AutoReadTask2 extends TimerTask {
	private DockManager2 manager;
	
	public AutoReadTask2(DockManager2 owner) {
		manager = owner;
	}

	@Override
	public final void run() {
		// Ticks during an active wired operation return before the increment, so they are not
		// counted.
		if( manager.wiredProtocol.isOperationInProgress() ) return;
		manager.retryCount += 1;
		// only act once more than 5 ticks have passed
		if( manager.retryCount <= 5 ) return;
		manager.resetRetryCount();
		// Work happens only when isStreaming and the isBusy field are true, isBusy() is false, and
		// the state is STATE_READY.
		if( !manager.isStreaming || !manager.isBusy || manager.isBusy() || manager.state != ConnectionStates.STATE_READY ) {
			/* nop */;
		} else if( manager.dockState != DockState.NONE || !manager.isIdle() ) {
			manager.processQueuedTasks();
		} else {
			try {
				manager.log.info( "Read from period alive checker" );
				manager.requestConnectedSlots();
				manager.onReset();
			} catch( DockException dEx ) {
				manager.log.info( "Failed Timer Task to auto-read docked Shimmers..." );
				manager.log.error( dEx );
			}
		}
	}
}
