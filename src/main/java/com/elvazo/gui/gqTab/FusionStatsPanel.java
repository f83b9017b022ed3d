package com.elvazo.gui.gqTab;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The fusion (group) response statistics of the GQ tab: the area-over-unit-scale value, the GSR in
 * kOhms and in microsiemens, and the response rate (successful of total responses).
 */
public class FusionStatsPanel extends JPanel {

	private JLabel aousLabel = new JLabel("-");
	private JLabel kOhmsLabel = new JLabel("-");
	private JLabel microSiemensLabel = new JLabel("-");
	private JLabel responseRateLabel = new JLabel("-");

	public FusionStatsPanel() {
		super(new GridLayout(4, 2, 10, 5));
		setBorder(BorderFactory.createTitledBorder("FUSION RESPONSE"));
		add(new JLabel("AOUS"));
		add(aousLabel);
		add(new JLabel("GSR (kOhms)"));
		add(kOhmsLabel);
		add(new JLabel("GSR (uS)"));
		add(microSiemensLabel);
		add(new JLabel("Response rate"));
		add(responseRateLabel);
	}

	public void setAous(double value) {
		aousLabel.setText(String.format("%.2f", value));
	}

	public void setGsrKOhms(double value) {
		kOhmsLabel.setText(String.format("%.2f", value));
	}

	public void setGsrMicroSiemens(double value) {
		microSiemensLabel.setText(String.format("%.2f", value));
	}

	public void setResponseRate(int successResponses, int totalResponses, double rate) {
		responseRateLabel.setText(successResponses + " / " + totalResponses + " (" + String.format("%.1f", rate) + ")");
	}
}
