package com.elvazo.gui.gqTab;

import com.elvazo.driver.DataPacket;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The fusion responses of the running or replayed trial, newest last, under the trial's
 * description (shared by every panel: set once per playback).
 */
public class ResponsePanel extends JPanel {

	private static JLabel descriptionLabel = new JLabel(" ");
	private DefaultListModel responses = new DefaultListModel();

	public ResponsePanel() {
		super(new BorderLayout(0, 5));
		setBorder(BorderFactory.createTitledBorder("RESPONSES"));
		final JLabel label = new JLabel(descriptionLabel.getText());
		descriptionLabel.addPropertyChangeListener("text", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				label.setText((String) e.getNewValue());
			}
		});
		add(label, BorderLayout.NORTH);
		add(new JScrollPane(new JList(responses)), BorderLayout.CENTER);
	}

	public static void setDescription(String description) {
		descriptionLabel.setText(description);
	}

	/** One line per response: its time in seconds and the channel values it carries. */
	public void addResponse(DataPacket packet) {
		StringBuilder line = new StringBuilder(String.format("%.1f s", packet.getTimestamp() / 1000.0));
		for (String channel : packet.getChannelNames()) {
			line.append("   ").append(channel).append(": ").append(String.format("%.2f", packet.getValue(channel, "CAL")));
		}
		responses.addElement(line.toString());
	}

	/** Playback replays the trial's responses from the start. */
	public void startPlayback() {
		responses.clear();
	}
}
