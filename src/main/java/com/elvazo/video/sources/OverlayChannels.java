package com.elvazo.video.sources;

import java.util.ArrayList;
import java.util.List;

/** The channels (chart.ConfigChannel) drawn over the webcams' frames. */
public final class OverlayChannels {
	public static List channelList = new ArrayList();
}
