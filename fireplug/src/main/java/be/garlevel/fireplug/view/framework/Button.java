/*
 * JavaFX Button built fluently: onClick creates it, and each further method sets one aspect and
 * returns the same button for chaining.
 */
package be.garlevel.fireplug.view.framework;

import be.garlevel.fireplug.services.Translation;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class Button extends javafx.scene.control.Button {

	public static Button onClick(EventHandler<ActionEvent> handler) {
		Button button = new Button();
		button.setOnAction(handler);
		return button;
	}

	public Button text(String key) {
		// Bound to a translated binding, so the text follows language changes. A later setText on
		// this button would fail while it is bound.
		textProperty().bind(Translation.getString(key));
		return this;
	}

	public Button icon(Ikon icon) {
		setGraphic(new FontIcon(icon));
		return this;
	}

	public Button styleClass(String styleClass) {
		getStyleClass().add(styleClass);
		return this;
	}

	public Button styleType(StyleType styleType) {
		getStyleClass().add(styleType.styleClass());
		return this;
	}

	/**
	 * Binds managed together with visible, so a hidden button also gives up its layout space.
	 * Neither property can be set directly afterwards.
	 */
	public Button showOn(ObservableBooleanValue visible) {
		visibleProperty().bind(visible);
		managedProperty().bind(visible);
		return this;
	}

	/**
	 * Inverse of showOn: a true value hides the button and removes it from layout.
	 */
	public Button hideOn(ObservableBooleanValue hidden) {
		visibleProperty().bind(Bindings.not(hidden));
		managedProperty().bind(Bindings.not(hidden));
		return this;
	}
}
