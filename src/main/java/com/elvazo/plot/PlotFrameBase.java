package com.elvazo.plot;

import com.elvazo.driver.ShimmerDriver;

import java.awt.Container;
import java.awt.event.ComponentListener;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * A window of the plot desktop (a plot or a video): an internal frame that can be popped out into
 * its own window, taking its content pane along, and docked again.
 */
public abstract class PlotFrameBase extends ShimmerDriver {

	public JInternalFrame internalFrame;
	/** Added to the frame's pop-out window; a resize lays the content out again. */
	public ComponentListener componentListener = new FrameResizeListener(this);
	public PlotFrameState state = PlotFrameState.NORMAL;
	protected PlotFrameBase(String name, String title) {
		internalFrame = new JInternalFrame(title, true, true, true, true);
		internalFrame.setName(name);
	}

	public String getTitle() {
		return internalFrame.getTitle();
	}

	public String getName() {
		return internalFrame.getName();
	}

	public void setFrameVisible(boolean visible) {
		internalFrame.setVisible(visible);
	}

	public void refresh() {
		internalFrame.revalidate();
		internalFrame.repaint();
	}

	public void setOffset(int x, int y) {
		internalFrame.setLocation(x, y);
	}

	/** Gives back the content pane a pop-out window took. */
	public void restoreContentPane(JPanel contentPane) {
		internalFrame.setContentPane(contentPane);
	}

	/** Brings the frame to the front of its desktop pane again after a pop-out. */
	public void reattach() {
		internalFrame.moveToFront();
		refresh();
	}

	/** Clears what the frame shows. */
	public void resetFrame() {
	}

	public void closeFrame() {
		internalFrame.setVisible(false);
		internalFrame.dispose();
		Container parent = internalFrame.getParent();
		if (parent != null) {
			parent.remove(internalFrame);
			parent.repaint();
		}
	}

	public boolean isSelected() {
		return internalFrame.isSelected();
	}
}
