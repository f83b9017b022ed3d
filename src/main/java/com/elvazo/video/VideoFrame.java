package com.elvazo.video;

import com.elvazo.driver.CallbackMessage2;
import com.elvazo.managers.video.IterationVideoDevice;
import com.elvazo.managers.video.WebcamDevice;
import com.elvazo.managers.video.WebcamDevice2;
import com.elvazo.plot.PlotFrameBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A video window of the plot desktop: the preview of a webcam or of a recorded video, named after
 * the device's unique id. The preview is shown once the device reports it ready (10002).
 */
public class VideoFrame extends PlotFrameBase {

	private final WebcamDevice device;
	private final boolean webcam;
	private final JPanel content = new JPanel(new BorderLayout());
	private boolean selectable = true;

	/** A recorded video played back with its data. */
	public VideoFrame(IterationVideoDevice device) {
		this(device, false, true);
	}

	/** A live webcam. */
	public VideoFrame(WebcamDevice2 device, boolean visible) {
		this(device, true, visible);
	}

	private VideoFrame(WebcamDevice device, boolean webcam, boolean visible) {
		super(device.uniqueId, device.uniqueId);
		this.device = device;
		this.webcam = webcam;
		content.setBackground(Color.black);
		content.add(new JLabel("No video", SwingConstants.CENTER), BorderLayout.CENTER);
		internalFrame.setContentPane(content);
		internalFrame.setSize(320, 240);
		internalFrame.setVisible(visible);
		showPreview();
		setWaitForData(device);
	}

	private void showPreview() {
		Container preview = device.getPreviewContainer();
		if (preview != null && preview.getParent() != content) {
			content.removeAll();
			content.add(preview, BorderLayout.CENTER);
			refresh();
		}
	}

	public boolean isWebcam() {
		return webcam;
	}

	public boolean isRecording() {
		return device.isRecording();
	}

	/** Whether the device's video file holds a recording. */
	public boolean hasRecordedData() {
		File file = new File(device.getVideoFilePath());
		return file.isFile() && file.length() > 0;
	}

	public boolean isPlaybackStopped() {
		return !device.isStreaming();
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public boolean isSelected() {
		return selectable && super.isSelected();
	}

	@Override
	public void closeFrame() {
		removeSetWaitForData(device);
		super.closeFrame();
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 msg) {
		// 10002: the device's preview is ready
		if (msg.msgId == 10002) {
			showPreview();
		}
	}
}
