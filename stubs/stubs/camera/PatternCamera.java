package stubs.camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.ByteBuffer;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/**
 * Stand-in for a webcam: a javacv frame grabber, opened by camera index like the OpenCV grabber,
 * that draws its own frames (a bar moving over a colour gradient, and the frame number) at the
 * size and rate asked for (640x480 by default). Chosen with the system property
 * video.camera.grabber=stubs.camera.PatternCamera; it lists itself as the one camera.
 */
public class PatternCamera extends FrameGrabber {

	public static final String NAME = "Pattern Camera";

	public PatternCamera(int deviceIndex) {
	}

	public static String[] getDeviceDescriptions() {
		return new String[] {NAME};
	}

	@Override
	public void start() {
		if (imageWidth <= 0 || imageHeight <= 0) {
			imageWidth = 640;
			imageHeight = 480;
		}
		if (frameRate <= 0) {
			frameRate = 30;
		}
		frameNumber = 0;
		timestamp = 0;
	}

	@Override
	public Frame grab() {
		BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		for (int x = 0; x < imageWidth; x += 8) {
			g.setColor(new Color(x * 255 / imageWidth, 96, 255 - x * 255 / imageWidth));
			g.fillRect(x, 0, 8, imageHeight);
		}
		int barX = (frameNumber * 8) % imageWidth;
		g.setColor(Color.WHITE);
		g.fillRect(barX, 0, imageWidth / 16, imageHeight);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, imageHeight / 10));
		g.drawString("Frame " + frameNumber, imageWidth / 20, imageHeight / 6);
		g.dispose();

		Frame frame = new Frame(imageWidth, imageHeight, Frame.DEPTH_UBYTE, 3);
		byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		ByteBuffer buffer = (ByteBuffer) frame.image[0];
		for (int y = 0; y < imageHeight; y++) {
			buffer.position(y * frame.imageStride);
			buffer.put(pixels, y * imageWidth * 3, imageWidth * 3);
		}
		buffer.rewind();
		timestamp = Math.round(frameNumber * 1000000L / frameRate);
		frame.timestamp = timestamp;
		frameNumber++;
		return frame;
	}

	@Override
	public void stop() {
	}

	@Override
	public void trigger() {
	}

	@Override
	public void release() {
	}
}
