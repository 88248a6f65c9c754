/*
 * Switches between a right-aligned + button and an editing panel for a new I/O box, driven by the
 * adding flag. Pressing + sets the flag true and swaps in the panel. Cancelling or saving a box
 * sets it false, and a freshly built button row is shown.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.view.framework.FabButton;
import be.garlevel.fireplug.view.framework.Row;

import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.VBox;

public class AddIoBox extends VBox {
    BooleanProperty adding = new SimpleBooleanProperty(false);
    /**
     * A single panel instance is reused every time adding opens. Its cancel callback closes the
     * editor.
     */
    EditableIOBoxPanel editableIOBoxPanel = new EditableIOBoxPanel().onCancel(()->adding.setValue(false));
    public AddIoBox() {
        adding.addListener((obs, oldValue, newValue) -> {
            getChildren().clear();
            var content = newValue ? editableIOBoxPanel : buttonView();
            getChildren().add(content);
        });
        getChildren().addAll(
                buttonView()
        );
    }

    /**
     * Passes the saved box on first, then closes the editor. Each call adds another listener on
     * the panel instead of replacing the previous one.
     */
    public AddIoBox withOnBoxChange(Consumer<Box> boxChange) {
        editableIOBoxPanel.withOnBoxChange(box -> {
            boxChange.accept(box);
            adding.setValue(false);
        });
        return this;
    }

    private Row buttonView() {
        return Row.withChildren(
                        FabButton.onClick(event -> adding.setValue(true)).text("+"))
                .withAlignment(Pos.BASELINE_RIGHT);
    }
}
