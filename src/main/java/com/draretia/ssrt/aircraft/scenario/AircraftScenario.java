package com.draretia.ssrt.aircraft.scenario;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One simulated aircraft's scenario, bound to XML. Field access means JAXB writes the fields
 * directly, so the checks in the setters run only for calls from code, not on unmarshalling.
 * Attributes absent from the XML keep the initial values below.
 */
@SuppressWarnings("unused")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AircraftScenario")
@XmlRootElement(name = "AircraftScenario")
public class AircraftScenario {

    /**
     * Waypoints appear in the document as <Waypoints><Waypoint .../>...</Waypoints>; the list
     * starts empty, not null.
     */
    @XmlElement(name = "Waypoint", required = true)
    @XmlElementWrapper(name = "Waypoints", required = true)
    private List<Waypoint> waypoints = new ArrayList<>();

    @XmlAttribute(required = true)
    private int icao;

    @XmlAttribute(required = true)
    private String callsign;

    @XmlAttribute
    private EEmitterCategory emitterCategory = EEmitterCategory.NO_INFORMATION;

    @XmlAttribute
    private long startTime = 0L;

    @XmlAttribute
    private EAltitudeSource altitudeSource = EAltitudeSource.BAROMETRIC;

    @XmlAttribute
    private double horizontalRadiusOfContainment = 0.0;

    @XmlAttribute
    private double horizontalVelocityError = 0.0;

    @XmlAttribute
    private EVerticalRateSource verticalRateSource = EVerticalRateSource.GEOMETRIC;

    @XmlAttribute
    private int capability = 5;

    @XmlAttribute
    private double geometricAltitudeError = 0.0;

    @XmlAttribute
    private double barometricAltitudeError = 0.0;

    @XmlAttribute
    private boolean transponderEnabled = true;


    public boolean isTransponderEnabled() {
        return transponderEnabled;
    }

    public void setTransponderEnabled(boolean transponderEnabled) {
        this.transponderEnabled = transponderEnabled;
    }

    public double getBarometricAltitudeError() {
        return barometricAltitudeError;
    }

    public void setBarometricAltitudeError(double barometricAltitudeError) {
        this.barometricAltitudeError = barometricAltitudeError;
    }

    public double getGeometricAltitudeError() {
        return geometricAltitudeError;
    }

    public void setGeometricAltitudeError(double geometricAltitudeError) {
        this.geometricAltitudeError = geometricAltitudeError;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Negative start times are stored as 0, e.g. -500 becomes 0.
     */
    public void setStartTime(long startTime) {
        this.startTime = Math.max(0, startTime);
    }

    public EEmitterCategory getEmitterCategory() {
        return emitterCategory;
    }

    public void setEmitterCategory(EEmitterCategory emitterCategory) {
        this.emitterCategory = emitterCategory;
    }

    public String getCallsign() {
        return callsign;
    }

    /**
     * null is checked first so length() cannot throw. The value must be exactly 8 characters, each
     * a letter of either case, a digit or an underscore. The pattern uses *, so the length check
     * alone fixes the count.
     */
    public void setCallsign(String callsign) {
        if (callsign == null)
            throw new IllegalArgumentException("Aircraft Identification is null!");
        if (callsign.length() != 8)
            throw new IllegalArgumentException("Aircraft Identification must be exactly 8 characters long!");
        if (!Pattern.matches("[A-Za-z_0-9]*", callsign))
            throw new IllegalArgumentException("Aircraft Identification can only contain following characters: [ABCDEFGHIJKLMNOPQRSTUVWXYZ_0123456789]");
        this.callsign = callsign;
    }

    public int getIcao() {
        return icao;
    }

    public void setIcao(int icao) {
        this.icao = icao;
    }


    /**
     * Returns the stored list itself, so changes made through it alter this scenario.
     */
    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    /**
     * Keeps the given reference as is, without copying it or checking for null.
     */
    public void setWaypoints(List<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }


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

    public double getHorizontalVelocityError() {
        return horizontalVelocityError;
    }

    public void setHorizontalVelocityError(double horizontalVelocityError) {
        this.horizontalVelocityError = horizontalVelocityError;
    }

    public EVerticalRateSource getVerticalRateSource() {
        return verticalRateSource;
    }

    public void setVerticalRateSource(EVerticalRateSource verticalRateSource) {
        this.verticalRateSource = verticalRateSource;
    }

    public int getCapability() {
        return capability;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

}
