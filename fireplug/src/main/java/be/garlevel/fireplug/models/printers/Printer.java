/*
 * Wraps a javax.print PrintService with an observable active flag and a free-text status that
 * starts as "Disconnected". The active flag is kept in user preferences under the "printers" node,
 * keyed by printer name. The constructor loads the stored flag before it attaches the listener, so
 * loading does not write back to preferences.
 */
package be.garlevel.fireplug.models.printers;

import be.garlevel.fireplug.services.SettingsService;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Printer {

    public PrintService service;
    private final Logger logger = LoggerFactory.getLogger(Printer.class);
    private final SimpleBooleanProperty active = new SimpleBooleanProperty();
    private final SimpleStringProperty status = new SimpleStringProperty("Disconnected");


    public Printer(PrintService printService) {
        service = printService;
        try {
            // A printer counts as active when its name exists as a key in the node; the stored
            // value is not read.
            boolean found = List.of(Preferences.userNodeForPackage(SettingsService.class).node("printers").keys()).contains(printService.getName());
            active.set(found);
        } catch (BackingStoreException e) {
            // If the preference store cannot be read, active stays false.
            e.printStackTrace();
        }

        // Each later change writes through to preferences. For example, setActive(true) stores the
        // name with "1", and setActive(false) removes the key. Setting the value it already holds
        // fires nothing.
        active.addListener((observable, oldValue, newValue) -> {
            if ( newValue ) {
                Preferences.userNodeForPackage(SettingsService.class).node("printers").put(service.getName(), "1");
            } else {
                Preferences.userNodeForPackage(SettingsService.class).node("printers").remove(service.getName());
            }
            logger.info("Active => " + service.getName());
        });
    }

    public boolean isActive() {
        return active.get();
    }

    public SimpleBooleanProperty activeProperty() {
        return active;
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    public String getName() {
        return service.getName();
    }

    public String getDetails() {
        // Describes only the PrinterIsAcceptingJobs attribute, not other printer state.
        return service.getAttribute(PrinterIsAcceptingJobs.class).toString();
    }

    public String getStatus() {
        return status.get();
    }

    public void setStatus(String status) {
        this.status.set(status);
    }
}
