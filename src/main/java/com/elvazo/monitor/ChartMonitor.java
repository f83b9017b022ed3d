/*
 * Base for monitor programs that connect devices through the platform hardware manager and plot
 * their packets on one shared chart. The constructor builds the chart handler, initialises the
 * hardware and calls onInitialised, where subclasses call addDevice to register each device's
 * channels. Incoming packets are fed to the chart, and closing the window disconnects every
 * device.
 */
package com.elvazo.monitor;

import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.chart.ChartDataHandler;
import com.elvazo.chart.ConfigChannel;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;

public abstract class ChartMonitor extends ShimmerDriver {

	protected static PlatformHwManager hwManager;
	/**
	 * The chart and its handler are static, so every instance shares one plot, and each
	 * constructor replaces the handler.
	 */
	private static Chart2D chart = new Chart2D();
	private static ChartDataHandler chartHandler;
	private HashMap devices = new HashMap();
	
	public ChartMonitor() throws ShimmerException {
		
		// Initialise chart
		try {
			chartHandler = new ChartDataHandler(null, 500, chart);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Initialise drivers
		setWaitForData(hwManager = new PlatformHwManager(true));
		
		try {
			// Hardware failure is rethrown unchecked, so onInitialised never runs without
			// initialised hardware.
			hwManager.initialise(false, true);
		} catch (ExecutionException ex) {
			throw new IllegalStateException("Hardware initialisation failed", ex);
		}
		
		// This hook runs from the constructor, so subclass field initialisers have not yet
		// executed when it starts.
		onInitialised();
	}

	protected abstract void onInitialised() throws ShimmerException;

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		int id = msg.msgId;
		Object payload = msg.payload;
		// 2: packet received from a device
		if(id == 2){
			// A message carries either one packet or an array of packets. A failed packet is
			// printed and skipped so the rest still reach the chart, and other message ids are
			// ignored.
			if(payload instanceof DataPacket){
				DataPacket dataPacket = (DataPacket) payload;
				try {
					chartHandler.addPacket(dataPacket);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else if(payload instanceof DataPacket[]){
				DataPacket[] dataPacketArray = (DataPacket[]) payload;
				for (DataPacket dataPacket : dataPacketArray) {
					try {
						chartHandler.addPacket(dataPacket);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public final void showWindow(){
		JFrame frame = new JFrame(this.getClass().getSimpleName());
		frame.setPreferredSize(new Dimension(800, 600));
		frame.add(chart, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
		frame.addWindowListener(new WindowCloseListener(this));
	}
	
    /**
     * Disconnects every registered device, printing and skipping any failure, then ends the JVM.
     */
    protected final void shutdown()
    {
    	for (ShimmerDevice device : (Collection<ShimmerDevice>) devices.values()) {
			try {
				device.disconnect();
			} catch (ShimmerException ex) {
				ex.printStackTrace();
			}
		}
    	
    	System.exit(0);
    }
    
	public final void addDevice(ShimmerDevice device){
		setWaitForData(device);
		// Devices are keyed by id, so a second device with the same id replaces the first, and
		// only the later one is disconnected by shutdown.
		devices.put(device.id, device);
		addChannels(device.deviceName, device.getChannelMap());
	}

	private static void addChannels(String deviceName, Map channels)
	{
		for(ChannelDetails details : (Collection<ChannelDetails>) channels.values())
		{
			ConfigChannel cc = new ConfigChannel(deviceName, details);
			
			try {
				chartHandler.addChannel(cc.getChannelName(), chart);
				chartHandler.configure(cc.getDetails());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
