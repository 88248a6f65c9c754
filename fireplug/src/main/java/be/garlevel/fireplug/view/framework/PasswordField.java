/*
 * Labelled TextField variant whose input masks typed characters, with its value bound both ways to
 * a property.
 */
package be.garlevel.fireplug.view.framework;

import javafx.beans.property.Property;

public class PasswordField extends TextField {

	private PasswordField() {
		super(new javafx.scene.control.PasswordField());
	}

	public static PasswordField withBindValue(Property<String> value) {
		PasswordField field = new PasswordField();
		field.input.textProperty().bindBidirectional(value);
		return field;
	}

	/**
	 * Overridden only to narrow the return type, so chains keep a PasswordField.
	 */
	@Override
	public PasswordField labelText(String key) {
		super.labelText(key);
		return this;
	}
}
