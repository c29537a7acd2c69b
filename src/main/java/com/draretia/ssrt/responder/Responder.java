package com.draretia.ssrt.responder;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base for periodic transmitters. Each one counts down a delay once per simulation step and sends
 * when it reaches zero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Responder
{

	/**
	 * One sink shared by every responder. While it is null, the countdown still runs and responses
	 * are dropped.
	 */
	@XmlTransient
	private static IResponderOutput output;

	@XmlTransient
	protected int currentDelay;

	@XmlTransient
	protected int lastDelay;

	@XmlAttribute
	protected int minimumDelay;

	@XmlAttribute
	protected int maximumDelay;

	@XmlAttribute
	private boolean enabled = true;

	@XmlTransient
	protected Aircraft aircraft;

	public Responder(Aircraft aircraft, int minimumDelay, int maximumDelay)
	{
		this.aircraft = aircraft;
		this.minimumDelay = minimumDelay;
		this.maximumDelay = maximumDelay;
		// Random start between 0 and maximumDelay, so aircraft do not all transmit on the first
		// step.
		this.currentDelay = Utils.randomIntBetween(0, maximumDelay);
		this.lastDelay = 0;
	}
	
	protected Responder(int minimumDelay, int maximumDelay)
	{
		this.currentDelay = 0;
		this.lastDelay = 0;
		this.minimumDelay = minimumDelay;
		this.maximumDelay = maximumDelay;
	}

	/**
	 * JAXB callback. The parent must be an Aircraft, so a Responder element may only appear inside
	 * one. Maximum is raised to at least minimum.
	 */
	private void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
	{
		aircraft = (Aircraft) parent;
		maximumDelay = Math.max(minimumDelay, maximumDelay);
		currentDelay = Utils.randomIntBetween(0, maximumDelay);
		lastDelay = 0;
	}

	public int getMaximumDelay()
	{
		return maximumDelay;
	}
	
	public void setMaximumDelay(int maximumDelay)
	{
		// Keeps maximum strictly above minimum. Setting the minimum first can clamp it against the
		// old maximum.
		this.maximumDelay = Utils.ensureRange(maximumDelay, minimumDelay + 1, Integer.MAX_VALUE);
	}
	
	public int getMinimumDelay()
	{
		return minimumDelay;
	}
	
	public void setMinimumDelay(int minimumDelay)
	{
		// Clamped into [1, maximumDelay - 1].
		this.minimumDelay = Utils.ensureRange(minimumDelay, 1, maximumDelay - 1);
	}

	public static IResponderOutput getOutput()
	{
		return output;
	}

	public static void setOutput(IResponderOutput aOutput)
	{
		output = aOutput;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void simulationStep(long simulationTime)
	{
		if (enabled)
		{
			// Subtracting in long means this check cannot wrap around at Integer.MIN_VALUE.
			if ((currentDelay - 1L) < 0L)
			{
				if (output != null)
				{
					output.sendResponse(new Response(getMessage(), simulationTime, aircraft.getLatitude(), aircraft.getLongitude(), aircraft.getAltitude()));
				}

				// Intervals alternate. A random one is followed by its complement, so each pair
				// sums to min + max. Example: with min 400 and max 600, a random 450 is followed
				// by 550.
				if (lastDelay == 0)
				{
					currentDelay += Utils.randomIntBetween(minimumDelay, maximumDelay);
					lastDelay = currentDelay;
				}
				else
				{
					currentDelay += (maximumDelay - (lastDelay - minimumDelay));
					lastDelay = 0;
				}
			}

			currentDelay -= 1;
		}
	}

	public void reset()
	{
		currentDelay = Utils.randomIntBetween(1, maximumDelay);
		lastDelay = 0;
	}

	protected abstract AdsbMessage getMessage();
	
	public abstract EMessageType getMessageType();
	
	public abstract int getDefaultMaximumDelay();

	public abstract int getDefaultMinimumDelay();
}
