/*
 * Single-field password prompt. On OK the typed value is checked by the settings service, the
 * field is cleared, and the result, true or false, goes to the onAuthorized callback.
 */
package be.garlevel.fireplug.view.components.password;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.PasswordField;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.StyleType;

import java.util.function.Consumer;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;

public class EnterPasswordDialog extends VBox {

    private final StringProperty password = new SimpleStringProperty();
    private final SettingsService settingsService;
    private final Consumer<Boolean> onAuthorized;

    public EnterPasswordDialog(SettingsService settingsService, Consumer<Boolean> onAuthorized) {
        this.settingsService = settingsService;
        this.onAuthorized = onAuthorized;
        setSpacing(10);
        setPadding(new Insets(10));
        PasswordField passwordField = PasswordField.withBindValue(password).labelText("text.password");
        getChildren().addAll(passwordField,
                Row.withChildren(Button.onClick(this::check).text("button.ok").styleType(StyleType.info)));
    }

    private void check(ActionEvent event) {
        // The value is null when nothing was typed. No local validation runs first, so
        // validatePassword decides what null means.
        boolean authorized = settingsService.validatePassword(password.getValue());
        // Cleared before the callback, so the text is gone even if the callback closes or replaces
        // the dialog, and a retry starts empty.
        password.setValue(null);
        onAuthorized.accept(authorized);
    }
}
