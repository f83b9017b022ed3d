package com.elvazo.managers.dock;

import java.io.File;
import java.io.FileFilter;

/** The calibration files of an SD card's Calibration folder: plain, visible files. */
public class CalibrationFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.isFile() && !file.isHidden();
	}
}
