/*
 * Checks that ChartDataHandler plots a packet's values on the trace of the channel it was told
 * about through addChannel and configure. Because only one trace is checked and it holds exactly
 * two points from two packets, the extra "Other" value in each packet does not add points to that
 * trace.
 */
package com.elvazo.chart;

import static org.junit.Assert.assertEquals;

import com.elvazo.driver.DataPacket;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;

import java.util.Arrays;

import org.junit.Test;

public class ChartDataHandlerTest {

	@Test
	public void packetSamplesArePlottedOnTheirChannelsTrace() {
		Chart2D chart = new Chart2D();
		ChartDataHandler handler = new ChartDataHandler(null, 10, chart);
		ChannelDetails cpu = new ChannelDetails("CPU_Usage", "CPU_Usage", "CPU_Usage", "%", Arrays.asList(CalibrationType.CAL));
		ConfigChannel channel = new ConfigChannel("Host", cpu);
		handler.addChannel(channel.getChannelName(), chart);
		handler.configure(channel.getDetails());

		for (int i = 0; i < 2; i++) {
			DataPacket packet = new DataPacket("Host");
			packet.timestamp = 1000 + 2000 * i;
			packet.addValue(cpu, 40 + i);
			packet.addValue(new ChannelDetails("Other", "Other", "Other", "", null), 1);
			handler.addPacket(packet);
		}
		ITrace2D trace = chart.getTraces().first();
		assertEquals(2, trace.getSize());
		// The expected 2.0 equals (3000 - 1000) / 1000, which is the span between the two packet
		// timestamps in seconds.
		assertEquals(2.0, trace.getMaxX(), 0);
		// The two CPU values are 40 and 41, so the maximum is 41.
		assertEquals(41.0, trace.getMaxY(), 0);
	}
}
