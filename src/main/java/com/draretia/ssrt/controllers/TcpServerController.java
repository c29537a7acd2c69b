/*
 * Runs a TCP server inside a JavaFX panel and forwards each simulated Response to every connected
 * client, either as raw ADS-B frame bytes or as newline-terminated UTF-8 XML. Pressing the toggle
 * starts a daemon listener thread that accepts sockets and appends them to the shared client list.
 * sendResponse writes to that list, and releasing the toggle closes the server socket, which ends
 * the listener. The client list is guarded by the controller's monitor and is shared by the
 * listener thread, the FX thread and whatever thread calls sendResponse. Port, host and format
 * controls are locked while the server runs, so changes to them only take effect at the next
 * start.
 */
package com.draretia.ssrt.controllers;

import com.draretia.ssrt.fxutils.IntegerStringConverter;
import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Response;
import com.draretia.ssrt.utils.SimpleJaxbSerializer;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

public class TcpServerController implements Initializable, IResponderOutput {

    /**
     * Output modes offered in the format choice box; toString returns the description, so the box
     * shows that text instead of the constant name.
     */
    public enum EOutputFormat {
        RAW("Raw messages (14B Frames)"),
        XML("XML (UTF-8, messages separated by newline character \"\\n\")");

        private final String description;

        EOutputFormat(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return this.description;
        }
    }

    /**
     * Backs the client table. The listener thread adds to it, and the FX thread and the sending
     * simulation timer remove from it, each while holding this controller's lock.
     */
    private final ObservableList<Client> clients = FXCollections.observableArrayList();
    /**
     * One serializer instance is reused for every XML write; sendResponse is synchronized, so this
     * controller never uses it from two threads at once.
     */
    private final SimpleJaxbSerializer<Response> serializer = new SimpleJaxbSerializer<>(null, false, Response.class);

    @FXML
    private ToggleButton toggleServer;
    @FXML
    private Spinner<Integer> spinnerPort;
    @FXML
    private TextField textHost;
    @FXML
    private TableView<Client> tableClients;
    @FXML
    private TableColumn<Client, String> colIP;
    @FXML
    private TableColumn<Client, String> colPort;
    @FXML
    private ChoiceBox<EOutputFormat> cbFormat;

    /**
     * Set by startServer and closed by stopServer; closing it is what ends the listener thread's
     * blocking accept.
     */
    private ServerSocket serverSocket;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        spinnerPort.disableProperty().bind(toggleServer.selectedProperty());
        // Ports are limited to 1024–65535, starting at 36016; the spinner is disabled while the
        // server runs, so the port cannot change under a bound socket.
        spinnerPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1024, 65535, 36016));
        spinnerPort.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                // Stepping by zero commits the text typed in the editor without changing the
                // value, so a typed port is not lost when focus leaves.
                spinnerPort.increment(0);
            }
        });
        spinnerPort.getValueFactory().setConverter(new IntegerStringConverter(
                IntegerProperty.integerProperty(spinnerPort.getValueFactory().valueProperty()), spinnerPort.getEditor()));

        textHost.disableProperty().bind(toggleServer.selectedProperty());

        cbFormat.getItems().setAll(EOutputFormat.values());
        // RAW is the first constant, so raw frames are the default output.
        cbFormat.getSelectionModel().selectFirst();
        cbFormat.disableProperty().bind(toggleServer.selectedProperty());

        toggleServer.textProperty().bind(Bindings.createStringBinding(() -> {
            if (toggleServer.isSelected()) {
                return "Stop Server";
            } else {
                return "Start Server";
            }
        }, toggleServer.selectedProperty()));

        // Cells are computed from the client's socket and are not observable, so they show the
        // remote address and port fixed at accept time.
        colIP.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
                cellData.getValue().clientSocket.getInetAddress().getHostAddress()));
        colPort.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
                Integer.toString(cellData.getValue().clientSocket.getPort())));
        tableClients.setRowFactory((table) -> {
            TableRow<Client> row = new TableRow<>();

            MenuItem remove = new MenuItem("Disconnect");
            // Disconnect takes the same lock as sendResponse and the listener, so the client is
            // closed and dropped without racing a write loop that indexes the list.
            remove.setOnAction((event) -> {
                Client client = row.getItem();
                synchronized (this) {
                    client.close();
                    clients.remove(client);
                }
            });

            ContextMenu menu = new ContextMenu(remove);

            // The menu is attached only while the row holds a client, so empty rows show no menu
            // and row.getItem() in the action is not null.
            row.contextMenuProperty().bind(
                    Bindings.when(Bindings.isNotNull(row.itemProperty()))
                            .then(menu)
                            .otherwise((ContextMenu) null));

            return row;
        });
        tableClients.setItems(clients);
        // The table is usable only while the server is running; stopServer empties the list before
        // it is disabled again.
        tableClients.disableProperty().bind(toggleServer.selectedProperty().not());
    }

    @Override
    public synchronized void sendResponse(Response response) {
        // Nothing is written while the toggle is off, so responses produced before start or after
        // stop are dropped, not queued.
        if (toggleServer.isSelected()) {
            if (cbFormat.getSelectionModel().getSelectedItem() == EOutputFormat.XML) {
                //Write XML data to clients
                for (int i = 0; i < clients.size(); i++) {
                    try {
                        // The writer is buffered, so the newline and flush are needed for each XML
                        // document to reach the client as one line when it is produced.
                        serializer.serialize(clients.get(i).outputWriter, response);
                        clients.get(i).outputWriter.write('\n');
                        clients.get(i).outputWriter.flush();
                    } catch (SimpleJaxbSerializer.XmlFormatException | IOException ex) {
                        //If error occured, close the client connection, and remove it from collection.
                        clients.get(i).close();
                        // Removing shifts later clients down one slot, so decrementing i makes the
                        // loop revisit this index. Example: with clients A, B, C and B failing at
                        // i = 1, B is removed, i becomes 0, and the loop's i++ lands on C at index
                        // 1.
                        clients.remove(i);
                        i--;
                    }
                }
            } else {
                //Write raw ADS-B frame to clients
                for (int i = 0; i < clients.size(); i++) {
                    try {
                        // Frames are written back to back with no separator, matching the fixed
                        // frame size named in the RAW description.
                        clients.get(i).outputStream.write(response.getAdsbFrame());
                    } catch (IOException ex) {
                        //If error occured, close the client connection, and remove it from collection.
                        clients.get(i).close();
                        // Same index adjustment as in the XML loop.
                        clients.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        //Nothing to do here..
    }

    /**
     * Runs on the FX thread from the toggle handler; on an unresolvable or unbindable address it
     * shows an error and deselects the toggle, returning the UI to the stopped state without
     * starting a listener.
     */
    private void startServer() throws IOException {
        try {
            //Bind TCP server socket..
            InetAddress addr = InetAddress.getByName(textHost.getText());
            // Backlog of 50 pending connections, bound to the resolved host address.
            serverSocket = new ServerSocket(spinnerPort.getValue(), 50, addr);
        } catch (UnknownHostException | BindException ex) {
            //Not a valid host/ip, or the address can't be bound
            Alert dlg = new Alert(Alert.AlertType.ERROR);
            dlg.initOwner(tableClients.getScene().getWindow());
            dlg.setHeaderText("Invalid Host Adress!");
            dlg.setContentText(ex.getLocalizedMessage());
            dlg.showAndWait();

            toggleServer.setSelected(false);
            return;
        }

        // Accepts in a loop until the socket is closed; each socket is wrapped in a Client, whose
        // constructor opens the output streams before the list is touched.
        Thread listener = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    synchronized (this) {
                        // Added under the controller lock so it cannot interleave with
                        // sendResponse, stopServer or Disconnect changing the list.
                        clients.add(new Client(socket));
                    }
                } catch (SocketException ex) {
                    //Socket was closed by stopServer() method.
                    break;
                } catch (IOException ex) {
                    // Other accept errors are logged and the loop tries again.
                    Logger.getLogger(TcpServerController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            //The server socket was closed, e.g. by calling stopServer()
            Platform.runLater(() -> toggleServer.setSelected(false));
        });
        // Daemon, so a running listener does not by itself keep the JVM alive.
        listener.setDaemon(true);
        listener.start();
    }

    private synchronized void stopServer() throws IOException {
        // Closing the server socket first makes the blocked accept throw and ends the listener;
        // holding the lock keeps sendResponse from iterating the list while clients are closed and
        // cleared.
        serverSocket.close();
        for (Client client : clients) {
            client.close();
        }
        clients.clear();
    }

    @FXML
    private void toggleServerOnAction(ActionEvent event) {
        try {
            if (toggleServer.isSelected()) {
                startServer();
            } else {
                stopServer();
            }
        } catch (IOException ex) {
            Logger.getLogger(TcpServerController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private class Client {
        public final Socket clientSocket;
        public final DataOutputStream outputStream;
        public final BufferedWriter outputWriter;

        /**
         * Both wrappers share the socket's single output stream; each response uses only one of
         * them, chosen by the format.
         */
        public Client(Socket clientSocket) throws IOException {
            this.clientSocket = clientSocket;
            this.outputStream = new DataOutputStream(clientSocket.getOutputStream());
            this.outputWriter = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.UTF_8));
        }

        private void close() {
            // The stream and the socket are closed even when flushing the writer fails.
            try (clientSocket; outputStream) {
                // Closing the writer flushes and closes it; the try block then closes outputStream
                // and then the socket, in reverse order of declaration.
                outputWriter.close();
            } catch (IOException ex) {
                Logger.getLogger(TcpServerController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
