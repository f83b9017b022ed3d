package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The header of one stage in a step-by-step dialog's row of stages: its number and title, in the
 * tab colour while it is the current stage (enabled), grey otherwise. The content panel sits
 * below the header.
 */
public class ProgressStageCard extends JPanel {

	private final JLabel numberLabel;
	private final JLabel titleLabel;
	public final JPanel content;

	public ProgressStageCard(JPanel content, String number, String title) {
		super(new BorderLayout());
		this.content = content;
		numberLabel = new JLabel(number);
		numberLabel.setFont(new Font("Calibri", Font.BOLD, 20));
		titleLabel = new JLabel(title);
		titleLabel.setFont(new Font("Calibri", Font.PLAIN, 13));
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
		header.setOpaque(false);
		header.add(numberLabel);
		header.add(titleLabel);
		setBackground(Color.white);
		setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.lightGray));
		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		Color color = enabled ? AppConfig.selectedTabColor : Color.gray;
		numberLabel.setForeground(color);
		titleLabel.setForeground(color);
		setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, enabled ? AppConfig.selectedTabColor : Color.lightGray));
	}

	public String getTitle() {
		return titleLabel.getText();
	}
}
