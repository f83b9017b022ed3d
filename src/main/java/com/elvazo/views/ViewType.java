package com.elvazo.views;

/**
 * The views whose plots report changes to the session: the live data plots, the webcam frames and
 * the GQ group metrics.
 */
public enum ViewType {
	LIVE_DATA,
	WEBCAM,
	GQ_GROUP_METRICS
}
