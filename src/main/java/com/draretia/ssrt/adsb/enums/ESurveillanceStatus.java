package com.draretia.ssrt.adsb.enums;

/**
 * Surveillance status field (2 bits) of airborne position messages.
 */
public enum ESurveillanceStatus
{
	NO_CONDITION(0, "No condition"),
	PERMANENT_ALERT(1, "Permanent alert"),
	TEMPORARY_ALERT(2, "Temporary alert"),
	SPI(3, "SPI condition");

	private final int code;
	private final String description;

	ESurveillanceStatus(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
