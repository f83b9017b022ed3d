/*
 * Records each key press for KeyboardMouseSensor (key code, event time and LSL's local clock) and
 * ignores key releases and typed events.
 */
package com.elvazo.thirdpartyDevices.keyboardMouse;

import edu.ucsd.sccn.LSL;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

final class KeyEventListener implements KeyEventDispatcher {
	
	private KeyboardMouseSensor sensor;
	
	KeyEventListener(KeyboardMouseSensor keyBoardSensor) {
		sensor = keyBoardSensor;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
        if(e.getID() == KeyEvent.KEY_PRESSED) {
            sensor.lastKeyCode = e.getKeyCode();
            sensor.lastKeyTime = e.getWhen();
            sensor.lastKeyClock = LSL.local_clock();
        }
        else if(e.getID() == KeyEvent.KEY_RELEASED) {
        }
        else if(e.getID() == KeyEvent.KEY_TYPED) {
        }
        
		// Returning false lets the focus manager keep dispatching, so the application still
		// receives every key.
		return false;
	}

}
