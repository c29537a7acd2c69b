package com.draretia.ssrt.fxutils;

import com.google.gson.Gson;
import com.draretia.ssrt.controllers.AircraftScenarioController;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/**
 * Map view showing whole flight path from the simulation scenario.
 */
public final class FlightPathMapView extends MapView{

    private final AircraftScenarioController scenarioController;
    
    /**
     * One serializer is shared by all instances.
     */
    private static final Gson JSON_SERIALIZER = new Gson();
            
    /**
     * Constructor
     * @param scenarioController the controller providing the scenario waypoints
     */
    public FlightPathMapView(AircraftScenarioController scenarioController) {
        super("web/map.html");
        this.scenarioController = scenarioController;
        
        // The Reload Map button
        Button btnReloadMap = new Button();
        btnReloadMap.setGraphic(new ImageView("images/icon-reload.png"));
        btnReloadMap.setTooltip(new Tooltip("Reload Map (F5)"));
        btnReloadMap.getStyleClass().add("first");
        btnReloadMap.setOnAction((e) -> reloadMap());

        // The Focus Flight Path button
        Button btnFocusFlightPath = new Button();
        btnFocusFlightPath.setGraphic(new ImageView("images/icon-focusPath.png"));
        btnFocusFlightPath.setTooltip(new Tooltip("Show Whole Flight Path (F6)"));
        btnFocusFlightPath.getStyleClass().add("last");
        btnFocusFlightPath.setOnAction((e) -> focusFlightPath());
        
        // Create button panel
        HBox buttonContainer = new HBox(btnReloadMap, btnFocusFlightPath);
        buttonContainer.setPadding(new Insets(5));
        buttonContainer.getStyleClass().add("segmented-button-bar");
        // Clicks on empty parts of the button bar pass through to the map beneath.
        buttonContainer.setPickOnBounds(false);
        getChildren().add(buttonContainer);
        
        reloadMap();
    }
    
    @Override
    protected void onMapReady() {
        super.onMapReady();
        updateFlightPath();
        // The path is set before focusing so that there is a path to fit.
        focusFlightPath();
    }

    @Override
    protected void onKeyPressed(KeyEvent event) {
        super.onKeyPressed(event);
        if(event.getCode() == KeyCode.F6){
            focusFlightPath();
        }
    }

    /**
     * Updates the flight path on map according to waypoints in the scenario
     */
    public void updateFlightPath(){
        List<GeoPoint> geoPoints = scenarioController.getScenario().getWaypoints().stream()
                .map((wp) -> new GeoPoint(wp.getLatitude(), wp.getLongitude()))
                .collect(Collectors.toList());
        String wpJson = JSON_SERIALIZER.toJson(geoPoints);
        // The JSON goes inside single quotes with no escaping. This holds because GeoPoint has
        // only numeric fields, so the text contains no single quote. An empty scenario gives "[]".
        executeIfLoaded(String.format("setFlightPath('%s')", wpJson));
    }
    
    /**
     * Zooms map so that the whole flight path is visible
     */
    public void focusFlightPath() {
        executeIfLoaded("focusFlightPath()");
    }
    
    /**
     * Geographical point
     */
    public static class GeoPoint{
        
        /**
         * Latitude
         */
        public final double lat;
        
        /**
         * Longitude
         */
        public final double lng;
        
        /**
         * Constructor.
         * @param lat Latitude
         * @param lng Longitude
         */
        public GeoPoint(double lat, double lng){
            this.lat = lat;
            this.lng = lng;
        }
        
    }
}
