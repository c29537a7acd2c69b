package com.draretia.ssrt.aircraft;

/**
 * Where an aircraft stands in its route at a simulation time.
 */
public enum EAircraftStatus
{
	/**
	 * Before its start time: it waits at its first waypoint and sends nothing.
	 */
	WAITING,
	/**
	 * Flying its route.
	 */
	ACTIVE,
	/**
	 * At its last waypoint: it stays there and sends nothing.
	 */
	FINISHED
}
