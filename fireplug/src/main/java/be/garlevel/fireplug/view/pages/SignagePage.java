/*
 * Shows a web view that loads the remote signage page for this device. The device code, read once
 * from the settings service at construction and logged, is passed as a query parameter, and speech
 * is explicitly turned off. It is not a Spring component, so callers must pass the settings
 * service in.
 */
package be.garlevel.fireplug.view.pages;

import be.garlevel.fireplug.services.SettingsService;

import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignagePage extends BorderPane {
    private static final Logger log = LoggerFactory.getLogger(SignagePage.class);
    SettingsService settingsService;

    public SignagePage(SettingsService settingsService) {
        this.settingsService = settingsService;

        WebView webView = new WebView();
        // The code is read only here, so a later change to the device code is not reflected until
        // a new page is built.
        String code = settingsService.getDeviceCode();
        log.info("Signage code is {}", code);
        webView.getEngine().load("https://signage.display-service.example?code=" + code + "&speech=false");
        setCenter(webView);
    }
}
