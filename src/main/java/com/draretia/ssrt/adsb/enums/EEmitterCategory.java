package com.draretia.ssrt.adsb.enums;

/**
 * Emitter category of identification messages: the type code names the set (4 = A, 3 = B,
 * 2 = C) and the category code the entry in it.
 */
public enum EEmitterCategory
{
	NO_INFORMATION(4, 0, "No information"),
	LIGHT(4, 1, "Light"),
	SMALL(4, 2, "Small"),
	LARGE(4, 3, "Large"),
	HIGH_VORTEX_LARGE(4, 4, "High vortex large"),
	HEAVY(4, 5, "Heavy"),
	HIGH_PERFORMANCE(4, 6, "High performance"),
	ROTORCRAFT(4, 7, "Rotorcraft"),
	GLIDER(3, 1, "Glider / sailplane"),
	LIGHTER_THAN_AIR(3, 2, "Lighter than air"),
	PARACHUTIST(3, 3, "Parachutist / skydiver"),
	ULTRALIGHT(3, 4, "Ultralight / hang glider / paraglider"),
	UAV(3, 6, "Unmanned aerial vehicle"),
	SPACE_VEHICLE(3, 7, "Space vehicle"),
	SURFACE_EMERGENCY_VEHICLE(2, 1, "Surface emergency vehicle"),
	SURFACE_SERVICE_VEHICLE(2, 2, "Surface service vehicle"),
	POINT_OBSTACLE(2, 3, "Point obstacle"),
	CLUSTER_OBSTACLE(2, 4, "Cluster obstacle"),
	LINE_OBSTACLE(2, 5, "Line obstacle");

	private final int typeCode;
	private final int categoryCode;
	private final String description;

	EEmitterCategory(int typeCode, int categoryCode, String description)
	{
		this.typeCode = typeCode;
		this.categoryCode = categoryCode;
		this.description = description;
	}

	public int getTypeCode()
	{
		return typeCode;
	}

	public int getCategoryCode()
	{
		return categoryCode;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
