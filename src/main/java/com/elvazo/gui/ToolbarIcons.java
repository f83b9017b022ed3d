package com.elvazo.gui;

import javax.swing.ImageIcon;

/**
 * The icons of the toolbar's GQ controls: the respondent ID button, the minimise label and the
 * record toggle (idle and recording).
 */
final class ToolbarIcons {

	static final ImageIcon respondentIdIcon = new ImageIcon(ToolbarIcons.class.getResource("/respondent id grey.png"));
	static final ImageIcon minimiseIcon = new ImageIcon(ToolbarIcons.class.getResource("/minimise grey.png"));
	static final ImageIcon recordIcon = new ImageIcon(ToolbarIcons.class.getResource("/record grey.png"));
	static final ImageIcon recordingIcon = new ImageIcon(ToolbarIcons.class.getResource("/recording red.png"));
}
