package com.elvazo.visualization;

import com.elvazo.algorithms.orientation.Orientation9DofAlgorithm;
import com.elvazo.algorithms.orientation.Orientation6DofAlgorithm;
import com.elvazo.algorithms.orientation.OrientationAlgorithmInfo;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.List;

/**
 * What the 3D view shows: the latest quaternion (w, x, y, z) that the chosen orientation
 * algorithm put into the data packets of the chosen device.
 */
public class OrientationModel extends ShimmerDriver {

	/** The algorithm shown; null shows nothing new. */
	public volatile OrientationAlgorithmInfo algorithmInfo;
	private volatile String deviceName;
	private volatile double[] quaternion = {1, 0, 0, 0};

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public double[] getQuaternion() {
		return quaternion.clone();
	}

	/** The quaternion the algorithm put into the packet, or null when it holds none. */
	public static double[] readQuaternion(OrientationAlgorithmInfo info, DataPacket packet) {
		List<ChannelDetails> outputs = info.outputName.equals(Orientation9DofAlgorithm.DETAILS.name)
				? Orientation9DofAlgorithm.DETAILS.outputChannels : Orientation6DofAlgorithm.DETAILS.outputChannels;
		double[] q = new double[4];
		for (int i = 0; i < 4; i++) {
			q[i] = packet.getValue(outputs.get(i).objectClusterName, CalibrationType.CAL.toString());
			if (Double.isNaN(q[i])) {
				return null;
			}
		}
		return q;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		OrientationAlgorithmInfo info = algorithmInfo;
		if (msg.msgId == ShimmerDevice.MSG_ID_DATA_PACKET && msg.payload instanceof DataPacket && info != null) {
			DataPacket packet = (DataPacket) msg.payload;
			if (packet.deviceName != null && packet.deviceName.equals(deviceName)) {
				double[] q = readQuaternion(info, packet);
				if (q != null) {
					quaternion = q;
				}
			}
		}
	}
}
