/*
 * Chooses which ECG-to-heart-rate setups apply to a device and registers one configured
 * EcgToHrAlgorithm for each. Hardware that supports every algorithm gets all named setups, SD mode
 * gets only the software setup, and the listed daughter-card ids get all setups; any other device
 * gets none. Each algorithm is bound to the device's SD or Bluetooth view and uses the calibrated
 * timestamp channel and the default option.
 */
package com.elvazo.algorithms.ecgtohr;

import com.elvazo.algorithms.AlgorithmConstants;
import com.elvazo.algorithms.AlgorithmPlugin;
import com.elvazo.algorithms.AlgorithmSetup;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultAlgorithmRegistrar implements AlgorithmPlugin
{
    @Override
    public final void addAlgorithms(ShimmerDevice device, ConnectionType connection)
    {
        DevicePacket packet = device.devicePacket;
        DaughterCardId daughterCard = device.daughterCardId;
        Map algorithmMap = new LinkedHashMap();
        // The checks run in order, so supported hardware gets every setup even when it is in SD
        // mode.
        if(DevicePacket.supportsAllAlgorithms(packet.hardwareVersion))
        {
            algorithmMap.putAll(EcgToHrAlgorithm.setupByName);

        } else if(packet.isSdMode())
        {
            algorithmMap.put(EcgToHrAlgorithm.ECG_SW_SETUP.name, EcgToHrAlgorithm.ECG_SW_SETUP);

        } else if(daughterCard.id == 37 || daughterCard.id == 47 || daughterCard.id == -2)
        {
            algorithmMap.putAll(EcgToHrAlgorithm.setupByName);
        }
        // The map is keyed by setup name, so each name produces at most one algorithm.
        for(Iterator it = algorithmMap.values().iterator(); it.hasNext();)
        {
            AlgorithmSetup setup = (AlgorithmSetup)it.next();
            EcgToHrAlgorithm algorithm = new EcgToHrAlgorithm(device, setup);

            if(device.devicePacket.isSdMode())
            {
                algorithm.setSdMode(true);
                algorithm.setDevice(device.getDevice(ConnectionType.SD));
            } else
            {
                algorithm.setDevice(device.getDevice(ConnectionType.BLUETOOTH));
            }
            algorithm.setTimestampSignalName(ChannelLabels.TIMESTAMP);
            algorithm.setTimestampSignalFormat(CalibrationType.CAL.toString());
            algorithm.option = AlgorithmConstants.DEFAULT_OPTION;
            device.addAlgorithm(algorithm);
        }

    }

    public DefaultAlgorithmRegistrar()
    {
    }
}
