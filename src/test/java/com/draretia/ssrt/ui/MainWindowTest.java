/*
 * Drives the main window through TestFX, starting from the default scenario of two aircraft and
 * three messages. Helpers from UiSupport click, wait on the status label and the simulation clock,
 * read the output table and pick files. Each test runs the simulation through the buttons, then
 * checks the effect in the output table, a saved file, a TCP client socket, the map's JavaScript
 * state or a table column. FX nodes are read or changed through WaitForAsyncUtils.asyncFx where
 * the change must happen on the FX thread.
 */
package com.draretia.ssrt.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.controllers.TcpServerController;
import com.draretia.ssrt.fxutils.IntRangeSpinner;
import com.draretia.ssrt.fxutils.MapView;
import com.draretia.ssrt.responder.Response;
import com.draretia.ssrt.utils.Utils;
import com.rits.cloning.Cloner;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The main window as the program starts it: run, output, TCP server, transponder tab, map and
 * table menus.
 */
class MainWindowTest extends UiSupport {

    @Test
    void opensWithTheDefaultScenarioAndFormatsTheClock() {
        // The default scenario loads two aircraft and three standalone messages.
        assertEquals(2, table("#tableAircrafts").getItems().size());
        assertEquals(3, table("#tableMessages").getItems().size());
        // The status text is compared exactly as the window shows it when no simulation runs.
        assertEquals("Iddle", status());
        assertEquals("0 ms", this.<Label>node("#lblSimulationTime").getText());
        // The menu item switches the clock label from plain milliseconds to an hours, minutes,
        // seconds and milliseconds form, so "0 ms" becomes "0:00:00:000".
        robot.clickOn("View").clickOn("Format simulation time");
        assertEquals("0:00:00:000", this.<Label>node("#lblSimulationTime").getText());
        // Each tab is found by its visible text.
        for (String tab : List.of("Output", "TCP Server", "Transponder Details", "Map")) {
            assertTrue(robot.lookup(tab).tryQuery().isPresent(), tab);
        }
    }

    @Test
    void runSendsAllThreeTypesAndEndsWhenEverythingIsFinished() throws Exception {
        click("#btnRun");
        // The short wait only confirms that the run started. The long one lets it end by itself
        // once every aircraft and message is done.
        waitUntil(5, () -> "Running".equals(status()));
        waitUntil(60, () -> "Iddle".equals(status()));
        // The set of types in the output must equal the set of all EMessageType values, so every
        // type was produced and no other appeared.
        assertEquals(Arrays.stream(EMessageType.values()).collect(Collectors.toSet()),
                outputItems().stream().map(Response::getMessageType).collect(Collectors.toSet()));
        TableView<Aircraft> aircraft = table("#tableAircrafts");
        // The clock value at the end is the time at which each aircraft's status is asked.
        long end = time();
        for (Aircraft a : aircraft.getItems()) {
            assertEquals("FINISHED", a.getAircraftStatus(end).toString());
        }
        // Each standalone message was sent once.
        assertEquals(3, outputItems().stream().filter(r -> r.getIcaoHex().equals("4B4413")).count());
    }

    /**
     * With 4000 more aircraft, silent ones, the timer thread is always inside a step, so removing
     * an aircraft or resetting meets a step in progress.
     */
    @Test
    void removeAndResetWhileRunningKeepTheClockRight() throws Exception {
        // Extra aircraft are added on the FX thread because the table's item list is bound to the
        // UI.
        TableView<Aircraft> aircraft = table("#tableAircrafts");
        WaitForAsyncUtils.asyncFx(() -> {
            for (int i = 0; i < 4000; i++) {
                // A deep clone gives each copy its own scenario, so switching its transponder off
                // leaves the original untouched.
                Aircraft copy = new Cloner().deepClone(aircraft.getItems().get(0));
                copy.getScenario().setTransponderEnabled(false);
                aircraft.getItems().add(copy);
            }
        }).get();
        // Resetting before the run starts the clock at zero with the enlarged aircraft list.
        click("#btnReset");
        click("#btnRun");
        // Five removals are done one after another on the FX thread, each taking the first row
        // while the timer thread is stepping.
        for (int i = 0; i < 5; i++) {
            WaitForAsyncUtils.asyncFx(() -> {
                aircraft.getSelectionModel().select(0);
                this.<Button>node("#btnRemoveAircraft").fire();
            }).get();
        }
        // The clock is read just after the removals, and it must move at least 100 ms beyond that
        // to show that the steps go on.
        long removed = time();
        // A step that failed would stop the clock, with the simulation still shown as running.
        waitUntil(10, () -> time() > removed + 100);
        // Round 0 resets straight after the removal phase. Rounds 1 and 2 run again until the
        // clock passes 1000 ms and then reset.
        for (int round = 0; round < 3; round++) {
            if (round > 0) {
                click("#btnRun");
                waitUntil(10, () -> time() > 1000);
            }
            click("#btnReset");
            waitUntil(5, () -> "Iddle".equals(status()));
            WaitForAsyncUtils.waitForFxEvents();
            // Checking after the FX events have drained shows that a late step did not write a
            // non-zero time after the reset.
            assertEquals(0, time());
        }
    }

    @Test
    void saveAsTextWritesTimeAndHexLines() throws Exception {
        // The 1500 ms run produces output rows before the save.
        runFor(1500);
        Path file = Files.createTempDirectory("ssrt").resolve("output.txt");
        click("#btnSaveAsText");
        chooseFile("Save As Text", file, 1);
        // Each line is expected as timestamp, colon and hex frame, in the order of the output
        // table.
        List<String> expected = outputItems().stream()
                .map(r -> r.getTimestamp() + ":" + r.getMessageHex()).collect(Collectors.toList());
        // A non-empty list makes sure the equality below does not pass on two empty files.
        assertFalse(expected.isEmpty());
        assertEquals(expected, Files.readAllLines(file));
    }

    /**
     * Starts the server in the TCP tab on a free port of this machine, in the given format.
     */
    private int startServer(TcpServerController.EOutputFormat format) throws Exception {
        // Binding port 0 lets the system pick a free port. The probe socket is closed at once, so
        // the window's server can bind that port.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        robot.clickOn("TCP Server");
        Spinner<Integer> spinnerPort = node("#spinnerPort");
        // Select-all and then typing replaces the spinner's whole text, and Enter commits the
        // value.
        robot.doubleClickOn(spinnerPort.getEditor()).press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL)
                .write(Integer.toString(port)).type(KeyCode.ENTER);
        // The format is picked in the combo box by the enum's toString text.
        robot.clickOn("#cbFormat").clickOn(format.toString());
        click("#toggleServer");
        return port;
    }

    @Test
    void tcpClientReceivesRawFramesWithValidParity() throws Exception {
        try (Socket client = new Socket("localhost", startServer(TcpServerController.EOutputFormat.RAW))) {
            // Waiting for the client row makes sure the server has accepted the socket before the
            // run starts sending.
            waitUntil(5, () -> table("#tableClients").getItems().size() == 1);
            click("#btnRun");
            DataInputStream in = new DataInputStream(client.getInputStream());
            for (int i = 0; i < 5; i++) {
                // Each raw frame is read as exactly 14 bytes, and readFully blocks until all of
                // them have arrived.
                byte[] frame = new byte[14];
                in.readFully(frame);
                assertEquals((byte) 0x8D, frame[0]);
                // The last 3 bytes must equal the parity computed over the first 11, so frames
                // cross the socket intact.
                assertArrayEquals(Utils.calcParity(Arrays.copyOf(frame, 11)), Arrays.copyOfRange(frame, 11, 14));
            }
        }
        click("#btnStop");
        click("#toggleServer");
        // Stopping the server must drop its clients from the table.
        assertEquals(0, table("#tableClients").getItems().size());
    }

    @Test
    void tcpServerSendsAnXmlDocumentALineAndRefusesABadHost() throws Exception {
        try (Socket client = new Socket("localhost", startServer(TcpServerController.EOutputFormat.XML))) {
            waitUntil(5, () -> table("#tableClients").getItems().size() == 1);
            click("#btnRun");
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            // Each message arrives as one UTF-8 line.
            for (int i = 0; i < 3; i++) {
                String line = in.readLine();
                // The pattern wants an XML declaration and a Message element whose ICAO attribute
                // starts with 4B44. The body is 8D followed by 26 hex digits, which makes 28 hex
                // digits, the same 14 bytes as a raw frame.
                assertTrue(line.matches("<\\?xml.*\\?><Message ICAO=\"4B44\\w\\w\" .*>8D[0-9A-F]{26}</Message>"), line);
            }
        }
        click("#btnStop");
        click("#toggleServer");

        // A malformed address literal fails without any name lookup.
        robot.doubleClickOn("#textHost").press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL).write("[::1");
        // Starting the server with that host shows an alert instead of a server.
        click("#toggleServer");
        assertTrue(robot.lookup("Invalid Host Adress!").tryQuery().isPresent());
        robot.clickOn("OK");
        // After the alert the toggle must be off again, so the server did not start.
        assertFalse(this.<ToggleButton>node("#toggleServer").isSelected());
    }

    @Test
    void transponderSwitchedOffInTheTabSendsNothing() {
        // Clicking the ICAO selects the aircraft whose details the tab shows.
        robot.clickOn("4B4411");
        robot.clickOn("Transponder Details");
        // Clicking the check box switches the transponder off, because it is on in the default
        // scenario.
        robot.clickOn("Transponder enabled");
        runFor(4500);
        List<String> icaos = icaosSent();
        assertFalse(icaos.contains("4B4411"));
        // The other aircraft still sends, so the silence of 4B4411 is not just a run too short to
        // send anything.
        assertTrue(icaos.contains("4B4412"), icaos.toString());
    }

    /**
     * The tab's range spinner steps by 1. With a coarser step, a value at a limit off the step
     * grid must not be snapped past it.
     */
    @Test
    void rangeSpinnerSnapsNoFurtherThanALimitOffTheGrid() throws Exception {
        // The spinner is created and set on the FX thread. A low value of 15, which is off the
        // grid, stays at 15.
        IntRangeSpinner range = WaitForAsyncUtils.asyncFx(() -> {
            IntRangeSpinner spinner = new IntRangeSpinner(0, 100, 0, 15, 10);
            spinner.setSnapToStep(true);
            spinner.setLowValue(15);
            return spinner;
        }).get();
        assertEquals(15, range.getLowValue());
        WaitForAsyncUtils.asyncFx(() -> range.setLowValue(7)).get();
        // A low value of 7 snaps to 10, the next grid value, which is still below the limit of 15.
        assertEquals(10, range.getLowValue());
    }

    @Test
    void mapMarkersMoveWithTheSimulation() throws Exception {
        robot.clickOn("Map");
        // The map view is the first child of the map container.
        MapView map = (MapView) this.<StackPane>node("#mapContainer").getChildren().get(0);
        // The page loads its map asynchronously, so the test waits up to 20 s before running
        // scripts in it.
        waitUntil(20, map::isLoaded);
        WebView view = node(".web-view");
        // The script returns the marker count and the first marker's longitude as one string, so a
        // change in either shows up.
        String script = "markers.length + ':' + markers[0].getLatLng().lng";
        String before = WaitForAsyncUtils.asyncFx(() -> (String) view.getEngine().executeScript(script)).get();
        // Two markers match the two aircraft of the default scenario.
        assertTrue(before.startsWith("2:"), before);
        runFor(2500);
        // The short pause lets the marker updates reach the page before it is read again.
        WaitForAsyncUtils.sleep(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotEquals(before, WaitForAsyncUtils.asyncFx(() -> (String) view.getEngine().executeScript(script)).get());
    }

    @Test
    void tableMenuHidesTheSpeedColumn() {
        TableView<Aircraft> aircraft = table("#tableAircrafts");
        // Column index 4 is the speed column, visible by default.
        assertTrue(aircraft.getColumns().get(4).isVisible());
        robot.rightClickOn("4B4411").clickOn("Show speed");
        assertFalse(aircraft.getColumns().get(4).isVisible());
    }
}
