package com.elvazo.driverUtilitiesClosed;

import java.io.Serializable;

public final class ConfigEntry implements Serializable 
{
    public int firmwareId;
	public int firmwareType;

	public int revision;

	public String firmwareName;
	public String firmwarePath;
	public String releaseDate;
	public String notes;
}
