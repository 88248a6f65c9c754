/*
 * Checks that a text field bound to a string property refuses a null, blank or cleared value in
 * validate, adds the error style class to its input while invalid and removes it once valid, and
 * passes typed text on to the bound property.
 */
package be.garlevel.fireplug.view.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.FxToolkit;

import javafx.beans.property.SimpleStringProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextFieldTest {

	/**
	 * Runs once before the tests of this class, so FxToolkit.start is called before any field is
	 * built.
	 */
	@BeforeAll
	static void startToolkit() {
		FxToolkit.start();
	}

	@Test
	void validateRefusesEmptyAndBlankInputAndMarksTheField() {
		SimpleStringProperty value = new SimpleStringProperty();
		TextField field = TextField.withBindValue(value).labelText("text.port");

		assertFalse(field.validate());
		assertTrue(field.input.getStyleClass().contains("error"));

		// Text of only spaces fails validate just as the null starting value does.
		value.setValue("   ");
		assertFalse(field.validate());

		// Text written to the field's own property shows up in the bound value, so the binding
		// runs from field to property.
		field.textProperty().setValue("161");
		assertEquals("161", value.getValue());
		assertTrue(field.validate());
		assertFalse(field.input.getStyleClass().contains("error"));

		// After clear, the field fails validate again.
		field.clear();
		assertFalse(field.validate());
	}
}
