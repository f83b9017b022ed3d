package com.elvazo.managers.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.MessageCallback;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.ResponsePayload;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.managerPlatformHw.PlatformHwManager;

import stubs.span.SpanBaseStandIn;

/** The span jobs through SpanManager2, against the SPAN stand-in on a pty. */
public class SpanJobsTest {
	private SpanBaseStandIn standIn;
	private final SpanManager2 manager = new SpanManager2();

	/** A stand-in span with sensor 1 and WiFi on 2412 and 2437 MHz, found through shimmer.docks and reset. */
	private SpanManager openSpan() throws Exception {
		standIn = new SpanBaseStandIn("SPAN-T", new int[] {1}, new int[] {2412, 2437});
		File docks = File.createTempFile("docks", ".properties");
		docks.deleteOnExit();
		try (PrintWriter w = new PrintWriter(docks)) {
			w.println("dock.1.kind=SPAN\ndock.1.serialId=T1\ndock.1.bslVersion=SPAN_SR1_3_1");
			w.println("dock.1.comPort=" + standIn.getBslPath() + "\ndock.1.macAddress=" + standIn.getUartPath());
		}
		System.setProperty(PlatformHwManager.DOCKS_SETTING, docks.getPath());
		PlatformHwManager.scanLinux();
		manager.syncSpans(new TreeMap(PlatformHwManager.mMapOfSpans));
		SpanManager span = SpanManager2.getSpan("Span1");
		waitFor(span::isConnected);
		return span;
	}

	/** The manager's events with the id. */
	private List<SpanMessage> listen(int msgId) {
		List<SpanMessage> events = new CopyOnWriteArrayList<SpanMessage>();
		manager.passCallback(new MessageCallback() {
			public void sendMessage(CallbackMessage2 m) {
				if (((SpanMessage) m.payload).msgId == msgId) {
					events.add((SpanMessage) m.payload);
				}
			}

			public void sendEvent(int id, Object payload) {
			}
		});
		return events;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@After
	public void close() {
		SpanManager2.ignoreSpanErrors = true;
		manager.stopAllTimers();
		for (Object span : SpanManager2.getSpans().values()) {
			((SpanManager) span).shutdown();
		}
		SpanManager2.getSpans().clear();
		SpanManager2.resetSlotMaps();
		if (standIn != null) {
			standIn.close();
		}
	}

	/** The span is found, reset and initialised; a health check reads its info again. */
	@Test
	public void findsResetsAndChecksSpan() throws Exception {
		SpanManager span = openSpan();
		assertEquals("SPAN SR1.3.1 2.1.0", span.firmwareVersion);
		assertEquals("SPAN-T", span.getDeviceName());
		assertEquals(SpanState.IDLE, span.spanState);
		span.checkHealth(System.currentTimeMillis() + 5000);
		waitFor(() -> span.currentJob == null && span.isReady());
		assertTrue(span.isConnected());
	}

	/** Virtual spans are named from their own counter and are connected without hardware. */
	@Test
	public void addsVirtualSpans() {
		manager.addVirtualSpans(new HashSet(Arrays.asList(15)), "cfg", 70000L);
		SpanManager span = SpanManager2.getSpan("VirtualSpan.01");
		assertTrue(span.isConnected() && span.isVirtualSpan());
		assertEquals(15, span.spanChannel);
		assertEquals(0x1170, SpanManager2.getRadioGroupId());
	}

	/** A spectrum scan picks a channel clear of the WiFi networks, which the span is then set to. */
	@Test
	public void scansSpectrumAndSetsQuietChannel() throws Exception {
		SpanManager span = openSpan();
		List<SpanMessage> results = listen(4);
		manager.startSpectrumThread(5, manager.getConnectedSpanNames());
		waitFor(() -> !results.isEmpty());
		manager.applyRadioConfig();
		waitFor(() -> span.spanChannel >= 11 && span.spanChannel == standIn.getChannel());
		int mhz = 2405 + 5 * (span.spanChannel - 11);
		assertTrue(Math.abs(mhz - 2412) > 11 && Math.abs(mhz - 2437) > 11);
		assertTrue(span.isWriteEnabled());
	}

	/** Data of a sensor no longer on the span (released while its packet was queued) is dropped. */
	@Test
	public void dropsDataOfReleasedSensor() {
		SpanManager span = new SpanManager();
		ExgSensorDevice sensor = new ExgSensorDevice();
		sensor.deviceNumber = 1;
		span.processMsgFromCallback(new CallbackMessage2(0, new ResponsePayload(sensor)));
		assertTrue(span.latestData.isEmpty());
	}

	/** A sensor gets a slot on the span, streams, and its data reaches the span. */
	@Test
	public void givesSensorSlotAndReceivesData() throws Exception {
		SpanManager span = openSpan();
		SpanManager2.setSpanRate("Span1", 20);
		waitFor(span::isWriteEnabled);
		SpanManager2.ignoreSpanErrors = false;
		List<SpanMessage> data = listen(24);
		ExgSensorDevice sensor = new ExgSensorDevice();
		sensor.setMacId("00:06:66:00:00:01");
		assertTrue(manager.queueRequest(sensor));
		manager.addRequest(span, sensor);
		assertEquals(1, sensor.deviceNumber);
		assertEquals(20, sensor.panId);
		assertTrue(manager.queueRequest(new ExgSensorDevice())); // a spanLimit of 0 is no limit
		SpanManager2.startSpan("Span1");
		waitFor(() -> standIn.isStreaming(1));
		waitFor(() -> data.stream().anyMatch(m -> m.macId != null));
		assertTrue(data.stream().filter(m -> m.macId != null).findFirst().get().payload instanceof DataPacket);
		// the span log export: the sampler's packet of the time the sample requests took so far
		waitFor(() -> data.stream().anyMatch(m -> m.macId == null
				&& ((DataPacket) m.payload).getSamples(ChannelLabels.ACCUMULATED_TIME).get(0).value > 0));
		manager.releaseSpanSlot(span, sensor.getMacId());
		assertTrue(span.shimmerDevices.isEmpty());
		assertFalse(SpanManager2.spansEmpty());
	}
}
