/*
 * Builds airborne position messages from the owning aircraft's current state, sending even and odd
 * CPR frames in turn. Each getMessage call reads latitude, longitude and an altitude picked by the
 * aircraft's altitude source, then adds this responder's surveillance status and time bit, then
 * flips the parity. reset makes the next frame even again. Parity is not written to XML, so a
 * loaded responder also starts even.
 */
package com.draretia.ssrt.responder.responders;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.responder.Responder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Sends the aircraft's airborne position, even and odd CPR frames in turn.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AirbornePositionResponder extends Responder
{
	/**
	 * Default gap range between sends, passed to the base constructor and returned by the
	 * default-delay getters; AircraftTest expects every gap to lie within it.
	 */
	public static final int DEFAULT_MINIMUM_DELAY = 400;
	public static final int DEFAULT_MAXIMUM_DELAY = 600;

	@XmlAttribute
	private ESurveillanceStatus surveillanceStatus = ESurveillanceStatus.NO_CONDITION;

	@XmlAttribute
	private boolean timeBit = false;

	/**
	 * Parity of the next frame; false sends the even frame.
	 */
	@XmlTransient
	private boolean oddFrame = false;

	public AirbornePositionResponder(Aircraft aircraft)
	{
		super(aircraft, DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	/**
	 * For JAXB.
	 */
	private AirbornePositionResponder()
	{
		super(DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	@Override
	protected AdsbMessage getMessage()
	{
		// GNSS uses the geometric altitude, and every other source, NO_ALTITUDE included, passes
		// the barometric one; AdsbMessageTest shows NO_ALTITUDE still encodes a zero altitude
		// field.
		double altitude = aircraft.getAltitudeSource() == EAltitudeSource.GNSS
				? aircraft.getGeometricAltitude() : aircraft.getBarometricAltitude();
		AdsbMessage message = AdsbMessage.airbornePosition(aircraft.getIcao(), aircraft.getCapability(),
				aircraft.getAltitudeSource(), aircraft.getHorizontalRadiusOfContainment(), surveillanceStatus,
				altitude, timeBit, oddFrame, aircraft.getLatitude(), aircraft.getLongitude());
		// Flipped only after encoding, so the first frame after construction or reset is sent with
		// oddFrame false.
		oddFrame = !oddFrame;
		return message;
	}

	/**
	 * After a reset the first frame is even again.
	 */
	@Override
	public void reset()
	{
		super.reset();
		oddFrame = false;
	}

	@Override
	public EMessageType getMessageType()
	{
		return EMessageType.AIRBORNE_POSITION;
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

	public ESurveillanceStatus getSurveillanceStatus()
	{
		return surveillanceStatus;
	}

	public void setSurveillanceStatus(ESurveillanceStatus surveillanceStatus)
	{
		this.surveillanceStatus = surveillanceStatus;
	}

	public boolean isTimeBit()
	{
		return timeBit;
	}

	public void setTimeBit(boolean timeBit)
	{
		this.timeBit = timeBit;
	}
}
