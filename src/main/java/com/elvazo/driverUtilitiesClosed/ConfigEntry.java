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

	/** A failed operation's event and error codes, their texts and details. */
	public int eventCode;
	public String eventCodeText;
	public int errorCode;
	public String errorCodeText;
	public int errorSubCode;
	public String errorSubCodeText;
	public String errorDetail;
}
