/*
 * Edits the default scenario from the main window through its dialogs, context menus and keys, and
 * checks the tables and the simulated output. Private helpers find dialog buttons by title or
 * header, the field beside a label, and a visible waypoint cell, and they run each lookup on the
 * FX thread through fx. Fields are filled by select-all and typing, and spinners get a Tab so
 * their value commits. The import and export test compares a text snapshot of both tables from
 * before and after, and reads /proc/self/fd to find files the process still holds open.
 */
package com.draretia.ssrt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.aircraft.LocationEmulator;
import com.draretia.ssrt.aircraft.scenario.Waypoint;
import com.draretia.ssrt.responder.Response;
import com.draretia.ssrt.utils.Utils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Editing a scenario from the main window: the aircraft, waypoint and message dialogs, the table
 * menus and keys, and scenario import and export.
 */
class ScenarioEditingTest extends UiSupport {

    @Test
    void aircraftAddedInTheDialogFliesAndSends() throws Exception {
        // The dialog takes an ICAO and a callsign, and clicking Add twice gives the route the two
        // waypoints it needs.
        click("#btnAddAircraft");
        fill(node("#textIcao"), "ABC123");
        fill(node("#textAircraftId"), "TEST_001");
        robot.clickOn("Add").clickOn("Add");
        // Row 1, column 1 is the second waypoint's latitude, set to 0.05 so the new aircraft has
        // somewhere to fly.
        editCell(1, 1, "0.05");
        robot.clickOn(button("Add new Aircraft", ButtonType.OK));
        // Confirming appends the new aircraft after the two default ones.
        assertEquals(List.of("4B4411", "4B4412", "ABC123"), icaos());
        runFor(2500);
        assertTrue(icaosSent().contains("ABC123"), icaosSent().toString());
        // After 2500 ms the new aircraft has moved north toward the second waypoint's latitude.
        assertTrue(aircraft().get(2).getLatitude() > 0);
    }

    @Test
    void cancelledEditChangesNothingConfirmedEditChangesTheRoute() throws Exception {
        // Selecting the row is needed before the edit button, which acts on the selected aircraft.
        robot.clickOn("4B4411");
        click("#btnEditAircraft");
        editCell(0, 1, "51.5");
        robot.clickOn(button("Editing 4B4411", ButtonType.CANCEL));
        // The default first waypoint's latitude, 50.1, shows that the cancelled edit was thrown
        // away.
        assertEquals(50.1, firstWaypoint().getLatitude());
        // A double click on the row opens the same edit dialog as the button.
        robot.doubleClickOn("4B4411");
        editCell(0, 1, "51.5");
        robot.clickOn(button("Editing 4B4411", ButtonType.OK));
        assertEquals(51.5, firstWaypoint().getLatitude());
    }

    @Test
    void duplicateAndRemoveChangeTheAircraftTable() throws Exception {
        // Duplicate appends the copy at the end of the table.
        robot.rightClickOn("4B4411").clickOn("Duplicate");
        assertEquals(List.of("4B4411", "4B4412", "4B4411"), icaos());
        // The copy is a separate object, not the same aircraft listed twice.
        assertNotSame(aircraft().get(0), aircraft().get(2));
        // The Delete key removes the selected row, here 4B4412.
        robot.clickOn("4B4412").type(KeyCode.DELETE);
        assertEquals(List.of("4B4411", "4B4411"), icaos());
        robot.clickOn("4B4411");
        // With two rows showing the same ICAO, the click takes one of them and the button removes
        // it, leaving one.
        click("#btnRemoveAircraft");
        assertEquals(List.of("4B4411"), icaos());
    }

    @Test
    void messageAddedInTheDialogIsSentOnceAtItsSendTime() throws Exception {
        click("#btnAddMessage");
        // The fields are found by their labels, because the message dialog's controls are taken
        // here as siblings in a grid.
        fill(beside("Send time [ms]:"), "500");
        fill(beside("ICAO address (hex):"), "ABCDEF");
        robot.clickOn(button("Add new Message", ButtonType.OK));
        // The new message joins the three default ones.
        assertEquals(4, table("#tableMessages").getItems().size());
        click("#btnRun");
        // Running past 1500 ms gives the message, due at 500 ms, time to be sent more than once if
        // that were wrong.
        waitUntil(20, () -> time() > 1500);
        click("#btnStop");
        List<Response> sent = outputItems().stream().filter(r -> r.getIcaoHex().equals("ABCDEF")).collect(Collectors.toList());
        assertEquals(1, sent.size());
        // The output timestamp equals the send time set in the dialog.
        assertEquals(500, sent.get(0).getTimestamp());
    }

    @Test
    void aircraftDialogRefusesABadCallsignAndARouteOfOneWaypoint() throws Exception {
        click("#btnAddAircraft");
        Node ok = button("Add new Aircraft", ButtonType.OK);
        // ICAO "ABC" passes here, because only the OK button is checked against the callsign.
        fill(node("#textIcao"), "ABC");
        // The button stays disabled for a callsign with a hyphen, one of 7 characters and one of
        // 9.
        for (String bad : List.of("AB-12345", "ABC1234", "ABC123456")) {
            fill(node("#textAircraftId"), bad);
            assertTrue(ok.isDisabled(), bad);
        }
        // Eight characters of lowercase letters, digits and an underscore are accepted.
        fill(node("#textAircraftId"), "abc_1234");
        assertFalse(ok.isDisabled());
        // One Add gives a single waypoint, and OK then raises the route alert instead of closing.
        robot.clickOn("Add").clickOn(ok);
        robot.clickOn(button("Route must contain at least 2 Waypoints!", ButtonType.OK));
        robot.clickOn(button("Add new Aircraft", ButtonType.CANCEL));
        // Cancelling after the alert leaves the aircraft table as it was.
        assertEquals(List.of("4B4411", "4B4412"), icaos());
    }

    @Test
    void addWaypointPutsItAtTheDistanceAndBearing() throws Exception {
        click("#btnAddAircraft");
        robot.clickOn("Add");
        // Clicking the first waypoint's cell selects it as the point the new one is placed from.
        robot.clickOn(cell(0, 1));
        robot.clickOn("Add waypoint...");
        fill(beside("Distance at sea level:"), "10000");
        fill(beside("North bearing (0-360):"), "30");
        // A climb angle of 89 degrees over 10000 m gives about 10000 × tan(89°) ≈ 573000 m of
        // altitude, which the dialog refuses.
        fill(beside("Angle of climb/descend:"), "89");
        robot.clickOn(button("Add waypoint", ButtonType.OK));
        robot.clickOn(button("Final altitude is out of acceptable bounds!", ButtonType.OK));
        // One degree gives about 10000 × tan(1°) ≈ 174.5 m, which is accepted.
        fill(beside("Angle of climb/descend:"), "1");
        robot.clickOn(button("Add waypoint", ButtonType.OK));
        List<Waypoint> route = table("#tableWaypoints").getItems().stream().map(Waypoint.class::cast).collect(Collectors.toList());
        assertEquals(2, route.size());
        // The curve is measured from (0, 0), taken here as the first waypoint's position, to the
        // new waypoint on the same ellipsoid the emulator uses.
        GeodeticCurve curve = LocationEmulator.GEODETIC_CALCULATOR.calculateGeodeticCurve(LocationEmulator.REFERENCE_MODEL,
                new GlobalCoordinates(0, 0), new GlobalCoordinates(route.get(1).getLatitude(), route.get(1).getLongitude()));
        // The distance must match within a millimetre and the azimuth within a microdegree, so the
        // point lies on the requested geodesic.
        assertEquals(10000, curve.getEllipsoidalDistance(), 1e-3);
        assertEquals(30, curve.getAzimuth(), 1e-6);
        assertEquals(10000 * Math.tan(Math.toRadians(1)), route.get(1).getAltitude(), 0.1);
        robot.clickOn(button("Add new Aircraft", ButtonType.CANCEL));
    }

    @Test
    void exportedScenarioImportsAsTheSameTablesAndABadFileChangesNothing() throws Exception {
        // A new temporary folder lets openFilesIn see only the file written by this test.
        Path dir = Files.createTempDirectory("ssrt");
        // The snapshot is taken before export, so the import must bring back exactly this state.
        List<String> exported = tables();
        click("#btnExportScenario");
        // Index 0 is passed to chooseFile here, and the save in the other test passes 1.
        chooseFile("Export Scenario", dir.resolve("scenario.xml"), 0);
        // The exported file is closed once written, not left open until garbage collection.
        assertEquals(List.of(), openFilesIn(dir));
        // Removing an aircraft makes a difference that the import has to undo.
        robot.rightClickOn("4B4412").clickOn("Remove");
        assertEquals(List.of("4B4411"), icaos());
        click("#btnImportScenario");
        chooseFile("Import Scenario", dir.resolve("scenario.xml"), 0);
        // The import replaces the tables with the exported content.
        assertEquals(exported, tables());
        // Plane is not in the schema, so this file fails validation on import.
        Path bad = Files.writeString(dir.resolve("bad.xml"), "<SimulationScenario><Aircrafts><Plane/></Aircrafts></SimulationScenario>");
        click("#btnImportScenario");
        chooseFile("Import Scenario", bad, 0);
        // The error dialog must be dismissed before the tables can be read again.
        robot.clickOn(button("Error in XML file", ButtonType.OK));
        // A failed import leaves the tables as they were before it.
        assertEquals(exported, tables());
    }

    /**
     * The files in the folder that this process still holds open, as Linux lists them in
     * /proc/self/fd.
     */
    private static List<Path> openFilesIn(Path dir) throws IOException {
        // Each entry of /proc/self/fd is a symbolic link to what the descriptor refers to, so
        // reading the link gives the open file's path.
        List<Path> open = new ArrayList<>();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    Path target = Files.readSymbolicLink(descriptor);
                    // Path.startsWith compares whole name elements, so only paths inside the
                    // folder match.
                    if (target.startsWith(dir)) {
                        open.add(target);
                    }
                } catch (IOException ex) {
                    // The listing's own descriptor is closed by the time it is read.
                }
            }
        }
        return open;
    }

    /**
     * Runs the call on the FX thread and blocks until it returns, rethrowing its failure.
     */
    private static <T> T fx(Callable<T> call) throws Exception {
        return WaitForAsyncUtils.asyncFx(call).get();
    }

    private List<Aircraft> aircraft() {
        // The table's live item list is returned, so later reads see edits made through the UI.
        return this.<Aircraft>table("#tableAircrafts").getItems();
    }

    private List<String> icaos() {
        // Each ICAO is formatted as hex, as the table and these assertions show it.
        return aircraft().stream().map(a -> Utils.icaoToHexString(a.getIcao())).collect(Collectors.toList());
    }

    private Waypoint firstWaypoint() {
        return aircraft().get(0).getScenario().getWaypoints().get(0);
    }

    /** Every cell of both tables, and each aircraft's callsign and route. */
    private List<String> tables() throws Exception {
        // Both tables are read in one FX call, so the snapshot is not taken halfway through an
        // update.
        return fx(() -> {
            List<String> rows = new ArrayList<>();
            for (String id : List.of("#tableAircrafts", "#tableMessages")) {
                TableView<Object> t = robot.lookup(id).query();
                for (Object item : t.getItems()) {
                    // Each row joins every column's cell data with "|". Aircraft rows also get the
                    // callsign and waypoint list, which the columns do not show.
                    rows.add(t.getColumns().stream().map(c -> String.valueOf(c.getCellData(item))).collect(Collectors.joining("|"))
                            + (item instanceof Aircraft ? ((Aircraft) item).getScenario().getCallsign()
                            + ((Aircraft) item).getScenario().getWaypoints() : ""));
                }
            }
            return rows;
        });
    }

    /** The button of the dialog with the given window title or header text. */
    private Node button(String titleOrHeader, ButtonType type) throws Exception {
        // Every open dialog pane is searched, and a pane matches if its header or its window's
        // title equals the text. With none matching, an AssertionError names the text that was
        // missing.
        return fx(() -> robot.lookup(".dialog-pane").queryAllAs(DialogPane.class).stream()
                .filter(p -> titleOrHeader.equals(p.getHeaderText())
                        || titleOrHeader.equals(((Stage) p.getScene().getWindow()).getTitle()))
                .findFirst().orElseThrow(() -> new AssertionError("no dialog " + titleOrHeader)).lookupButton(type));
    }

    /** The control after the label in its grid; a box of a control and a unit gives the control. */
    private Node beside(String label) throws Exception {
        return fx(() -> {
            Node l = robot.lookup(label).query();
            List<Node> row = l.getParent().getChildrenUnmodifiable();
            // The control is the next child after the label in the parent's child list, so each
            // label must sit directly before its field.
            Node n = row.get(row.indexOf(l) + 1);
            // When that sibling is an HBox, its first child is taken as the control and the unit
            // label after it is skipped.
            return n instanceof HBox ? ((HBox) n).getChildren().get(0) : n;
        });
    }

    /** Replaces the text of a field; a spinner commits when the focus leaves it. */
    private void fill(Node field, String text) {
        boolean spinner = field instanceof Spinner;
        // For a spinner, the click goes to its editor. Select-all then typing replaces the whole
        // text instead of appending to it.
        robot.clickOn(spinner ? ((Spinner<?>) field).getEditor() : field)
                .press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL).write(text);
        if (spinner) {
            // Tab moves the focus out of the spinner, which commits the typed value.
            robot.type(KeyCode.TAB);
        }
    }

    private Node cell(int row, int column) throws Exception {
        return fx(() -> {
            TableView<?> t = robot.lookup("#tableWaypoints").query();
            // Only visible cells of the given row and column match, because the table can also
            // hold cells that are not showing. With no match, orElseThrow raises
            // NoSuchElementException.
            return t.lookupAll(".table-cell").stream().map(TableCell.class::cast)
                    .filter(c -> c.isVisible() && c.getIndex() == row && c.getTableColumn() == t.getColumns().get(column))
                    .findFirst().orElseThrow();
        });
    }

    /** Edits a waypoint cell: double click, type, Enter. */
    private void editCell(int row, int column, String text) throws Exception {
        // The double click opens the cell editor, and Enter commits the typed text.
        robot.doubleClickOn(cell(row, column)).write(text).type(KeyCode.ENTER);
    }
}
