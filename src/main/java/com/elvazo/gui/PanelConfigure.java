/*
 * Shows one device's settings and its configuration bytes as editable hex, and writes edited bytes
 * back. The static configureSource, set before the card is used, decides where the bytes come
 * from, how WRITE sends them and where BACK goes. Save state is kept in the shared
 * ConsensysMainPanel.configSaved flag: updateDevice sets it true, typing sets it false, and a
 * write that parses sets it true again. setMainPanel must be called before BACK or WRITE is used,
 * since both go through mainPanel.
 */
package com.elvazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.driverUtilities.DebugLogger;

import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DeviceBase;
import com.elvazo.driver.SensorDevice;
import com.elvazo.exceptions.DeviceException;

/**
 * The Configure card: the configuration of the device chosen in the Setup or Live Data tab
 * (label, firmware, device type, Bluetooth sampling rate, expansion board) and its configuration
 * bytes as read from it (a Bluetooth device's as its settings give them), in hex. WRITE writes the
 * edited bytes to the device; BACK returns to the tab the device came from.
 */
public final class PanelConfigure extends JPanel {

	/**
	 * Static, so one value is shared by every instance. A BLUETOOTH or BLUETOOTH_REVIEW value
	 * selects the Bluetooth paths in updateDevice, writeConfig and BACK; any other value takes the
	 * docked path.
	 */
	public static ConfigureSource configureSource = ConfigureSource.DOCKED;

	private ConsensysMainPanel mainPanel;
	private final JLabel nameValue = new JLabel();
	private final JLabel firmwareValue = new JLabel();
	private final JLabel typeValue = new JLabel();
	private final JLabel rateValue = new JLabel();
	private final JLabel boardValue = new JLabel();
	private final JTextArea configText = new JTextArea(6, 48);
	/**
	 * Stays null until updateDevice is called. writeConfig dereferences it on the docked path.
	 */
	private SensorDevice device;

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
		configText.setLineWrap(true);
		configText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Any typed key marks the shown configuration as unsaved, even if the text ends up
				// unchanged.
				ConsensysMainPanel.configSaved = false;
			}
		});
		fields.add(new JLabel("Configuration (hex)"));
		JPanel center = new JPanel(new BorderLayout());
		center.setBackground(Color.white);
		center.add(fields, BorderLayout.NORTH);
		center.add(new JScrollPane(configText), BorderLayout.CENTER);
		JButton writeButton = new JButton("WRITE");
		writeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				writeConfig();
			}
		});
		JButton backButton = new JButton("BACK");
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both Bluetooth sources return to the Live Data card; every other source returns
				// to the Setup card.
				boolean bluetooth = configureSource == ConfigureSource.BLUETOOTH || configureSource == ConfigureSource.BLUETOOTH_REVIEW;
				mainPanel.switchCard(bluetooth ? "Live Data Card" : "Setup Card");
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setBackground(Color.white);
		buttons.add(writeButton);
		buttons.add(backButton);
		add(new JLabel("CONFIGURE"), BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void setMainPanel(ConsensysMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/** False while the shown configuration has changes that were not written. */
	public boolean isSaved() {
		return ConsensysMainPanel.configSaved;
	}

	/** Shows the device's configuration. */
	public void updateDevice(SensorDevice device) {
		this.device = device;
		nameValue.setText(device.getDeviceLabel());
		firmwareValue.setText(device.getVersionString());
		typeValue.setText(String.valueOf(device.getShimmerType()));
		rateValue.setText(String.valueOf(device.getSamplingRate(ConnectionType.BLUETOOTH)));
		boardValue.setText(String.valueOf(device.getExpansionBoardId()));
		// Under a Bluetooth source with no stored bytes, the bytes are generated from the device's
		// Bluetooth settings. Otherwise the stored bytes are shown, and a null array leaves the
		// text empty.
		byte[] bytes = device.configBytes == null && (configureSource == ConfigureSource.BLUETOOTH || configureSource == ConfigureSource.BLUETOOTH_REVIEW)
				? device.generateConfigBytes(false, ConnectionType.BLUETOOTH) : device.configBytes;
		configText.setText(bytes == null ? "" : DebugLogger.bytesToHexString(bytes));
		// Showing a freshly loaded configuration counts as saved.
		ConsensysMainPanel.configSaved = true;
	}

	/** True for the device shown. */
	public boolean shows(SensorDevice other) {
		// Devices are matched by label, not identity. The argument must be non-null.
		return device != null && other.getDeviceLabel().equals(device.getDeviceLabel());
	}

	/**
	 * Writes the configuration bytes of the text to the docked device, in the configure progress
	 * window; a Bluetooth device (the card opened from Live Data) takes them over its connection.
	 */
	private void writeConfig() {
		// Tokens are split on any run of whitespace. For example, "0A ff 1FF" gives the bytes
		// 0x0A, 0xFF and 0xFF, because the cast keeps only the low 8 bits. Empty text gives one
		// empty token, which fails to parse and shows the error.
		String[] pairs = configText.getText().trim().split("\\s+");
		byte[] bytes = new byte[pairs.length];
		try {
			for (int i = 0; i < pairs.length; i++) {
				bytes[i] = (byte) Integer.parseInt(pairs[i], 16);
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The configuration must be hex bytes separated by spaces.", "Configure", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The flag is set before the write runs, so it stays true even if the Bluetooth write
		// later fails.
		ConsensysMainPanel.configSaved = true;
		if ((configureSource == ConfigureSource.BLUETOOTH || configureSource == ConfigureSource.BLUETOOTH_REVIEW) && device instanceof DeviceBase) {
			DeviceBase bluetoothDevice = (DeviceBase) device;
			// The Bluetooth write runs on its own thread to keep the event thread free. An error
			// is shown on the event thread, and onDeviceUpdated is queued afterwards whether or
			// not the write succeeded.
			new Thread(() -> {
				try {
					bluetoothDevice.writeConfigBytes(bytes);
				} catch (DeviceException e) {
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, e.getMessage(), "Configure", JOptionPane.ERROR_MESSAGE));
				}
				SwingUtilities.invokeLater(() -> mainPanel.onDeviceUpdated(bluetoothDevice));
			}, "Bluetooth configure").start();
			return;
		}
		// On the docked path the parsed bytes go into the device object first. The progress dialog
		// is then shown, and a one-device list is handed to the dock manager.
		device.parseConfigBytes(bytes);
		mainPanel.configureProgressDialog.setVisible(true);
		ConsensysSessionManager.getDockManager().writeConfig(new ArrayList(Arrays.asList(device)));
	}
}
