package com.draretia.ssrt.fxutils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Base class for views with map.
 */
public class MapView extends StackPane
{
	protected WebView view;
	// Object exposed to JavaScript as window.callback
	private final Callback jsCallback = new Callback();
	private final ReadOnlyBooleanWrapper ready = new ReadOnlyBooleanWrapper(false);
	private JSObject jso;
	private final String url;


	public MapView(final String url)
	{
		this.url = url;

		final Label placeholderHeading = new Label("Map not loaded!");
		placeholderHeading.getStyleClass().add("map-placeholder-hdg");
		final Label placeholderSub = new Label("Try reloading the map.");
		placeholderSub.getStyleClass().add("map-placeholder-sub");

		final VBox placeholderContainer = new VBox(placeholderHeading, placeholderSub);
		placeholderContainer.setSpacing(10);
		// The placeholder shows until the page calls callback.setReady(). It is added after the
		// view, so it covers it.
		placeholderContainer.visibleProperty().bind(ready.not());
		placeholderContainer.setAlignment(Pos.CENTER);

		this.view = new WebView();
		// This runs on every successful load, reloads included, so the callback is installed again
		// on each new window object. If initMap() throws, only a message is printed and ready
		// stays false.
		this.view.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) ->
		{
			if (newValue == Worker.State.SUCCEEDED)
			{
				// jso is used for communication between this view and JavaScript code in the loaded page
				jso = (JSObject) view.getEngine().executeScript("window");
				jso.setMember("callback", jsCallback);

				try
				{
					// Tells the function in the loaded page to initialize the map
					view.getEngine().executeScript("initMap()");
				}
				catch (JSException e)
				{
					System.err.println(String.format("Failed to load the map API [%s]", e.getLocalizedMessage()));
				}

			}
		});

		// reload the map by pressing F5
		view.setOnKeyPressed(event -> onKeyPressed(event));

		getChildren().addAll(view, placeholderContainer);

		// Listen to map ready event
		ready.addListener((observable, oldValue, newValue) ->
		{
			if (newValue)
			{
				onMapReady();
			}
		});

		// url is a classpath resource path; a missing resource makes getResource return null and
		// the constructor fail.
		this.view.getEngine().load(getClass().getClassLoader().getResource(url).toExternalForm());
	}


	/**
	 * Called when the map is finally loaded and ready.
	 *
	 * Inheritors can override this to tell what should happen when the map is supposed to be ready.
	 */
	protected void onMapReady()
	{
	}

	/**
	 * Reloads the map page.
	 */
	public final void reloadMap()
	{
		// Resetting first shows the placeholder and makes executeIfLoaded skip scripts until the
		// reloaded page signals ready again.
		ready.setValue(false);
		this.view.getEngine().reload();
	}

	public boolean isLoaded()
	{
		return this.ready.get();
	}

	/**
	 * Executes given script if map is loaded.
	 *
	 * @param javascript Script to execute
	 */
	protected void executeIfLoaded(String javascript)
	{
		// Scripts sent before the map is ready are dropped, not queued.
		if (isLoaded())
		{
			view.getEngine().executeScript(javascript);
		}
	}

	/**
	 * Called when key is pressed with the map view in focus.
	 *
	 * @param event Generated key event
	 */
	protected void onKeyPressed(KeyEvent event)
	{
		if (event.getCode() == KeyCode.F5)
		{
			reloadMap();
		}
	}


	/**
	 * Class used for map communication in JavaScript.
	 */
	public class Callback
	{

		public void setReady()
		{
			ready.setValue(true);
		}

		public void openUrl(String url)
		{
			// Without desktop support the link is ignored; a malformed URI or a browse failure is
			// only logged.
			if (Desktop.isDesktopSupported())
			{
				try
				{
					Desktop.getDesktop().browse(new URI(url));
				}
				catch (URISyntaxException | IOException ex)
				{
					Logger.getLogger(MapView.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		public void log(String msg)
		{
			System.out.println(msg);
		}
	}

}
