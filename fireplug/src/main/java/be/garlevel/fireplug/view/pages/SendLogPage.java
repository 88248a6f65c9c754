/*
 * Spring component page showing a wrapped, translated text and one button. The button hands the
 * log file in the resolved log directory to the settings service.
 */
package be.garlevel.fireplug.view.pages;

import be.garlevel.fireplug.LogPathResolver;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.StyleType;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.springframework.stereotype.Component;

@Component
public class SendLogPage extends VBox {

    /**
     * Name of the log file inside the directory that LogPathResolver returns.
     */
    static final String LOG_FILE = "fireplug.log";

    private final SettingsService settingsService;

    public SendLogPage(SettingsService settingsService) {
        this.settingsService = settingsService;
        setSpacing(20);
        setPadding(new Insets(20));
        Text text = new Text();
        text.textProperty().bind(Translation.getString("text.support.send.logs"));
        // Wraps the text at the page width minus 40, which is the 20 of padding on each side.
        text.wrappingWidthProperty().bind(widthProperty().subtract(40));
        getChildren().addAll(text,
                Row.withChildren(Button.onClick(this::sendLogs).styleClass("button-raised").text("button.send.logs")
                        .styleType(StyleType.info)));
    }

    private void sendLogs(ActionEvent event) {
        // Runs in the button's action handler on the JavaFX thread. The path is resolved again on
        // each click.
        settingsService.sendLogs(new File(LogPathResolver.getPath(), LOG_FILE));
    }
}
