package com.draretia.ssrt.ui;

import com.draretia.ssrt.MainApp;
import com.draretia.ssrt.responder.Response;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Base of the window tests: each test starts MainApp in the primary stage. The native file
 * choosers are driven with xdotool, which types into the focused X window.
 */
abstract class UiSupport extends ApplicationTest {

    protected final FxRobot robot = this;

    @Override
    public void start(Stage stage) throws Exception {
        new MainApp().start(stage);
    }

    @org.junit.jupiter.api.AfterEach
    void stopSimulation() {
        Node stop = node("#btnStop");
        if (stop != null && !stop.isDisabled()) {
            robot.clickOn(stop);
        }
    }

    /**
     * Looks the node up on the JavaFX thread, which a running simulation keeps changing.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Node> T node(String query) {
        try {
            return (T) WaitForAsyncUtils.asyncFx(() -> robot.lookup(query).query()).get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected void click(String query) {
        robot.clickOn((Node) node(query));
    }

    protected <T> TableView<T> table(String id) {
        return node(id);
    }

    protected TableView<Response> output() {
        return table("#tableOutput");
    }

    protected List<Response> outputItems() {
        try {
            return WaitForAsyncUtils.asyncFx(() -> List.copyOf(output().getItems())).get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected List<String> icaosSent() {
        return outputItems().stream().map(Response::getIcaoHex).distinct().collect(Collectors.toList());
    }

    /**
     * The simulation time in the main window, which shows it as "1500 ms" unless formatted.
     */
    protected long time() {
        return Long.parseLong(this.<Label>node("#lblSimulationTime").getText().replace(" ms", ""));
    }

    protected String status() {
        return this.<Label>node("#lblStatus").getText();
    }

    /**
     * Runs the simulation for about the given time, then stops it.
     */
    protected void runFor(long millis) {
        click("#btnRun");
        WaitForAsyncUtils.sleep(millis, TimeUnit.MILLISECONDS);
        click("#btnStop");
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected static void waitUntil(long seconds, BooleanSupplier condition) throws Exception {
        WaitForAsyncUtils.waitFor(seconds, TimeUnit.SECONDS, condition::getAsBoolean);
    }

    private static void sh(String command) throws Exception {
        new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
    }

    /**
     * Picks the file in the native chooser with the given title, which the caller has opened on
     * the JavaFX thread. A filter index above 0 picks that entry of the chooser's filter list.
     * Afterwards the main window gets the focus back, which menus and keys need; with no window
     * manager nothing else gives it.
     */
    protected void chooseFile(String title, Path file, int filterIndex) throws Exception {
        sh("xdotool search --sync --name '" + title + "' windowfocus --sync type --delay 20 '" + file + "'");
        if (filterIndex > 0) {
            // The filter box stands at the dialog's bottom right.
            sh("W=$(xdotool search --name '" + title + "' | head -1); eval $(xdotool getwindowgeometry --shell $W); "
                    + "xdotool mousemove --window $W $((WIDTH - 80)) $((HEIGHT - 68)) click 1; sleep 1; "
                    + "xdotool" + " key Down".repeat(filterIndex) + " Return; sleep 1");
        }
        // After a filter was picked the focus stays on the filter box, so Save goes by its
        // mnemonic. GTK may take a first Return for its path completion, so a chooser still open
        // gets the key again.
        String confirm = "xdotool search --name '" + title + "' windowfocus --sync key " + (filterIndex > 0 ? "alt+s" : "Return");
        sh(confirm + "; sleep 1; " + confirm);
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        Stage main = (Stage) node("#tableAircrafts").getScene().getWindow();
        robot.interact(main::requestFocus);
    }
}
