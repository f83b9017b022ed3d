package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.SensorDevice;

/**
 * The Configure card: the configuration of the device chosen in the Setup or Live Data tab
 * (label, firmware, device type, Bluetooth sampling rate, expansion board). BACK returns to the
 * tab the device came from.
 */
public final class PanelConfigure extends JPanel {

	public static ConfigureSource configureSource = ConfigureSource.DOCKED;

	private ConsensysMainPanel mainPanel;
	private final JLabel nameValue = new JLabel();
	private final JLabel firmwareValue = new JLabel();
	private final JLabel typeValue = new JLabel();
	private final JLabel rateValue = new JLabel();
	private final JLabel boardValue = new JLabel();
	private boolean saved = true;

	public PanelConfigure() {
		super(new BorderLayout());
		setBackground(Color.white);
		JPanel fields = new JPanel(new GridLayout(0, 2, 10, 6));
		fields.setBackground(Color.white);
		fields.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		String[] names = { "Device", "Firmware", "Device type", "Sampling rate (Hz)", "Expansion board" };
		JLabel[] values = { nameValue, firmwareValue, typeValue, rateValue, boardValue };
		for (int i = 0; i < names.length; i++) {
			fields.add(new JLabel(names[i]));
			fields.add(values[i]);
		}
		JButton backButton = new JButton("BACK");
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean bluetooth = configureSource == ConfigureSource.BLUETOOTH || configureSource == ConfigureSource.BLUETOOTH_REVIEW;
				mainPanel.switchCard(bluetooth ? "Live Data Card" : "Setup Card");
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setBackground(Color.white);
		buttons.add(backButton);
		add(new JLabel("CONFIGURE"), BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void setMainPanel(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/** False while the shown configuration has changes that were not written. */
	public boolean isSaved() {
		return saved;
	}

	/** Shows the device's configuration. */
	public void updateDevice(SensorDevice device) {
		nameValue.setText(device.getDeviceLabel());
		firmwareValue.setText(device.getVersionString());
		typeValue.setText(String.valueOf(device.getShimmerType()));
		rateValue.setText(String.valueOf(device.getSamplingRate(ConnectionType.BLUETOOTH)));
		boardValue.setText(String.valueOf(device.getExpansionBoardId()));
		saved = true;
	}
}
