package com.draretia.ssrt.adsb.enums;

/**
 * Source of the altitude that airborne position messages report.
 */
public enum EAltitudeSource
{
	BAROMETRIC("Barometric"),
	GNSS("GNSS (geometric height)"),
	NO_ALTITUDE("No altitude information");

	private final String description;

	EAltitudeSource(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
