/*
 * Runs the aircraft and standalone-message simulation behind a JavaFX view and lets the user edit
 * what it contains. start creates a single-thread scheduler that calls simulationStep every
 * TIME_STEP milliseconds. Each step advances every aircraft, sends the messages that are due
 * through the shared CompositeOutput, and queues table, map and time updates on the JavaFX thread.
 * The timer thread and the UI share the aircraft list, the message list and simulationTime, so
 * aircraft removal locks the list and UI changes go through Platform.runLater. The add and edit
 * methods do nothing while running, and each ends with reset, which sets time back to 0 so the
 * next step reloads the message queue.
 */
package com.draretia.ssrt.controllers;

import com.rits.cloning.Cloner;
import com.draretia.ssrt.MainApp;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.aircraft.EAircraftStatus;
import com.draretia.ssrt.aircraft.scenario.AircraftScenario;
import com.draretia.ssrt.fxutils.AircraftMapView;
import com.draretia.ssrt.responder.Responder;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.outputs.CompositeOutput;
import com.draretia.ssrt.simulation.ISimulation;
import com.draretia.ssrt.simulation.SimulationScenario;
import com.draretia.ssrt.utils.Conversions;
import com.draretia.ssrt.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;

/**
 * Serves as both the ISimulation and the FXML controller. initialize must run before any
 * simulation method, because it creates messageOutput and aircraftMap, which reset and stop use.
 */
public class SimulationController implements Initializable, ISimulation {

    /**
     * Number of steps between full map updates. With 1000, the map is redrawn on the first step
     * after start and then on steps 1001, 2001 and so on.
     */
    private static final int MAP_REFRESH_PERIOD = 1000;
    
    // simulation
    private ScheduledExecutorService simulationTimer;
    /**
     * Step counter that the timer thread advances by one per step. It counts steps, not
     * milliseconds, and the table cell and row factories read it when they render.
     */
    private long simulationTime = 0;
    /**
     * Copy of simulationTime for UI binding. It is written only on the JavaFX thread through
     * runLater, or from reset.
     */
    private final ReadOnlyLongWrapper simulationTimeProperty = new ReadOnlyLongWrapper(0);
    
    // output
    private OutputController outputController;
    private TcpServerController tcpServerController;
    /**
     * Fans message output out to the output view and the TCP server view. initialize also installs
     * it as the static output of Responder and StandaloneMessage.
     */
    private CompositeOutput messageOutput;
    /**
     * Messages still to send in the current run. It is refilled from standaloneMessages at time 0
     * and drained by simulationStep.
     */
    private final Stack<StandaloneMessage> messageStack = new Stack<>();
    
    // map refresh
    private int mapRefreshCountdown = 0;
    
    // simulation state
    private final ReadOnlyBooleanWrapper running = new ReadOnlyBooleanWrapper(false);

    // aircraft and messages
    private final ObservableList<Aircraft> aircrafts = FXCollections.observableArrayList();
    private final ObservableList<StandaloneMessage> standaloneMessages = FXCollections.observableArrayList();
    
    // map
    private AircraftMapView aircraftMap;
    
    // --------------------------------------------------------------------------------------------------
    // controls from scene builder
    
    // aircraft tab
    @FXML
    private TableView<Aircraft> tableAircrafts;
    @FXML
    private TableColumn<Aircraft, String> colIcao;
    @FXML
    private TableColumn<Aircraft, String> colLatitude;
    @FXML
    private TableColumn<Aircraft, String> colLongitude;
    @FXML
    private TableColumn<Aircraft, String> colAltitude;
    @FXML
    private TableColumn<Aircraft, String> colSpeed;
    @FXML
    private TableColumn<Aircraft, String> colBearing;
    @FXML
    private TableColumn<Aircraft, String> colGroundSpeed;
    @FXML
    private TableColumn<Aircraft, String> colStatus;
    
    // output tab
    @FXML
    private Tab tabOutput;
    @FXML
    private CheckMenuItem menuShowSpeed;
    @FXML
    private CheckMenuItem menuShowBearing;
    @FXML
    private CheckMenuItem menuShowGroundSpeed;
    
    // tcp server tab
    @FXML
    private Tab tabTcpServer;
    
    // transponder details tab
    @FXML
    private Tab tabTransponderDetails;
    
    // tab panes
    @FXML
    private TabPane tabPaneBottom;
    @FXML
    private TabPane tabPaneEntities;
    
    // aircraft tab
    @FXML
    private Tab tabAircraft;
    
    // message tab
    @FXML
    private Tab tabMessages;
    @FXML
    private TableView<StandaloneMessage> tableMessages;
    @FXML
    private TableColumn<StandaloneMessage, Long> colMsgSendTime;
    @FXML
    private TableColumn<StandaloneMessage, String> colMsgIcao;
    @FXML
    private TableColumn<StandaloneMessage, String> colMsgType;
    @FXML
    private TableColumn<StandaloneMessage, String> colMsgCapability;
    @FXML
    private MenuItem menuDuplicateMsg;
    @FXML
    private MenuItem menuDuplicateAircraft;
    
    // map tab
    @FXML
    private Tab tabMap;
    @FXML
    private StackPane mapContainer;
    
    // menu - aircraft
    @FXML
    private MenuItem menuEditAircraft;
    @FXML
    private MenuItem menuRemoveAircraft;
    
    // menu - message
    @FXML
    private MenuItem menuEditMessage;
    @FXML
    private MenuItem menuRemoveMessage;
    
    // --------------------------------------------------------------------------------------------------
    // ISimulation
    
    @Override
    public boolean isRunning() {
        return running.get();
    }

    public ReadOnlyBooleanProperty runningProperty() {
        return running.getReadOnlyProperty();
    }
    
    public Aircraft getSelectedAircraft() {
        // Null when no row is selected; the remove methods check for this.
        return tableAircrafts.getSelectionModel().getSelectedItem();
    }
    
    public StandaloneMessage getSelectedMessage() {
        return tableMessages.getSelectionModel().getSelectedItem();
    }
    
    public BooleanBinding isAircraftSelectedBinding() {
        // Each call creates a new binding that is true while a row is selected.
        return tableAircrafts.getSelectionModel().selectedItemProperty().isNotNull();
    }

    public BooleanBinding isMessageSelectedBinding() {
        return tableMessages.getSelectionModel().selectedItemProperty().isNotNull();
    }
    
    public BooleanBinding isAircraftTabSelectedBinding() {
        // True while the aircraft tab is the selected one, compared by identity with the injected
        // tab.
        return tabPaneEntities.getSelectionModel().selectedItemProperty().isEqualTo(tabAircraft);
    }
    
    public BooleanBinding isMessageTabSelectedBinding() {
        return tabPaneEntities.getSelectionModel().selectedItemProperty().isEqualTo(tabMessages);
    }
    
    
    public ReadOnlyLongProperty simulationTimeProperty() {
        return simulationTimeProperty.getReadOnlyProperty();
    }
    
    @Override
    public void start() {
        // A start call while running is ignored, so a run never has more than one timer.
        if (!running.get()) {
            // A fresh executor is needed on each start, because stop and reset shut the previous
            // one down and a shut-down executor cannot schedule again.
            simulationTimer = Executors.newSingleThreadScheduledExecutor((Runnable r) -> {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            });
            // Set directly on the calling thread, while stop clears it through runLater.
            running.set(true);
            // Zero makes the first step redraw the map at once.
            mapRefreshCountdown = 0;
            // The first step comes after 50 ms, then one every TIME_STEP ms. At a fixed rate a
            // late step is followed by catch-up runs, but the single thread never runs two steps
            // at the same time.
            simulationTimer.scheduleAtFixedRate(this::simulationStep, 50, TIME_STEP, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop() {
        // simulationStep also calls this on the timer thread once everything is done.
        if (running.get()) {
            // shutdown lets a step in progress finish and cancels later periodic runs; it does not
            // wait.
            simulationTimer.shutdown();
            // running is a JavaFX property bound to menu items, so it is cleared on the JavaFX
            // thread, together with one last map update that shows the final positions.
            Platform.runLater(() -> {
                running.set(false);
                aircraftMap.updateMap();
            });
        }
    }

    @Override
    public void reset() {
        if (running.get()) {
            simulationTimer.shutdown();
            // A step still in progress must end first, or it would advance the time after it is
            // set to 0 below.
            try {
                // Waits at most one second; if the step takes longer, reset continues anyway.
                simulationTimer.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            Platform.runLater(() -> running.set(false));
        }
        // Time 0 makes the next simulationStep reload messageStack from the message list and clear
        // the outputs again.
        simulationTime = 0;
        simulationTimeProperty.set(simulationTime);
        messageOutput.reset();
        for (Aircraft aircraft : aircrafts) {
            aircraft.reset();
        }
        tableAircrafts.refresh();
        tableMessages.refresh();
        aircraftMap.refreshMap();
        aircraftMap.focusAircrafts();
    }
    
    public void addAircraft() {
        // Adding is ignored while running. The reset afterwards puts the new aircraft and all the
        // others at time 0.
        if (!isRunning()) {
            // Passing null instead of an existing scenario, as editSelectedAircraft does, makes
            // the dialog ask for a new one.
            AircraftScenarioController scenarioDialog = AircraftScenarioController.createDialog(tableAircrafts.getScene().getWindow(),null);
            Optional<ButtonType> result = scenarioDialog.showAndWait();
            // Any result other than OK, including closing the dialog, discards the input.
            if (result.isPresent() && result.get() == ButtonType.OK) {
                Aircraft a = new Aircraft(scenarioDialog.getScenario());
                aircrafts.add(a);
                reset();
            }
        }
    }
    
    public void removeSelectedAircraft() {
        Aircraft selectedAircraft = getSelectedAircraft();
        if (selectedAircraft != null) {
            // Removal is allowed while the simulation runs and does not reset it. The lock keeps
            // it from changing the list while a simulation step loops over it.
            synchronized (aircrafts) {
                aircrafts.remove(selectedAircraft);
            }
            // No reset here, so a running simulation continues with the remaining aircraft.
            aircraftMap.refreshMap();
        }
    }
    
    /**
     * Modify selected aircraft.
     */
    public void editSelectedAircraft() {
    
        // Editing while running is ignored, and the running binding also disables the edit menu
        // item.
        if (!isRunning()) {
            Cloner cloner = new Cloner();
            Aircraft selectedAircraft = getSelectedAircraft();
            if (selectedAircraft != null) {
                // clone scenario (user may modify it or cancel modification, so we do not want to modify it directly until we receive confirmation from user)
                AircraftScenario scenCopy = cloner.deepClone(selectedAircraft.getScenario());
                AircraftScenarioController scenarioDialog = AircraftScenarioController.createDialog(tableAircrafts.getScene().getWindow(), scenCopy);
                Optional<ButtonType> result = scenarioDialog.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    // Only the scenario object is swapped. The Aircraft instance stays in the
                    // list, so its table position and selection stay valid.
                    selectedAircraft.setScenario(scenarioDialog.getScenario());
                    int selectedIndex = tableAircrafts.getSelectionModel().getSelectedIndex();
                    // Clearing and then reselecting the same index makes the selected item go to
                    // null and back. Listeners on the selection, such as the transponder details
                    // view, therefore see the changed aircraft.
                    tableAircrafts.getSelectionModel().clearSelection();
                    tableAircrafts.getSelectionModel().select(selectedIndex);
                    // Reset replays the new scenario from time 0.
                    reset();
                }
            }
        }
    }
    
    public void addMessage() {
        if (!isRunning()) {
            StandaloneMessageController messageDialog = StandaloneMessageController.createDialog(tableMessages.getScene().getWindow(), null);
            Optional<ButtonType> result = messageDialog.showAndWait();
            if (result.isPresent() && result.get() == ButtonType.OK) {
                // The new message is appended. Sending order comes from sorting at time 0, not
                // from list position.
                standaloneMessages.add(messageDialog.getMessage());
                reset();
            }
        }
    }
    
    /**
     * Modify selected message.
     */
    public void editSelectedMessage() {
        if (!isRunning()) {
            Cloner cloner = new Cloner();
            StandaloneMessage selectedMessage = getSelectedMessage();
            if (selectedMessage != null) {
                // Deep copy, so a cancelled dialog leaves the stored message untouched.
                StandaloneMessage messageCopy = cloner.deepClone(selectedMessage);
                StandaloneMessageController messageDialog = StandaloneMessageController.createDialog(tableMessages.getScene().getWindow(), messageCopy);
                Optional<ButtonType> result = messageDialog.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    // The edited copy replaces the original at its index. indexOf uses equals, so
                    // if two messages are equal, the first one is replaced.
                    standaloneMessages.set(standaloneMessages.indexOf(selectedMessage), messageDialog.getMessage());
                    reset();
                }
            }
        }
    }
    
    public void removeSelectedMessage() {
        StandaloneMessage selectedMessage = getSelectedMessage();
        if (selectedMessage != null) {
            // Removal is allowed while running and does not reset. A message already loaded into
            // messageStack for this run is still sent.
            standaloneMessages.remove(selectedMessage);
        }
    }

    /**
     * Simulation step.
     * Invoked periodically by ScheduledExecutorService.
     * Increments simulation time and call simulation step for every aircraft.
     */
    private void simulationStep() {
        // At time 0 the pending queue is rebuilt and the outputs cleared, so every run, whether
        // the first or one after a reset, starts with all messages.
        if (simulationTime == 0) {
            messageStack.clear();
            // addAll pushes the sorted list in order, so the last element of the sorted list ends
            // up on top and is checked first. The natural order of StandaloneMessage decides which
            // message comes out first.
            messageStack.addAll(standaloneMessages.sorted());
            messageOutput.reset();
        }
        // With no aircraft the flag stays true, so the run ends as soon as the message queue is
        // empty. With neither aircraft nor messages, the very first step stops at time 0.
        boolean allFinished = true;
        // Lock shared with removeSelectedAircraft, so the list cannot change during this loop.
        synchronized (aircrafts) {
            for (Aircraft aircraft : aircrafts) {
                aircraft.simulationStep(simulationTime);
                // An aircraft counts as unfinished in any status other than FINISHED.
                if (aircraft.getAircraftStatus(simulationTime) != EAircraftStatus.FINISHED) {
                    allFinished = false;
                }
            }
        }
        // Only the top is examined, so sending stops at the first message whose time has not come.
        // Example: at time 5 a top message with send time 3 is sent; a next one with send time 7
        // then holds the loop until time 7.
        while (!messageStack.isEmpty() && messageStack.peek().getSendTime() <= simulationTime) {
            messageStack.pop().sendResponse(simulationTime);
            // Refreshing on the JavaFX thread updates the inactive style of the rows that were
            // sent.
            Platform.runLater(tableMessages::refresh);
        }
        // The run ends only when every aircraft is finished and no message is left. Time is not
        // advanced on that last step.
        if (allFinished && messageStack.isEmpty()) {
            stop();
        } else {
            // Time advances here on the timer thread; the UI reads it later through runLater.
            simulationTime++;
            
            // update table view and map direct on JavaFX Thread
            Platform.runLater(() -> {
                tableAircrafts.refresh();
                // The countdown is only read and changed inside runLater, on the JavaFX thread.
                if (mapRefreshCountdown == 0) {
                    aircraftMap.updateMap();
                    mapRefreshCountdown = MAP_REFRESH_PERIOD;
                }
                mapRefreshCountdown--;
                // Publishes the time value present when this runnable runs, which may be past this
                // step's value if the JavaFX thread lags.
                simulationTimeProperty.set(simulationTime);
            });
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // aircraft table
        colIcao.setCellValueFactory(data -> new ReadOnlyStringWrapper(Utils.icaoToHexString(data.getValue().getIcao())));
        // Coordinates are shown with six decimals; altitude, speeds and bearing with two.
        colLatitude.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.6f", data.getValue().getLatitude())));
        colLongitude.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.6f", data.getValue().getLongitude())));
        colAltitude.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.2f", data.getValue().getAltitude())));
        colSpeed.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.2f", data.getValue().getSpeedKmh())));
        // Ground speed is stored in m/s and converted to km/h for display.
        colGroundSpeed.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.2f", Conversions.ms2kmh(data.getValue().getGroundSpeedMs()))));
        colBearing.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%.2f", data.getValue().getBearing())));
        // Status depends on the current simulationTime and is recomputed whenever the table
        // refreshes.
        colStatus.setCellValueFactory(data -> new ReadOnlyStringWrapper(data.getValue().getAircraftStatus(simulationTime).toString()));
        // Bidirectional, so column visibility and the check menu item agree whichever one changes.
        colSpeed.visibleProperty().bindBidirectional(menuShowSpeed.selectedProperty());
        colGroundSpeed.visibleProperty().bindBidirectional(menuShowGroundSpeed.selectedProperty());
        colBearing.visibleProperty().bindBidirectional(menuShowBearing.selectedProperty());
        tableAircrafts.setRowFactory(tv -> {
            TableRow<Aircraft> row = new TableRow<Aircraft>() {
                @Override
                protected void updateItem(Aircraft aircraft, boolean empty) {
                    super.updateItem(aircraft, empty);
                    if (!empty) {
                        // Rows of aircraft whose status is not ACTIVE get the inactive
                        // pseudo-class for styling; empty rows skip this.
                        pseudoClassStateChanged(MainApp.INACTIVE_PSEUDO_CLASS, aircraft.getAircraftStatus(simulationTime) != EAircraftStatus.ACTIVE);
                    }
                }
            };
            row.setOnMouseClicked(event -> {
                // A double-click with the primary button on a filled row opens the edit dialog.
                if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() >= 2 && row.getItem() != null) {
                    editSelectedAircraft();
                }
            });
            return row;
        });
        tableAircrafts.setItems(aircrafts);
        
        // message table
        colMsgSendTime.setCellValueFactory(data -> new ReadOnlyLongWrapper(data.getValue().getSendTime()).asObject());
        // ICAO address as six uppercase hex digits, for example 0xA1B2C shows as 0A1B2C.
        colMsgIcao.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%06X", data.getValue().getIcao())));
        colMsgType.setCellValueFactory(data -> new ReadOnlyStringWrapper(data.getValue().getMessageType().toString()));
        colMsgCapability.setCellValueFactory(data -> new ReadOnlyStringWrapper(String.format("%d", data.getValue().getCapability())));
        tableMessages.setRowFactory(tv -> {
            TableRow<StandaloneMessage> row = new TableRow<StandaloneMessage>() {
                @Override
                protected void updateItem(StandaloneMessage msg, boolean empty) {
                    super.updateItem(msg, empty);
                    if (!empty) {
                        // A message is styled inactive once its send time has passed, but never at
                        // time 0. A message with send time 0 looks active until the first step has
                        // run and time is 1.
                        pseudoClassStateChanged(MainApp.INACTIVE_PSEUDO_CLASS, msg.getSendTime() <= simulationTime && simulationTime > 0);
                    }
                }
            };
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() >= 2 && row.getItem() != null) {
                    editSelectedMessage();
                }
            });
            return row;
        });
        tableMessages.setItems(standaloneMessages);
        
        // output view
        try {
            // The output and TCP server views are loaded into their tabs here, and their
            // controllers become the two targets of messageOutput.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/OutputView.fxml"));
            fxmlLoader.load();
            outputController = fxmlLoader.getController();
            tabOutput.setContent(fxmlLoader.getRoot());
        } catch (IOException ex) {
            // A load failure is only logged, and initialization continues.
            Logger.getLogger(MainController.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        
        // tcp server view
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/TcpServerView.fxml"));
            fxmlLoader.load();
            tcpServerController = fxmlLoader.getController();
            tabTcpServer.setContent(fxmlLoader.getRoot());
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        
        // message output
        messageOutput = new CompositeOutput(outputController, tcpServerController);
        // Static setters, so Responder and StandaloneMessage send through this controller's views
        // without holding a reference to it.
        Responder.setOutput(messageOutput);
        StandaloneMessage.setOutput(messageOutput);
        
        // transponder details view
        TransponderController tc = new TransponderController(tableAircrafts.getSelectionModel().selectedItemProperty());
        tabTransponderDetails.setContent(tc);
        // The details tab can be used only while an aircraft is selected.
        tabTransponderDetails.disableProperty().bind(tableAircrafts.getSelectionModel().selectedItemProperty().isNull());
        
        // Switching entity tabs clears both selections. Selection-dependent menu items and the
        // details tab stay disabled until a row in the new tab is picked.
        tabPaneEntities.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) -> {
            tableAircrafts.getSelectionModel().clearSelection();
            tableMessages.getSelectionModel().clearSelection();
        });
        
        // Map view
        aircraftMap = new AircraftMapView(aircrafts, this);
        // The map view gets the live aircraft list and this controller as its simulation.
        mapContainer.getChildren().setAll(aircraftMap);
        
        // bindings
        
        /* message menu */
        menuEditMessage.disableProperty().bind(tableMessages.getSelectionModel().selectedItemProperty().isNull().or(running));
        // Edit and duplicate are disabled when nothing is selected or while running.
        menuDuplicateMsg.disableProperty().bind(tableMessages.getSelectionModel().selectedItemProperty().isNull().or(running));
        // Remove depends only on selection, because removeSelectedMessage works during a run.
        menuRemoveMessage.disableProperty().bind(tableMessages.getSelectionModel().selectedItemProperty().isNull());
        /* aircraft menu */
        menuEditAircraft.disableProperty().bind(tableAircrafts.getSelectionModel().selectedItemProperty().isNull().or(running));
        menuDuplicateAircraft.disableProperty().bind(tableAircrafts.getSelectionModel().selectedItemProperty().isNull().or(running));
        // Same as for messages: removing aircraft is allowed during a run.
        menuRemoveAircraft.disableProperty().bind(tableAircrafts.getSelectionModel().selectedItemProperty().isNull());
    }

    @Override
    public long getSimulationTime() {
        // Written by the timer thread during a run.
        return simulationTime;
    }

    @FXML
    private void tableAircraftsOnKeyPressed(KeyEvent event) {
        // ENTER edits and DELETE removes the selected aircraft; other keys are ignored.
        switch (event.getCode()) {
            case ENTER:
                editSelectedAircraft();
                break;
            case DELETE:
                removeSelectedAircraft();
                break;
        }
    }
    
    public SimulationScenario getSimulationScenario() {
        // Built from the live lists that the simulation itself uses.
        return new SimulationScenario(aircrafts, standaloneMessages);
    }

    public void setSimulationScenario(SimulationScenario scenario) {
        if (scenario == null) {
            throw new IllegalArgumentException("Parameter scenario can't be null.");
        }
        // Replaces the contents rather than the lists, so the tables and the map stay bound to the
        // same list objects. reset then stops any run and starts again from time 0.
        aircrafts.setAll(scenario.getAircrafts());
        standaloneMessages.setAll(scenario.getMessages());
        reset();
    }

    @FXML
    private void menuDuplicateMsgAction(ActionEvent event) {
        // Reset stops any run first. The menu item is disabled when nothing is selected or while
        // running.
        reset();
        StandaloneMessage selectedMsg = getSelectedMessage();
        Cloner cloner = new Cloner();
        StandaloneMessage msgCopy = cloner.deepClone(selectedMsg);
        // The copy goes to the end of the list; sending order still comes from sorting at time 0.
        standaloneMessages.add(msgCopy);
    }

    @FXML
    private void tableMessagesOnKeyPressed(KeyEvent event) {
        // ENTER edits and DELETE removes the selected message; other keys are ignored.
        switch (event.getCode()) {
            case ENTER:
                editSelectedMessage();
                break;
            case DELETE:
                removeSelectedMessage();
                break;
        }
    }

    @FXML
    private void menuDuplicateAircraftAction(ActionEvent event) {
        if (!running.get()) {
            Aircraft selectedAircraft = getSelectedAircraft();
            Cloner cloner = new Cloner();
            // The whole Aircraft is deep-cloned, including its run state. The reset below brings
            // the copy and all the others back to time 0.
            Aircraft aircraftCopy = cloner.deepClone(selectedAircraft);
            aircrafts.add(aircraftCopy);
            reset();
        }
    }

    @FXML
    private void menuEditAircraftAction(ActionEvent event) {
        editSelectedAircraft();
    }

    @FXML
    private void menuRemoveAircraftAction(ActionEvent event) {
        removeSelectedAircraft();
    }

    @FXML
    private void menuEditMessageAction(ActionEvent event) {
        editSelectedMessage();
    }

    @FXML
    private void menuRemoveMessageAction(ActionEvent event) {
        removeSelectedMessage();
    }
}
