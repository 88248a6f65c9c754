/*
 * Button whose factory adds the "fab-button" style class, with fluent setters for literal text, a
 * colored and sized icon, and a style type.
 */
package be.garlevel.fireplug.view.framework;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class FabButton extends javafx.scene.control.Button {

	public static FabButton onClick(EventHandler<ActionEvent> handler) {
		FabButton button = new FabButton();
		button.getStyleClass().add("fab-button");
		button.setOnAction(handler);
		return button;
	}

	/**
	 * Shows the symbol as given, without translation, unlike Button.text.
	 */
	public FabButton text(String symbol) {
		setText(symbol);
		return this;
	}

	/**
	 * Each call replaces any earlier graphic with a new icon.
	 */
	public FabButton setIcon(Ikon icon, Color color, int size) {
		FontIcon fontIcon = new FontIcon(icon);
		fontIcon.setIconColor(color);
		fontIcon.setIconSize(size);
		setGraphic(fontIcon);
		return this;
	}

	public FabButton styleType(StyleType styleType) {
		getStyleClass().add(styleType.styleClass());
		return this;
	}
}
