/*
 * Builds a side panel that edits the transponder of whichever aircraft is selected. A listener on
 * the selection rebuilds an accordion with one general pane for aircraft-wide settings followed by
 * one pane per responder. Each control's listener writes changes straight back to the aircraft,
 * its scenario or the responder. Values are read into the controls only when the panes are built,
 * so changes made elsewhere appear only after the selection changes again. Message types with
 * extra settings get additional controls through a switch on the responder's message type.
 */
package com.draretia.ssrt.controllers;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.fxutils.FxUtils;
import com.draretia.ssrt.fxutils.IntRangeSpinner;
import com.draretia.ssrt.responder.Responder;
import com.draretia.ssrt.responder.responders.AirbornePositionResponder;
import com.draretia.ssrt.responder.responders.AirborneVelocityResponder;
import com.draretia.ssrt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public final class TransponderController extends VBox {

    /**
     * Only a listener is registered on the property, so the title stays empty and no panes exist
     * until the selection first changes after construction.
     */
    public TransponderController(ReadOnlyObjectProperty<Aircraft> selectedAircraft) {
        super(5d);

        Label lblTitle = new Label();
        lblTitle.setFont(Font.font("system", FontWeight.BOLD, 16d));
        lblTitle.setPadding(new Insets(0, 0, 0, 5));
        getChildren().add(lblTitle);

        Accordion accResponders = new Accordion();
        getChildren().add(accResponders);

        selectedAircraft.addListener((observable, oldValue, newValue) -> {
            // Old panes are discarded on every change, including a change to null, so no visible
            // controls stay wired to the previously selected aircraft.
            accResponders.getPanes().clear();
            if (newValue != null) {
                // The ICAO address is shown in hex; inside this listener the property's value is
                // the same object as newValue.
                lblTitle.setText(String.format("Transponder: %s", Utils.icaoToHexString(selectedAircraft.get().getIcao())));
                //Create general pane (capability, altitude information sources, etc)..
                accResponders.getPanes().add(createGeneralPane(selectedAircraft.get()));
                //Create pane for each responder in the transponder..
                for (Responder responder : selectedAircraft.get().getResponders()) {
                    // Responder panes follow the general pane in the order returned by
                    // getResponders().
                    accResponders.getPanes().add(createResponderPane(responder));
                }
                //Expand first pane..
                accResponders.getPanes().get(0).setExpanded(true);
            } else {
                lblTitle.setText("No Aircraft Selected!");
            }
        });

        // Lets the accordion take all spare height below the title.
        VBox.setVgrow(accResponders, Priority.ALWAYS);
    }

    /**
     * Builds the controls every responder shares, then appends type-specific ones; the pane title
     * comes from the message type's toString.
     */
    private TitledPane createResponderPane(Responder responder) {
        List<Node> nodes = new ArrayList<>();

        //Enabling checkbox
        CheckBox cbEnabled = new CheckBox("Enabled");
        cbEnabled.setSelected(responder.isEnabled());
        cbEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            responder.setEnabled(newValue);
        });
        nodes.add(cbEnabled);

        //Random delay interval
        IntRangeSpinner delayRangeSpinner = new IntRangeSpinner(1, 10000, responder.getMinimumDelay(), responder.getMaximumDelay(), 1);
        delayRangeSpinner.setPrefixText("Random delay from:");
        delayRangeSpinner.setMiddleText("ms, to:");
        delayRangeSpinner.setSuffixText("ms.");
        delayRangeSpinner.setSnapToStep(true);
        delayRangeSpinner.setPrefSpinnerWidth(80d);
        // Each end is pushed to the responder separately, so the responder sees the minimum and
        // maximum change one at a time.
        delayRangeSpinner.lowValueProperty().addListener((observable, oldValue, newValue) -> responder.setMinimumDelay(newValue.intValue()));
        delayRangeSpinner.highValueProperty().addListener((observable, oldValue, newValue) -> responder.setMaximumDelay(newValue.intValue()));
        //Reset button
        Button btnResetDelay = new Button("Reset to default");
        // Each setter here fires the range listeners above, so resetting also writes the defaults
        // into the responder.
        btnResetDelay.setOnAction(event -> {    //Reset delay range to its default values
            delayRangeSpinner.setLowValue(responder.getDefaultMinimumDelay());
            delayRangeSpinner.setHighValue(responder.getDefaultMaximumDelay());
            delayRangeSpinner.setLowValue(responder.getDefaultMinimumDelay());
            delayRangeSpinner.setHighValue(responder.getDefaultMaximumDelay());
        });
        nodes.add(createHorizontalContainer(delayRangeSpinner, btnResetDelay));

        //Message specific Controls
        switch (responder.getMessageType()) {
            case AIRBORNE_POSITION:
                createAirbornePositionControls(nodes, (AirbornePositionResponder) responder);
                break;
            case AIRBORNE_VELOCITY:
                createAirborneVelocityControls(nodes, (AirborneVelocityResponder) responder);
                break;
        }

        VBox container = new VBox(5d);
        container.setPadding(new Insets(5d));
        container.getChildren().addAll(nodes);

        // Content is wrapped in a ScrollPane, so tall control lists scroll instead of being
        // clipped.
        return new TitledPane(responder.getMessageType().toString(), new ScrollPane(container));
    }

    /**
     * Adds one checkbox that starts from and then sets the responder's intent change flag.
     */
    private void createAirborneVelocityControls(List<Node> nodes, AirborneVelocityResponder responder) {
        CheckBox cbIntentChange = new CheckBox("Intent change flag");
        cbIntentChange.setSelected(responder.isIntentChangeFlag());
        cbIntentChange.selectedProperty().addListener((observable, oldValue, newValue) -> responder.setIntentChangeFlag(newValue));
        nodes.add(cbIntentChange);
    }

    /**
     * Adds a surveillance status chooser and a time bit checkbox, each set from the responder
     * before its listener is attached, so building the pane does not call the setters.
     */
    private void createAirbornePositionControls(List<Node> nodes, AirbornePositionResponder responder) {
        ChoiceBox<ESurveillanceStatus> cbSStat = new ChoiceBox<>();
        cbSStat.setItems(FXCollections.observableArrayList(ESurveillanceStatus.values()));
        cbSStat.getSelectionModel().select(responder.getSurveillanceStatus());
        cbSStat.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> responder.setSurveillanceStatus(newValue));
        nodes.add(createHorizontalContainer(new Label("Surveillance Status:"), cbSStat));

        CheckBox cbTimeBit = new CheckBox("Set Time bit");
        cbTimeBit.setSelected(responder.isTimeBit());
        cbTimeBit.selectedProperty().addListener((observable, oldValue, newValue) -> responder.setTimeBit(newValue));
        nodes.add(cbTimeBit);
    }

    /**
     * Aircraft-wide settings; the transponder enable flag is stored on the aircraft's scenario,
     * not on the aircraft itself.
     */
    private TitledPane createGeneralPane(Aircraft aircraft) {
        //Create controls that update Aircraft properties
        List<Node> nodes = new ArrayList<>();

        CheckBox chbEnabled = new CheckBox("Transponder enabled");
        chbEnabled.setSelected(aircraft.getScenario().isTransponderEnabled());
        chbEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            aircraft.getScenario().setTransponderEnabled(newValue);
        });
        nodes.add(chbEnabled);

        //Capability setting..
        Spinner<Integer> spinnerCapability = FxUtils.createIntegerSpinner(0, 7, true);
        // Capability is limited to 0–7; the value is set before the listener is added, so
        // initialising does not call setCapability.
        spinnerCapability.getValueFactory().setValue(aircraft.getCapability());
        spinnerCapability.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> aircraft.setCapability(newValue));
        spinnerCapability.setPrefWidth(55d);
        nodes.add(createHorizontalContainer(new Label("Capability:"), spinnerCapability));

        //Altitude source..
        ChoiceBox<EAltitudeSource> cbAltSource = new ChoiceBox<>();
        cbAltSource.setItems(FXCollections.observableArrayList(EAltitudeSource.values()));
        cbAltSource.getSelectionModel().select(aircraft.getAltitudeSource());
        cbAltSource.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> aircraft.setAltitudeSource(newValue));
        nodes.add(createHorizontalContainer(new Label("Altitude information source:"), cbAltSource));

        //Vertical rate source..
        ChoiceBox<EVerticalRateSource> cbVrSrc = new ChoiceBox<>();
        cbVrSrc.setItems(FXCollections.observableArrayList(EVerticalRateSource.values()));
        cbVrSrc.getSelectionModel().select(aircraft.getVerticalRateSource());
        cbVrSrc.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> aircraft.setVerticalRateSource(newValue));
        nodes.add(createHorizontalContainer(new Label("Vertical Rate information source:"), cbVrSrc));

        //Horizontal radius of containment..
        Spinner<Double> spinnerRc = FxUtils.createDoubleSpinner(0d, 100000d, true);
        // The listener is attached before the initial value is set, so if that value differs from
        // the spinner's starting value, building the pane writes it back through
        // setHorizontalRadiusOfContainment; the error spinners below use the same order. The range
        // is 0–100000 m.
        spinnerRc.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> aircraft.setHorizontalRadiusOfContainment(newValue));
        spinnerRc.getValueFactory().setValue(aircraft.getHorizontalRadiusOfContainment());
        nodes.add(createHorizontalContainer(new Label("Horizontal radius of containment (Rc):"), spinnerRc, new Label("meters")));

        // Velocity error is bounded to 0–100 m/s.
        Spinner<Double> spinnerHve = FxUtils.createDoubleSpinner(0d, 100d, true);
        spinnerHve.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> aircraft.setHorizontalVelocityError(newValue));
        spinnerHve.getValueFactory().setValue(aircraft.getHorizontalVelocityError());
        nodes.add(createHorizontalContainer(new Label("Horizontal velocity error:"), spinnerHve, new Label("m/s")));

        //Altitude Error (Geometric/Barometric)
        Spinner<Double> spinnerAltErrGnss = FxUtils.createDoubleSpinner(0d, 100d, true);
        spinnerAltErrGnss.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> aircraft.setGeometricAltitudeError(newValue));
        spinnerAltErrGnss.getValueFactory().setValue(aircraft.getGeometricAltitudeError());
        // Both altitude error spinners range over 0–100 m and share a fixed 100 px width on the
        // single row built below.
        spinnerAltErrGnss.setPrefWidth(100d);

        Spinner<Double> spinnerAltErrBaro = FxUtils.createDoubleSpinner(0d, 100d, true);
        spinnerAltErrBaro.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> aircraft.setBarometricAltitudeError(newValue));
        spinnerAltErrBaro.getValueFactory().setValue(aircraft.getBarometricAltitudeError());
        spinnerAltErrBaro.setPrefWidth(100d);

        // Both altitude errors share one row, with unit labels between and after the spinners.
        nodes.add(createHorizontalContainer(new Label("Altitude error:  Geometric (GNSS):"), spinnerAltErrGnss, new Label("m, Barometric:"), spinnerAltErrBaro, new Label("m")));

        VBox container = new VBox(5d);
        container.setPadding(new Insets(5d));
        container.getChildren().addAll(nodes);

        return new TitledPane("General options", new ScrollPane(container));
    }

    /**
     * Shared row builder: 5 px spacing, children vertically centred and packed to the left in
     * argument order.
     */
    private HBox createHorizontalContainer(Node... nodes) {
        HBox container = new HBox(nodes);
        container.setSpacing(5d);
        container.setAlignment(Pos.CENTER_LEFT);
        return container;
    }

}
