/*
 * CheckBox whose selection is bound both ways to a Boolean property, with its label bound to a
 * translation key.
 */
package be.garlevel.fireplug.view.framework;

import be.garlevel.fireplug.services.Translation;

import javafx.beans.property.Property;
import javafx.scene.control.CheckBox;

public class Checkbox extends CheckBox {

	public static Checkbox withBindValue(Property<Boolean> value) {
		Checkbox checkbox = new Checkbox();
		// The checkbox takes the property's current value when the binding is made.
		checkbox.selectedProperty().bindBidirectional(value);
		return checkbox;
	}

	public Checkbox labelText(String key) {
		textProperty().bind(Translation.getString(key));
		return this;
	}
}
