package com.draretia.ssrt.responder;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Only the annotated getters are written to XML. The fields themselves are never marshalled.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "Message")
public class Response
{
	/**
	 * NaN source coordinates mark responses that do not come from an aircraft.
	 */
	private final AdsbMessage message;
	private final long timestamp;
	private final double sourceLatitude;
	private final double sourceLongitude;
	private final double sourceAltitude;

	public Response(AdsbMessage message, long timestamp, double sourceLatitude, double sourceLongitude, double sourceAltitude)
	{
		this.message = message;
		this.timestamp = timestamp;
		this.sourceLatitude = sourceLatitude;
		this.sourceLongitude = sourceLongitude;
		this.sourceAltitude = sourceAltitude;
	}
	
	/**
	 * Exists only for JAXB. The message is null here, so any getter that reads the message would
	 * throw.
	 */
	private Response()
	{
		this.message = null;
		this.timestamp = 0;
		this.sourceLatitude = Double.NaN;
		this.sourceLongitude = Double.NaN;
		this.sourceAltitude = Double.NaN;
	}	

	public long getTimestamp()
	{
		return timestamp;
	}

	public byte[] getAdsbFrame()
	{
		return message.getFrame();
	}
	
	@XmlAttribute(name="timestamp")
	public long getTimestampNanosec()
	{
		// Scales the timestamp by 10^6 for the XML attribute. For example, 5 becomes 5000000.
		return timestamp * 1000000;
	}
	
	@XmlAttribute(name="ICAO")
	public String getIcaoHex()
	{
		return Utils.icaoToHexString(message.getICAO());
	}

	@XmlValue
	public String getMessageHex()
	{
		return DatatypeConverter.printHexBinary(getAdsbFrame());
	}
	
	@XmlAttribute(name="sourceLatitude")
	public double getSourceLatitude()
	{
		return sourceLatitude;
	}
	
	@XmlAttribute(name="sourceLongitude")
	public double getSourceLongitude()
	{
		return sourceLongitude;
	}
	
	@XmlAttribute(name="sourceAltitude")
	public double getSourceAltitude()
	{
		return sourceAltitude;
	}
	
	@XmlAttribute(name = "messageType")
	public EMessageType getMessageType()
	{
		return message.getMessageType();
	}
}
