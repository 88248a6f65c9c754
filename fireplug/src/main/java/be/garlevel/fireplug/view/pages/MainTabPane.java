/*
 * Builds the main tab pane from six injected settings panels. Each tab gets a translated, bound
 * title, a dark red icon, no close button and, for four of them, a disabled state tied to device
 * registration. The settings service is stored before any tab is built because the tab builder
 * reads its registration property. Selecting or leaving the print tab reloads that panel's table.
 */
package be.garlevel.fireplug.view.pages;

import be.garlevel.fireplug.MainApp;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.pages.tabs.GeneralSettingsPanel;
import be.garlevel.fireplug.view.pages.tabs.IOBoxSettingsPanel;
import be.garlevel.fireplug.view.pages.tabs.NetworkPanel;
import be.garlevel.fireplug.view.pages.tabs.PrintSettingsPanel;
import be.garlevel.fireplug.view.pages.tabs.SignagePanel;
import be.garlevel.fireplug.view.pages.tabs.SpeechPanel;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.fontawesome6.FontAwesomeSolid;
import org.kordamp.ikonli.javafx.FontIcon;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MainTabPane extends TabPane {

    /**
     * Must be assigned before getTab runs, because getTab binds the disable state of the print,
     * I/O box, signage and speech tabs to this service's oRegistered property.
     */
    SettingsService settingsService;

    @Autowired
    public MainTabPane(SettingsService settingsService, GeneralSettingsPanel generalSettingsPanel,
                       NetworkPanel networkPanel, PrintSettingsPanel printSettingsPanel, IOBoxSettingsPanel ioBoxSettingsPanel,
                       SignagePanel signagePanel, SpeechPanel speechPanel) {

        this.settingsService = settingsService;
        // Tab order follows the order of this list. The general and network tabs pass false, so
        // they stay usable while the device is unregistered.
        super.getTabs().addAll(
                getTab("title.general", generalSettingsPanel, FontAwesomeSolid.COG, false),
                getTab("title.network", networkPanel, FontAwesomeSolid.NETWORK_WIRED, false),
                getTab("title.print", printSettingsPanel, FontAwesomeSolid.PRINT, true),
                getTab("title.io-box", ioBoxSettingsPanel, FontAwesomeSolid.BELL, true),
                getTab("title.signage", signagePanel, FontAwesomeSolid.TV, true),
                getTab("title.speech", speechPanel, FontAwesomeSolid.BULLHORN, true)
        );
    }

    /**
     * Wraps a panel in a non-closable tab. The title is bound to a translation key, so it follows
     * language changes. A null icon falls back to a 16x16 logo image.
     */
    private Tab getTab(final String title, Node child, Ikon icon, boolean checkDisabled) {


        Tab tab = new Tab();
        tab.textProperty().bind(Translation.getString(title));
        tab.setContent(child);
        tab.setClosable(false);
        // JavaFX fires this when the tab is selected and again when it is deselected. For the
        // print panel, the table is therefore reloaded on both transitions, and it is reloaded
        // only for that panel type.
        tab.setOnSelectionChanged(event -> {
            if (child instanceof PrintSettingsPanel printSettingsPanel) {
                printSettingsPanel.loadTable();
            }
        });

        if (icon != null) {
            FontIcon fontIcon = new FontIcon(icon);
            fontIcon.setIconColor(Color.DARKRED);
            tab.setGraphic(fontIcon);
        } else {
            tab.setGraphic(buildImage("/be/garlevel/fireplug/logo_small.png"));
        }

        // The bound tab is disabled whenever oRegistered is false, and re-enables itself as soon
        // as it becomes true.
        if (checkDisabled) {
            tab.disableProperty().bind(settingsService.oRegistered.not());
        }

        return tab;
    }

    /**
     * Loads the classpath image through MainApp's class loader and scales it to 16x16 pixels,
     * which is the size used for tab graphics.
     */
    private static ImageView buildImage(String imgPath) {
        Image image = new Image(MainApp.class.getResourceAsStream(imgPath));
        ImageView imageView = new ImageView();
        imageView.setFitHeight(16);
        imageView.setFitWidth(16);
        imageView.setImage(image);
        return imageView;
    }

}
