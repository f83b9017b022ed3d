/*
 * Maps each of four pulse widths to a label and an integer code from 0 to 3. It offers lookup by
 * code and arrays of all labels and codes.
 */
package com.elvazo.verisense.sensors;

import com.elvazo.driverUtilities.MathUtil;

import java.util.HashMap;
import java.util.Map;

public enum PulseWidth {
	PW_50_US("50us", 0),
	PW_100_US("100us", 1),
	PW_200_US("200us", 2),
	PW_400_US("400us", 3);
	
	private String label;
	Integer code;
	private static Map labelToCode = new HashMap();
	private static Map codeToPulseWidth;
	
	static {
		for(PulseWidth pulseWidth : values()) {
			labelToCode.put(pulseWidth.label, pulseWidth.code);
		}
		
		codeToPulseWidth = new HashMap();
		for(PulseWidth pulseWidth : values()) {
			codeToPulseWidth.put(pulseWidth.code, pulseWidth);
		}
	}

	private PulseWidth(String label, int code) {
		this.label = label;
		this.code = code;
	}
	
	public static String[] getLabels() {
		// The order follows the HashMap, not the declaration order of the constants.
		return (String[]) labelToCode.keySet().toArray(new String[labelToCode.keySet().size()]);
	}
	
	public static Integer[] getCodes() {
		return (Integer[]) labelToCode.values().toArray(new Integer[labelToCode.values().size()]);
	}

	public static PulseWidth fromCode(int code) {
		// Out-of-range codes are clamped, so the lookup never misses: 7 gives PW_400_US and -1
		// gives PW_50_US.
		code = MathUtil.clamp(code, PW_50_US.code.intValue(), PW_400_US.code.intValue());
		
		return (PulseWidth) codeToPulseWidth.get(code);
	}
}
