package com.elvazo.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The toolbar's trial summary in GQ builds: the name of the trial and the number of respondents.
 */
public class ConfigDialogHelper extends JPanel {

	private final JLabel trialLabel = new JLabel();
	private final JLabel respondentsLabel = new JLabel();

	public ConfigDialogHelper() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(null);
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		for (JLabel label : new JLabel[] { trialLabel, respondentsLabel }) {
			label.setFont(new Font("Calibri", Font.PLAIN, 12));
			label.setForeground(Color.gray);
			add(label);
		}
		applyTrialSettings(null, null, null);
	}

	/** Shows the trial and its respondents (a map or a collection); no trial shows "No trial". */
	public void applyTrialSettings(Object trialInfo, String trialName, Object respondents) {
		trialLabel.setText(trialName == null || trialName.isEmpty() ? "No trial" : "Trial: " + trialName);
		int count = 0;
		if (respondents instanceof Map) {
			count = ((Map) respondents).size();
		} else if (respondents instanceof Collection) {
			count = ((Collection) respondents).size();
		}
		respondentsLabel.setText("Respondents: " + count);
	}
}
