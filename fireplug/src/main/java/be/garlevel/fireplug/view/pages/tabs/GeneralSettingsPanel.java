/*
 * Edits the general device settings: API token, display name, UI language, open-minimized and
 * password protection, plus register and unregister actions. Local JavaFX properties back the form
 * controls. They are first filled from the settings service, and only then are listeners attached
 * that write changes back. As a result, initial loading does not echo values into the service or
 * open dialogs. Registration state drives the UI: the token field locks, the save button appears
 * and the register/unregister buttons swap. Enabling password protection opens a dialog that
 * reverts the flag if no password ends up stored.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.MainApp;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.components.password.CreatePasswordDialog;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Checkbox;
import be.garlevel.fireplug.view.framework.FabButton;
import be.garlevel.fireplug.view.framework.NewValueListener;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.SizedBox;
import be.garlevel.fireplug.view.framework.StyleType;
import be.garlevel.fireplug.view.framework.TextField;

import java.util.Locale;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.kordamp.ikonli.fontawesome6.FontAwesomeRegular;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GeneralSettingsPanel extends VBox {

    private final SettingsService settingsService;

    /**
     * Form-backing properties. Controls bind to them, and the service is written through listeners
     * or button handlers, not directly by the controls.
     */
    private final StringProperty tokenValue = new SimpleStringProperty();
    private final BooleanProperty openMinimized = new SimpleBooleanProperty();
    private final BooleanProperty passwordEnabled = new SimpleBooleanProperty();
    /**
     * Created lazily on the first request for the password dialog, then reused for every later
     * request.
     */
    private Stage passwordStage;
    private final StringProperty nameValue = new SimpleStringProperty();
    private final BooleanProperty isRegistered = new SimpleBooleanProperty();

    @Autowired
    public GeneralSettingsPanel(SettingsService settingsService) {
        this.settingsService = settingsService;
        setSpacing(20);
        getStyleClass().add("print-settings");

        var nameField = TextField.withBindValue(nameValue)
                .labelText("text.name");

        var tokenField = TextField.withBindValue(tokenValue)
                .labelText("text.apitoken");

        var openMinimizedBox = Checkbox.withBindValue(openMinimized)
                .labelText("text.open.minimized");

        var passwordEnabledBox = Checkbox.withBindValue(passwordEnabled)
                .labelText("text.security.password");

        ComboBox<Locale> languageSelect = new ComboBox<>();
        languageSelect.getItems().addAll(Locale.ENGLISH, Locale.FRENCH, Locale.forLanguageTag("nl"));
        // Preselects the current translation locale. If it is not one of the three listed, the
        // combo shows a value that is not in its items.
        languageSelect.setValue(Translation.locale().get());

        languageSelect.setCellFactory(listView -> new LocaleCell());

        // The button cell needs its own LocaleCell, otherwise the selected value would render with
        // Locale's default toString instead of its native name.
        languageSelect.setButtonCell(new LocaleCell());

        languageSelect.valueProperty().addListener((obs, oldValue, newValue) -> {
            // Guards against the null value a ComboBox can report when cleared.
            if (newValue != null) {
                settingsService.setLanguage(newValue.getLanguage());
            }
        });

        // The token can only be edited while unregistered. Registering locks it, and unregistering
        // unlocks it.
        tokenField.disableProperty().bind(isRegistered);

        getChildren().addAll(
                tokenField,
                Row.withChildren(nameField, SizedBox.width(20), fabButton()).flexGrow(nameField),
                languageSelect,
                openMinimizedBox,
                passwordEnabledBox,
                Row.withChildren(
                        Button.onClick(this::registerDevice).hideOn(isRegistered).styleClass("button-raised").text("button.register"),
                        Button.onClick(this::unregister).showOn(isRegistered).styleClass("button-raised").text("button.unregister").styleType(StyleType.error)
                ).withSpacing(20)
        );

        // Null service values leave the properties at their defaults rather than writing null into
        // the bound text fields.
        Optional.ofNullable(settingsService.getToken()).ifPresent(tokenValue::setValue);
        Optional.ofNullable(settingsService.getName()).ifPresent(nameValue::setValue);
        isRegistered.setValue(settingsService.isRegistered());
        openMinimized.setValue(settingsService.isMinimized());
        // Protection is shown as enabled only if it is both switched on and a password actually
        // exists, so a flag left on without a password reads as off.
        passwordEnabled.setValue(settingsService.isPasswordProtected() && settingsService.hasPassword());

        // Listeners are attached after the initial values above are set, so loading does not call
        // the setters or trigger the password dialog.
        openMinimized.addListener(NewValueListener.of(settingsService::setMinimized));
        passwordEnabled.addListener(NewValueListener.of(settingsService::setPasswordProtected));
        passwordEnabled.addListener((obs, oldValue, newValue) -> {
            // Opens the dialog only on a false-to-true transition. Turning protection off, or the
            // dialog itself resetting the value to false, does not reopen it.
            if (!oldValue && newValue) {
                openPasswordDialog(null);
            }
        });
    }

    /**
     * Renders each locale by its language name in that same language, for example French as
     * "français". Empty cells are cleared so recycled cells show no stale text.
     */
    public static class LocaleCell extends ListCell<Locale> {
        @Override
        public void updateItem(Locale locale, boolean empty) {
            super.updateItem(locale, empty);
            if (empty) {
                setText(null);
            } else {
                setText(locale.getDisplayLanguage(locale));
            }
        }
    }

    /**
     * Save-button handler. Sends only the current name; the token is not touched here.
     */
    private void updateName(ActionEvent actionEvent) {
        settingsService.updateName(nameValue.getValue());
    }

    private void registerDevice(ActionEvent event) {
        // Nothing happens with a null or empty token. Otherwise the name and token are stored
        // first, so registerDevice can use them, and its boolean result becomes the registered
        // state.
        if (tokenValue.getValue() != null && !tokenValue.getValue().isEmpty()) {
            settingsService.storeLoginData(nameValue.getValue(), tokenValue.getValue());
            isRegistered.setValue(settingsService.registerDevice());
        }
    }

    private void unregister(ActionEvent event) {
        // The service result is negated: a successful unregister (true) leaves isRegistered false,
        // and a failed one keeps it true.
        isRegistered.setValue(!settingsService.unregisterDevice());
    }

    private Node fabButton() {

        Node fabButton = FabButton.onClick(this::updateName)
                .setIcon(FontAwesomeRegular.SAVE, Color.WHITE, 20)
                .styleType(StyleType.success);

        // The save button exists in the layout at all times but is only visible while registered.
        fabButton.visibleProperty().bind(isRegistered);
        return fabButton;
    }

    private void openPasswordDialog(ActionEvent event) {
        if (passwordStage == null) {
            passwordStage = new Stage();
            // The dialog's completion callback closes the stage. If no password was saved, it
            // switches protection back off in both the service and the checkbox.
            Scene dialogScene = new Scene(new CreatePasswordDialog(settingsService, () -> {
                passwordStage.close();
                if (!settingsService.hasPassword()) {
                    settingsService.setPasswordProtected(false);
                    passwordEnabled.setValue(false);
                }
            }), 400, 200);

            dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
            passwordStage.setScene(dialogScene);
            passwordStage.titleProperty().bind(Translation.getString("title.password"));
            passwordStage.setAlwaysOnTop(true);
            passwordStage.getIcons().add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

            // Losing focus counts as cancelling: the stage closes with the same no-password
            // rollback as the completion callback. This listener is installed only once because
            // the stage is reused.
            passwordStage.focusedProperty().addListener((obs, oldVal, newVal) -> {
                if (!newVal) {
                    passwordStage.close();
                    if (!settingsService.hasPassword()) {
                        settingsService.setPasswordProtected(false);
                        passwordEnabled.setValue(false);
                    }
                }
            });
        }

        // toFront makes sure a reused stage that was hidden or behind other windows comes forward.
        passwordStage.show();
        passwordStage.toFront();

    }

}
