package com.draretia.ssrt.aircraft;

import com.draretia.ssrt.aircraft.scenario.Waypoint;
import com.draretia.ssrt.utils.Conversions;
import com.draretia.ssrt.utils.Utils;

import java.util.List;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * Motion along a route of waypoints on WGS84 geodesics. A leg is flown at the speed of the
 * waypoint it starts from, along a path whose length counts the altitude change; the altitude
 * changes linearly over the leg.
 */
public class LocationEmulator
{
	public static final GeodeticCalculator GEODETIC_CALCULATOR = new GeodeticCalculator();
	public static final Ellipsoid REFERENCE_MODEL = Ellipsoid.WGS84;

	private final List<Waypoint> waypoints;
	private final GeodeticCurve[] legCurves;
	/**
	 * Time in ms from the route's start at which each leg starts; the last entry is the route's
	 * duration.
	 */
	private final double[] legStartTimes;

	private double latitude;
	private double longitude;
	private double altitude;
	private double bearing;
	private double speed;
	private double groundSpeed;
	private double verticalRate;

	public LocationEmulator(List<Waypoint> waypoints)
	{
		this.waypoints = waypoints;
		int legs = Math.max(waypoints.size() - 1, 0);
		legCurves = new GeodeticCurve[legs];
		legStartTimes = new double[legs + 1];
		for (int i = 0; i < legs; i++)
		{
			Waypoint from = waypoints.get(i);
			Waypoint to = waypoints.get(i + 1);
			legCurves[i] = GEODETIC_CALCULATOR.calculateGeodeticCurve(REFERENCE_MODEL,
					new GlobalCoordinates(from.getLatitude(), from.getLongitude()),
					new GlobalCoordinates(to.getLatitude(), to.getLongitude()));
			double pathLength = Math.hypot(legCurves[i].getEllipsoidalDistance(), to.getAltitude() - from.getAltitude());
			legStartTimes[i + 1] = legStartTimes[i] + 1000 * pathLength / Conversions.kmh2ms(from.getSpeed());
		}
		update(0);
	}

	/**
	 * Duration of the whole route in ms.
	 */
	public double getDuration()
	{
		return legStartTimes[legStartTimes.length - 1];
	}

	/**
	 * Moves to where the route puts the aircraft the given ms after its start. Before the start it
	 * stands at the first waypoint, after the end at the last one, still in both cases.
	 */
	public void update(double elapsed)
	{
		speed = 0;
		groundSpeed = 0;
		verticalRate = 0;
		if (waypoints.isEmpty())
		{
			return;
		}
		if (legCurves.length == 0 || elapsed < 0)
		{
			standAt(waypoints.get(0));
			bearing = legCurves.length == 0 ? 0 : Utils.mod(legCurves[0].getAzimuth(), 360);
			return;
		}
		if (elapsed >= getDuration())
		{
			standAt(waypoints.get(waypoints.size() - 1));
			return;
		}
		int leg = 0;
		while (elapsed >= legStartTimes[leg + 1])
		{
			leg++;
		}
		Waypoint from = waypoints.get(leg);
		Waypoint to = waypoints.get(leg + 1);
		double fraction = (elapsed - legStartTimes[leg]) / (legStartTimes[leg + 1] - legStartTimes[leg]);
		double distance = legCurves[leg].getEllipsoidalDistance();
		double[] endBearing = new double[1];
		GlobalCoordinates position = GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(REFERENCE_MODEL,
				new GlobalCoordinates(from.getLatitude(), from.getLongitude()), legCurves[leg].getAzimuth(),
				fraction * distance, endBearing);
		latitude = position.getLatitude();
		longitude = position.getLongitude();
		altitude = from.getAltitude() + fraction * (to.getAltitude() - from.getAltitude());
		bearing = Utils.mod(endBearing[0], 360);
		speed = Conversions.kmh2ms(from.getSpeed());
		double pathLength = Math.hypot(distance, to.getAltitude() - from.getAltitude());
		groundSpeed = speed * distance / pathLength;
		verticalRate = speed * (to.getAltitude() - from.getAltitude()) / pathLength;
	}

	private void standAt(Waypoint waypoint)
	{
		latitude = waypoint.getLatitude();
		longitude = waypoint.getLongitude();
		altitude = waypoint.getAltitude();
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * True altitude in meters.
	 */
	public double getAltitude()
	{
		return altitude;
	}

	/**
	 * Direction of travel in degrees from north, 0 to 360.
	 */
	public double getBearing()
	{
		return bearing;
	}

	/**
	 * Speed along the path in m/s.
	 */
	public double getSpeed()
	{
		return speed;
	}

	/**
	 * Horizontal part of the speed in m/s.
	 */
	public double getGroundSpeed()
	{
		return groundSpeed;
	}

	/**
	 * Vertical part of the speed in m/s, positive when climbing.
	 */
	public double getVerticalRate()
	{
		return verticalRate;
	}
}
