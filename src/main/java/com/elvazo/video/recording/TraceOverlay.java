/*
 * Draws live sensor traces onto video frames. processFrame converts each frame to an OpenCV image
 * and draws a dashed grid. It turns each matching sample in the packet map into a pixel height,
 * appends it to that trace's history and redraws the line, then adds scale labels and a legend
 * before converting back. Traces, colors, sample counts and the time and pixel histories are
 * parallel lists indexed by trace position, so addTraceIfAbsent, removeTrace and setSampleCapacity
 * must keep them aligned. Each history is capped at sampleCapacity entries, and the oldest entry
 * is dropped once it is full.
 */
package com.elvazo.video.recording;

import com.elvazo.chart.ConfigChannel;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ChannelSample;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.guiUtilities.PlotSettings;
import com.elvazo.guiUtilities.TracePlotBase;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.bytedeco.javacpp.opencv_core.CvPoint;
import org.bytedeco.javacpp.opencv_core.CvScalar;
import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacpp.opencv_imgproc.CvFont;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;

import static org.bytedeco.javacpp.opencv_core.cvPoint;
import static org.bytedeco.javacpp.opencv_imgproc.cvDrawLine;
import static org.bytedeco.javacpp.opencv_imgproc.cvInitFont;
import static org.bytedeco.javacpp.opencv_imgproc.cvPutText;

public class TraceOverlay extends TracePlotBase {
    private Object source;
    protected OpenCVFrameConverter.ToIplImage converter;
    private int maxValue;
    private int minValue;
    private int baseValue;
    private int valueRange;
    /**
     * Most samples kept per trace; with the default 640-pixel width it gives a spacing of 640 / 64
     * = 10 pixels between points.
     */
    private int sampleCapacity = 64;
    /**
     * Per-trace sample count, which climbs to sampleCapacity and then stays there while the oldest
     * entries are evicted.
     */
    private ArrayList sampleCounts = new ArrayList();
    /**
     * Per-trace LinkedList of pixel heights between 0 and plotAreaHeight, oldest first.
     */
    private ArrayList pixelHistory = new ArrayList();
    /**
     * Per-trace LinkedList of packet timestamps, matching pixelHistory entry for entry.
     */
    private ArrayList timeHistory = new ArrayList();
    /**
     * Baseline for all vertical positions: a point is drawn at plotHeight minus its pixel height
     * minus bottomMargin.
     */
    private int plotHeight = 480;
    private int plotWidth = 640;
    /**
     * Height in pixels into which the span maxValue - minValue is scaled.
     */
    private int plotAreaHeight = 100;
    private int sampleSpacing = 10;
    /**
     * Gap between the bottom of the plot area and plotHeight, which leaves room for the time
     * labels drawn on the plotHeight line.
     */
    private int bottomMargin = 38;
    private int[] primaryColor = new int[]{0, 0, 0};
    private int[] gridColor = new int[]{0, 0, 0};
    private int[] textColor = new int[]{0, 0, 0};
    private int[] labelColor = new int[]{0, 0, 0};
    private int[] color = new int[]{0, 0, 0};
    private boolean visible = true;
    private boolean enabled = true;
    private boolean showLegend = true;
    private boolean showValueLabels = true;
    private boolean showTicks = true;
    private boolean showGrid = true;
    private boolean showScaleLabels = true;
    private boolean drawForward = true;
    private CircularFifoBuffer recentBuffer = new CircularFifoBuffer(2);

    /**
     * sampleCapacity must be non-zero here. For example, width 640 and height 480 give plotHeight
     * 470 and spacing 640 / 64 = 10. The histories are kept, so existing points are redrawn at the
     * new spacing.
     */
    public final void setPlotSize(int width, int height) {
        this.plotHeight = height;
        this.plotHeight -= 10;
        this.plotWidth = width;
        this.sampleSpacing = this.plotWidth / this.sampleCapacity;
    }

    public final void setSampleCapacity(int capacity) {
        // Clamping to the width keeps the spacing at least one pixel: with width 640, a capacity
        // of 1000 becomes 640 with spacing 1. A capacity of zero reaches the else branch and
        // throws ArithmeticException from the division.
        if (capacity > this.plotWidth) {
            this.sampleCapacity = this.plotWidth;
            this.sampleSpacing = this.plotWidth / this.sampleCapacity;
        } else {
            this.sampleCapacity = capacity;
            this.sampleSpacing = this.plotWidth / this.sampleCapacity;
            // Replaces each trace's lists by index instead of clearing them, which relies on there
            // being one history entry per trace. Every count restarts at zero.
            synchronized(this.traces) {
                for(int index = 0; index < this.traces.size(); ++index) {
                    this.timeHistory.set(index, new LinkedList());
                    this.pixelHistory.set(index, new LinkedList());
                    this.sampleCounts.set(index, 0);
                }
            }

        }
    }

    /**
     * minValue is the zero line of the plot and maxValue - minValue is the span scaled into
     * plotAreaHeight; for example, 0 and 1000 give a range of 1000.
     */
    public TraceOverlay(Object source, int maxValue, int minValue) {
        this.source = source;
        this.converter = new OpenCVFrameConverter.ToIplImage();
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.baseValue = minValue;
        this.valueRange = maxValue - minValue;
    }

    @Override
    public final void configure(PlotSettings settings) {
    }

    /**
     * The channel's names identify the trace and its color is stored alongside it; a channel that
     * is already present is ignored.
     */
    public final void addChannel(ConfigChannel channel) {
        String[] names = channel.getChannelNames();
        addTraceIfAbsent(names, channel.color);
    }

    /**
     * Adding a trace calls resetHistory, which empties the history of every trace, not just the
     * new one. It also rebuilds sampleCounts with one zero per trace, so the parallel lists line
     * up again.
     */
    private void addTraceIfAbsent(String[] names, int[] colorValues) {
        synchronized(this.traces) {
            if (!this.containsTrace(names)) {
                super.addTrace(names, colorValues);
                this.timeHistory.add(new LinkedList());
                this.pixelHistory.add(new LinkedList());
                this.resetHistory();
            }
        }

    }

    /**
     * Removes only the first trace whose name contains the given text as a substring, together
     * with its color, count and both histories at the same index. If nothing matches, nothing
     * changes.
     */
    public final void removeTrace(String name) {
        int removeIndex = -1;
        int index = 0;

        while(true) {
            if (index >= this.traces.size()) {
                break;
            }

            String traceName = this.getTraceName(this.traces.get(index));
            if (traceName.contains(name)) {
                removeIndex = index;
                break;
            }

            ++index;
        }

        if (removeIndex >= 0) {
            this.traces.remove(removeIndex);
            this.colors.remove(removeIndex);
            this.sampleCounts.remove(removeIndex);
            this.timeHistory.remove(removeIndex);
            this.pixelHistory.remove(removeIndex);
        }
    }

    /**
     * Each packet is matched to traces by device name in trace[0]; trace[1] selects the sample
     * group and trace[2] the sample within it. Traces belonging to other devices are still
     * redrawn, so every trace stays visible on the frame.
     */
    public Frame processFrame(ConcurrentHashMap packets, Frame frame) {
        IplImage image = this.converter.convert(frame);
        if (this.showGrid) {
            // Dashed lines mark the top, middle and bottom of the plot area; with plotHeight 480,
            // area 100 and margin 38 they sit at y = 342, 392 and 442.
            this.drawDashedLine(image, this.plotHeight - this.plotAreaHeight - this.bottomMargin);
            this.drawDashedLine(image, this.plotHeight - this.plotAreaHeight / 2 - this.bottomMargin);
            this.drawDashedLine(image, this.plotHeight - this.bottomMargin);
        }

        if (packets.size() > 0) {
            CvFont font;
            String deviceName;
            // The forward path lets drawTrace scroll new points in from the right edge; the other
            // path draws each history left to right from x = 0.
            if (this.drawForward) {
                Iterator packetIterator = packets.values().iterator();

                while(packetIterator.hasNext()) {
                    DataPacket packet = (DataPacket)packetIterator.next();
                    deviceName = packet.getDeviceName();
                    double timestamp = packet.getTimestamp();
                    synchronized(this.traces) {
                        int traceIndex = 0;
                        Iterator traceIterator = this.traces.iterator();

                        while(traceIterator.hasNext()) {
                            String[] trace = (String[])traceIterator.next();
                            this.getTraceName(trace);
                            if (deviceName.equals(trace[0])) {
                                ChannelSample value = DataPacket.findSample(packet.getSamples(trace[1]), trace[2]);
                                if (value != null) {
                                    font = new CvFont();
                                    cvInitFont(font, 0, 0.5D, 0.5D);
                                    // Scale the value into the plot area and clamp it
                                    int pixel = (int)((value.value - (double)this.baseValue) / (double)this.valueRange * (double)this.plotAreaHeight);
                                    // For example, with minValue 0, maxValue 1000 and the
                                    // 100-pixel area, a value of 250 becomes 25 and a value of
                                    // 1200 becomes 120, which is clipped here to 100.
                                    if (pixel > this.plotAreaHeight) {
                                        pixel = this.plotAreaHeight;
                                    }

                                    if (pixel < 0) {
                                        pixel = 0;
                                    }

                                    ((LinkedList)this.timeHistory.get(traceIndex)).add(packet.getTimestamp());
                                    ((LinkedList)this.pixelHistory.get(traceIndex)).add(pixel);
                                    // The count grows by one until it reaches sampleCapacity;
                                    // after that, each new sample evicts the oldest from both
                                    // lists, so they never hold more than sampleCapacity entries.
                                    if ((Integer)this.sampleCounts.get(traceIndex) != this.sampleCapacity) {
                                        this.sampleCounts.set(traceIndex, (Integer)this.sampleCounts.get(traceIndex) + 1);
                                    } else {
                                        ((LinkedList)this.timeHistory.get(traceIndex)).removeFirst();
                                        ((LinkedList)this.pixelHistory.get(traceIndex)).removeFirst();
                                    }

                                    this.drawTrace(image, traceIndex);
                                }
                            } else {
                                this.drawTrace(image, traceIndex);
                            }

                            // The labels show the oldest kept timestamp of the first trace and
                            // this packet's timestamp; they are drawn again for each trace
                            // iterated.
                            if (this.showValueLabels && !this.timeHistory.isEmpty() && ((LinkedList)this.timeHistory.get(0)).size() > 0) {
                                this.drawTimeLabels(image, (Double)((LinkedList)this.timeHistory.get(0)).getFirst(), timestamp);
                            }

                            ++traceIndex;
                        }
                    }
                }
            } else {
                Iterator packetIterator = packets.values().iterator();

                while(packetIterator.hasNext()) {
                    DataPacket packet = (DataPacket)packetIterator.next();
                    deviceName = packet.getDeviceName();
                    double timestamp = packet.getTimestamp();
                    synchronized(this.traces) {
                        int traceIndex = 0;
                        Iterator traceIterator = this.traces.iterator();

                        while(traceIterator.hasNext()) {
                            String[] trace = (String[])traceIterator.next();
                            this.getTraceName(trace);
                            if (deviceName.equals(trace[0])) {
                                ChannelSample value = DataPacket.findSample(packet.getSamples(trace[1]), trace[2]);
                                if (value != null) {
                                    CvFont valueFont = new CvFont();
                                    cvInitFont(valueFont, 0, 0.5D, 0.5D);
                                    int pixel = (int)((value.value - (double)this.baseValue) / (double)this.valueRange * (double)this.plotAreaHeight);
                                    if (pixel > this.plotAreaHeight) {
                                        pixel = this.plotAreaHeight;
                                    }

                                    if (pixel < 0) {
                                        pixel = 0;
                                    }

                                    ((LinkedList)this.timeHistory.get(traceIndex)).add(packet.getTimestamp());
                                    ((LinkedList)this.pixelHistory.get(traceIndex)).add(pixel);
                                    if ((Integer)this.sampleCounts.get(traceIndex) != this.sampleCapacity) {
                                        this.sampleCounts.set(traceIndex, (Integer)this.sampleCounts.get(traceIndex) + 1);
                                    } else {
                                        ((LinkedList)this.timeHistory.get(traceIndex)).removeFirst();
                                        ((LinkedList)this.pixelHistory.get(traceIndex)).removeFirst();
                                    }

                                    int[] traceColor = this.colors.get(traceIndex);

                                    // Joins each kept point to the next at sampleSpacing intervals
                                    // from the left edge; the size check stops reads past the end
                                    // when the count and the list length differ.
                                    for(int sample = 0; sample < (Integer)this.sampleCounts.get(traceIndex) - 1; ++sample) {
                                        if (sample + 1 < ((LinkedList)this.pixelHistory.get(traceIndex)).size()) {
                                            cvDrawLine(image, cvPoint(this.sampleSpacing * sample, this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample) - this.bottomMargin), cvPoint(this.sampleSpacing * (sample + 1), this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample + 1) - this.bottomMargin), toScalar(traceColor), 2, 16, 0);
                                        }
                                    }
                                }
                            } else {
                                int[] traceColor = this.colors.get(traceIndex);

                                for(int sample = 0; sample < (Integer)this.sampleCounts.get(traceIndex) - 1; ++sample) {
                                    if (sample + 1 < ((LinkedList)this.pixelHistory.get(traceIndex)).size()) {
                                        cvDrawLine(image, cvPoint(this.sampleSpacing * sample, this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample) - this.bottomMargin), cvPoint(this.sampleSpacing * (sample + 1), this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample + 1) - this.bottomMargin), toScalar(traceColor), 2, 16, 0);
                                    }
                                }
                            }

                            if (this.showValueLabels && !this.timeHistory.isEmpty() && ((LinkedList)this.timeHistory.get(0)).size() > 0) {
                                this.drawTimeLabels(image, (Double)((LinkedList)this.timeHistory.get(0)).getFirst(), timestamp);
                            }

                            ++traceIndex;
                        }
                    }
                }
            }
        }

        if (this.showScaleLabels) {
            CvFont scaleFont = new CvFont();
            cvInitFont(scaleFont, 0, 0.5D, 0.5D);
            String maxLabel = Integer.toString(this.maxValue);
            // The middle label uses integer division, so a minimum of 0 and a maximum of 5 give 2.
            String midLabel = Integer.toString((this.maxValue + this.minValue) / 2);
            String minLabel = Integer.toString(this.minValue);
            CvPoint maxPoint = cvPoint(5, this.plotHeight - this.plotAreaHeight - this.bottomMargin);
            cvPutText(image, maxLabel, maxPoint, scaleFont, toScalar(this.textColor));
            CvPoint midPoint = cvPoint(5, this.plotHeight - this.plotAreaHeight / 2 - this.bottomMargin);
            cvPutText(image, midLabel, midPoint, scaleFont, toScalar(this.textColor));
            CvPoint minPoint = cvPoint(5, this.plotHeight - this.bottomMargin);
            cvPutText(image, minLabel, minPoint, scaleFont, toScalar(this.textColor));
        }

        if (this.showLegend) {
            CvFont legendFont = new CvFont();
            cvInitFont(legendFont, 0, 0.5D, 0.5D);
            int height = image.height();
            image.width();
            synchronized(this.traces) {
                Iterator traceIterator = this.traces.iterator();
                int line = 1;

                while(true) {
                    if (!traceIterator.hasNext()) {
                        break;
                    }

                    String[] trace = (String[])traceIterator.next();
                    String legendText = trace[0] + " " + trace[1];
                    int[] traceColor = this.colors.get(line - 1);
                    toScalar(this.labelColor);
                    CvScalar scalar = toScalar(traceColor);
                    cvPutText(image, legendText, cvPoint(this.plotWidth / 4, height - (line == 1 ? line << 3 : line * 15)), legendFont, scalar);
                    ++line;
                }
            }
        }

        return this.converter.convert(image);
    }

    // Scrolls in from the right until the buffer is full, then draws from the left edge
    private void drawTrace(IplImage image, int traceIndex) {
        int[] traceColor = this.colors.get(traceIndex);

        for(int sample = 0; sample < (Integer)this.sampleCounts.get(traceIndex) - 1; ++sample) {
            if ((Integer)this.sampleCounts.get(traceIndex) != this.sampleCapacity) {
                // While the history fills, step i back from the newest point is drawn at plotWidth
                // - sampleSpacing * i. With three samples and spacing 10, entries 2 and 1 span x =
                // 640 to 630, and entries 1 and 0 span 630 to 620.
                int historyIndex = ((LinkedList)this.pixelHistory.get(traceIndex)).size() - 1 - sample;
                if (historyIndex > 0) {
                    cvDrawLine(image, cvPoint(this.plotWidth - this.sampleSpacing * sample, this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(historyIndex) - this.bottomMargin), cvPoint(this.plotWidth - this.sampleSpacing * (sample + 1), this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(historyIndex - 1) - this.bottomMargin), toScalar(traceColor), 2, 16, 0);
                }
            } else if (sample + 1 < ((LinkedList)this.pixelHistory.get(traceIndex)).size()) {
                // Once the history is full, entry i sits at x = sampleSpacing * i, so 64 samples
                // at spacing 10 end at x = 630.
                cvDrawLine(image, cvPoint(this.sampleSpacing * sample, this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample) - this.bottomMargin), cvPoint(this.sampleSpacing * (sample + 1), this.plotHeight - (Integer)((LinkedList)this.pixelHistory.get(traceIndex)).get(sample + 1) - this.bottomMargin), toScalar(traceColor), 2, 16, 0);
            }
        }

    }

    /**
     * Counts are rebuilt to one zero per trace while the lists are only emptied, not replaced, so
     * their positions still line up with the traces. The lists are cleared after the traces lock
     * is released.
     */
    public final void resetHistory() {
        synchronized(this.traces) {
            this.sampleCounts.clear();
            for(int index = 0; index < this.traces.size(); ++index) {
                this.sampleCounts.add(0);
            }
        }

        Iterator historyIterator = this.timeHistory.iterator();

        while(historyIterator.hasNext()) {
            LinkedList history = (LinkedList)historyIterator.next();
            history.clear();
        }

        historyIterator = this.pixelHistory.iterator();

        while(historyIterator.hasNext()) {
            LinkedList history = (LinkedList)historyIterator.next();
            history.clear();
        }

    }

    /**
     * Draws the odd-numbered segments of 128 ten-pixel segments, giving 10-pixel dashes with
     * 10-pixel gaps across x = 0 to 1280 whatever the image width; segment 1, for instance, spans
     * 10 to 20.
     */
    private void drawDashedLine(IplImage image, int y) {
        for(int segment = 0; segment < 128; ++segment) {
            if (segment % 2 != 0) {
                CvPoint start = cvPoint(segment * 10, y);
                CvPoint end = cvPoint((segment + 1) * 10, y);
                cvDrawLine(image, start, end, toScalar(this.gridColor), 1, 16, 0);
            }
        }

    }

    /**
     * Timestamps are truncated to whole numbers before formatting. The start label goes at the
     * left and the current one 115 pixels in from the right, both on the plotHeight line below the
     * margin.
     */
    private void drawTimeLabels(IplImage image, double startTime, double currentTime) {
        CvFont font = new CvFont();
        cvInitFont(font, 0, 0.5D, 0.5D);
        String startLabel = DebugLogger.formatTimestamp((long)startTime);
        String currentLabel = DebugLogger.formatTimestamp((long)currentTime);
        CvPoint startPoint = cvPoint(5, this.plotHeight);
        cvPutText(image, startLabel, startPoint, font, toScalar(this.textColor));
        CvPoint currentPoint = cvPoint(this.plotWidth - 115, this.plotHeight);
        cvPutText(image, currentLabel, currentPoint, font, toScalar(this.textColor));
    }

    /**
     * Uses the same substring match as removeTrace, so a short name can match more than one trace.
     */
    public final boolean hasTrace(String name) {
        Iterator traceIterator = this.traces.iterator();

        while(traceIterator.hasNext()) {
            String[] trace = (String[])traceIterator.next();
            String traceName = this.getTraceName(trace);
            if (traceName.contains(name)) {
                return true;
            }
        }

        return false;
    }

    public final void setShowValueLabels(boolean show) {
        this.showValueLabels = show;
    }

    public final boolean isShowValueLabels() {
        return this.showValueLabels;
    }

    public final void setShowTicks(boolean show) {
        this.showTicks = show;
    }

    public final boolean isShowTicks() {
        return this.showTicks;
    }

    public final void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public final boolean isShowGrid() {
        return this.showGrid;
    }

    public final void setShowScaleLabels(boolean show) {
        this.showScaleLabels = show;
    }

    public final boolean isShowScaleLabels() {
        return this.showScaleLabels;
    }

    public final void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public final boolean isShowLegend() {
        return this.showLegend;
    }

    public final int[] getPrimaryColor() {
        return this.primaryColor;
    }

    /**
     * Each component must lie between 0 and 255, or the Color constructor throws
     * IllegalArgumentException.
     */
    public final Color getColor() {
        int red = this.color[0];
        int green = this.color[1];
        int blue = this.color[2];
        return new Color(red, green, blue);
    }

    /**
     * All five color fields share the given array, so a later change to that array changes the
     * grid, text and label colors together.
     */
    public final void setColor(int[] color) {
        this.color = color;
        this.primaryColor = color;
        this.gridColor = color;
        this.textColor = color;
        this.labelColor = color;
    }

    // Converts an RGB triple to OpenCV's BGR scalar
    public static CvScalar toScalar(int[] rgb) {
        return new CvScalar((double)rgb[2], (double)rgb[1], (double)rgb[0], 0.0D);
    }
}
