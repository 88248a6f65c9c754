/*
 * Holds the application's current locale as a static JavaFX property and builds string bindings
 * that look up keys in the "translations" resource bundle for that locale. Each binding recomputes
 * whenever setLanguage changes the locale.
 */
package be.garlevel.fireplug.services;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Translation {
    private final static Logger log = LoggerFactory.getLogger(Translation.class);
    private final static ObjectProperty<Locale> locale = new SimpleObjectProperty<>(Locale.getDefault());

    static {
        // Keeps the JVM default locale in step with the property.
        locale.addListener((observable, oldValue, newValue) -> Locale.setDefault(newValue));
    }

    public static void setLanguage(String language) {
        log.info("Loading language {}", language);
        Locale loc = Locale.forLanguageTag(language);
        locale.set(loc);
    }

    public static ObjectProperty<Locale> locale() {
        return locale;
    }

    public static StringBinding getString(String key) {
        return Bindings.createStringBinding(() ->
        {
            // The bundle lookup runs on every recomputation; a missing key throws
            // MissingResourceException.
            return ResourceBundle.getBundle("translations", locale().get()).getString(key);
        }, locale);
    }
}
