package be.garlevel.fireplug.view.framework;

import java.util.function.Consumer;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;

public class AccordionPane extends Accordion {

	public static AccordionPane create() {
		return new AccordionPane();
	}

	public AccordionPane add(Node content, StringBinding title) {
		TitledPane pane = new TitledPane();
		pane.textProperty().bind(title);
		pane.setContent(content);
		getPanes().add(pane);
		return this;
	}

	/**
	 * @param open   follows whether the pane is open, and opens or closes it
	 * @param toggle told each time the pane opens (true) or closes (false)
	 */
	public AccordionPane add(Node content, StringBinding title, Property<Boolean> open, Consumer<Boolean> toggle) {
		add(content, title);
		// The pane just added by add(content, title) is always the last one.
		TitledPane pane = getPanes().get(getPanes().size() - 1);
		pane.setExpanded(open.getValue());
		// Binding takes open's current value into the pane. The listener is added afterwards, so
		// toggle is not told about that initial state. An accordion keeps at most one pane open,
		// so opening one also reports false for the pane it closes.
		pane.expandedProperty().bindBidirectional(open);
		pane.expandedProperty().addListener((observable, oldValue, newValue) -> toggle.accept(newValue));
		return this;
	}
}
