package com.elvazo.gui.playback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import com.elvazo.gui.ConsensysMainPanel;

/**
 * The footer of the main window, shown while a trial is played back: the playback state, the
 * position in the trial (seconds) and a STOP button that ends the playback.
 */
public final class PlaybackPanel extends JPanel {

	private static final JLabel statusLabel = new JLabel("");
	private final JSlider seekSlider = new JSlider(0, 0, 0);
	private final JLabel timeLabel = new JLabel("00:00:00");

	public PlaybackPanel(final ConsensysMainPanel mainPanel) {
		super(new BorderLayout(10, 0));
		setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		seekSlider.setEnabled(false);
		JButton stopButton = new JButton("STOP");
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.stopPlayback();
			}
		});
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		right.setOpaque(false);
		right.add(timeLabel);
		right.add(stopButton);
		add(statusLabel, BorderLayout.WEST);
		add(seekSlider, BorderLayout.CENTER);
		add(right, BorderLayout.EAST);
		setHomeView(true);
	}

	/** Shown while the trial is being loaded for playback. */
	public static void setLoading(boolean loading) {
		statusLabel.setText(loading ? "Loading trial..." : "");
	}

	/** The footer is grey under the Home card and white elsewhere. */
	public void setHomeView(boolean home) {
		setBackground(home ? Color.lightGray : Color.white);
	}

	public void startPlayback() {
		setLoading(false);
		seekSlider.setValue(0);
		timeLabel.setText("00:00:00");
		setPlaying(true);
	}

	public void setPlaying(boolean playing) {
		statusLabel.setText(playing ? "Playing" : "Paused");
	}

	/** The position in the trial, in seconds. */
	public void setSeekPosition(double seek) {
		int seconds = (int) seek;
		if (seconds > seekSlider.getMaximum()) {
			seekSlider.setMaximum(seconds);
		}
		seekSlider.setValue(seconds);
		timeLabel.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
	}
}
