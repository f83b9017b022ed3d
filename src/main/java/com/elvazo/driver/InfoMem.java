package com.elvazo.driver;

import java.io.Serializable;

/**
 * The kind of configuration memory a docked device has: 3 (Shimmer3) and 10 (Shimmer3R) hold their
 * configuration bytes and an SD card; 5 takes its configuration as properties.
 */
public class InfoMem implements Serializable {
	public int type = -1;

	public void setType(int type) {
		this.type = type;
	}

	public boolean hasSdCard() {
		return type == 3 || type == 10;
	}
}
