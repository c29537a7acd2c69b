package com.draretia.ssrt.aircraft;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.aircraft.scenario.AircraftScenario;
import com.draretia.ssrt.responder.Responder;
import com.draretia.ssrt.responder.responders.AirbornePositionResponder;
import com.draretia.ssrt.responder.responders.AirborneVelocityResponder;
import com.draretia.ssrt.responder.responders.IdentificationResponder;
import com.draretia.ssrt.utils.AutocorrelatedGaussianGenerator;
import com.draretia.ssrt.utils.Conversions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A simulated aircraft: it flies the route of its scenario and its transponder, a responder for
 * each message type, sends while it is ACTIVE and the scenario's transponder is enabled. The
 * transponder settings are kept in the scenario.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Aircraft", propOrder = {"scenario", "responders"})
public class Aircraft
{
	@XmlElement(name = "AircraftScenario", required = true)
	private AircraftScenario scenario;

	@XmlElementWrapper(name = "Responders", required = true)
	@XmlElements(value = {
		@XmlElement(name = "AirbornePositionResponder", type = AirbornePositionResponder.class),
		@XmlElement(name = "AirborneVelocityResponder", type = AirborneVelocityResponder.class),
		@XmlElement(name = "IdentificationResponder", type = IdentificationResponder.class)
	})
	private List<Responder> responders = new ArrayList<>();

	@XmlTransient
	private LocationEmulator location;

	@XmlTransient
	private final AutocorrelatedGaussianGenerator barometricNoise = new AutocorrelatedGaussianGenerator();

	@XmlTransient
	private final AutocorrelatedGaussianGenerator geometricNoise = new AutocorrelatedGaussianGenerator();

	public Aircraft(AircraftScenario scenario)
	{
		this.scenario = scenario;
		responders.add(new AirbornePositionResponder(this));
		responders.add(new AirborneVelocityResponder(this));
		responders.add(new IdentificationResponder(this));
		reset();
	}

	/**
	 * For JAXB.
	 */
	private Aircraft()
	{
	}

	/**
	 * JAXB callback: the responders have already taken this aircraft as their parent.
	 */
	private void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
	{
		reset();
	}

	public void simulationStep(long simulationTime)
	{
		location.update(simulationTime - scenario.getStartTime());
		if (getAircraftStatus(simulationTime) == EAircraftStatus.ACTIVE && scenario.isTransponderEnabled())
		{
			for (Responder responder : responders)
			{
				responder.simulationStep(simulationTime);
			}
		}
	}

	/**
	 * Back to time 0: the route is read again from the scenario and the responders start anew.
	 */
	public void reset()
	{
		location = new LocationEmulator(scenario.getWaypoints());
		location.update(-scenario.getStartTime());
		for (Responder responder : responders)
		{
			responder.reset();
		}
	}

	public EAircraftStatus getAircraftStatus(long simulationTime)
	{
		long elapsed = simulationTime - scenario.getStartTime();
		if (elapsed < 0)
		{
			return EAircraftStatus.WAITING;
		}
		return elapsed >= location.getDuration() ? EAircraftStatus.FINISHED : EAircraftStatus.ACTIVE;
	}

	public AircraftScenario getScenario()
	{
		return scenario;
	}

	public void setScenario(AircraftScenario scenario)
	{
		this.scenario = scenario;
		reset();
	}

	public List<Responder> getResponders()
	{
		return responders;
	}

	public int getIcao()
	{
		return scenario.getIcao();
	}

	public double getLatitude()
	{
		return location.getLatitude();
	}

	public double getLongitude()
	{
		return location.getLongitude();
	}

	/**
	 * True altitude in meters.
	 */
	public double getAltitude()
	{
		return location.getAltitude();
	}

	/**
	 * Altitude that the barometric source reports, with its error, in meters.
	 */
	public double getBarometricAltitude()
	{
		return getAltitude() + scenario.getBarometricAltitudeError() * barometricNoise.nextValue();
	}

	/**
	 * Altitude that the GNSS source reports, with its error, in meters.
	 */
	public double getGeometricAltitude()
	{
		return getAltitude() + scenario.getGeometricAltitudeError() * geometricNoise.nextValue();
	}

	public double getSpeedKmh()
	{
		return Conversions.ms2kmh(location.getSpeed());
	}

	public double getGroundSpeedMs()
	{
		return location.getGroundSpeed();
	}

	/**
	 * Vertical rate in m/s, positive when climbing.
	 */
	public double getVerticalRate()
	{
		return location.getVerticalRate();
	}

	public double getBearing()
	{
		return location.getBearing();
	}

	public int getCapability()
	{
		return scenario.getCapability();
	}

	public void setCapability(int capability)
	{
		scenario.setCapability(capability);
	}

	public EAltitudeSource getAltitudeSource()
	{
		return scenario.getAltitudeSource();
	}

	public void setAltitudeSource(EAltitudeSource altitudeSource)
	{
		scenario.setAltitudeSource(altitudeSource);
	}

	public EVerticalRateSource getVerticalRateSource()
	{
		return scenario.getVerticalRateSource();
	}

	public void setVerticalRateSource(EVerticalRateSource verticalRateSource)
	{
		scenario.setVerticalRateSource(verticalRateSource);
	}

	public double getHorizontalRadiusOfContainment()
	{
		return scenario.getHorizontalRadiusOfContainment();
	}

	public void setHorizontalRadiusOfContainment(double horizontalRadiusOfContainment)
	{
		scenario.setHorizontalRadiusOfContainment(horizontalRadiusOfContainment);
	}

	public double getHorizontalVelocityError()
	{
		return scenario.getHorizontalVelocityError();
	}

	public void setHorizontalVelocityError(double horizontalVelocityError)
	{
		scenario.setHorizontalVelocityError(horizontalVelocityError);
	}

	public double getGeometricAltitudeError()
	{
		return scenario.getGeometricAltitudeError();
	}

	public void setGeometricAltitudeError(double geometricAltitudeError)
	{
		scenario.setGeometricAltitudeError(geometricAltitudeError);
	}

	public double getBarometricAltitudeError()
	{
		return scenario.getBarometricAltitudeError();
	}

	public void setBarometricAltitudeError(double barometricAltitudeError)
	{
		scenario.setBarometricAltitudeError(barometricAltitudeError);
	}
}
