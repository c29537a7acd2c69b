/*
 * Holds the fixed values of a single airborne velocity message, set in code or read from XML
 * attributes. Each getResponse call encodes them with the inherited ICAO address and capability.
 * The velocity is given already split into east and north parts, while the responder derives those
 * parts from bearing and ground speed.
 */
package com.draretia.ssrt.responder.standalone_messages;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One airborne velocity message: velocities and vertical rate in m/s (east, north and up
 * positive), the GNSS altitude's difference from the barometric one in meters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AirborneVelocityMessage extends StandaloneMessage {
    @XmlAttribute
    private boolean intentChangeFlag = false;
    /**
     * Not sent as is: getResponse maps it to a NACv category through Utils.determineNACv.
     */
    @XmlAttribute
    private double horizontalVelocityError = 0;
    /**
     * Signed, with west and south negative; the reference test sets −8 kt east and −159 kt north.
     * A component over 1022 kt switches the frame to the 4 kt supersonic units.
     */
    @XmlAttribute
    private double eastVelocity = 0;
    @XmlAttribute
    private double northVelocity = 0;
    @XmlAttribute
    private EVerticalRateSource verticalRateSource = EVerticalRateSource.GEOMETRIC;
    /**
     * Negative when descending, as AircraftTest expects for its 832 ft/min descent. A rate past
     * the field's top is capped, so 40000 ft/min is sent as 511.
     */
    @XmlAttribute
    private double verticalRate = 0;
    /**
     * Geometric minus barometric altitude in meters. A difference of 0 is encoded as 1 in its
     * 7-bit field.
     */
    @XmlAttribute
    private double altitudeDifference = 0;

    public boolean isIntentChangeFlag() {
        return intentChangeFlag;
    }

    public void setIntentChangeFlag(boolean intentChangeFlag) {
        this.intentChangeFlag = intentChangeFlag;
    }

    public double getHorizontalVelocityError() {
        return horizontalVelocityError;
    }

    public void setHorizontalVelocityError(double horizontalVelocityError) {
        this.horizontalVelocityError = horizontalVelocityError;
    }

    public double getEastVelocity() {
        return eastVelocity;
    }

    public void setEastVelocity(double eastVelocity) {
        this.eastVelocity = eastVelocity;
    }

    public double getNorthVelocity() {
        return northVelocity;
    }

    public void setNorthVelocity(double northVelocity) {
        this.northVelocity = northVelocity;
    }

    public EVerticalRateSource getVerticalRateSource() {
        return verticalRateSource;
    }

    public void setVerticalRateSource(EVerticalRateSource verticalRateSource) {
        this.verticalRateSource = verticalRateSource;
    }

    public double getVerticalRate() {
        return verticalRate;
    }

    public void setVerticalRate(double verticalRate) {
        this.verticalRate = verticalRate;
    }

    public double getAltitudeDifference() {
        return altitudeDifference;
    }

    public void setAltitudeDifference(double altitudeDifference) {
        this.altitudeDifference = altitudeDifference;
    }

    @Override
    public AdsbMessage getResponse() {
        return AdsbMessage.airborneVelocity(icao, capability, intentChangeFlag,
                Utils.determineNACv(horizontalVelocityError, true), eastVelocity, northVelocity,
                verticalRateSource, verticalRate, altitudeDifference);
    }

    @Override
    public EMessageType getMessageType() {
        return EMessageType.AIRBORNE_VELOCITY;
    }
}
