/*
 * Drives an Aircraft through its scenario one millisecond at a time. The tests check the position,
 * speeds and status it reports along the route, and when and what its responders send. Responses
 * go to a Collector installed as the static Responder output, which clearOutput removes after each
 * test. Waypoints take degrees, meters and a leg speed in km/h.
 */
package com.draretia.ssrt.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.utils.Conversions;
import com.draretia.ssrt.aircraft.scenario.AircraftScenario;
import com.draretia.ssrt.aircraft.scenario.Waypoint;
import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Responder;
import com.draretia.ssrt.responder.Response;

import java.util.ArrayList;
import java.util.List;

import org.gavaghan.geodesy.GlobalCoordinates;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Motion along the route, the status it gives, and when the transponder sends.
 */
class AircraftTest {

    /**
     * Collects every response that the responders send.
     */
    static class Collector implements IResponderOutput {
        final List<Response> responses = new ArrayList<>();

        @Override
        public void sendResponse(Response response) {
            responses.add(response);
        }

        @Override
        public void reset() {
            responses.clear();
        }

        /**
         * Timestamps of one message type in send order; the delay test takes differences of
         * neighbours.
         */
        List<Long> times(EMessageType type) {
            List<Long> times = new ArrayList<>();
            responses.stream().filter(r -> r.getMessageType() == type).forEach(r -> times.add(r.getTimestamp()));
            return times;
        }
    }

    static Waypoint waypoint(double latitude, double longitude, double altitude, double speed) {
        Waypoint wp = new Waypoint();
        wp.setLatitude(latitude);
        wp.setLongitude(longitude);
        wp.setAltitude(altitude);
        wp.setSpeed(speed);
        return wp;
    }

    static Aircraft aircraft(long startTime, Waypoint... waypoints) {
        AircraftScenario scenario = new AircraftScenario();
        scenario.setIcao(0xABCDEF);
        scenario.setCallsign("TEST1234");
        scenario.setStartTime(startTime);
        scenario.getWaypoints().addAll(List.of(waypoints));
        return new Aircraft(scenario);
    }

    /**
     * Installs a fresh collector and steps every millisecond from 0 to until inclusive, so a run
     * to 600 covers a whole 400 to 600 delay.
     */
    static Collector run(Aircraft aircraft, long until) {
        Collector collector = new Collector();
        Responder.setOutput(collector);
        for (long t = 0; t <= until; t++) {
            aircraft.simulationStep(t);
        }
        return collector;
    }

    @AfterEach
    void clearOutput() {
        // The output is static and shared by every responder, so a collector left set would gather
        // responses from later tests.
        Responder.setOutput(null);
    }

    @Test
    void positionOnALegFollowsTheGeodesicAtTheLegSpeedWithLinearAltitude() {
        // 360 km/h is 100 m/s along the path; the path climbs 1000 m.
        Aircraft aircraft = aircraft(1000, waypoint(10, 20, 0, 360), waypoint(10.1, 20, 1000, 500), waypoint(10.2, 20, 1000, 500));
        // Ground distance of the first leg, about 11 km due north; the flown path is the
        // hypotenuse of this distance and the 1000 m climb.
        double distance = LocationEmulator.GEODETIC_CALCULATOR.calculateGeodeticCurve(LocationEmulator.REFERENCE_MODEL,
                new GlobalCoordinates(10, 20), new GlobalCoordinates(10.1, 20)).getEllipsoidalDistance();
        double pathLength = Math.hypot(distance, 1000);
        // 50 s after the start time the aircraft has flown 5000 m along the path.
        aircraft.simulationStep(51000);
        // Only the horizontal share of the 5000 m is laid along the geodesic, heading north
        // (bearing 0) from the first waypoint. Altitude and the rates take the vertical share in
        // the same ratio.
        GlobalCoordinates expected = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                LocationEmulator.REFERENCE_MODEL, new GlobalCoordinates(10, 20), 0, 5000 * distance / pathLength);
        assertEquals(expected.getLatitude(), aircraft.getLatitude(), 1e-9);
        assertEquals(20, aircraft.getLongitude(), 1e-9);
        assertEquals(5000 * 1000 / pathLength, aircraft.getAltitude(), 1e-6);
        assertEquals(360, aircraft.getSpeedKmh(), 1e-9);
        assertEquals(100 * distance / pathLength, aircraft.getGroundSpeedMs(), 1e-9);
        assertEquals(100 * 1000 / pathLength, aircraft.getVerticalRate(), 1e-9);
        // Due north may come out as a bearing near 0 or near 360, so the smaller distance to north
        // is compared.
        assertEquals(0, Math.min(aircraft.getBearing(), 360 - aircraft.getBearing()), 1e-6);
        // With no altitude error the true altitude is reported.
        assertEquals(aircraft.getAltitude(), aircraft.getBarometricAltitude(), 0);
        assertEquals(aircraft.getAltitude(), aircraft.getGeometricAltitude(), 0);

        // The second leg is flown at the second waypoint's speed.
        long secondLegStart = 1000 + (long) Math.ceil(10 * pathLength);
        aircraft.simulationStep(secondLegStart + 1000);
        assertEquals(500, aircraft.getSpeedKmh(), 1e-9);
        assertEquals(1000, aircraft.getAltitude(), 1e-9);
    }

    @Test
    void statusIsWaitingBeforeTheStartActiveOnTheRouteAndFinishedAtItsEnd() {
        Aircraft aircraft = aircraft(500, waypoint(0, 0, 100, 36), waypoint(0, 0.001, 100, 36));
        // Route duration in ms as LocationEmulator computes it; 36 km/h over 0.001 degree of
        // longitude at the equator gives about 11 s.
        double duration = new LocationEmulator(aircraft.getScenario().getWaypoints()).getDuration();
        assertEquals(EAircraftStatus.WAITING, aircraft.getAircraftStatus(499));
        // The start time is inclusive, and the aircraft stays active up to the last whole
        // millisecond of the duration; the first millisecond past it is finished.
        assertEquals(EAircraftStatus.ACTIVE, aircraft.getAircraftStatus(500));
        assertEquals(EAircraftStatus.ACTIVE, aircraft.getAircraftStatus(500 + (long) duration - 1));
        assertEquals(EAircraftStatus.FINISHED, aircraft.getAircraftStatus(500 + (long) Math.ceil(duration)));

        // Before the start the aircraft sits at its first waypoint with zero speed; after the end
        // it stays at the last one, also with zero speed.
        aircraft.simulationStep(100);
        assertEquals(0, aircraft.getLongitude(), 0);
        assertEquals(0, aircraft.getSpeedKmh(), 0);
        aircraft.simulationStep(500 + (long) duration + 10);
        assertEquals(0.001, aircraft.getLongitude(), 1e-12);
        assertEquals(0, aircraft.getSpeedKmh(), 0);

        aircraft.reset();
        assertEquals(0, aircraft.getLongitude(), 0);
    }

    @Test
    void transponderSendsOnlyWhileActiveAndEnabled() {
        // 36 km/h over about 111 m: active from 2000 ms for about 11 s.
        Aircraft aircraft = aircraft(2000, waypoint(0, 0, 100, 36), waypoint(0, 0.001, 100, 36));
        Collector collector = run(aircraft, 20000);
        // Position and velocity each send every 400 to 600 ms over about 11 s, so well over 20
        // responses are expected.
        assertTrue(collector.responses.size() > 20);
        double duration = new LocationEmulator(aircraft.getScenario().getWaypoints()).getDuration();
        for (Response response : collector.responses) {
            assertTrue(response.getTimestamp() >= 2000 && response.getTimestamp() < 2000 + duration, "sent at " + response.getTimestamp());
        }
        assertEquals(3, collector.responses.stream().map(Response::getMessageType).distinct().count());

        aircraft.reset();
        // With the scenario's transponder switch off, no responder sends at all.
        aircraft.getScenario().setTransponderEnabled(false);
        assertEquals(0, run(aircraft, 20000).responses.size());

        aircraft.reset();
        aircraft.getScenario().setTransponderEnabled(true);
        // Disables only the velocity responder, so the per-responder switch is checked apart from
        // the scenario switch.
        aircraft.getResponders().forEach(r -> r.setEnabled(r.getMessageType() != EMessageType.AIRBORNE_VELOCITY));
        Collector partial = run(aircraft, 20000);
        assertTrue(partial.times(EMessageType.AIRBORNE_VELOCITY).isEmpty());
        assertTrue(!partial.times(EMessageType.AIRBORNE_POSITION).isEmpty());
    }

    @Test
    void responderDelaysAlternateBetweenARandomOneAndItsComplement() {
        // A 0.01 degree route at 10 m/s lasts about 111 s, so the aircraft is active for the whole
        // 60 s run.
        Aircraft aircraft = aircraft(0, waypoint(0, 0, 100, 36), waypoint(0, 0.01, 100, 36));
        Collector collector = run(aircraft, 60000);
        for (EMessageType type : EMessageType.values()) {
            Responder responder = aircraft.getResponders().stream().filter(r -> r.getMessageType() == type).findFirst().get();
            int min = responder.getMinimumDelay();
            int max = responder.getMaximumDelay();
            List<Long> times = collector.times(type);
            // The first send comes no later than the maximum delay after the start time, which is
            // 0 here.
            assertTrue(times.get(0) <= max);
            assertTrue(times.size() > 8);
            // Gaps are checked in pairs: the first gap of each pair lies in [min, max], and the
            // two gaps add up to min + max. For position, with 400 to 600, a gap of 430 must be
            // followed by 570. Stepping by 2 keeps every pair starting on the same phase of the
            // alternation.
            for (int i = 1; i + 1 < times.size(); i += 2) {
                long first = times.get(i) - times.get(i - 1);
                long second = times.get(i + 1) - times.get(i);
                assertTrue(first >= min && first <= max, type + " delay " + first);
                assertEquals(min + max, first + second, type.toString());
            }
        }
        // Index 0 has a 400 default minimum, and index 2 must be the identification responder, the
        // only one with 5200.
        assertEquals(400, aircraft.getResponders().get(0).getDefaultMinimumDelay());
        assertEquals(5200, aircraft.getResponders().get(2).getDefaultMaximumDelay());
    }

    private static String firstFrame(Collector collector, EMessageType type) {
        return collector.responses.stream().filter(r -> r.getMessageType() == type).findFirst().get().getMessageHex();
    }

    @Test
    void respondersEncodeWhatTheAircraftReports() {
        // At 1 km/h the aircraft moves under 0.2 m within 600 ms, so its position still matches
        // the reference frame. Running to 5200 ms, the identification maximum delay, makes sure
        // one identification is sent.
        Aircraft identified = aircraft(0, waypoint(52.2572021484375, 3.91937255859375, Conversions.feet2meters(38000), 1),
                waypoint(52.3, 3.91937255859375, Conversions.feet2meters(38000), 1));
        identified.getScenario().setIcao(0x4840D6);
        identified.getScenario().setCallsign("KLM1023_");
        assertEquals("8D4840D6202CC371C32CE0576098", firstFrame(run(identified, 5200), EMessageType.IDENTIFICATION));

        // The first position frame is even, sent from the first waypoint at 1 km/h.
        identified.getScenario().setIcao(0x40621D);
        identified.getScenario().setHorizontalRadiusOfContainment(100);
        // The run starts again from the first waypoint with the changed scenario, and the first
        // position frame is even.
        identified.reset();
        assertEquals("8D40621D58C382D690C8AC2863A7", firstFrame(run(identified, 600), EMessageType.AIRBORNE_POSITION));

        // 8 kt west, 159 kt south, 832 ft/min down; no altitude error, so no GNSS difference.
        double groundSpeed = Conversions.knots2ms(Math.hypot(8, 159));
        double verticalRate = Conversions.fpm2ms(832);
        // 180 + atan2(8, 159) is about 182.88 degrees, south and slightly west, so the responder's
        // sine and cosine give −8 kt east and −159 kt north.
        double bearing = 180 + Math.toDegrees(Math.atan2(8, 159));
        GlobalCoordinates end = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                LocationEmulator.REFERENCE_MODEL, new GlobalCoordinates(40, 10), bearing, 10000);
        // The leg speed is the speed along the path, the hypot of ground speed and vertical rate,
        // so its horizontal share equals the ground speed. The second waypoint is 10000 ×
        // verticalRate / groundSpeed meters lower, so the slope gives the wanted descent.
        Aircraft moving = aircraft(0, waypoint(40, 10, 2000, Conversions.ms2kmh(Math.hypot(groundSpeed, verticalRate))),
                waypoint(end.getLatitude(), end.getLongitude(), 2000 - 10000 * verticalRate / groundSpeed, 100));
        moving.getScenario().setIcao(0x485020);
        moving.getScenario().setHorizontalVelocityError(10);
        AirborneVelocityMessage expected = new AirborneVelocityMessage();
        expected.setIcao(0x485020);
        expected.setHorizontalVelocityError(10);
        expected.setEastVelocity(Conversions.knots2ms(-8));
        expected.setNorthVelocity(Conversions.knots2ms(-159));
        expected.setVerticalRateSource(EVerticalRateSource.GEOMETRIC);
        expected.setVerticalRate(-verticalRate);
        // Wrapping the expected message in a Response gives it the same hex form that
        // getMessageHex produces for the collected frame.
        assertEquals(new Response(expected.getResponse(), 0, 0, 0, 0).getMessageHex(),
                firstFrame(run(moving, 600), EMessageType.AIRBORNE_VELOCITY));
    }
}
