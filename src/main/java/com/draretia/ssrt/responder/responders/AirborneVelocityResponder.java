/*
 * Builds airborne velocity messages from the owning aircraft's bearing, ground speed, vertical
 * rate and two altitudes as they stand at each getMessage call. Only the intent change flag
 * belongs to the responder, and it is stored as an XML attribute.
 */
package com.draretia.ssrt.responder.responders;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.responder.Responder;
import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Sends the aircraft's velocity over ground and vertical rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AirborneVelocityResponder extends Responder
{
	public static final int DEFAULT_MINIMUM_DELAY = 400;
	public static final int DEFAULT_MAXIMUM_DELAY = 600;

	@XmlAttribute
	private boolean intentChangeFlag = false;

	public AirborneVelocityResponder(Aircraft aircraft)
	{
		super(aircraft, DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	/**
	 * For JAXB.
	 */
	private AirborneVelocityResponder()
	{
		super(DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	@Override
	protected AdsbMessage getMessage()
	{
		// Bearing is in degrees clockwise from north, so east is speed times sine and north is
		// speed times cosine. At AircraftTest's bearing of about 182.88 both are negative: about
		// −8 kt east and −159 kt north.
		double bearing = Math.toRadians(aircraft.getBearing());
		double groundSpeed = aircraft.getGroundSpeedMs();
		// The altitude difference is geometric minus barometric; with no altitude error it is
		// zero.
		return AdsbMessage.airborneVelocity(aircraft.getIcao(), aircraft.getCapability(), intentChangeFlag,
				Utils.determineNACv(aircraft.getHorizontalVelocityError(), true),
				groundSpeed * Math.sin(bearing), groundSpeed * Math.cos(bearing),
				aircraft.getVerticalRateSource(), aircraft.getVerticalRate(),
				aircraft.getGeometricAltitude() - aircraft.getBarometricAltitude());
	}

	@Override
	public EMessageType getMessageType()
	{
		return EMessageType.AIRBORNE_VELOCITY;
	}

	@Override
	public int getDefaultMaximumDelay()
	{
		return DEFAULT_MAXIMUM_DELAY;
	}

	@Override
	public int getDefaultMinimumDelay()
	{
		return DEFAULT_MINIMUM_DELAY;
	}

	public boolean isIntentChangeFlag()
	{
		return intentChangeFlag;
	}

	public void setIntentChangeFlag(boolean intentChangeFlag)
	{
		this.intentChangeFlag = intentChangeFlag;
	}
}
