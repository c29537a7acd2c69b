/*
 * Modal dialog that turns an origin waypoint and a set of turn settings into waypoints along a
 * circular arc, plus an optional straight end leg. On each OK press, createWaypoints places the
 * arc centre one turn radius from the origin at 90 degrees to the initial bearing on the turning
 * side, then steps the bearing from that centre by the turn angle divided by the segment count,
 * adding one waypoint per step on the circle. If the end segment length is positive, one more
 * point is placed that far from the last arc point along the heading after the turn. Every created
 * point copies the origin's altitude and speed, and getCreatedWaypoints returns the list built by
 * the latest OK press.
 */
package com.draretia.ssrt.fxutils;

import com.draretia.ssrt.aircraft.LocationEmulator;
import com.draretia.ssrt.aircraft.scenario.Waypoint;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * Gradual turn creation dialog. This dialog allows user to create simple turn
 * with specified turn radius.
 */
public class CreateGradualTurnDialog extends Dialog<ButtonType> {

    /**
     * Start way point.
     */
    private final Waypoint origin;
    
    /**
     * Created waypoints;
     */
    private final List<Waypoint> createdWaypoints = new ArrayList<>();

    private final Spinner<Double> spinnerInitialBearing = FxUtils.createDoubleSpinner(0d, 360d, true);
    private final Spinner<Double> spinnerTurnAngle = FxUtils.createDoubleSpinner(1d, 360d, true);
    private final Spinner<Double> spinnerTurnRadius = FxUtils.createDoubleSpinner(10d, 10000000d, true);
    private final Spinner<Double> spinnerEndSegmentLength = FxUtils.createDoubleSpinner(0d, Double.MAX_VALUE, true);
    private final Spinner<Integer> spinnerTurnSegmentCount = FxUtils.createIntegerSpinner(2, 100, true);
    private final ChoiceBox<ETurnDirection> cbTurnDirection = new ChoiceBox<>();    

    /**
     * Constructor
     *
     * @param owner Owner window
     * @param origin Origin waypoint.
     * @param initialBearing Initial bearing angle
     */
    public CreateGradualTurnDialog(Window owner, Waypoint origin, double initialBearing) {
        initOwner(owner);
        initModality(Modality.WINDOW_MODAL);
        
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setTitle("Create gradual turn");
        
        this.origin = origin;
        
        // Items are shown through the enum's toString, so the box lists the descriptive names.
        cbTurnDirection.getItems().addAll(ETurnDirection.values());
        
        GridPane layout = new GridPane();
        layout.setVgap(10);
        layout.setHgap(5);
        layout.setPadding(new Insets(10));
        
        FxUtils.addGridPaneRow(layout, 0, new Label("Initial North bearing:"), createHorizontalContainer(spinnerInitialBearing, new Label("\u00b0")));
        FxUtils.addGridPaneRow(layout, 1, new Label("Turn direction:"), cbTurnDirection);
        FxUtils.addGridPaneRow(layout, 2, new Label("Turn radius:"), createHorizontalContainer(spinnerTurnRadius, new Label("meters")));
        FxUtils.addGridPaneRow(layout, 3, new Label("Turn angle:"), createHorizontalContainer(spinnerTurnAngle, new Label("\u00b0")));
        FxUtils.addGridPaneRow(layout, 4, new Label("Turn segment count:"), spinnerTurnSegmentCount);
        FxUtils.addGridPaneRow(layout, 5, new Label("End segment length:"), createHorizontalContainer(spinnerEndSegmentLength, new Label("meters")));
        ColumnConstraints cc = new ColumnConstraints();
        cc.setHalignment(HPos.RIGHT);
        layout.getColumnConstraints().add(cc);
        
        // The input grid sits above a legend image.
        getDialogPane().setContent(new VBox(layout, new ImageView("images/img-gradualTurnToolLegend.png")));

        // Defaults: the first enum value (clockwise), a 1000 m end leg, a 10 km radius, 10
        // segments and a 90 degree turn; the bearing comes from the caller.
        cbTurnDirection.getSelectionModel().selectFirst();
        spinnerEndSegmentLength.getValueFactory().setValue(1000d);
        spinnerTurnRadius.getValueFactory().setValue(10000d);
        spinnerTurnSegmentCount.getValueFactory().setValue(10);
        spinnerTurnAngle.getValueFactory().setValue(90d);
        spinnerInitialBearing.getValueFactory().setValue(initialBearing);

        Button okButton = (Button) getDialogPane().lookupButton(ButtonType.OK);
        // The filter never consumes the event, so OK still closes the dialog after the list is
        // built.
        okButton.addEventFilter(ActionEvent.ACTION, ae -> createWaypoints());
    
    }
    
    private HBox createHorizontalContainer(Node... nodes){
        HBox container = new HBox(nodes);
        container.setSpacing(5);
        container.setAlignment(Pos.CENTER_LEFT);
        return container;
    }

    /**
     * Gets list of created waypoints
     *
     * @return Waypoints
     */
    public List<Waypoint> getCreatedWaypoints() {
        // Returns the live list; it stays empty if OK was never pressed.
        return createdWaypoints;
    }

    /**
     * Creates the waypoints based on dialog input values.
     */
    private void createWaypoints() {
        // Cleared first so pressing OK again does not append a second copy of the turn.
        createdWaypoints.clear();
        GlobalCoordinates originPoint = new GlobalCoordinates(origin.getLatitude(), origin.getLongitude());
        // Clockwise puts the centre on the right of the initial heading, counter-clockwise on the
        // left. Example: bearing 0 (north), clockwise, radius 10000 gives a centre 10 km due east.
        GlobalCoordinates centerPoint = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                LocationEmulator.REFERENCE_MODEL,
                originPoint,
                cbTurnDirection.getSelectionModel().getSelectedItem() == ETurnDirection.CKW ?
                    spinnerInitialBearing.getValue() + 90d :
                    spinnerInitialBearing.getValue() - 90d,
                spinnerTurnRadius.getValue());
        
        // Azimuth from the centre back to the origin; in the example above it is about 270, due
        // west.
        double startBearing = LocationEmulator.GEODETIC_CALCULATOR.calculateGeodeticCurve(LocationEmulator.REFERENCE_MODEL, centerPoint, originPoint).getAzimuth();
        // Example: 90 degrees over 10 segments gives 9 degrees per step; starting at i = 1 skips
        // the origin itself, and the last step lands on the full turn angle, 270 + 90 = 360, due
        // north of the centre.
        double bearingIncrement = spinnerTurnAngle.getValue() / spinnerTurnSegmentCount.getValue();
        for (int i = 1; i <= spinnerTurnSegmentCount.getValue(); i++) {
            double currentBearing =
                    cbTurnDirection.getSelectionModel().getSelectedItem() == ETurnDirection.CKW ?
                        startBearing + i * bearingIncrement :
                        startBearing - i * bearingIncrement;
            GlobalCoordinates point = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                    LocationEmulator.REFERENCE_MODEL,
                    centerPoint,
                    currentBearing,
                    spinnerTurnRadius.getValue());
            Waypoint wp = new Waypoint();
            wp.setLatitude(point.getLatitude());
            wp.setLongitude(point.getLongitude());
            // Altitude and speed are copied from the origin, so the whole turn is level and at
            // constant speed.
            wp.setAltitude(origin.getAltitude());
            wp.setSpeed(origin.getSpeed());
            createdWaypoints.add(wp);
        }
        
        // A length of zero adds no end leg, leaving only the arc points.
        if(spinnerEndSegmentLength.getValue() > 0){
            // The arc loop has already added one point per segment, so the list has an element
            // here whenever the segment count is at least 1.
            Waypoint lastWp = createdWaypoints.get(createdWaypoints.size() - 1);
            GlobalCoordinates lastPoint = new GlobalCoordinates(lastWp.getLatitude(), lastWp.getLongitude());
            // The end leg follows the heading after the turn: in the example, 0 + 90 = 90, so the
            // point lies 1000 m due east of the last arc point.
            GlobalCoordinates point = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                    LocationEmulator.REFERENCE_MODEL,
                    lastPoint,
                    cbTurnDirection.getSelectionModel().getSelectedItem() == ETurnDirection.CKW ?
                        spinnerInitialBearing.getValue() + spinnerTurnAngle.getValue() :
                        spinnerInitialBearing.getValue() - spinnerTurnAngle.getValue(),
                    spinnerEndSegmentLength.getValue());
            Waypoint wp = new Waypoint();
            wp.setLatitude(point.getLatitude());
            wp.setLongitude(point.getLongitude());
            wp.setAltitude(origin.getAltitude());
            wp.setSpeed(origin.getSpeed());
            createdWaypoints.add(wp);
        }
    }
    
    /**
     * Turn direction
     */
    public enum ETurnDirection {
        /**
         * Only CKW is tested for explicitly; every comparison treats any other value as
         * counter-clockwise.
         */
        CKW("Clockwise"),
        CCKW("Counter Clockwise");
        
        private final String description;
       
        ETurnDirection(String description) {
            this.description = description;
        }
        
        @Override
        public String toString() {
            // The description is what the choice box displays.
            return description;
        }
    }
    
}
