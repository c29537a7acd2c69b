/*
 * Sends identification messages whose emitter category and callsign are read from the aircraft's
 * scenario at every send, so a scenario change shows in the next frame. The responder holds no
 * message fields of its own.
 */
package com.draretia.ssrt.responder.responders;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.responder.Responder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Sends the aircraft's callsign and emitter category.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationResponder extends Responder
{
	/**
	 * A much longer gap than the 400 to 600 of the position and velocity responders; AircraftTest
	 * runs to 5200 so that one identification is surely sent.
	 */
	public static final int DEFAULT_MINIMUM_DELAY = 4800;
	public static final int DEFAULT_MAXIMUM_DELAY = 5200;

	public IdentificationResponder(Aircraft aircraft)
	{
		super(aircraft, DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	/**
	 * For JAXB.
	 */
	private IdentificationResponder()
	{
		super(DEFAULT_MINIMUM_DELAY, DEFAULT_MAXIMUM_DELAY);
	}

	@Override
	protected AdsbMessage getMessage()
	{
		return AdsbMessage.identification(aircraft.getIcao(), aircraft.getCapability(),
				aircraft.getScenario().getEmitterCategory(), aircraft.getScenario().getCallsign());
	}

	@Override
	public EMessageType getMessageType()
	{
		return EMessageType.IDENTIFICATION;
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
}
