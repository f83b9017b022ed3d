package com.elvazo.plot;

/** The kind of device a plot window manager shows. */
public enum PlotDeviceType {
	UNKNOWN
}
