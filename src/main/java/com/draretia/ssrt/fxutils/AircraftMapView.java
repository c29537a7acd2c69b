package com.draretia.ssrt.fxutils;

import com.draretia.ssrt.aircraft.Aircraft;
import com.draretia.ssrt.aircraft.EAircraftStatus;
import com.draretia.ssrt.controllers.SimulationController;
import com.draretia.ssrt.utils.Utils;

import java.util.List;
import java.util.Locale;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

import netscape.javascript.JSException;

/**
 * Extends general MapView
 * It adds real time position of all current aircraft
 * 
 */
public final class AircraftMapView extends MapView {
    /**
     * The list is held by reference, so later changes to it appear on the map at the next
     * refreshMap or updateMap.
     */
    private final List<Aircraft> aircrafts;
    private final SimulationController controller;
    
    /**
     * Constructor
     * @param aircrafts current aircraft to be displayed on map
     * @param controller simulation controller
     */
    public AircraftMapView(List<Aircraft> aircrafts, SimulationController controller) {
        super("web/map.html");
        this.aircrafts = aircrafts;
        this.controller = controller;
        
        // The Reload Map button
        Button btnReloadMap = new Button();
        btnReloadMap.setGraphic(new ImageView("images/icon-reload.png"));
        btnReloadMap.setTooltip(new Tooltip("Reload Map (F5)"));
        btnReloadMap.getStyleClass().add("first");
        btnReloadMap.setOnAction((e) -> reloadMap());

        // The Focus Aircraft button
        Button btnFocusAircrafts = new Button();
        btnFocusAircrafts.setGraphic(new ImageView("images/icon-focusPlane.png"));
        btnFocusAircrafts.setTooltip(new Tooltip("Show All Aircraft (F6)"));
        btnFocusAircrafts.getStyleClass().add("last");
        btnFocusAircrafts.setOnAction((e) -> focusAircrafts());
        
        // Create button panel
        HBox buttonContainer = new HBox(btnReloadMap, btnFocusAircrafts);
        buttonContainer.setPadding(new Insets(5));
        buttonContainer.getStyleClass().add("segmented-button-bar");
        // Only the buttons take mouse clicks; empty parts of the bar let clicks through to the map
        // beneath.
        buttonContainer.setPickOnBounds(false);
        getChildren().add(buttonContainer);
        
        reloadMap();
    }

    /**
     * Fired when map is ready
     */
    @Override
    protected void onMapReady() {
        super.onMapReady();
        // Markers are drawn before zooming so that viewAllMarkers has markers to fit.
        refreshMap();
        focusAircrafts();
    }    
    
    /**
     * Fired on key press event.
     * @param event Keyboard event.
     */
    @Override
    protected void onKeyPressed(KeyEvent event) {
        super.onKeyPressed(event);
        if (event.getCode() == KeyCode.F6) {
            focusAircrafts();
        }
    }
    
    /**
     * Re-creates map aircraft markers
     */
    public void refreshMap() {
        
        // If the page script cannot clear the markers, the page is reloaded and no markers are
        // added in this call.
        try {
            // clear previous markers before adding the new ones
            executeIfLoaded("clearMarkers()");
        } catch (JSException e) {
            // Reloads the page if clearMarkers() fails.
            reloadMap();
            return;
        }
        
        for (Aircraft aircraft : aircrafts) {
            // Locale.ROOT keeps a dot as the decimal separator; a locale using a comma would split
            // each number into two JavaScript arguments.
            executeIfLoaded(String.format(Locale.ROOT, "addMarker(%f, %f, %f, \"%s\", %b)",
                    aircraft.getLatitude(),
                    aircraft.getLongitude(),
                    aircraft.getBearing(),
                    Utils.icaoToHexString(aircraft.getIcao()),
                    (aircraft.getAircraftStatus(controller.getSimulationTime()) == EAircraftStatus.ACTIVE)
            ));
        }
    }
    
    /**
     * Update all markers - new position, either active or retired state
     */
    public void updateMap() {
        for (int i = 0; i < aircrafts.size(); i++) {
            // Markers are addressed by list index, so this relies on refreshMap having added them
            // in the same order and on the list not changing size or order since then.
            executeIfLoaded(String.format(Locale.ROOT, "updateMarker(%d, %f, %f, %f, %b)",i,
                    aircrafts.get(i).getLatitude(),
                    aircrafts.get(i).getLongitude(),
                    aircrafts.get(i).getBearing(),
                    (aircrafts.get(i).getAircraftStatus(controller.getSimulationTime()) == EAircraftStatus.ACTIVE)
            ));
        }
    }
    
    /**
     * Zooms map all aircraft - so that all aircraft are visible on map
     */
    public void focusAircrafts() {
        executeIfLoaded("viewAllMarkers()");
    }
}
