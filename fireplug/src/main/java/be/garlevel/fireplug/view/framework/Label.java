/*
 * Label factories for translated, fixed or bound text, plus fluent setters that return the same
 * label.
 */
package be.garlevel.fireplug.view.framework;

import be.garlevel.fireplug.services.Translation;

import java.util.function.Consumer;

import javafx.beans.binding.StringBinding;

public class Label extends javafx.scene.control.Label {

	/**
	 * A label showing the translation of the key.
	 */
	public static Label of(String key) {
		return ofVariable(Translation.getString(key));
	}

	/**
	 * A label showing the text as given.
	 */
	public static Label ofFixed(String text) {
		Label label = new Label();
		label.setText(text);
		return label;
	}

	public static Label ofVariable(StringBinding text) {
		Label label = new Label();
		label.textProperty().bind(text);
		return label;
	}

	public Label styleClass(String styleClass) {
		getStyleClass().add(styleClass);
		return this;
	}

	/**
	 * Sets both the minimum and the preferred width, so the label keeps at least this width and
	 * asks for exactly it.
	 */
	public Label width(double width) {
		setMinWidth(width);
		setPrefWidth(width);
		return this;
	}

	/**
	 * Runs any extra configuration inline without breaking the chain.
	 */
	public Label with(Consumer<Label> consumer) {
		consumer.accept(this);
		return this;
	}
}
