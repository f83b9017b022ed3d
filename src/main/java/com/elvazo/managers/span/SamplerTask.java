package com.elvazo.managers.span;

import com.elvazo.driver.DataPacket;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.SpanMessage;

import java.util.Map;
import java.util.TimerTask;

/**
 * Every sample interval: hands on each span's latest data of its sensors (SpanManager keeps it in
 * latestData while span errors are ignored), as message 24 with the sensor's address, then sends
 * the span log's time packet. The placeholder the span's tick puts there (buildSensorData, marked
 * invalid) is no reading and is not handed on.
 */
class SamplerTask extends TimerTask {
	private final SpanManager2 manager;

	SamplerTask(SpanManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		for (Object o : SpanManager2.getSpans().values()) {
			SpanManager span = (SpanManager) o;
			for (Object entry : span.latestData.entrySet()) {
				ExgSensorDevice device = span.findDeviceById((Integer) ((Map.Entry) entry).getKey());
				if (device != null && ((DataPacket) ((Map.Entry) entry).getValue()).isValid()) {
					SpanMessage message = new SpanMessage(24, span.spanId, ((Map.Entry) entry).getValue());
					message.macId = device.getMacId();
					manager.sendCallback(message);
				}
			}
		}
		manager.exportSpanLog();
	}
}
