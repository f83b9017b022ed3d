package com.elvazo.gui.gqTab;

import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.video.VideoMode;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The GQ plot settings: the webcam plot shown with the GQ plots (its id, whether it is shown, and
 * its autoscale), and whether the video is a trial played back. The one panel moves between the
 * set-up card and the GQ card (each takes it with setPlotSettings).
 */
public class GqPlotConfig extends JPanel {

	private ConsensysSessionManager session;
	private JLabel plotLabel = new JLabel("No plot");
	private JLabel stateLabel = new JLabel("Closed");
	private JLabel videoLabel = new JLabel();
	private JCheckBox autoscaleBox = new JCheckBox("Autoscale");

	public GqPlotConfig(ConsensysSessionManager session) {
		super(new GridLayout(4, 1, 0, 5));
		this.session = session;
		setBorder(BorderFactory.createTitledBorder("PLOT SETTINGS"));
		add(plotLabel);
		add(stateLabel);
		add(autoscaleBox);
		add(videoLabel);
		reset();
	}

	public void updatePlot(String id, boolean autoscale) {
		plotLabel.setText(id);
		autoscaleBox.setSelected(autoscale);
	}

	public void showPlot() {
		stateLabel.setText("Shown");
	}

	public void hidePlot() {
		stateLabel.setText("Hidden");
	}

	public void closePlot() {
		plotLabel.setText("No plot");
		stateLabel.setText("Closed");
	}

	public void setVideoMode(VideoMode mode) {
		videoLabel.setText("Video: " + mode);
	}

	/** Back to live video with no plot. */
	public void reset() {
		closePlot();
		videoLabel.setText("Video: LIVE");
	}
}
