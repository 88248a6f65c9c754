/*
 * Builds the application's main screen as a vertical stack: a freshly created app header on top,
 * with the Spring-injected tab pane below it.
 */
package be.garlevel.fireplug.view.pages;

import be.garlevel.fireplug.view.components.AppHeader;

import javafx.scene.layout.VBox;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MainPage extends VBox {

    @Autowired
    public MainPage(MainTabPane mainTabPane) {
        getChildren().addAll(new AppHeader(), mainTabPane);
    }
}
