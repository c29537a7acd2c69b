/*
 * Hosts the simulation view inside the main window and ties the toolbar buttons and status labels
 * to the SimulationController it loads. initialize first loads the nested view and takes its
 * controller, then binds each button's disabled state and the two labels to that controller's
 * properties, and finally loads a bundled default scenario. Button handlers pass straight through
 * to the simulator, while import and export move scenarios between XML files and the simulator
 * through one shared JAXB serializer, showing an error dialog when that fails. The serializer
 * field is set at construction, so it is ready before FXMLLoader calls initialize.
 */
package com.draretia.ssrt.controllers;

import com.draretia.ssrt.MainApp;
import com.draretia.ssrt.responder.responders.AirbornePositionResponder;
import com.draretia.ssrt.responder.responders.AirborneVelocityResponder;
import com.draretia.ssrt.responder.responders.IdentificationResponder;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;
import com.draretia.ssrt.simulation.SimulationScenario;
import com.draretia.ssrt.utils.SimpleJaxbSerializer;
import com.draretia.ssrt.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;

public class MainController implements Initializable {

    /**
     * Controller of the nested simulation view, assigned in initialize; every binding and handler
     * below goes through it.
     */
    private SimulationController simulator;

    @FXML
    private BorderPane rootContainer;

    @FXML
    private Button btnRun;
    @FXML
    private Button btnStop;
    @FXML
    private Button btnReset;

    @FXML
    private Button btnAddAircraft;
    @FXML
    private Button btnRemoveAircraft;
    @FXML
    private Button btnEditAircraft;

    @FXML
    private Label lblStatus;
    @FXML
    private Label lblSimulationTime;

    @FXML
    private Button btnAddMessage;
    @FXML
    private Button btnRemoveMessage;
    @FXML
    private Button btnEditMessage;

    @FXML
    private Button btnImportScenario;
    @FXML
    private Button btnExportScenario;

    @FXML
    private CheckMenuItem chbFormatSimTime;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The view is loaded by hand so its controller can be read: getController returns it
            // only after load has completed.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/SimulationView.fxml"));
            fxmlLoader.load();
            simulator = fxmlLoader.getController();
            // getRoot returns the node just loaded, which fills the centre of the border pane.
            rootContainer.setCenter(fxmlLoader.getRoot());
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // bind button disabled property to simulator disable property
        btnRun.disableProperty().bind(simulator.runningProperty());
        // Stop is enabled only while running, the exact inverse of Run.
        btnStop.disableProperty().bind(simulator.runningProperty().not());
        btnAddAircraft.disableProperty().bind(simulator.runningProperty());
        // Editing an aircraft needs both a stopped simulation and a selection, whereas removing
        // (next line) needs only a selection and stays usable while running.
        btnEditAircraft.disableProperty().bind(simulator.runningProperty().or(simulator.isAircraftSelectedBinding().not()));
        btnRemoveAircraft.disableProperty().bind(simulator.isAircraftSelectedBinding().not());
        btnAddMessage.disableProperty().bind(simulator.runningProperty());
        btnEditMessage.disableProperty().bind(simulator.runningProperty().or(simulator.isMessageSelectedBinding().not()));
        btnRemoveMessage.disableProperty().bind(simulator.isMessageSelectedBinding().not());

        // Bind simulation time label text to simulation service simulation time property
        lblSimulationTime.textProperty().bind(Bindings.createStringBinding(() -> {
            // Both the time property and the format menu item are dependencies, so toggling the
            // item rewrites the label even while the time is not changing.
            return formatSimTime(simulator.simulationTimeProperty().get());
        }, simulator.simulationTimeProperty(), chbFormatSimTime.selectedProperty()));

        lblStatus.textProperty().bind(Bindings.createStringBinding(() -> {
            // Recomputed whenever the running property changes.
            return (simulator.isRunning() ? "Running" : "Iddle");
        }, simulator.runningProperty()));

        // Load default scenario
        try {
            // The default scenario comes from the classpath root; a format error is only logged
            // and leaves the simulator with whatever scenario it already had.
            simulator.setSimulationScenario(serializer.deserialize(new InputStreamReader(
                    MainController.class.getClassLoader().getResourceAsStream("DefaultScenario.xml"))));
        } catch (SimpleJaxbSerializer.XmlFormatException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With the menu item checked the time goes through Utils.formatTimeStamp; otherwise it is
     * shown as raw milliseconds, e.g. 1500 becomes "1500 ms".
     */
    private String formatSimTime(long simTime) {
        if (chbFormatSimTime.isSelected()) {
            return Utils.formatTimeStamp(simTime);
        } else {
            return String.format("%d ms", simTime);
        }
    }

    /**
     * Stops the simulation when the main window is asked to close; it takes a WindowEvent and
     * carries no FXML annotation.
     */
    public void mainWindowCloseRequest(WindowEvent ev) {
        simulator.stop();
    }

    @FXML
    private void runButtonAction(ActionEvent event) {
        simulator.start();
    }

    @FXML
    private void stopButtonAction(ActionEvent event) {
        simulator.stop();
    }

    @FXML
    private void resetButtonAction(ActionEvent event) {
        simulator.reset();
    }

    @FXML
    private void addAircraftButtonAction(ActionEvent event) {
        simulator.addAircraft();
    }

    @FXML
    private void editAircraftButtonAction(ActionEvent event) {
        simulator.editSelectedAircraft();
    }

    @FXML
    private void removeAircraftButtonAction(ActionEvent event) {
        simulator.removeSelectedAircraft();
    }

    @FXML
    private void addMessageButtonAction(ActionEvent event) {
        simulator.addMessage();
    }

    @FXML
    private void removeMessageButtonAction(ActionEvent event) {
        simulator.removeSelectedMessage();

    }

    @FXML
    private void editMessageButtonAction(ActionEvent event) {
        simulator.editSelectedMessage();
    }

    /**
     * Shared by import and export: starts in MainApp.USER_DOCS and offers only the XML filter.
     */
    private FileChooser createFileChooser(String title) {
        FileChooser fc = new FileChooser();
        fc.setTitle(title);
        fc.setInitialDirectory(new File(MainApp.USER_DOCS));
        fc.getExtensionFilters().setAll(MainApp.XML_FILE_FILTER);
        return fc;
    }

    /**
     * Used by the default-scenario load, import and export; besides SimulationScenario it is given
     * a schema path plus the three responder and three message classes.
     */
    private final SimpleJaxbSerializer<SimulationScenario> serializer
            = new SimpleJaxbSerializer<>("schema/SimulationScenario.xsd", SimulationScenario.class,
                    AirbornePositionResponder.class, AirborneVelocityResponder.class, IdentificationResponder.class,
                    AirbornePositionMessage.class, AirborneVelocityMessage.class, IdentificationMessage.class);

    @FXML
    private void importScenarioButtonAction(ActionEvent event) {
        FileChooser fc = createFileChooser("Import Scenario");
        // The dialog returns null when cancelled, in which case nothing is loaded.
        File file = fc.showOpenDialog(rootContainer.getScene().getWindow());
        if (file != null) {
            try {
                // Only a successful read replaces the simulator's scenario; either failure below
                // leaves the current one in place.
                simulator.setSimulationScenario(serializer.deserialize(new FileReader(file)));
            } catch (FileNotFoundException ex) {
                // A missing file shows the exception text as the header, while an XML error uses a
                // fixed header with the details as content.
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(rootContainer.getScene().getWindow());
                dlg.setHeaderText(ex.getLocalizedMessage());
                dlg.showAndWait();
            } catch (SimpleJaxbSerializer.XmlFormatException ex) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(rootContainer.getScene().getWindow());
                dlg.setHeaderText("Error in XML file");
                dlg.setContentText(ex.getMessage());
                dlg.showAndWait();
            }
        }
    }

    @FXML
    private void exportScenarioButtonAction(ActionEvent event) {
        FileChooser fc = createFileChooser("Export Scenario");
        // A cancelled save dialog returns null and nothing is written.
        File file = fc.showSaveDialog(rootContainer.getScene().getWindow());
        if (file != null) {
            SimulationScenario scenario = simulator.getSimulationScenario();
            try (FileWriter writer = new FileWriter(file)) {
                // IOException covers failure to open or close the target file. XmlFormatException
                // covers failure during serialization.
                serializer.serialize(writer, scenario);
            } catch (IOException ex) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(rootContainer.getScene().getWindow());
                dlg.setHeaderText(ex.getLocalizedMessage());
                dlg.showAndWait();
            } catch (SimpleJaxbSerializer.XmlFormatException ex) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(rootContainer.getScene().getWindow());
                dlg.setHeaderText("Error in XML file");
                dlg.setContentText(ex.getMessage());
                dlg.showAndWait();
            }
        }
    }
}
