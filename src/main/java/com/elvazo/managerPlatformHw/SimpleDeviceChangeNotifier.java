package com.elvazo.managerPlatformHw;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

/**
 * The callback runs on the message-loop thread, not on the thread that called start.
 */
public class SimpleDeviceChangeNotifier {
	final DeviceChangeCallback callback;

	/** Callback zum Beobachten von Gerätewechseln */
	public interface DeviceChangeCallback {
		/**
		 * Wird aufgerufen, wenn ein neues USB-Gerät angesteckt/abgezogen wird.
		 *
		 * @param added true bei "angesteckt" (DBT_DEVICEARRIVAL) false bei "abgezogen"
		 *     (DBT_DEVICEREMOVECOMPLETE)
		 */
		void onChange(boolean added);
	}

	/** Erzeugt den Notifier, ruft aber erst mit "start()" den Windows-Dienst auf */
	public SimpleDeviceChangeNotifier(DeviceChangeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Startet die Nachrichtenschleife eines versteckten Fensters in einem eigenen Daemon-Thread.
	 */
	public void start() {
		// Each call creates another thread and window; as a daemon it never keeps the JVM alive.
		Thread messageLoopThread = new Thread(this::runMessageLoop, "DeviceChangeListenerThread");
		// Daemonize
		messageLoopThread.setDaemon(true);
		messageLoopThread.start();
	}

  private void runMessageLoop() {
		// identityHashCode keeps the class name apart from other notifiers in the same process.
		final String winClassName = "SimpleDeviceChangeListenerClass_" + System.identityHashCode(this);

		// Create a fake window capable of receiving device-notifications
		WinUser.WNDCLASSEX wClass = new WinUser.WNDCLASSEX();
		wClass.hInstance = Kernel32.INSTANCE.GetModuleHandle(null);
		wClass.lpfnWndProc = new WinUser.WindowProc() {
			private final SimpleDeviceChangeNotifier notifier = SimpleDeviceChangeNotifier.this;

			@Override
			public WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam) {

				// handle some messages...
				switch (uMsg) {
					case 537: // WM_DEVICECHANGE
						switch (wParam.intValue()) {
							case 32768: // DBT_DEVICEARRIVAL
								// Exceptions from the callback are swallowed so none escapes into
								// the native window procedure.
								try {
									notifier.callback.onChange(true);
								} catch (Throwable t) {
									// empty
								}
								break;
							case 32772: // DBT_DEVICEREMOVECOMPLETE
								try {
									notifier.callback.onChange(false);
								} catch (Throwable t) {
									// empty
								}
								break;
						}
						break;
				}
				// Every message, handled or not, still goes to DefWindowProc.
				return User32.INSTANCE.DefWindowProc(hwnd, uMsg, wParam, lParam);
			}
		};
		wClass.lpszClassName = winClassName;
		// Zero size and no style: the window is never shown and only receives messages.
		User32.INSTANCE.RegisterClassEx(wClass);

		// Window erzeugen
		final WinDef.HWND hwnd = User32.INSTANCE.CreateWindowEx(0, winClassName, "HiddenDeviceChangeWindow", 
			0, 0, 0, 0, 0, null, null, wClass.hInstance, null);

		// Nachrichtenschleife, bis GetMessage 0 liefert
		WinUser.MSG msg = new WinUser.MSG();
		while (User32.INSTANCE.GetMessage(msg, hwnd, 0, 0) != 0) {
			User32.INSTANCE.TranslateMessage(msg);
			User32.INSTANCE.DispatchMessage(msg);
		}
		User32.INSTANCE.DestroyWindow(hwnd);
	}

}
