/*
 * Drives ConsensysSessionManager through anonymous subclasses that record what their callbacks
 * receive. The first test sends a job-progress message through the dock manager and waits for the
 * session's queue to deliver it to onDockJobProgress. The second test connects to a Bluetooth
 * device served over a pseudo-terminal, sets up a plot for it and checks that streamed data
 * reaches that plot. Each test calls applyManagers with only the one manager type it needs.
 */
package com.elvazo.consensysApi.Abstract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.managers.plotPanelManager.PlotWindowManager;
import com.elvazo.plot.PlotSeries;
import com.elvazo.progress.DockJob;
import com.elvazo.progress.JobType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Assume;
import org.junit.Test;

import stubs.bt.BluetoothSensorStandIn;
import stubs.pty.PseudoTerminal;

public class ConsensysSessionManagerTest {

	/** What the dock manager of the edition reports reaches the session's callback. */
	@Test
	public void dockJobProgressReachesItsCallback() throws Exception {
		// A copy-on-write list is used because the callback may add to it from a thread other than
		// the test's.
		final List<DockJob> jobs = new CopyOnWriteArrayList<DockJob>();
		ConsensysSessionManager session = new ConsensysSessionManager() {
			@Override
			public void onDockJobProgress(DockJob dockJob) {
				jobs.add(dockJob);
			}
		};
		session.applyManagers(Arrays.asList(ManagerType.DOCK_MANAGER));
		DockJob job = new DockJob(JobType.SD_SCAN);
		ConsensysSessionManager.getDockManager().sendCallBackMsg(ConsensysSessionManager.MSG_DOCK, new CallbackMessage2(ConsensysSessionManager.MSG_JOB_PROGRESS, job));
		// The callback arrives through the session's queue, so without this wait of up to 5000 ms
		// the list could still be empty when it is checked.
		session.awaitQueue(5000);
		assertEquals(Arrays.asList(job), jobs);
	}

	/** A Bluetooth device the scan lists and the session connects streams into the session's plot. */
	@Test
	public void connectedBluetoothDevicePlots() throws Exception {
		// Plotting needs a display, so the test is skipped rather than failed on headless
		// machines.
		Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		final List<String> listed = new CopyOnWriteArrayList<String>();
		try (PseudoTerminal pty = new PseudoTerminal()) {
			// BluetoothSensorStandIn uses the pseudo-terminal's streams on its own thread, while
			// the session opens the slave path that the property below names.
			new Thread(new BluetoothSensorStandIn(pty.getInputStream(), pty.getOutputStream())).start();
			// The property maps a MAC address to a port path, which lets the scan find the device
			// at that path.
			System.setProperty("shimmer.bluetooth.ports", "0006668011A1=" + pty.getSlavePath());
			ConsensysSessionManager session = new ConsensysSessionManager() {
				@Override
				public void onDeviceListChanged(List<String> devices, boolean isConnected) {
					listed.addAll(devices);
				}
			};
			session.applyManagers(Arrays.asList(ManagerType.BLUETOOTH_MANAGER));
			session.onScanStarted();
			// No wait comes between onScanStarted and this check, so the listing must already have
			// been reported when onScanStarted returns.
			assertEquals(Arrays.asList("0006668011A1"), listed);
			SensorDevice device = session.connectBluetoothDevice("0006668011A1");
			assertEquals(device, session.getDeviceMap().get("0006668011A1"));
			String name = device.getDeviceLabel();
			PlotWindowManager plots = session.getPlotManager();
			plots.addPlot(name);
			ConcurrentSkipListMap<String, PlotSeries> data = new ConcurrentSkipListMap<String, PlotSeries>();
			PlotSeries series = new PlotSeries(name, name, 1.0);
			// The series is keyed by the device label and holds one ConfigChannel for each channel
			// of the connected device.
			for (ChannelDetails channel : device.getChannelMap().values()) {
				series.channels.add(new ConfigChannel(name, channel));
			}
			data.put(name, series);
			plots.setPlotData(name, data);
			device.startStreaming();
			// Polling every 20 ms for at most 100 rounds gives the stream about two seconds to
			// reach the plot.
			for (int i = 0; i < 100 && !plots.anyPlotHasData(); i++) {
				Thread.sleep(20);
			}
			device.stopStreaming();
			assertTrue(plots.anyPlotHasData());
		} finally {
			// Clearing the property in finally keeps the port mapping out of other tests, even
			// when an assertion fails.
			System.clearProperty("shimmer.bluetooth.ports");
		}
	}
}
