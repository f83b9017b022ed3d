package com.elvazo.neuhome;

import com.elvazo.consensys.common.AppConfig;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The message of a pairing question (shown in an option dialog) with the picture that tells where
 * to find the sensor's name as the hint.
 */
public class DialogShimmerPairWithHint extends JPanel {

	public DialogShimmerPairWithHint(String message) {
		super(new BorderLayout(0, 10));
		add(new JLabel("<html>" + message.replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
		add(new JLabel(new ImageIcon(DialogShimmerPairWithHint.class.getResource(AppConfig.labelBundle.getString("PAIR_GET_SENSOR_IMG_PATH")))), BorderLayout.CENTER);
	}
}
