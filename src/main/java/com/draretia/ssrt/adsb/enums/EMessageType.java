package com.draretia.ssrt.adsb.enums;

/**
 * ADS-B extended squitter message types sent by the simulator.
 */
public enum EMessageType
{
	AIRBORNE_POSITION("Airborne Position"),
	AIRBORNE_VELOCITY("Airborne Velocity"),
	IDENTIFICATION("Identification");

	private final String description;

	EMessageType(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
