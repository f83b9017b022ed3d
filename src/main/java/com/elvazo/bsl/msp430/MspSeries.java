package com.elvazo.bsl.msp430;

/**
 * Definition of MSP CPU Series 
 */
public enum MspSeries {
	
	/**
	 * toString returns these labels, not the constant names.
	 */
	SERIES_5_6xx("5/6xx"),
	SERIES_1_2_4xx("1/2/4xx"),
	;
	
	private String label = "";
	
	/**
	 * Constructor
	 */
	private MspSeries(String label)
	{
		this.label = label;
	}
	
	/**
	 * Label of the MSP CPU series
	 */
	@Override
	public final String toString()
	{
	    return label;
	}
}
