package com.elvazo.managers.plotPanelManager;

import com.elvazo.algorithms.orientation.OrientationAlgorithmInfo;
import com.elvazo.algorithms.orientation.Rotation;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.visualization.OrientationModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The numbers beside the 3D view: the chosen algorithm's device, its latest quaternion and the
 * roll, pitch and yaw (degrees) it stands for.
 */
final class OrientationDataPanel extends ShimmerDriver {

	/** The algorithm shown; null shows nothing new. */
	volatile OrientationAlgorithmInfo algorithmInfo;
	private final JPanel panel = new JPanel(new GridLayout(0, 2, 10, 2));
	private final JLabel device = addRow("Device");
	private final JLabel quaternion = addRow("Quaternion (w, x, y, z)");
	private final JLabel euler = addRow("Roll, pitch, yaw (\u00b0)");

	private JLabel addRow(String name) {
		JLabel title = new JLabel(name);
		title.setForeground(Color.gray);
		JLabel value = new JLabel("-");
		value.setFont(new Font("Calibri", Font.PLAIN, 14));
		panel.add(title);
		panel.add(value);
		return value;
	}

	JPanel getPanel() {
		return panel;
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		final OrientationAlgorithmInfo info = algorithmInfo;
		if (msg.msgId == ShimmerDevice.MSG_ID_DATA_PACKET && msg.payload instanceof DataPacket && info != null
				&& info.getDeviceName().equals(((DataPacket) msg.payload).deviceName)) {
			final double[] q = OrientationModel.readQuaternion(info, (DataPacket) msg.payload);
			if (q != null) {
				final Rotation r = new Rotation(q[0], q[1], q[2], q[3]);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						device.setText(info.getDeviceName());
						quaternion.setText(String.format("%.3f, %.3f, %.3f, %.3f", q[0], q[1], q[2], q[3]));
						euler.setText(String.format("%.1f, %.1f, %.1f", r.getRoll(), r.getPitch(), r.getYaw()));
					}
				});
			}
		}
	}
}
