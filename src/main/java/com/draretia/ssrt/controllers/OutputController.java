/*
 * Lists the responses the simulator emits in a table and saves them as plain text or XML. As the
 * IResponderOutput, it receives sendResponse and reset calls and hands each table change to
 * Platform.runLater, which runs it on the JavaFX application thread in the order submitted. Cell
 * values are computed from each Response when cells are drawn, so toggling the timestamp checkbox
 * only needs a table refresh. Saving reads the extension filter chosen in the dialog to decide
 * between the text and XML writers.
 */
package com.draretia.ssrt.controllers;

import com.draretia.ssrt.MainApp;
import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Response;
import com.draretia.ssrt.utils.SimpleJaxbSerializer;
import com.draretia.ssrt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class OutputController implements Initializable, IResponderOutput {

    @FXML
    private TableView<Response> tableOutput;

    @FXML
    private TableColumn<Response, String> colTimestamp;

    @FXML
    private TableColumn<Response, String> colMessage;

    @FXML
    private TableColumn<Response, String> colMsgType;

    @FXML
    private Button btnSaveAsText;

    @FXML
    private CheckBox checkAutoScroll;

    @FXML
    private CheckBox checkFormatTS;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The timestamp text depends on checkFormatTS at the moment the cell is filled, not when
        // the response arrived.
        colTimestamp.setCellValueFactory(data -> new ReadOnlyStringWrapper(formatSimTime(data.getValue().getTimestamp())));
        colMessage.setCellValueFactory(data -> new ReadOnlyStringWrapper(data.getValue().getMessageHex()));
        colMsgType.setCellValueFactory(data -> new ReadOnlyStringWrapper(data.getValue().getMessageType().toString()));

        // Each row gets its own menu item, which reads row.getItem() at click time, so a reused
        // row copies the response it currently shows.
        tableOutput.setRowFactory(tv -> {
            TableRow<Response> row = new TableRow<>();
            MenuItem copy = new MenuItem("Copy to Clipboard");
            copy.setOnAction(event -> {
                Response response = row.getItem();
                ClipboardContent content = new ClipboardContent();
                content.putString(response.getMessageHex());
                Clipboard.getSystemClipboard().setContent(content);
            });
            ContextMenu menu = new ContextMenu(copy);
            // context menu only for rows that hold a response
            row.contextMenuProperty().bind(Bindings.when(Bindings.isNotNull(row.itemProperty()))
                    .then(menu)
                    .otherwise((ContextMenu) null));
            return row;
        });

        // Cells do not observe the checkbox, so refresh forces the factories to recompute every
        // timestamp.
        checkFormatTS.selectedProperty().addListener((observable, oldValue, newValue) -> {
            tableOutput.refresh();
        });
    }

    @Override
    public void sendResponse(Response response) {
        // The append and scroll happen together on the JavaFX thread; with 10 items the scroll
        // target is index 9, the newest row.
        Platform.runLater(() -> {
            tableOutput.getItems().add(response);
            if (checkAutoScroll.isSelected()) {
                tableOutput.scrollTo(tableOutput.getItems().size() - 1);
            }
        });
    }

    @Override
    public void reset() {
        // Queued through runLater like additions, so a clear runs after any additions submitted
        // before it.
        Platform.runLater(() -> {
            tableOutput.getItems().clear();
        });
    }

    @FXML
    private void btnSaveAsTextAction(ActionEvent event) {
        FileChooser fc = new FileChooser();
        fc.setTitle("Save As Text");
        fc.setInitialDirectory(new File(MainApp.USER_DOCS));
        // Both filters are offered; whichever the user picks decides the output format, not the
        // typed file name.
        fc.getExtensionFilters().setAll(MainApp.XML_FILE_FILTER, MainApp.TXT_FILE_FILTER);
        File selectedFile = fc.showSaveDialog(tableOutput.getScene().getWindow());
        if (selectedFile != null) {
            // strip the leading '*' from the filter pattern
            String extension = fc.selectedExtensionFilterProperty().get().getExtensions().get(0).substring(1);
            // E.g. "*.xml" becomes ".xml" and selects the XML writer; any other filter falls
            // through to the text writer.
            if (extension.equalsIgnoreCase(".xml")) {
                saveToXmlFile(selectedFile);
            } else {
                saveToTextFile(selectedFile);
            }
        }
    }

    private void saveToTextFile(File file) {
        // One UTF-8 line per response, raw milliseconds then a colon then the hex, e.g.
        // "1500:<hex>", regardless of the format checkbox.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            for (Response response : tableOutput.getItems()) {
                out.println(String.format("%d:%s", response.getTimestamp(), response.getMessageHex()));
            }
            // PrintWriter keeps write errors to itself, so they are asked for here.
            if (out.checkError()) {
                // Thrown inside the try, so a write error reaches the same dialog as a failure to
                // open the file.
                throw new IOException("Could not write " + file);
            }
        } catch (IOException ex) {
            Alert dlg = new Alert(Alert.AlertType.ERROR);
            dlg.initOwner(tableOutput.getScene().getWindow());
            dlg.setHeaderText(ex.getLocalizedMessage());
            dlg.showAndWait();
        }
    }

    /**
     * The unformatted form is the bare number, e.g. "1500", with no unit.
     */
    private String formatSimTime(long simTime) {
        if (checkFormatTS.isSelected()) {
            return Utils.formatTimeStamp(simTime);
        } else {
            return Long.toString(simTime);
        }
    }

    /**
     * Root wrapper for the XML export; field access lets JAXB read the private list, each entry
     * becomes a "message" element, and the private no-argument constructor exists for JAXB.
     */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Messages {

        @XmlElement(name = "message")
        private List<Response> messages;

        private Messages() {
        }

        public Messages(List<Response> messages) {
            this.messages = messages;
        }
    }

    private void saveToXmlFile(File file) {
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            // Built per save with only the Messages class and no schema, unlike the scenario
            // serializer.
            SimpleJaxbSerializer<Messages> serializer = new SimpleJaxbSerializer<>(Messages.class);
            // The table's live item list is wrapped directly rather than copied.
            serializer.serialize(out, new Messages(tableOutput.getItems()));
            // Same write-error check as the text export, since serialization goes through the
            // PrintWriter.
            if (out.checkError()) {
                throw new IOException("Could not write " + file);
            }
        } catch (IOException ex) {
            Alert dlg = new Alert(Alert.AlertType.ERROR);
            dlg.initOwner(tableOutput.getScene().getWindow());
            dlg.setHeaderText(ex.getLocalizedMessage());
            dlg.showAndWait();
        } catch (SimpleJaxbSerializer.XmlFormatException ex) {
            Alert dlg = new Alert(Alert.AlertType.ERROR);
            dlg.initOwner(tableOutput.getScene().getWindow());
            dlg.setHeaderText("Error in XML file");
            dlg.setContentText(ex.getMessage());
            dlg.showAndWait();
        }
    }
}
