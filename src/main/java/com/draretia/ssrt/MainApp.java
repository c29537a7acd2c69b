package com.draretia.ssrt;

import com.draretia.ssrt.controllers.MainController;

import javafx.application.Application;
import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Starts the program: the main window with the bundled default scenario.
 */
public class MainApp extends Application
{
	/**
	 * Folder where the file choosers open: the user's home.
	 */
	public static final String USER_DOCS = System.getProperty("user.home");
	public static final FileChooser.ExtensionFilter XML_FILE_FILTER = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
	public static final FileChooser.ExtensionFilter TXT_FILE_FILTER = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");
	public static final PseudoClass INACTIVE_PSEUDO_CLASS = PseudoClass.getPseudoClass("inactive");

	@Override
	public void start(Stage stage) throws Exception
	{
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/MainView.fxml"));
		Parent root = loader.load();
		MainController controller = loader.getController();

		Scene scene = new Scene(root);
		scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());

		stage.setTitle("SSRT");
		stage.setScene(scene);
		stage.setOnCloseRequest(controller::mainWindowCloseRequest);
		stage.show();
	}

	public static void main(String[] args)
	{
		launch(args);
	}
}
