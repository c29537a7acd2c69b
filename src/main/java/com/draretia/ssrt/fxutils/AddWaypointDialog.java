/*
 * Modal dialog that derives one new waypoint from an origin waypoint and three inputs: a sea-level
 * distance, a north bearing and a climb or descent angle. On OK, an event filter calls
 * calculateEndingPoint, which walks the geodesic from the origin at sea level, measures that same
 * leg again at the origin's altitude, and raises or lowers the end point by that distance times
 * the tangent of the angle. If the end elevation falls outside -1000 to 100000, an error alert is
 * shown and the dialog stays open; otherwise the destination fields are filled for getDestination
 * to return.
 */
package com.draretia.ssrt.fxutils;

import com.draretia.ssrt.aircraft.LocationEmulator;
import com.draretia.ssrt.aircraft.scenario.Waypoint;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Window;

import org.gavaghan.geodesy.GeodeticMeasurement;
import org.gavaghan.geodesy.GlobalCoordinates;
import org.gavaghan.geodesy.GlobalPosition;

/**
 * Waypoint adding dialog.
 */
public class AddWaypointDialog extends Dialog<ButtonType> {

    /**
     * Origin waypoint
     */
    private final Waypoint origin;
    
    /**
     * Destination point
     */
    private final Waypoint destination = new Waypoint();

    private final Spinner<Double> spinnerDistance = FxUtils.createDoubleSpinner(0d, Double.MAX_VALUE, true);
    private final Spinner<Double> spinnerBearing = FxUtils.createDoubleSpinner(0d, 360d, true);
    /**
     * The climb angle range stops short of ±90 degrees, where the tangent used in
     * calculateEndingPoint would grow without bound.
     */
    private final Spinner<Double> spinnerClimbAngle = FxUtils.createDoubleSpinner(-89.9d, 89.9d, true);

    
    /**
     * Constructor
     * 
     * @param owner Owner window.
     * @param origin Origin waypoint
     * @param initialBearing Initial bearing angle
     */
    public AddWaypointDialog(Window owner, Waypoint origin, double initialBearing) {
        initOwner(owner);
        // Window-modal, so the owner window takes no input while this dialog is open.
        initModality(Modality.WINDOW_MODAL);
        
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setTitle("Add waypoint");
        
        this.origin = origin;
        
        GridPane layout = new GridPane();
        layout.setVgap(10);
        layout.setHgap(5);
        layout.setPadding(new Insets(10));
        
        FxUtils.addGridPaneRow(layout, 0, new Label("Distance at sea level:"), createHorizontalContainer(spinnerDistance, new Label("meters")));
        FxUtils.addGridPaneRow(layout, 1, new Label("North bearing (0-360):"), createHorizontalContainer(spinnerBearing, new Label("\u00b0")));
        FxUtils.addGridPaneRow(layout, 2, new Label("Angle of climb/descend:"), createHorizontalContainer(spinnerClimbAngle, new Label("\u00b0")));
        // The single constraint applies to the first column only, right-aligning the text labels
        // against their inputs.
        ColumnConstraints cc = new ColumnConstraints();
        cc.setHalignment(HPos.RIGHT);
        layout.getColumnConstraints().add(cc);

        getDialogPane().setContent(layout);
        
        // Defaults are a 1000 m leg flown level; the bearing comes from the caller.
        spinnerDistance.getValueFactory().setValue(1000D);
        spinnerClimbAngle.getValueFactory().setValue(0D);
        spinnerBearing.getValueFactory().setValue(initialBearing);
        
        
        Button okButton = (Button) getDialogPane().lookupButton(ButtonType.OK);
        // An event filter on ACTION runs before the dialog handles the OK press, so consuming the
        // event here is what keeps the dialog from closing.
        okButton.addEventFilter(ActionEvent.ACTION, ae -> {
            GlobalPosition endPoint = calculateEndingPoint();
            // Example: origin at 500 m, a 1000 m leg and an 89.9 degree climb give tan ≈ 573, so
            // the end is near 573,500 m and is rejected.
            if((endPoint.getElevation() < -1000d) || (endPoint.getElevation() > 100000d)){
                // If final altitude is outside acceptable limits, show alert dialog.
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(getDialogPane().getScene().getWindow());
                dlg.setHeaderText("Final altitude is out of acceptable bounds!");
                dlg.setContentText("Try lowering distance at sea level or climb/descend angle.");
                dlg.showAndWait();
                // Consuming the event leaves the dialog open so the user can lower the values;
                // destination stays unchanged.
                ae.consume();
            }
            else{
                // If all is ok, set the estimated final point.
                destination.setLatitude(endPoint.getLatitude());
                destination.setLongitude(endPoint.getLongitude());
                destination.setAltitude(endPoint.getElevation());
                // Speed is copied from the origin, so the new leg keeps the same speed.
                destination.setSpeed(origin.getSpeed());
            }
        });
    }

    /**
     * Gets the created (destination) waypoint
     * @return Destination waypoint
     */
    public Waypoint getDestination() {
        // Returns the same instance every call; its position is set only after an accepted OK
        // press.
        return destination;
    }

    /**
     * Calculates the location of the destination point based of specified properties.
     * 
     * @return World position of the destination point.
     */
    private GlobalPosition calculateEndingPoint() {
        
        // Calculate estimate of global coordinates at sea level
        GlobalCoordinates cords = LocationEmulator.GEODETIC_CALCULATOR.calculateEndingGlobalCoordinates(
                LocationEmulator.REFERENCE_MODEL, 
                new GlobalCoordinates(origin.getLatitude(), origin.getLongitude()), 
                spinnerBearing.getValue(), 
                spinnerDistance.getValue());
        
        // Calculate distance at origin point altitude
        GeodeticMeasurement gm = LocationEmulator.GEODETIC_CALCULATOR.calculateGeodeticMeasurement(
                LocationEmulator.REFERENCE_MODEL, 
                new GlobalPosition(origin.getLatitude(), origin.getLongitude(), origin.getAltitude()), 
                new GlobalPosition(cords, origin.getAltitude()));
        // Both ends are placed at the origin altitude, so this is the leg length at flight level
        // rather than the spinner's sea-level value.
        double distanceAtAltitude = gm.getPointToPointDistance();
        
        // Calculate vertical change, also take into account the origin altitude.
        double deltaAltitude = distanceAtAltitude * Math.tan(Math.toRadians(spinnerClimbAngle.getValue()));
        
        // Set the newly calculated final location (position and altitude)
        return new GlobalPosition(cords, origin.getAltitude() + deltaAltitude);
    }
    
    /**
     * Puts a spinner and its unit label side by side, 5 px apart and vertically centred.
     */
    private HBox createHorizontalContainer(Node... nodes){
        HBox container = new HBox(nodes);
        container.setSpacing(5);
        container.setAlignment(Pos.CENTER_LEFT);
        return container;
    }
}
