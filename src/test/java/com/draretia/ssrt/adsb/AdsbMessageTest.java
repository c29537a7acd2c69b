package com.draretia.ssrt.adsb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;
import com.draretia.ssrt.utils.Conversions;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

/**
 * The encoders against the reference frames of JOBS.md, through the standalone messages.
 */
class AdsbMessageTest {

    static String hex(AdsbMessage message) {
        return DatatypeConverter.printHexBinary(message.getFrame());
    }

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
}
