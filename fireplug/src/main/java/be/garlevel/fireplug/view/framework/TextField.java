/*
 * VBox that puts a translated label above an input. Subclasses supply a different input control,
 * and validate marks blank input with an "error" style class.
 */
package be.garlevel.fireplug.view.framework;

import be.garlevel.fireplug.services.Translation;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.VBox;

public class TextField extends VBox {

	private final javafx.scene.control.Label label = new javafx.scene.control.Label();
	/**
	 * Protected so that subclass factories can bind its text.
	 */
	protected final javafx.scene.control.TextField input;

	protected TextField(javafx.scene.control.TextField input) {
		this.input = input;
		setSpacing(5);
		getChildren().addAll(label, input);
	}

	public static TextField withBindValue(Property<String> value) {
		TextField field = new TextField(new javafx.scene.control.TextField());
		field.input.textProperty().bindBidirectional(value);
		return field;
	}

	public TextField labelText(String key) {
		label.textProperty().bind(Translation.getString(key));
		return this;
	}

	/**
	 * @return true when the field holds text; otherwise the field is marked with the "error" style class
	 */
	public boolean validate() {
		// Null or whitespace-only text is invalid; three spaces, for example, fail.
		boolean valid = input.getText() != null && !input.getText().isBlank();
		// Removed first, so a field that was invalid and now holds text loses the mark, and
		// repeated calls never leave duplicate classes.
		input.getStyleClass().remove("error");
		if (!valid) {
			input.getStyleClass().add("error");
		}
		return valid;
	}

	public StringProperty textProperty() {
		return input.textProperty();
	}

	public void clear() {
		input.clear();
	}
}
