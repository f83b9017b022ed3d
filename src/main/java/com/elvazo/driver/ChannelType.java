/*
 * Two channel kinds, each carrying a display label returned by getLabel.
 */
package com.elvazo.driver;

public enum ChannelType
{
    ANALOG_IN("Analog In"),
    DIGITAL_IN("Digital In");
    
    private String label = "";
    ChannelType(String label)
    {
        this.label = label;
    }
    
    public final String getLabel()
    {
        return label;
    }
}
