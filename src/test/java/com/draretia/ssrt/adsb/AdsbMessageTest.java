/*
 * Checks the ADS-B encoders bit for bit. Three tests build standalone messages and compare the
 * whole 112-bit frame, in hexadecimal, with a known frame. One test calls AdsbMessage directly and
 * reads single fields out of the frame with bits. All standalone messages get capability 5 and the
 * given ICAO address through the message helper.
 */
package com.draretia.ssrt.adsb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;
import com.draretia.ssrt.utils.Conversions;
import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

/**
 * The encoders against the reference frames of JOBS.md, through the standalone messages.
 */
class AdsbMessageTest {

    /**
     * Uppercase hexadecimal of the frame bytes, the form the expected strings are written in.
     */
    static String hex(AdsbMessage message) {
        return DatatypeConverter.printHexBinary(message.getFrame());
    }

    /**
     * Sets the fields every standalone message shares and returns the same object, still typed as
     * its subclass, so its own setters can follow.
     */
    private static <T extends StandaloneMessage> T message(T msg, int icao) {
        msg.setIcao(icao);
        msg.setCapability(5);
        return msg;
    }

    @Test
    void identificationMatchesReferenceFrame() {
        IdentificationMessage msg = message(new IdentificationMessage(), 0x4840D6);
        msg.setEmitterCategory(EEmitterCategory.NO_INFORMATION);
        msg.setCallsign("KLM1023_");
        assertEquals("8D4840D6202CC371C32CE0576098", hex(msg.getResponse()));
    }

    @Test
    void airbornePositionMatchesReferenceFrame() {
        AirbornePositionMessage msg = message(new AirbornePositionMessage(), 0x40621D);
        msg.setAltitudeSource(EAltitudeSource.BAROMETRIC);
        msg.setHorizontalRadiusOfContainment(100);
        msg.setAltitude(Conversions.feet2meters(38000));
        msg.setLatitude(52.2572021484375);
        msg.setLongitude(3.91937255859375);
        assertEquals("8D40621D58C382D690C8AC2863A7", hex(msg.getResponse()));
    }

    @Test
    void airborneVelocityMatchesReferenceFrame() {
        AirborneVelocityMessage msg = message(new AirborneVelocityMessage(), 0x485020);
        msg.setHorizontalVelocityError(10);
        msg.setEastVelocity(Conversions.knots2ms(-8));
        msg.setNorthVelocity(Conversions.knots2ms(-159));
        msg.setVerticalRateSource(EVerticalRateSource.GEOMETRIC);
        msg.setVerticalRate(Conversions.fpm2ms(-832));
        msg.setAltitudeDifference(Conversions.feet2meters(550));
        assertEquals("8D48502099040994083817EC31F4", hex(msg.getResponse()));
    }

    /**
     * Bits of the frame from the given 1-based bit, the first bit being the DF's highest.
     */
    private static int bits(AdsbMessage message, int first, int length) {
        // Reads the frame as an unsigned number and shifts the wanted field down to the lowest
        // bits before masking. For first 33 and length 5 the shift is 112 − 33 − 5 + 1 = 75, which
        // leaves bits 33 to 37 at the bottom, and the mask is 31. The length must stay below 32,
        // since intValue keeps only 32 bits.
        return new java.math.BigInteger(1, message.getFrame()).shiftRight(112 - first - length + 1)
                .intValue() & ((1 << length) - 1);
    }

    @Test
    void altitudeSourcesCprFormatAndSupersonicVelocityAreEncoded() {
        // GNSS height: type code 20 to 22 and the height in meters; no altitude: zero.
        AdsbMessage gnss = AdsbMessage.airbornePosition(1, 5, EAltitudeSource.GNSS, 5, ESurveillanceStatus.SPI,
                1234.4, true, true, 10, 20);
        assertEquals(20, bits(gnss, 33, 5));
        assertEquals(3, bits(gnss, 38, 2));
        assertEquals(1234, bits(gnss, 41, 12));
        assertEquals(1, bits(gnss, 53, 1));
        assertEquals(1, bits(gnss, 54, 1));
        // Odd frame: Dlat = 360 / 59.
        double dLat = 360.0 / 59;
        // Worked value: 10 / (360/59) = 1.6389 zones, whose fraction 0.6389 times 131072 is
        // 83740.4, so 83740 is expected in the 17 bits starting at bit 55.
        assertEquals((int) Math.floor(131072 * Utils.mod(10, dLat) / dLat + 0.5) % 131072, bits(gnss, 55, 17));
        AdsbMessage none = AdsbMessage.airbornePosition(1, 5, EAltitudeSource.NO_ALTITUDE, 100, ESurveillanceStatus.NO_CONDITION,
                1234, false, false, 10, 20);
        assertEquals(0, bits(none, 41, 12));
        assertEquals(11, bits(none, 33, 5));

        // Zone counts fall from 59 at the equator to 1 near the poles; the −87 case covers
        // southern latitudes.
        assertEquals(59, AdsbMessage.numberOfLongitudeZones(0));
        assertEquals(36, AdsbMessage.numberOfLongitudeZones(52.2572));
        assertEquals(2, AdsbMessage.numberOfLongitudeZones(-87));
        assertEquals(1, AdsbMessage.numberOfLongitudeZones(88));

        // Over 1022 kt: subtype 2 in 4 kt units; the vertical rate is capped at its field's top.
        AdsbMessage fast = AdsbMessage.airborneVelocity(1, 5, true, 2, Conversions.knots2ms(1100), Conversions.knots2ms(40),
                EVerticalRateSource.BAROMETRIC, Conversions.fpm2ms(40000), 0);
        assertEquals(2, bits(fast, 38, 3));
        assertEquals(1, bits(fast, 41, 1));
        assertEquals(2, bits(fast, 43, 3));
        assertEquals(0, bits(fast, 46, 1));
        // 1100 / 4 = 275, plus 1 gives 276 for east; for north, 40 / 4 = 10, plus 1 gives 11.
        // 40000 ft/min would need 40000 / 64 + 1 = 626, above the 9-bit top of 511, so 511 is
        // sent.
        assertEquals(276, bits(fast, 47, 10));
        assertEquals(11, bits(fast, 58, 10));
        assertEquals(1, bits(fast, 68, 1));
        assertEquals(0, bits(fast, 69, 1));
        assertEquals(511, bits(fast, 70, 9));
        assertEquals(1, bits(fast, 82, 7));
    }
}
