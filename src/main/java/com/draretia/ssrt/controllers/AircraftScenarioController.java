/*
 * Builds and drives a modal dialog for creating or editing one aircraft scenario: identity and
 * accuracy settings in form controls, and a route of waypoints edited in a table and drawn on a
 * map. createDialog loads the FXML, sets up validators, spinners, table columns and button states,
 * then passes a scenario to setScenario. setScenario fills the form and wraps the scenario's own
 * waypoint list, so table edits go straight into it. The other form fields are copied back by
 * setUnboundScenarioProperties, and only when OK passes its checks or just before an export. An
 * import replaces the edited scenario wholesale through setScenario.
 */
package com.draretia.ssrt.controllers;

import com.draretia.ssrt.MainApp;
import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.aircraft.LocationEmulator;
import com.draretia.ssrt.aircraft.scenario.AircraftScenario;
import com.draretia.ssrt.aircraft.scenario.Waypoint;
import com.draretia.ssrt.fxutils.AddWaypointDialog;
import com.draretia.ssrt.fxutils.CreateGradualTurnDialog;
import com.draretia.ssrt.fxutils.EditCell;
import com.draretia.ssrt.fxutils.FlightPathMapView;
import com.draretia.ssrt.fxutils.FxUtils;
import com.draretia.ssrt.fxutils.LongSpinnerValueFactory;
import com.draretia.ssrt.fxutils.RowNumbersCellFactory;
import com.draretia.ssrt.fxutils.TooltipValidationDecoration;
import com.draretia.ssrt.utils.SimpleJaxbSerializer;
import com.draretia.ssrt.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Window;

import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;
import org.controlsfx.validation.decoration.CompoundValidationDecoration;
import org.controlsfx.validation.decoration.StyleClassValidationDecoration;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

public class AircraftScenarioController extends Dialog<ButtonType> {

    /**
     * The scenario being edited. An import replaces it, and getScenario returns it once the dialog
     * closes.
     */
    private AircraftScenario scenario;
    /**
     * Observable view backed by the scenario's waypoint list, so adds, removes and inserts made
     * here change the scenario itself and, through the listener set in setScenario, redraw the
     * map.
     */
    private ObservableList<Waypoint> waypoints;
    /**
     * Holds the ICAO and identification rules; its invalid state disables both OK and export.
     */
    private final ValidationSupport validation = new ValidationSupport();
    /**
     * Created in createDialog before the first setScenario call, which redraws it.
     */
    private FlightPathMapView mapView;

    @FXML
    private TableView<Waypoint> tableWaypoints;
    @FXML
    private TableColumn<Waypoint, Integer> colRowNum;
    @FXML
    private TableColumn<Waypoint, String> colLatitude;
    @FXML
    private TableColumn<Waypoint, String> colLongitude;
    @FXML
    private TableColumn<Waypoint, String> colAltitude;
    @FXML
    private TableColumn<Waypoint, String> colSpeed;
    @FXML
    private TextField textIcao;
    @FXML
    private Button btnImportScenario;
    @FXML
    private Button btnExportScenario;
    @FXML
    private TextField textAircraftId;
    @FXML
    private ChoiceBox<EEmitterCategory> cbEmitterCategory;
    @FXML
    private Spinner<Long> spinnerStartTime;
    @FXML
    private ChoiceBox<EAltitudeSource> cbAltitudeSource;
    @FXML
    private ChoiceBox<EVerticalRateSource> cbVerticalRateSource;
    @FXML
    private Spinner<Double> spinnerRc;
    @FXML
    private Spinner<Integer> spinnerCapability;
    @FXML
    private Spinner<Double> spinnerHve;
    @FXML
    private Spinner<Double> spinnerAltErrGnss;
    @FXML
    private Spinner<Double> spinnerAltErrBaro;
    @FXML
    private Button btnAddWaypointDialog;
    @FXML
    private Button btnRemoveWp;
    @FXML
    private Button btnCreateGradualTurn;
    @FXML
    private VBox mapContainer;

    /**
     * Static factory. The FXML names this class as its controller and a DialogPane as its root, so
     * the loaded controller is itself the dialog and receives that pane. A null scenario starts a
     * new, empty one.
     */
    public static AircraftScenarioController createDialog(Window owner, AircraftScenario scenario) {
        FXMLLoader loader = new FXMLLoader(AircraftScenarioController.class.getResource("/fxml/AircraftScenarioView.fxml"));
        try {
            loader.load();
        } catch (IOException ex) {
            Logger.getLogger(AircraftScenarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
        AircraftScenarioController dialog = loader.getController();
        dialog.initOwner(owner);
        dialog.initModality(Modality.WINDOW_MODAL);
        dialog.setResizable(true);
        dialog.setDialogPane((DialogPane) loader.getRoot());
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        // The choice items are filled before setScenario runs, so its select calls find the
        // scenario's values among them.
        dialog.cbEmitterCategory.getItems().addAll(EEmitterCategory.values());
        dialog.cbAltitudeSource.getItems().addAll(EAltitudeSource.values());
        dialog.cbVerticalRateSource.getItems().addAll(EVerticalRateSource.values());

        // The map must exist before setScenario, which redraws it and registers the list listener
        // that calls it on every waypoint change.
        dialog.mapView = new FlightPathMapView(dialog);
        dialog.mapContainer.getChildren().setAll(dialog.mapView);

        // Start time ranges from 0 up to Long.MAX_VALUE and steps by 1.
        FxUtils.initSpinner(dialog.spinnerStartTime, 0L, Long.MAX_VALUE, true);
        ((LongSpinnerValueFactory) dialog.spinnerStartTime.getValueFactory()).setAmountToStepBy(1L);

        // Each new value is passed through Utils.roundTo with a step of 1 and written back to the
        // same factory.
        dialog.spinnerStartTime.getValueFactory()
                .valueProperty()
                .addListener((ChangeListener<Long>) (observable, oldValue, newValue)
                        -> dialog.spinnerStartTime.getValueFactory().setValue(Utils.roundTo(newValue, 1L)));

        FxUtils.initSpinner(dialog.spinnerRc, 0d, 100000d, true);
        // Capability takes whole numbers from 0 to 7. The three error spinners take 0 to 100.
        FxUtils.initSpinner(dialog.spinnerCapability, 0, 7, true);
        FxUtils.initSpinner(dialog.spinnerHve, 0d, 100d, true);
        FxUtils.initSpinner(dialog.spinnerAltErrGnss, 0d, 100d, true);
        FxUtils.initSpinner(dialog.spinnerAltErrBaro, 0d, 100d, true);

        // A new aircraft gets a generic title; an existing one is titled by its ICAO address in
        // hex.
        if (scenario == null) {
            dialog.setScenario(new AircraftScenario());
            dialog.setTitle("Add new Aircraft");
        } else {
            dialog.setScenario(scenario);
            dialog.setTitle("Editing " + Utils.icaoToHexString(scenario.getIcao()));
        }

        // Invalid controls get both a style class and a tooltip showing the message.
        dialog.validation.setValidationDecorator(new CompoundValidationDecoration(
                new StyleClassValidationDecoration(), new TooltipValidationDecoration()));

        // Together the two rules accept one to six hex digits, the 24-bit range, e.g. "A1B2C3".
        // The base-16 parse in setUnboundScenarioProperties depends on this to stay within an int.
        dialog.validation.registerValidator(dialog.textIcao, Validator.combine(
                Validator.createRegexValidator("ICAO Adress must be a 24-bit hexadecimal number!", "[0-9a-fA-F]{0,6}", Severity.ERROR),
                Validator.createEmptyValidator("ICAO Adress can't be empty!")));

        // Accepts exactly eight letters, digits or underscores. Lowercase passes here and is
        // uppercased when stored, so "abc_1234" becomes "ABC_1234".
        dialog.validation.registerValidator(dialog.textAircraftId, Validator.combine(
                Validator.createPredicateValidator(t -> (t != null && t.length() == 8), "Aircraft Identification must be exactly 8 characters long!", Severity.ERROR),
                Validator.createRegexValidator("Aircraft Identification can contain only following characters:\n[ABCDEFGHIJKLMNOPQRSTUVWXYZ_0123456789]",
                        "[0-9a-zA-Z_]{8}", Severity.ERROR)));

        // Shows decorations at once for fields that start out invalid, instead of after the first
        // edit.
        dialog.validation.initInitialDecoration();

        final Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        // The filter runs before the dialog closes on OK, and consuming the event keeps it open.
        // It checks validity again even though the button is also disabled while invalid, then the
        // route length, and only then copies the form values into the scenario.
        okButton.addEventFilter(ActionEvent.ACTION, event -> {
            if (dialog.validation.isInvalid()) {
                event.consume();
                return;
            }

            // A route of 0 or 1 waypoints is rejected with an error alert owned by this dialog's
            // window.
            if (dialog.waypoints.size() < 2) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(dialog.getDialogPane().getScene().getWindow());
                dlg.setHeaderText("Route must contain at least 2 Waypoints!");
                dlg.showAndWait();
                event.consume();
                return;
            }

            dialog.setUnboundScenarioProperties();
        });

        // Binding keeps OK and export unavailable while any validator fails.
        okButton.disableProperty().bind(dialog.validation.invalidProperty());
        dialog.btnExportScenario.disableProperty().bind(dialog.validation.invalidProperty());

        // Adding by dialog, removing and creating a turn all need a selected row. The handlers
        // behind these buttons read the selected index and rely on this binding for it.
        dialog.btnAddWaypointDialog.disableProperty()
                .bind(dialog.tableWaypoints.getSelectionModel().selectedItemProperty().isNull());
        dialog.btnRemoveWp.disableProperty()
                .bind(dialog.tableWaypoints.getSelectionModel().selectedItemProperty().isNull());
        dialog.btnCreateGradualTurn.disableProperty()
                .bind(dialog.tableWaypoints.getSelectionModel().selectedItemProperty().isNull());

        // Cell selection gives the focused cell a concrete row and column, which the digit-key
        // handler below needs to start editing.
        dialog.tableWaypoints.getSelectionModel().setCellSelectionEnabled(true);
        // Typing a digit starts editing the focused cell
        dialog.tableWaypoints.setOnKeyPressed(event -> {
            TablePosition pos = dialog.tableWaypoints.getFocusModel().getFocusedCell();
            if (pos != null && event.getCode().isDigitKey()) {
                dialog.tableWaypoints.edit(pos.getRow(), pos.getTableColumn());
            }
        });

        dialog.colRowNum.setCellFactory(new RowNumbersCellFactory<>());

        // Each numeric column shows a formatted value and parses the typed text on commit.
        // Unparseable input leaves the waypoint unchanged, and the refresh that always follows
        // redraws the old value, e.g. typing "x" brings back "48.100000".
        dialog.colLatitude.setCellFactory((col) -> EditCell.createStringEditCell());
        dialog.colLatitude.setOnEditCommit((TableColumn.CellEditEvent<Waypoint, String> event) -> {
            Optional<Double> newVal = Utils.tryParseDouble(event.getNewValue());
            if (newVal.isPresent()) {
                event.getRowValue().setLatitude(newVal.get());
                // Changing a field inside a waypoint does not change the list, so the list
                // listener stays silent. Latitude and longitude move the path, so the map is
                // redrawn and refocused here.
                dialog.mapView.updateFlightPath();
                dialog.mapView.focusFlightPath();
            }
            dialog.tableWaypoints.refresh();
        });
        dialog.colLatitude.setCellValueFactory((data)
                -> new ReadOnlyStringWrapper(String.format("%.6f", data.getValue().getLatitude())));

        dialog.colLongitude.setCellFactory((col) -> EditCell.createStringEditCell());
        dialog.colLongitude.setOnEditCommit((TableColumn.CellEditEvent<Waypoint, String> event) -> {
            Optional<Double> newVal = Utils.tryParseDouble(event.getNewValue());
            if (newVal.isPresent()) {
                event.getRowValue().setLongitude(newVal.get());
                dialog.mapView.updateFlightPath();
                dialog.mapView.focusFlightPath();
            }
            dialog.tableWaypoints.refresh();
        });
        dialog.colLongitude.setCellValueFactory((data)
                -> new ReadOnlyStringWrapper(String.format("%.6f", data.getValue().getLongitude())));

        dialog.colAltitude.setCellFactory((col) -> EditCell.createStringEditCell());
        dialog.colAltitude.setOnEditCommit((TableColumn.CellEditEvent<Waypoint, String> event) -> {
            Optional<Double> newVal = Utils.tryParseDouble(event.getNewValue());
            if (newVal.isPresent()) {
                // Altitude is not part of the drawn path, so only the table is refreshed.
                event.getRowValue().setAltitude(newVal.get());
            }
            dialog.tableWaypoints.refresh();
        });
        dialog.colAltitude.setCellValueFactory((data)
                -> new ReadOnlyStringWrapper(String.format("%.2f", data.getValue().getAltitude())));

        dialog.colSpeed.setCellFactory((col) -> EditCell.createStringEditCell());
        dialog.colSpeed.setOnEditCommit((TableColumn.CellEditEvent<Waypoint, String> event) -> {
            Optional<Double> newVal = Utils.tryParseDouble(event.getNewValue());
            if (newVal.isPresent()) {
                // Speed likewise leaves the map untouched.
                event.getRowValue().setSpeed(newVal.get());
            }
            dialog.tableWaypoints.refresh();
        });
        dialog.colSpeed.setCellValueFactory((data)
                -> new ReadOnlyStringWrapper(String.format("%.2f", data.getValue().getSpeed())));

        // Added as a filter, so Delete reaches this handler before the table's own key handling.
        dialog.tableWaypoints.addEventFilter(KeyEvent.KEY_PRESSED, dialog::tableWaypointsKeyPressed);

        // Multiple selection lets one Delete or Remove act on several rows at once.
        dialog.tableWaypoints.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        return dialog;
    }

    /**
     * Returns the scenario passed to createDialog, or the new or imported one. Its form fields
     * hold the dialog's values only after OK or an export copied them.
     */
    public AircraftScenario getScenario() {
        return scenario;
    }

    /**
     * Fills every control from the scenario. It runs once at setup and again on each import, each
     * time wrapping the new scenario's list, giving the table that list and adding a fresh map
     * listener.
     */
    private void setScenario(AircraftScenario scenario) {
        this.scenario = scenario;

        this.waypoints = FXCollections.observableList(this.scenario.getWaypoints());
        this.waypoints.addListener((ListChangeListener<Waypoint>) c -> mapView.updateFlightPath());
        this.tableWaypoints.setItems(waypoints);

        this.textIcao.setText(Utils.icaoToHexString(this.scenario.getIcao()));
        // A null callsign shows as empty text, which the 8-character rule then flags.
        this.textAircraftId.setText(this.scenario.getCallsign() != null ? this.scenario.getCallsign().toUpperCase() : "");
        this.cbEmitterCategory.getSelectionModel().select(this.scenario.getEmitterCategory());
        this.cbAltitudeSource.getSelectionModel().select(this.scenario.getAltitudeSource());
        this.cbVerticalRateSource.getSelectionModel().select(this.scenario.getVerticalRateSource());

        this.spinnerStartTime.getValueFactory().setValue(this.scenario.getStartTime());
        this.spinnerRc.getValueFactory().setValue(this.scenario.getHorizontalRadiusOfContainment());
        this.spinnerHve.getValueFactory().setValue(this.scenario.getHorizontalVelocityError());
        this.spinnerCapability.getValueFactory().setValue(this.scenario.getCapability());
        this.spinnerAltErrGnss.getValueFactory().setValue(this.scenario.getGeometricAltitudeError());
        this.spinnerAltErrBaro.getValueFactory().setValue(this.scenario.getBarometricAltitudeError());

        mapView.updateFlightPath();
        mapView.focusFlightPath();
    }

    /**
     * Copies the controls that aren't bound to the scenario back into it. Waypoints need no copy
     * because the table edits the scenario's own list. The ICAO text must already be valid:
     * "A1B2C3" parses in base 16 to 10597059.
     */
    private void setUnboundScenarioProperties() {
        scenario.setIcao(Integer.parseInt(textIcao.getText(), 16));
        scenario.setCallsign(textAircraftId.getText().toUpperCase());
        scenario.setEmitterCategory(cbEmitterCategory.getValue());
        scenario.setAltitudeSource(cbAltitudeSource.getValue());
        scenario.setVerticalRateSource(cbVerticalRateSource.getValue());
        scenario.setStartTime(spinnerStartTime.getValue());
        scenario.setHorizontalRadiusOfContainment(spinnerRc.getValue());
        scenario.setHorizontalVelocityError(spinnerHve.getValue());
        scenario.setCapability(spinnerCapability.getValue());
        scenario.setGeometricAltitudeError(spinnerAltErrGnss.getValue());
        scenario.setBarometricAltitudeError(spinnerAltErrBaro.getValue());
    }

    /**
     * Removes all selected rows in one call, so the list listener redraws the map once. With no
     * selection nothing happens.
     */
    private void removeSelectedWaypoints() {
        if (!tableWaypoints.getSelectionModel().isEmpty()) {
            waypoints.removeAll(tableWaypoints.getSelectionModel().getSelectedItems());
        }
    }

    @FXML
    private void addWaypointButtonAction(ActionEvent event) {
        // With no selection the new waypoint is appended. Otherwise it goes right after the
        // selected row, e.g. a selection at index 2 inserts at index 3.
        if (tableWaypoints.getSelectionModel().isEmpty()) {
            waypoints.add(new Waypoint());
        } else {
            int selectedIndex = tableWaypoints.getSelectionModel().getSelectedIndex();
            waypoints.add(selectedIndex + 1, new Waypoint());
        }
    }

    @FXML
    private void deleteWaypointButtonAction(ActionEvent event) {
        removeSelectedWaypoints();
    }

    /**
     * Only Delete is handled here; other keys pass on, including digits, which start editing.
     */
    private void tableWaypointsKeyPressed(KeyEvent event) {
        switch (event.getCode()) {
            case DELETE:
                removeSelectedWaypoints();
                break;
        }
    }

    /**
     * Shared by import and export: it opens in the user documents folder and offers only the XML
     * filter.
     */
    private FileChooser createFileChooser(String title) {
        FileChooser fc = new FileChooser();
        fc.setTitle(title);
        fc.setInitialDirectory(new File(MainApp.USER_DOCS));
        fc.getExtensionFilters().setAll(MainApp.XML_FILE_FILTER);
        return fc;
    }

    @FXML
    private void importScenarioButtonAction(ActionEvent event) {
        FileChooser fc = createFileChooser("Import Aircraft");
        // A cancelled chooser returns null, and then nothing changes.
        File file = fc.showOpenDialog(this.getDialogPane().getScene().getWindow());
        if (file != null) {
            // Reads the file against the AircraftScenario schema. If the file is missing or the
            // XML is malformed, an alert is shown and the current scenario stays in place.
            SimpleJaxbSerializer<AircraftScenario> serializer = new SimpleJaxbSerializer<>(
                    "schema/AircraftScenario.xsd", AircraftScenario.class);
            try {
                // On success the imported object replaces the scenario and refills every control
                // and the map.
                setScenario(serializer.deserialize(new FileReader(file)));
            } catch (FileNotFoundException ex) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(getDialogPane().getScene().getWindow());
                dlg.setHeaderText(ex.getLocalizedMessage());
                dlg.showAndWait();
            } catch (SimpleJaxbSerializer.XmlFormatException ex) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(getDialogPane().getScene().getWindow());
                dlg.setHeaderText("Error in XML file");
                dlg.setContentText(ex.getMessage());
                dlg.showAndWait();
            }
        }
    }

    @FXML
    private void exportScenarioButtonAction(ActionEvent event) {
        // Export requires a valid form, because the ICAO text is parsed before the file is
        // written.
        if (!validation.isInvalid()) {
            FileChooser fc = createFileChooser("Export Aircraft");
            File file = fc.showSaveDialog(this.getDialogPane().getScene().getWindow());
            if (file != null) {
                // Writes the form values into the scenario first, so the file matches what the
                // form shows and not only what was last confirmed.
                setUnboundScenarioProperties();
                SimpleJaxbSerializer<AircraftScenario> serializer = new SimpleJaxbSerializer<>(
                        "schema/AircraftScenario.xsd", AircraftScenario.class);
                // Try-with-resources closes the writer both on success and on either error.
                try (FileWriter writer = new FileWriter(file)) {
                    serializer.serialize(writer, scenario);
                } catch (IOException ex) {
                    Alert dlg = new Alert(Alert.AlertType.ERROR);
                    dlg.initOwner(getDialogPane().getScene().getWindow());
                    dlg.setHeaderText(ex.getLocalizedMessage());
                    dlg.showAndWait();
                } catch (SimpleJaxbSerializer.XmlFormatException ex) {
                    Alert dlg = new Alert(Alert.AlertType.ERROR);
                    dlg.initOwner(getDialogPane().getScene().getWindow());
                    dlg.setHeaderText("Error in XML file");
                    dlg.setContentText(ex.getMessage());
                    dlg.showAndWait();
                }
            }
        }
    }

    @FXML
    private void btnAddWaypointDialogAction(ActionEvent event) {
        // The selection binding on this button makes the index at least 0 here.
        int selectedIndex = tableWaypoints.getSelectionModel().getSelectedIndex();
        Waypoint selectedWp = waypoints.get(selectedIndex);

        // The first waypoint has no incoming segment, so it gets a bearing of 0. Any other
        // waypoint gets the heading on arrival from its predecessor.
        double bearing = 0;
        if (selectedIndex >= 1) {
            Waypoint prevWp = waypoints.get(selectedIndex - 1);
            bearing = findFinalBearingForPathSegment(prevWp, selectedWp);
        }

        AddWaypointDialog dialog = new AddWaypointDialog(getDialogPane().getScene().getWindow(),
                selectedWp, bearing);
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            // The returned waypoint is inserted right after the selected one, splitting the
            // segment that followed it.
            waypoints.add(selectedIndex + 1, dialog.getDestination());
        }
    }

    // Bearing of the geodesic from start to end at its end point, normalized
    private double findFinalBearingForPathSegment(Waypoint start, Waypoint end) {
        // A one-element array acts as an out-parameter for the ending azimuth.
        double[] bearing = {0};
        // Solves the inverse problem to get the starting azimuth and distance, then solves the
        // direct problem with them. That stores the azimuth at the end point in the array, and on
        // an ellipsoid it usually differs from the starting one.
        GeodeticCurve gc = LocationEmulator.GEODETIC_CALCULATOR.calculateGeodeticCurve(LocationEmulator.REFERENCE_MODEL,
                new GlobalCoordinates(start.getLatitude(), start.getLongitude()),
                new GlobalCoordinates(end.getLatitude(), end.getLongitude()));
        LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(LocationEmulator.REFERENCE_MODEL,
                new GlobalCoordinates(start.getLatitude(), start.getLongitude()), gc.getAzimuth(),
                gc.getEllipsoidalDistance(), bearing);
        return Utils.normalizeBearing(bearing[0]);
    }

    @FXML
    private void btnCreateGradualTurnAction(ActionEvent event) {
        int selectedIndex = tableWaypoints.getSelectionModel().getSelectedIndex();
        // This follows the same rules as adding a waypoint by dialog: the selection binding
        // guarantees a row, and the first waypoint gets a bearing of 0.
        Waypoint selectedWp = waypoints.get(selectedIndex);

        double bearing = 0;
        if (selectedIndex >= 1) {
            Waypoint prevWp = waypoints.get(selectedIndex - 1);
            bearing = findFinalBearingForPathSegment(prevWp, selectedWp);
        }

        CreateGradualTurnDialog dialog = new CreateGradualTurnDialog(getDialogPane().getScene().getWindow(),
                selectedWp, bearing);
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            // Inserts all generated waypoints after the selected one, in their returned order and
            // as a single change, so the map redraws once.
            waypoints.addAll(selectedIndex + 1, dialog.getCreatedWaypoints());
        }
    }
}
