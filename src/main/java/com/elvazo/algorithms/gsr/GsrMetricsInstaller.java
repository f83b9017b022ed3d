/*
 * Adds at most one GSR metrics algorithm to a device: when its expansion-card id is 14 or 48, or
 * when its packet spec or hardware version is supported. Both branches put the same gsrMetricsInfo
 * under one name, so the map holds zero or one entries and the loop runs at most once. A supported
 * device gets its sampling rate from the connection type. Any other device gets 256 Hz, with
 * initialiseDefaults re-run afterwards.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmConstants;
import com.elvazo.algorithms.AlgorithmInfo;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.DaughterCardId;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class GsrMetricsInstaller implements AlgorithmPlugin {
  @Override
  public final void addAlgorithms(ShimmerDevice device, ConnectionType connType) {
    DaughterCardId daughterCardId = device.daughterCardId;
    LinkedHashMap<String, AlgorithmInfo> map = new LinkedHashMap<>();

    DevicePacket packetSpec = device.devicePacket;
    if (daughterCardId.id == 14 || daughterCardId.id == 48) {
      AlgorithmInfo info = GsrMetricsAlgorithm.gsrMetricsInfo;
      map.put(info.name, info);
    } else {
      if (DevicePacket.isSupportedHardware(packetSpec.hardwareVersion) || packetSpec.isSupported()) {
        AlgorithmInfo info = GsrMetricsAlgorithm.gsrMetricsInfo;
        map.put(info.name, info);
      }
    }

    Iterator<AlgorithmInfo> iterator = map.values().iterator();
    while (iterator.hasNext()) {
      AlgorithmInfo info = iterator.next();
      Algorithm algorithm = new GsrMetricsAlgorithm();
      if (device.devicePacket.isSupported()) {
        // A null connType falls back to IEEE802154. Outside the SD case initialiseDefaults is not
        // re-run, so the detectors keep the 5 Hz rate they got in the constructor.
        algorithm.setSamplingRate(device.getSamplingRate(
            connType == null ? ConnectionType.IEEE802154 : connType));
        String signalName = ChannelLabels.TIMESTAMP;
        if (connType == ConnectionType.SD) {
          algorithm.setSamplingRate(device.getSamplingRate(ConnectionType.SD));
          // initialiseDefaults rebuilds the detectors with the current sampling rate, so it must run after
          // the SD rate is set. It also resets the signal name, which is why setTimestampSignalName comes
          // later.
          algorithm.initialiseDefaults();
          signalName = ChannelLabels.TIMESTAMP;
        }
        algorithm.setTimestampSignalName(signalName);
      } else {
        algorithm.setSamplingRate(256.0);
        algorithm.initialiseDefaults();
        algorithm.setTimestampSignalName(ChannelLabels.TIMESTAMP);
      }
      // This is applied after any initialiseDefaults call, so it is not overwritten.
      algorithm.setTimestampSignalFormat(CalibrationType.CAL.toString());
      algorithm = (GsrMetricsAlgorithm) algorithm;
      int id = AlgorithmConstants.ID;
      // The ID is the same constant that setAlgorithmId assigns.
      algorithm.algorithmId = id;
      device.addAlgorithm(algorithm);
    }
  }
}
