package com.draretia.ssrt.controllers;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;
import com.draretia.ssrt.adsb.enums.EEmitterCategory;
import com.draretia.ssrt.adsb.enums.EMessageType;
import com.draretia.ssrt.adsb.enums.ESurveillanceStatus;
import com.draretia.ssrt.adsb.enums.EVerticalRateSource;
import com.draretia.ssrt.fxutils.FxUtils;
import com.draretia.ssrt.responder.StandaloneMessage;
import com.draretia.ssrt.responder.standalone_messages.AirbornePositionMessage;
import com.draretia.ssrt.responder.standalone_messages.AirborneVelocityMessage;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;
import com.draretia.ssrt.utils.Utils;

import java.util.Arrays;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Modal editor for one standalone message. For a new message the type is chosen here; an
 * existing message keeps its type. The fields are written into the message only on OK.
 */
public class StandaloneMessageController extends Dialog<ButtonType> {

    private StandaloneMessage message;

    private final ChoiceBox<EMessageType> cbType = new ChoiceBox<>();
    private final Spinner<Long> spinnerSendTime = new Spinner<>();
    private final TextField textIcao = new TextField();
    private final Spinner<Integer> spinnerCapability = FxUtils.createIntegerSpinner(0, 7, true);

    // identification
    private final ChoiceBox<EEmitterCategory> cbEmitterCategory = new ChoiceBox<>();
    private final TextField textCallsign = new TextField();

    // airborne position
    private final ChoiceBox<EAltitudeSource> cbAltitudeSource = new ChoiceBox<>();
    private final Spinner<Double> spinnerRc = FxUtils.createDoubleSpinner(0d, 100000d, true);
    private final ChoiceBox<ESurveillanceStatus> cbSurveillanceStatus = new ChoiceBox<>();
    private final Spinner<Double> spinnerAltitude = FxUtils.createDoubleSpinner(-1000d, 100000d, true);
    private final CheckBox chbTimeBit = new CheckBox("Time bit");
    private final CheckBox chbOddFrame = new CheckBox("Odd CPR frame");
    private final Spinner<Double> spinnerLatitude = FxUtils.createDoubleSpinner(-90d, 90d, true);
    private final Spinner<Double> spinnerLongitude = FxUtils.createDoubleSpinner(-180d, 180d, true);

    // airborne velocity
    private final CheckBox chbIntentChange = new CheckBox("Intent change flag");
    private final Spinner<Double> spinnerHve = FxUtils.createDoubleSpinner(0d, 100d, true);
    private final Spinner<Double> spinnerEastVelocity = FxUtils.createDoubleSpinner(-3000d, 3000d, true);
    private final Spinner<Double> spinnerNorthVelocity = FxUtils.createDoubleSpinner(-3000d, 3000d, true);
    private final ChoiceBox<EVerticalRateSource> cbVerticalRateSource = new ChoiceBox<>();
    private final Spinner<Double> spinnerVerticalRate = FxUtils.createDoubleSpinner(-200d, 200d, true);
    private final Spinner<Double> spinnerAltitudeDifference = FxUtils.createDoubleSpinner(-1000d, 1000d, true);

    private StandaloneMessageController() {
    }

    /**
     * @param owner owner window
     * @param message message to edit in place on OK, or null for a new message
     */
    public static StandaloneMessageController createDialog(Window owner, StandaloneMessage message) {
        StandaloneMessageController dialog = new StandaloneMessageController();
        dialog.initOwner(owner);
        dialog.initModality(Modality.WINDOW_MODAL);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        FxUtils.initSpinner(dialog.spinnerSendTime, 0L, Long.MAX_VALUE, true);
        dialog.cbType.getItems().setAll(EMessageType.values());
        dialog.cbEmitterCategory.getItems().setAll(EEmitterCategory.values());
        dialog.cbAltitudeSource.getItems().setAll(EAltitudeSource.values());
        dialog.cbSurveillanceStatus.getItems().setAll(ESurveillanceStatus.values());
        dialog.cbVerticalRateSource.getItems().setAll(EVerticalRateSource.values());

        GridPane common = dialog.createGrid(
                new Label("Message type:"), dialog.cbType,
                new Label("Send time [ms]:"), dialog.spinnerSendTime,
                new Label("ICAO address (hex):"), dialog.textIcao,
                new Label("Capability:"), dialog.spinnerCapability);
        GridPane identification = dialog.createGrid(
                new Label("Emitter category:"), dialog.cbEmitterCategory,
                new Label("Callsign:"), dialog.textCallsign);
        GridPane position = dialog.createGrid(
                new Label("Altitude source:"), dialog.cbAltitudeSource,
                new Label("Rc [m]:"), dialog.spinnerRc,
                new Label("Surveillance status:"), dialog.cbSurveillanceStatus,
                new Label("Altitude [m]:"), dialog.spinnerAltitude,
                new Label("Latitude:"), dialog.spinnerLatitude,
                new Label("Longitude:"), dialog.spinnerLongitude,
                dialog.chbTimeBit, dialog.chbOddFrame);
        GridPane velocity = dialog.createGrid(
                new Label("HVE [m/s]:"), dialog.spinnerHve,
                new Label("East velocity [m/s]:"), dialog.spinnerEastVelocity,
                new Label("North velocity [m/s]:"), dialog.spinnerNorthVelocity,
                new Label("Vertical rate source:"), dialog.cbVerticalRateSource,
                new Label("Vertical rate [m/s]:"), dialog.spinnerVerticalRate,
                new Label("GNSS - barometric altitude [m]:"), dialog.spinnerAltitudeDifference,
                dialog.chbIntentChange);
        identification.visibleProperty().bind(dialog.cbType.valueProperty().isEqualTo(EMessageType.IDENTIFICATION));
        position.visibleProperty().bind(dialog.cbType.valueProperty().isEqualTo(EMessageType.AIRBORNE_POSITION));
        velocity.visibleProperty().bind(dialog.cbType.valueProperty().isEqualTo(EMessageType.AIRBORNE_VELOCITY));
        for (GridPane grid : new GridPane[]{identification, position, velocity}) {
            grid.managedProperty().bind(grid.visibleProperty());
        }
        dialog.getDialogPane().setContent(new VBox(common, identification, position, velocity));

        if (message == null) {
            dialog.setTitle("Add new Message");
            dialog.cbType.getSelectionModel().selectFirst();
            dialog.showMessage(new IdentificationMessage());
            dialog.showMessage(new AirbornePositionMessage());
            dialog.showMessage(new AirborneVelocityMessage());
        } else {
            dialog.setTitle("Editing " + message.getMessageType());
            dialog.message = message;
            dialog.cbType.getSelectionModel().select(message.getMessageType());
            dialog.cbType.setDisable(true);
            dialog.showMessage(message);
        }

        Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        // The dialog stays open while the ICAO address or the callsign is invalid.
        okButton.addEventFilter(ActionEvent.ACTION, event -> {
            String error = dialog.validate();
            if (error != null) {
                Alert dlg = new Alert(Alert.AlertType.ERROR);
                dlg.initOwner(dialog.getDialogPane().getScene().getWindow());
                dlg.setHeaderText(error);
                dlg.showAndWait();
                event.consume();
            } else {
                dialog.storeMessage();
            }
        });
        return dialog;
    }

    public StandaloneMessage getMessage() {
        return message;
    }

    /**
     * Lays out label and control pairs in two columns, one pair a row.
     */
    private GridPane createGrid(Node... nodes) {
        GridPane grid = new GridPane();
        grid.setHgap(5);
        grid.setVgap(5);
        grid.setPadding(new Insets(5));
        for (int i = 0; i < nodes.length; i += 2) {
            grid.addRow(i / 2, Arrays.copyOfRange(nodes, i, Math.min(i + 2, nodes.length)));
        }
        return grid;
    }

    private void showMessage(StandaloneMessage msg) {
        spinnerSendTime.getValueFactory().setValue(msg.getSendTime());
        textIcao.setText(Utils.icaoToHexString(msg.getIcao()));
        spinnerCapability.getValueFactory().setValue(msg.getCapability());
        if (msg instanceof IdentificationMessage) {
            IdentificationMessage m = (IdentificationMessage) msg;
            cbEmitterCategory.setValue(m.getEmitterCategory());
            textCallsign.setText(m.getCallsign());
        } else if (msg instanceof AirbornePositionMessage) {
            AirbornePositionMessage m = (AirbornePositionMessage) msg;
            cbAltitudeSource.setValue(m.getAltitudeSource());
            spinnerRc.getValueFactory().setValue(m.getHorizontalRadiusOfContainment());
            cbSurveillanceStatus.setValue(m.getSurveillanceStatus());
            spinnerAltitude.getValueFactory().setValue(m.getAltitude());
            chbTimeBit.setSelected(m.isTimeBit());
            chbOddFrame.setSelected(m.isOddFrame());
            spinnerLatitude.getValueFactory().setValue(m.getLatitude());
            spinnerLongitude.getValueFactory().setValue(m.getLongitude());
        } else if (msg instanceof AirborneVelocityMessage) {
            AirborneVelocityMessage m = (AirborneVelocityMessage) msg;
            chbIntentChange.setSelected(m.isIntentChangeFlag());
            spinnerHve.getValueFactory().setValue(m.getHorizontalVelocityError());
            spinnerEastVelocity.getValueFactory().setValue(m.getEastVelocity());
            spinnerNorthVelocity.getValueFactory().setValue(m.getNorthVelocity());
            cbVerticalRateSource.setValue(m.getVerticalRateSource());
            spinnerVerticalRate.getValueFactory().setValue(m.getVerticalRate());
            spinnerAltitudeDifference.getValueFactory().setValue(m.getAltitudeDifference());
        }
    }

    /**
     * @return the error to show, or null when the fields are valid
     */
    private String validate() {
        if (!Pattern.matches("[0-9a-fA-F]{1,6}", textIcao.getText())) {
            return "ICAO Adress must be a 24-bit hexadecimal number!";
        }
        if (cbType.getValue() == EMessageType.IDENTIFICATION
                && !Pattern.matches("[0-9a-zA-Z_]{8}", textCallsign.getText())) {
            return "Aircraft Identification must be exactly 8 characters of [ABCDEFGHIJKLMNOPQRSTUVWXYZ_0123456789]!";
        }
        return null;
    }

    private void storeMessage() {
        if (message == null) {
            switch (cbType.getValue()) {
                case AIRBORNE_POSITION:
                    message = new AirbornePositionMessage();
                    break;
                case AIRBORNE_VELOCITY:
                    message = new AirborneVelocityMessage();
                    break;
                default:
                    message = new IdentificationMessage();
                    break;
            }
        }
        message.setSendTime(spinnerSendTime.getValue());
        message.setIcao(Integer.parseInt(textIcao.getText(), 16));
        message.setCapability(spinnerCapability.getValue());
        if (message instanceof IdentificationMessage) {
            IdentificationMessage m = (IdentificationMessage) message;
            m.setEmitterCategory(cbEmitterCategory.getValue());
            m.setCallsign(textCallsign.getText().toUpperCase());
        } else if (message instanceof AirbornePositionMessage) {
            AirbornePositionMessage m = (AirbornePositionMessage) message;
            m.setAltitudeSource(cbAltitudeSource.getValue());
            m.setHorizontalRadiusOfContainment(spinnerRc.getValue());
            m.setSurveillanceStatus(cbSurveillanceStatus.getValue());
            m.setAltitude(spinnerAltitude.getValue());
            m.setTimeBit(chbTimeBit.isSelected());
            m.setOddFrame(chbOddFrame.isSelected());
            m.setLatitude(spinnerLatitude.getValue());
            m.setLongitude(spinnerLongitude.getValue());
        } else {
            AirborneVelocityMessage m = (AirborneVelocityMessage) message;
            m.setIntentChangeFlag(chbIntentChange.isSelected());
            m.setHorizontalVelocityError(spinnerHve.getValue());
            m.setEastVelocity(spinnerEastVelocity.getValue());
            m.setNorthVelocity(spinnerNorthVelocity.getValue());
            m.setVerticalRateSource(cbVerticalRateSource.getValue());
            m.setVerticalRate(spinnerVerticalRate.getValue());
            m.setAltitudeDifference(spinnerAltitudeDifference.getValue());
        }
    }
}
