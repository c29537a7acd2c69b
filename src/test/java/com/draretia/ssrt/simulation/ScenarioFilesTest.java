/*
 * Exercises scenario files through JAXB serializers that are checked against the bundled XSD
 * schemas. The bundled DefaultScenario.xml is loaded, edited, written to a string and read back.
 * Each describe helper flattens a scenario into one string, so a read scenario can be compared
 * with the written one in a single assertion. A separate serializer for one AircraftScenario shows
 * that the aircraft schema is applied on its own, including the rule that a route needs at least
 * two waypoints.
 */
package com.draretia.ssrt.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.aircraft.scenario.AircraftScenario;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.responders.AirbornePositionResponder;
import com.draretia.ssrt.responder.responders.AirborneVelocityResponder;
import com.draretia.ssrt.responder.responders.IdentificationResponder;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;
import com.draretia.ssrt.utils.SimpleJaxbSerializer;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Scenario files through serializers built as MainController and AircraftScenarioController
 * build them, against the bundled schemas.
 */
class ScenarioFilesTest {

    /**
     * The root class is listed together with the three responder classes and the three message
     * classes that a scenario can hold. The schema path is resolved from the classpath.
     */
    private final SimpleJaxbSerializer<SimulationScenario> serializer
            = new SimpleJaxbSerializer<>("schema/SimulationScenario.xsd", SimulationScenario.class,
                    AirbornePositionResponder.class, AirborneVelocityResponder.class, IdentificationResponder.class,
                    AirbornePositionMessage.class, AirborneVelocityMessage.class, IdentificationMessage.class);

    /**
     * The default scenario is read from the test classpath with the same serializer that later
     * writes and rereads it.
     */
    private SimulationScenario loadDefault() throws Exception {
        return serializer.deserialize(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("DefaultScenario.xml")));
    }

    /**
     * Aircraft descriptions are joined by newlines, and the messages follow as class name, send
     * time, "/" and ICAO, joined by commas. A message with send time 500 and ICAO 0xABCDEF would
     * give its class name, then "500/", then 11259375.
     */
    private static String describe(SimulationScenario scenario) {
        return scenario.getAircrafts().stream().map(ScenarioFilesTest::describe).collect(Collectors.joining("\n"))
                + scenario.getMessages().stream().map(m -> m.getClass().getSimpleName() + m.getSendTime() + "/" + m.getIcao())
                        .collect(Collectors.joining(","));
    }

    /**
     * The fields are concatenated without separators. That is enough here because only two
     * descriptions of the same scenario are compared, field by field in the same order. Each
     * responder adds its class, its delay range as min-max, and its enabled flag.
     */
    private static String describe(Aircraft aircraft) {
        AircraftScenario s = aircraft.getScenario();
        return s.getIcao() + s.getCallsign() + s.getStartTime() + s.getAltitudeSource() + s.getGeometricAltitudeError()
                + s.isTransponderEnabled() + s.getWaypoints()
                + aircraft.getResponders().stream().map(r -> r.getClass().getSimpleName() + r.getMinimumDelay() + "-"
                        + r.getMaximumDelay() + r.isEnabled()).collect(Collectors.joining(","));
    }

    @Test
    void defaultScenarioLoadsWithAircraftAndOneMessageOfEachKind() throws Exception {
        SimulationScenario scenario = loadDefault();
        // The bundled file must hold at least two aircraft, because the other tests pick index 1.
        assertTrue(scenario.getAircrafts().size() >= 2);
        // At least one aircraft must start later than time zero, so the start time is read from
        // the file rather than left at its default.
        assertTrue(scenario.getAircrafts().stream().anyMatch(a -> a.getScenario().getStartTime() > 0));
        // Counting the distinct message types shows that each of the three kinds is present.
        assertEquals(3, scenario.getMessages().stream().map(StandaloneMessage::getMessageType).distinct().count());
        // Each responder was handed its aircraft, so the aircraft can step it.
        Aircraft aircraft = scenario.getAircrafts().get(0);
        // Each of the 1000 steps, from 0 to 999 ms, would throw if a responder had been left
        // without its aircraft.
        for (long t = 0; t < 1000; t++) {
            aircraft.simulationStep(t);
        }
    }

    @Test
    void writtenScenarioReadsBackTheSame() throws Exception {
        SimulationScenario scenario = loadDefault();
        // The casts below expect the second aircraft's first responder to be a position responder
        // and its second to be a velocity responder.
        Aircraft aircraft = scenario.getAircrafts().get(1);
        // Each edit changes a value away from what the file holds, so the round trip must carry it
        // and cannot just fall back to a default.
        aircraft.getScenario().setTransponderEnabled(false);
        aircraft.getResponders().get(0).setEnabled(false);
        aircraft.getResponders().get(1).setMaximumDelay(900);
        ((AirbornePositionResponder) aircraft.getResponders().get(0)).setSurveillanceStatus(ESurveillanceStatus.SPI);
        ((AirborneVelocityResponder) aircraft.getResponders().get(1)).setIntentChangeFlag(true);

        StringWriter out = new StringWriter();
        // Writing to a string and reading it back keeps the round trip in memory and runs both
        // directions against the schema.
        serializer.serialize(out, scenario);
        SimulationScenario read = serializer.deserialize(new StringReader(out.toString()));

        // describe leaves out the surveillance status and the intent-change flag, so those two are
        // asserted separately below.
        assertEquals(describe(scenario), describe(read));
        Aircraft readAircraft = read.getAircrafts().get(1);
        assertEquals(ESurveillanceStatus.SPI, ((AirbornePositionResponder) readAircraft.getResponders().get(0)).getSurveillanceStatus());
        assertTrue(((AirborneVelocityResponder) readAircraft.getResponders().get(1)).isIntentChangeFlag());
    }

    @Test
    void fileBreakingTheSchemaNamesTheLine() {
        String xml = "<?xml version=\"1.0\"?>\n<SimulationScenario>\n<Aircrafts>\n<Plane/>\n</Aircrafts>\n"
                + "<StandaloneMessages/>\n</SimulationScenario>\n";
        SimpleJaxbSerializer.XmlFormatException ex = assertThrows(SimpleJaxbSerializer.XmlFormatException.class,
                () -> serializer.deserialize(new StringReader(xml)));
        // The exception message must carry the line number, so the user can find the fault in the
        // file.
        assertTrue(ex.getMessage().contains("Line: 4"), ex.getMessage());
    }

    @Test
    void oneAircraftGoesOutAndBackInThroughItsSchema() throws Exception {
        // Only the single-aircraft schema and class are given here, because one AircraftScenario
        // is the root of this document.
        SimpleJaxbSerializer<AircraftScenario> aircraftSerializer = new SimpleJaxbSerializer<>(
                "schema/AircraftScenario.xsd", AircraftScenario.class);
        AircraftScenario scenario = loadDefault().getAircrafts().get(1).getScenario();
        StringWriter out = new StringWriter();
        aircraftSerializer.serialize(out, scenario);
        AircraftScenario read = aircraftSerializer.deserialize(new StringReader(out.toString()));
        // The waypoints are compared through toString, which also carries their coordinates.
        assertEquals(scenario.getWaypoints().toString(), read.getWaypoints().toString());
        assertEquals(scenario.getCallsign(), read.getCallsign());
        assertEquals(scenario.getStartTime(), read.getStartTime());

        // A route of one waypoint is refused.
        String oneWaypoint = out.toString().replaceFirst("<Waypoint [^>]*/>", "").replaceFirst("<Waypoint [^>]*/>", "");
        // Splitting on "<Waypoint " with a trailing space skips the enclosing list element. n
        // occurrences give n+1 pieces, so after two removals exactly one waypoint is left.
        assertEquals(1, oneWaypoint.split("<Waypoint ").length - 1);
        // A document with only that waypoint left must fail against the aircraft schema.
        assertThrows(SimpleJaxbSerializer.XmlFormatException.class,
                () -> aircraftSerializer.deserialize(new StringReader(oneWaypoint)));
    }
}
