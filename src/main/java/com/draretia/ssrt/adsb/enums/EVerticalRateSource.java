package com.draretia.ssrt.adsb.enums;

/**
 * Source of the vertical rate that airborne velocity messages report.
 */
public enum EVerticalRateSource
{
	GEOMETRIC("Geometric (GNSS)"),
	BAROMETRIC("Barometric");

	private final String description;

	EVerticalRateSource(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
