/*
 * Form that sets a new password: two bound password fields, with Save and Cancel buttons in a row.
 * Save stores the password through the settings service only when both fields hold text and match,
 * then clears both values and runs onClose. Cancel only runs onClose.
 */
package be.garlevel.fireplug.view.components.password;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.PasswordField;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.StyleType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;

public class CreatePasswordDialog extends VBox {

    /**
     * Bound both ways to the field inputs, so clearing these properties also clears what the user
     * sees.
     */
    private final StringProperty password = new SimpleStringProperty();
    private final StringProperty repeated = new SimpleStringProperty();
    private final SettingsService settingsService;
    private final Runnable onClose;
    private final PasswordField passwordField;
    private final PasswordField repeatField;

    public CreatePasswordDialog(SettingsService settingsService, Runnable onClose) {
        this.settingsService = settingsService;
        this.onClose = onClose;
        setSpacing(10);
        setPadding(new Insets(10));
        passwordField = PasswordField.withBindValue(password).labelText("text.password");
        repeatField = PasswordField.withBindValue(repeated).labelText("text.password.repeat");
        getChildren().addAll(passwordField, repeatField, Row.withChildren(
                Button.onClick(this::save).text("button.save").styleType(StyleType.info),
                Button.onClick(event -> onClose.run()).text("button.cancel").styleType(StyleType.none)
        ).withSpacing(20));
    }

    private void save(ActionEvent event) {
        // The single & runs both validations, so each blank field gets its error mark; && would
        // skip marking the second one. Equality is tested only after both pass, so getValue() is
        // not null there.
        if (passwordField.validate() & repeatField.validate() && password.getValue().equals(repeated.getValue())) {
            settingsService.storePassword(password.getValue());
            password.setValue(null);
            repeated.setValue(null);
            onClose.run();
        } else {
            // On any failure only the repeat value is wiped and revalidated, so that field shows
            // the error mark while the first entry stays. For example, abc and abd leave abc and
            // an empty, marked repeat field.
            repeated.setValue(null);
            repeatField.validate();
        }
    }
}
