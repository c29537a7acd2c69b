package com.draretia.ssrt.aircraft.scenario;

import com.draretia.ssrt.utils.Utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One route point. With field access, XML values are written without passing through the setter
 * bounds below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Waypoint")
public class Waypoint {

    @XmlAttribute(name = "latitude", required = true)
    protected double latitude;
    @XmlAttribute(name = "longitude", required = true)
    protected double longitude;
    @XmlAttribute(name = "altitude", required = true)
    protected double altitude;
    /**
     * 800 stays in place when neither setSpeed nor the XML supplies a speed.
     */
    @XmlAttribute(name = "speed", required = true)
    protected double speed = 800;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        // Latitude bounds are -90 to 90 and longitude -180 to 180 degrees. Altitude is bounded
        // -1000 to 100000 and speed 1 to 10000.
        this.latitude = Utils.ensureRange(latitude, -90.0, 90.0);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = Utils.ensureRange(longitude, -180.0, 180.0);
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = Utils.ensureRange(altitude, -1000.0, 100000.0);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = Utils.ensureRange(speed, 1.0, 10000.0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Waypoint{");
        sb.append("latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", altitude=").append(altitude);
        sb.append(", speed=").append(speed);
        sb.append('}');
        return sb.toString();
    }
}
