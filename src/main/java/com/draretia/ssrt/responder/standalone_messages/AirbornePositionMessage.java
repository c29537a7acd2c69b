/*
 * Holds the fixed values of a single airborne position message, set in code or read from XML
 * attributes. Each getResponse call encodes them together with the ICAO address and capability
 * inherited from StandaloneMessage. Unlike the responder, the CPR parity is a stored field chosen
 * by the caller and is never flipped between calls.
 */
package com.draretia.ssrt.responder.standalone_messages;

import com.draretia.ssrt.adsb.AdsbMessage;
import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.responder.StandaloneMessage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One airborne position message; altitude in meters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AirbornePositionMessage extends StandaloneMessage {
    @XmlAttribute
    private EAltitudeSource altitudeSource = EAltitudeSource.BAROMETRIC;
    /**
     * Together with altitudeSource it picks the type code: in AdsbMessageTest a radius of 5 with
     * GNSS gives type code 20, and 100 with NO_ALTITUDE gives 11.
     */
    @XmlAttribute
    private double horizontalRadiusOfContainment = 0;
    @XmlAttribute
    private ESurveillanceStatus surveillanceStatus = ESurveillanceStatus.NO_CONDITION;
    /**
     * In meters; AdsbMessageTest converts the reference 38000 ft with Conversions.feet2meters
     * before setting it. With NO_ALTITUDE the encoded altitude field is zero whatever this holds.
     */
    @XmlAttribute
    private double altitude = 0;
    @XmlAttribute
    private boolean timeBit = false;
    /**
     * False encodes the even CPR frame; the odd frame uses latitude zones of 360/59 degrees.
     */
    @XmlAttribute
    private boolean oddFrame = false;
    @XmlAttribute
    private double latitude = 0;
    @XmlAttribute
    private double longitude = 0;

    public EAltitudeSource getAltitudeSource() {
        return altitudeSource;
    }

    public void setAltitudeSource(EAltitudeSource altitudeSource) {
        this.altitudeSource = altitudeSource;
    }

    public double getHorizontalRadiusOfContainment() {
        return horizontalRadiusOfContainment;
    }

    public void setHorizontalRadiusOfContainment(double horizontalRadiusOfContainment) {
        this.horizontalRadiusOfContainment = horizontalRadiusOfContainment;
    }

    public ESurveillanceStatus getSurveillanceStatus() {
        return surveillanceStatus;
    }

    public void setSurveillanceStatus(ESurveillanceStatus surveillanceStatus) {
        this.surveillanceStatus = surveillanceStatus;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public boolean isTimeBit() {
        return timeBit;
    }

    public void setTimeBit(boolean timeBit) {
        this.timeBit = timeBit;
    }

    public boolean isOddFrame() {
        return oddFrame;
    }

    public void setOddFrame(boolean oddFrame) {
        this.oddFrame = oddFrame;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public AdsbMessage getResponse() {
        return AdsbMessage.airbornePosition(icao, capability, altitudeSource, horizontalRadiusOfContainment,
                surveillanceStatus, altitude, timeBit, oddFrame, latitude, longitude);
    }

    @Override
    public EMessageType getMessageType() {
        return EMessageType.AIRBORNE_POSITION;
    }
}
