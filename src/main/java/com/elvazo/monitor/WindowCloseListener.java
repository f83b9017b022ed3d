/*
 * Forwards close events from the monitor window to ChartMonitor.shutdown and ignores all other
 * window events.
 */
package com.elvazo.monitor;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

final class WindowCloseListener implements WindowListener {

	private ChartMonitor owner;
	
	WindowCloseListener(ChartMonitor monitor){
		owner = monitor;
	}
	
	public final void windowActivated(WindowEvent event){}

	public final void windowClosed(WindowEvent event){
		owner.shutdown();
	}

	/**
	 * Both closing and closed call shutdown; because shutdown calls System.exit, whichever event
	 * arrives first ends the program.
	 */
	public final void windowClosing(WindowEvent event){
		owner.shutdown();
	}

	public final void windowDeactivated(WindowEvent event){}

	public final void windowDeiconified(WindowEvent event){}

	public final void windowIconified(WindowEvent event){}

	public final void windowOpened(WindowEvent event){}

}
