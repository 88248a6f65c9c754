/*
 * Header bar styled by the header CSS class, containing only the application logo loaded from the
 * classpath.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.view.framework.Image;

import javafx.scene.layout.HBox;

public class AppHeader extends HBox {

    public AppHeader() {
        getStyleClass().add("header");
        getChildren().addAll(
                Image.src("/images/fireplug_logo.png").withStyleClass("header-img")
        );
    }
}
