package com.draretia.ssrt.adsb;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.utils.AirborneNic;
import com.draretia.ssrt.utils.Conversions;
import com.draretia.ssrt.utils.Utils;

/**
 * One ADS-B extended squitter (DF 17, 112 bits). The static factories are the encoders of the
 * message types, shared by the responders and the standalone messages. Values are taken in SI
 * units (meters, m/s) and converted to the units of the message here.
 */
public final class AdsbMessage
{
	private static final int DOWNLINK_FORMAT = 17;
	private static final int CPR_SCALE = 1 << 17;

	private final int icao;
	private final EMessageType messageType;
	private final byte[] frame;

	private AdsbMessage(int icao, int capability, EMessageType messageType, boolean[] me)
	{
		this.icao = icao;
		this.messageType = messageType;
		byte[] data = Utils.booleansToBytes(Utils.concatArrays(
				Utils.toBinary(DOWNLINK_FORMAT, 5), Utils.toBinary(capability, 3), Utils.toBinary(icao, 24), me));
		this.frame = Utils.concatArrays(data, Utils.calcParity(data));
	}

	public byte[] getFrame()
	{
		return frame.clone();
	}

	public int getICAO()
	{
		return icao;
	}

	public EMessageType getMessageType()
	{
		return messageType;
	}

	/**
	 * Aircraft identification: a '_' or any other character outside A-Z and 0-9 is sent as a space.
	 */
	public static AdsbMessage identification(int icao, int capability, EEmitterCategory category, String callsign)
	{
		String text = String.format("%-8.8s", callsign == null ? "" : callsign.toUpperCase());
		boolean[][] chars = new boolean[8][];
		for (int i = 0; i < 8; i++)
		{
			char c = text.charAt(i);
			boolean alphanumeric = (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
			// In the 6-bit set A-Z are 1-26, digits keep their ASCII code and space is 32.
			chars[i] = Utils.toBinary(alphanumeric ? c & 0x3F : 32, 6);
		}
		return new AdsbMessage(icao, capability, EMessageType.IDENTIFICATION, Utils.concatArrays(
				Utils.toBinary(category.getTypeCode(), 5), Utils.toBinary(category.getCategoryCode(), 3),
				Utils.concatArrays(chars)));
	}

	/**
	 * Airborne position with CPR coded latitude and longitude; altitude in meters.
	 */
	public static AdsbMessage airbornePosition(int icao, int capability, EAltitudeSource altitudeSource,
			double containmentRadius, ESurveillanceStatus surveillanceStatus, double altitude, boolean timeBit,
			boolean odd, double latitude, double longitude)
	{
		AirborneNic nic = AirborneNic.calculateTypeCodeAndNicSb(altitudeSource, containmentRadius);
		int i = Utils.boolean2int(odd);
		double dLat = 360.0 / (60 - i);
		double yz = Math.floor(CPR_SCALE * Utils.mod(latitude, dLat) / dLat + 0.5);
		double rLat = dLat * (yz / CPR_SCALE + Math.floor(latitude / dLat));
		double dLon = 360.0 / Math.max(numberOfLongitudeZones(rLat) - i, 1);
		double xz = Math.floor(CPR_SCALE * Utils.mod(longitude, dLon) / dLon + 0.5);
		return new AdsbMessage(icao, capability, EMessageType.AIRBORNE_POSITION, Utils.concatArrays(
				Utils.toBinary(nic.typeCode, 5), Utils.toBinary(surveillanceStatus.getCode(), 2),
				Utils.toBinary(nic.nicSb), Utils.toBinary(encodeAltitude(altitudeSource, altitude), 12),
				Utils.toBinary(timeBit), Utils.toBinary(odd),
				Utils.toBinary((int) yz % CPR_SCALE, 17), Utils.toBinary((int) xz % CPR_SCALE, 17)));
	}

	/**
	 * Airborne velocity over ground: east and north velocity and vertical rate in m/s, the
	 * difference of the GNSS altitude from the barometric one in meters.
	 */
	public static AdsbMessage airborneVelocity(int icao, int capability, boolean intentChange, int nacv,
			double eastVelocity, double northVelocity, EVerticalRateSource verticalRateSource, double verticalRate,
			double altitudeDifference)
	{
		double eastKnots = Conversions.ms2knots(eastVelocity);
		double northKnots = Conversions.ms2knots(northVelocity);
		// Subtype 2 (supersonic) counts in 4 kt units.
		int subtype = Math.max(Math.abs(eastKnots), Math.abs(northKnots)) > 1022 ? 2 : 1;
		int unit = subtype == 2 ? 4 : 1;
		double verticalFpm = Conversions.ms2fpm(verticalRate);
		double differenceFeet = Conversions.meters2feet(altitudeDifference);
		return new AdsbMessage(icao, capability, EMessageType.AIRBORNE_VELOCITY, Utils.concatArrays(
				Utils.toBinary(19, 5), Utils.toBinary(subtype, 3), Utils.toBinary(intentChange), Utils.toBinary(false),
				Utils.toBinary(nacv, 3),
				Utils.toBinary(eastKnots < 0), Utils.toBinary(magnitude(eastKnots, unit, 1023), 10),
				Utils.toBinary(northKnots < 0), Utils.toBinary(magnitude(northKnots, unit, 1023), 10),
				Utils.toBinary(verticalRateSource == EVerticalRateSource.BAROMETRIC),
				Utils.toBinary(verticalFpm < 0), Utils.toBinary(magnitude(verticalFpm, 64, 511), 9),
				Utils.toBinary(0, 2),
				Utils.toBinary(differenceFeet < 0), Utils.toBinary(magnitude(differenceFeet, 25, 127), 7)));
	}

	/**
	 * Number of longitude zones at a latitude: 59 at the equator, 2 at +-87 degrees, 1 beyond.
	 */
	static int numberOfLongitudeZones(double latitude)
	{
		if (latitude == 0)
		{
			return 59;
		}
		if (Math.abs(latitude) == 87)
		{
			return 2;
		}
		if (Math.abs(latitude) > 87)
		{
			return 1;
		}
		double cosLat = Math.cos(Math.PI * latitude / 180);
		return (int) Math.floor(2 * Math.PI / Math.acos(1 - (1 - Math.cos(Math.PI / 30)) / (cosLat * cosLat)));
	}

	/**
	 * Barometric: 25 ft steps with the Q bit as the 8th of 12 bits; GNSS: height in meters.
	 */
	private static int encodeAltitude(EAltitudeSource source, double altitude)
	{
		if (source == EAltitudeSource.BAROMETRIC)
		{
			int n = Utils.ensureRange((int) Math.round((Conversions.meters2feet(altitude) + 1000) / 25), 0, 2047);
			return ((n >> 4) << 5) | 0x10 | (n & 0x0F);
		}
		if (source == EAltitudeSource.NO_ALTITUDE)
		{
			return 0;
		}
		return Utils.ensureRange((int) Math.round(altitude), 0, 4095);
	}

	/**
	 * |value| in the given units plus one, limited to the largest value of the field.
	 */
	private static int magnitude(double value, double unit, int max)
	{
		return (int) Math.min(Math.round(Math.abs(value) / unit) + 1, max);
	}
}
