/*
 * Registers PPG-to-HR algorithms on a device. It picks the secondary spec map when the device's
 * packet is extended and the primary map otherwise, keeps each spec whose device ids include the
 * daughter card's id, and adds one configured PpgToHrAlgorithm per kept spec. Kept specs are keyed
 * by name, so each name is registered once, by the first matching spec.
 */
package com.elvazo.algorithms.ppg;

import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.algorithms.AlgorithmSpec;
import com.elvazo.algorithms.AlgorithmMode;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a PPG-to-HR algorithm to the device for each algorithm spec that
 * matches the device's daughter card.
 */
public final class PpgAlgorithmRegistrar implements AlgorithmPlugin {
    @Override
    public final void addAlgorithms(ShimmerDevice device, ConnectionType connectionType) {
        DevicePacket devicePacket = device.devicePacket;

        DaughterCardId daughterCardId = device.daughterCardId;
        // LinkedHashMap keeps the order of the source map, so algorithms are added as PPGtoHR,
        // PPG1toHR, then PPG2toHR.
        LinkedHashMap<String, AlgorithmSpec> registeredAlgorithms = new LinkedHashMap<String, AlgorithmSpec>();

        Map<String, AlgorithmSpec> algorithms;
        if (devicePacket.isExtended()) {
            algorithms = PpgToHrAlgorithm.ppgAlgorithmsSecondary;
        } else {
            algorithms = PpgToHrAlgorithm.ppgAlgorithmsPrimary;
        }

        for (AlgorithmSpec algorithm : algorithms.values()) {
            for (Integer requiredDeviceId : algorithm.deviceIds) {
                if (daughterCardId.id == requiredDeviceId) {
                    if (!registeredAlgorithms.containsKey(algorithm.name)) {
                        registeredAlgorithms.put(algorithm.name, algorithm);
                    }
                }
            }
        }

        for (AlgorithmSpec algorithm : registeredAlgorithms.values()) {
            Algorithm ppgToHrAlgorithm = new PpgToHrAlgorithm(algorithm);
            // The connectionType argument is not consulted; the algorithm gets the device for the
            // Bluetooth connection type.
            ppgToHrAlgorithm.setDevice(device.getDevice(ConnectionType.BLUETOOTH));
            ppgToHrAlgorithm.setTimestampSignalName(ChannelLabels.TIMESTAMP);
            ppgToHrAlgorithm.setTimestampSignalFormat(CalibrationType.CAL.toString());
            // Matches setDefaultMode(), so the low-pass filter is applied in computeResult.
            ppgToHrAlgorithm.algorithmMode = AlgorithmMode.FILTERED;
            device.addAlgorithm(ppgToHrAlgorithm);
        }
    }
}
