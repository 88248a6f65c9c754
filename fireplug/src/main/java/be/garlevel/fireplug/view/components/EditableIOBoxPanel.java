/*
 * Form for entering an I/O box: a type selector plus identifier, IP, port and password fields,
 * each bound to a string property. Save validates the input, copies the values into a BoxFactory
 * and publishes the built Box through an observable property. Listeners added with withOnBoxChange
 * receive that Box, and the form is then cleared. Cancel discards the factory, clears the form and
 * runs the onCancel callback, so onCancel must be set before cancel is pressed. fromBox builds a
 * panel prefilled from an existing box.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.iobox.factory.BoxFactory;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.PasswordField;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.StyleType;
import be.garlevel.fireplug.view.framework.TextField;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.layout.VBox;

public class EditableIOBoxPanel extends VBox {
    /**
     * Reused across saves, because every save sets all five values on it before getBox. Cancel
     * replaces it with a new factory.
     */
    private BoxFactory boxFactory = new BoxFactory();
    private SimpleStringProperty ipProperty;
    private SimpleStringProperty identifierProperty;
    private SimpleStringProperty portProperty;
    private SimpleStringProperty passwordProperty;
    private SimpleStringProperty typeProperty;
    private TextField ipField;
    private TextField identifierField;
    private TextField portField;
    private PasswordField passwordField;
    private Runnable onCancel;
    private ComboBox<String> typeSelect;
    /**
     * JavaFX tells change listeners only when the new Box is not equal to the previous value.
     */
    private ObjectProperty<Box> ioBoxProperty = new SimpleObjectProperty<>();


    public EditableIOBoxPanel() {
        portProperty = new SimpleStringProperty();
        ipProperty = new SimpleStringProperty();
        identifierProperty = new SimpleStringProperty();
        passwordProperty = new SimpleStringProperty();
        typeProperty = new SimpleStringProperty();
        typeSelect = new ComboBox<>();
        // These strings are the only types offered. The one chosen is passed unchanged to
        // BoxFactory.setType.
        typeSelect.getItems().addAll(
                "Denkovi005",
                "DenkoviSmartDenMQTT",
                "Eth002"
        );
        // The translated prompt is read once here as a plain string.
        typeSelect.setPromptText(Translation.getString("text.choose.iobox.type").get());
        typeSelect.setCellFactory(lv -> new StringCell());
        typeSelect.setButtonCell(new StringCell());
        // Only non-null selections are copied, so clearing the combo box leaves typeProperty as it
        // was. That is why save and cancel clear both explicitly.
        typeSelect.valueProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue != null) {
                typeProperty.setValue(newValue);
            }
        });

        setPadding(new Insets(10, 10, 10, 10));
        getStyleClass().add("box-panel");
        identifierField = TextField.withBindValue(this.identifierProperty).labelText("text.identifier");
        ipField = TextField.withBindValue(this.ipProperty).labelText("text.ip");
        portField = TextField.withBindValue(this.portProperty).labelText("text.port");
        passwordField = PasswordField.withBindValue(this.passwordProperty).labelText("text.password");

        getChildren().addAll(
                Column.withChildren(
                                typeSelect,
                                identifierField,
                                ipField,
                                portField,
                                passwordField,
                                Row.withChildren(
                                                Button.onClick(this::saveBox).
                                                        text("button.save").styleType(StyleType.info),
                                                Button.onClick(this::cancelBox)
                                                        .text("button.cancel")
                                                        .styleType(StyleType.none))
                                        .withSpacing(20)
                        )
                        .withSpacing(20)
        );
    }

    public static EditableIOBoxPanel fromBox(Box box) {
        var panel = new EditableIOBoxPanel();
        // The box holds the port as a number and the form holds it as text, e.g. 8080 becomes
        // "8080".
        panel.portProperty.setValue(String.format("%d", box.getPort()));
        panel.ipProperty.setValue(box.getIp());
        panel.identifierProperty.setValue(box.getIdentifier());
        panel.passwordProperty.setValue(box.getPassword());
        // Setting the combo value fires its listener, which fills typeProperty too.
        panel.typeSelect.setValue(box.getType());
        return panel;
    }

    public EditableIOBoxPanel withOnBoxChange(Consumer<Box> boxChange) {
        // Each call adds one more listener, and every registered callback runs for each published
        // Box.
        this.ioBoxProperty.addListener((obs, oldBox, newBox) -> boxChange.accept(newBox));
        return this;
    }

    public EditableIOBoxPanel onCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    /**
     * The password is never validated, and a type must be chosen. The && chain stops at the first
     * false result, so validate is not called on the fields after it.
     */
    private boolean isValid() {
        return typeProperty.getValue() != null && this.portField.validate() && this.ipField.validate() && this.identifierField.validate();
    }

    private void saveBox(ActionEvent event) {
        if (this.isValid()) {
            // parseInt relies on portField.validate having rejected non-numeric text; otherwise it
            // throws NumberFormatException.
            boxFactory.setPort(Integer.parseInt(portProperty.getValue()));
            boxFactory.setIdentifier(identifierProperty.getValue());
            boxFactory.setIp(ipProperty.getValue());
            boxFactory.setPassword(passwordProperty.getValue());
            this.boxFactory.setType(typeProperty.getValue());
            // The Box is published before the form is cleared, so listeners run while the fields
            // still hold the entered values.
            this.ioBoxProperty.setValue(boxFactory.getBox());
            portProperty.setValue(null);
            identifierProperty.setValue(null);
            ipProperty.setValue(null);
            passwordProperty.setValue(null);
            // Cleared directly because the combo listener ignores null.
            typeProperty.setValue(null);
            typeSelect.setValue(null);
        }
    }

    private void cancelBox(ActionEvent event) {
        // A fresh factory drops every value set on the old one.
        boxFactory = new BoxFactory();
        portProperty.setValue(null);
        identifierProperty.setValue(null);
        ipProperty.setValue(null);
        passwordProperty.setValue(null);
        typeProperty.setValue(null);
        typeSelect.setValue(null);
        this.onCancel.run();
    }

    /**
     * Shows each item as its raw string and blanks empty cells, so recycled cells do not keep
     * stale text.
     */
    public static class StringCell extends ListCell<String> {
        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
            } else {
                setText(item);
            }
        }
    }
}
