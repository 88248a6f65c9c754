/*
 * Displays one I/O box as a card that switches between a read-only view and an edit form, and lets
 * the user send relay commands to the box. Setting editingProperty rebuilds the children, and a
 * saved edit replaces the held box and publishes it through the edit property. The command
 * buttons, relay field and send button share selectedCommand, submitShown and openedCommandPane.
 * Because these are fields, their values survive each rebuild. A sent command goes to the box
 * first and then to the store callback, while edits and confirmed deletions reach callers through
 * listeners added by onEdit and onDelete.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.models.iobox.RelayStatus;
import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.iobox.factory.BoxDetails;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;
import be.garlevel.fireplug.view.framework.AccordionPane;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.ConfirmationDialog;
import be.garlevel.fireplug.view.framework.FabButton;
import be.garlevel.fireplug.view.framework.Label;
import be.garlevel.fireplug.view.framework.Row;
import be.garlevel.fireplug.view.framework.StyleType;
import be.garlevel.fireplug.view.framework.TextField;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.kordamp.ikonli.fontawesome6.FontAwesomeRegular;
import org.springframework.util.StringUtils;

public class IOBoxPanel extends VBox {

    /**
     * Current box; replaced after a saved edit, so later read views and sent commands use the
     * edited box rather than the one passed to the constructor.
     */
    private Box box;

    /**
     * Open state of the commands accordion section; set back to false after a command is sent,
     * which collapses the section.
     */
    private BooleanProperty openedCommandPane = new SimpleBooleanProperty(false);
    /**
     * True while a command is selected; false once it is deselected or sent, or once its section
     * closes.
     */
    private BooleanProperty submitShown = new SimpleBooleanProperty(false);
    private BooleanProperty editingProperty = new SimpleBooleanProperty(false);
    /**
     * Lower-cased name of the selected command, or null when none is selected.
     */
    private StringProperty selectedCommand = new SimpleStringProperty();
    private StringProperty relayFieldValue = new SimpleStringProperty();

    /**
     * JavaFX fires change listeners only when the new value differs from the old one by equals, so
     * setting an equal box again reports nothing.
     */
    private ObjectProperty<Box> deleteBoxProperty = new SimpleObjectProperty<>();
    private ObjectProperty<Box> editBoxProperty = new SimpleObjectProperty<>();

    private Consumer<IOCommand> storeCommandFunction;

    public IOBoxPanel(Box pBox, Consumer<IOCommand> pStoreCommandFunction) {
        this.box = pBox;
        this.storeCommandFunction = pStoreCommandFunction;

        // The first read view is wrapped in an extra Row; views built after an edit are added
        // directly.
        getChildren().addAll(Row.withChildren(readView(pBox)));

        // Clearing first keeps exactly one view shown: true shows the edit form for the current
        // box, and false rebuilds the read view from this.box.
        this.editingProperty.addListener((observable, oldValue, newValue) -> {
            getChildren().clear();
            if (newValue) {
                getChildren().addAll(EditableIOBoxPanel.fromBox(this.box)
                        .withOnBoxChange(updatedBox -> {
                            // The box is replaced before the edit property fires and before
                            // editing ends, so both the listeners and the read view rebuilt on
                            // false see the updated box.
                            this.box = updatedBox;
                            this.editBoxProperty.setValue(updatedBox);
                            this.editingProperty.setValue(false);
                        })
                        .onCancel(() -> this.editingProperty.setValue(false))
                );
            } else {
                getChildren().addAll(readView(this.box));
            }
        });
    }

    private Node buildCircle(RelayStatus pRelayStatus){
        Circle c = new Circle(25, 12.5, 12.5);
        c.setStroke(Color.WHITE);
        // The fill is bound to the mapped status, so the colour follows the relay: DISCONNECTED
        // gives black, ON gives green and any other status gives dark red.
        c.fillProperty().bind(pRelayStatus.getActiveProperty().map(status -> {
            if(status == RelayStatus.Status.DISCONNECTED) {
                return Color.BLACK;
            }else if(status == RelayStatus.Status.ON){
                return Color.GREEN;
            }else{
                return Color.DARKRED;
            }
        }));
        return Column.withChildren(Label.ofFixed(pRelayStatus.getName()),c)
                .withAlignment(Pos.CENTER);
    }

    private Node readView(Box pBox) {
        final List<RelayStatus> statuses = pBox.getStatus();
        // Sorts the box's status list in place by the natural order of RelayStatus, so the
        // indicators appear in a stable order.
        Collections.sort(statuses);
        // A password with text is shown as a fixed run of asterisks and an absent one as empty, so
        // its length is not revealed.
        return Row.withChildren(
                Column.withChildren(
                        getDetailLine("text.type", pBox.getClass().getSimpleName()),
                        getDetailLine("text.identifier",pBox.getIdentifier()),
                        getDetailLine("text.ip",pBox.getIp()),
                        getDetailLine("text.port", String.format("%d",pBox.getPort())),
                        getVariableDetailLine("text.status", pBox.getBoxStatus().asString()),
                        getDetailLine("text.password", StringUtils.hasText(pBox.getPassword()) ? "**************" : ""),
                        Row.withChildren(
                                statuses.stream().map(status -> buildCircle(status))
                        )
                                .withPadding(new Insets(5, 5, 5, 5))
                                .withSpacing(10),
                        getBoxCommands(pBox)
                ),
                Row.withChildren(
                        Button.onClick(event -> editBox())
                                .icon(FontAwesomeRegular.EDIT)
                                .styleType(StyleType.info)
                ),
                Button.onClick(event -> removeBox(pBox))
                        .icon(FontAwesomeRegular.TRASH_ALT)
                        .styleType(StyleType.error)
        )
                .withSpacing(5)
                .withPadding(new Insets(10, 10, 10, 10))
                .withStyleClass("box-panel");

    }

    /**
     * The consumer receives the edited box after each saved edit whose box differs from the
     * previous value; returns this for chaining.
     */
    public IOBoxPanel onEdit(Consumer<Box> consumer) {
        this.editBoxProperty.addListener((observable, oldValue, newValue) -> consumer.accept(newValue));
        return this;
    }

    /**
     * The property is never cleared, so confirming the deletion of the same box a second time does
     * not notify the consumer again.
     */
    public IOBoxPanel onDelete(Consumer<Box> consumer) {
        this.deleteBoxProperty.addListener((observable, oldValue, newValue) -> consumer.accept(newValue));
        return this;
    }

    private void removeBox(Box b) {
        // The panel must be in a scene here, because the dialog owner is taken from its window.
        ConfirmationDialog<Void> alert = new ConfirmationDialog<>(Translation.getString("title.confirm.delete").get(), Translation.getString("text.remove.iobox").get());
        alert.initOwner(this.getScene().getWindow());

        // showAndWait blocks until the dialog closes; only OK publishes the box, while Cancel or
        // closing the dialog leaves the property unchanged.
        Optional<ButtonType> result = alert.showAndWait();
        result
                .filter(buttonRes -> buttonRes == ButtonType.OK)
                .ifPresent(res -> deleteBoxProperty.setValue(b));
    }

    private void editBox() {
        editingProperty.setValue(true);
    }

    private AccordionPane getBoxCommands(Box pBox) {
        // The shared toggle group lets at most one command button be selected at a time.
        final ToggleGroup group = new ToggleGroup();
        final Row buttonPanel = Row.withChildren(pBox.getCommandNames().stream()
                .map(this::commandButton)
                .map(commandButton -> {
                    commandButton.setToggleGroup(group);
                    return commandButton;
                })
        )
                .withPadding(new Insets(10,10,10,10))
                .withAlignment(Pos.BASELINE_CENTER)
                .withSpacing(20);

        final BoxDetails details = pBox.getDetails();
        return AccordionPane.create()
                .add(Column.withChildren(buttonPanel, relayInput(group)),
                        Translation.getString("text.commands"),
                        openedCommandPane,
                        opened -> {
                            // Closing the commands section hides the relay input but keeps the
                            // selected command and toggle.
                            if (!opened) {
                                submitShown.setValue(false);
                            }
                        })
                .add(Column.withChildren(
                        getDetailLine("text.name", details.name()),
                        getDetailLine("text.manufacturer", details.manufacturer()),
                        getDetailLine("text.device", details.description()),
                        getDetailLine("text.location", details.location()),
                        getDetailLine("text.version", details.version()),
                        getDetailLine("text.uptime", details.uptime()),
                        getDetailLine("text.mac", details.macAddress())
                )
                        .withPadding(new Insets(10,10,10,10)),
                        Translation.getString("text.info"));


    }

    private Row getDetailLine(String label, String value) {
        return Row.withChildren(
                Label.of(label).styleClass("box-label").width(150),
                Label.ofFixed(value).styleClass("box-value").width(150)
        )
                .withAlignment(Pos.BASELINE_LEFT)
                .withSpacing(20);
    }

    /**
     * Uses the same layout as getDetailLine, but the value label follows a StringBinding, so the
     * status line updates without rebuilding the view.
     */
    private Row getVariableDetailLine(String label, StringBinding value) {
        return Row.withChildren(
                Label.of(label).styleClass("box-label").width(150),
                Label.ofVariable(value).styleClass("box-value").width(150)
        )
                .withAlignment(Pos.BASELINE_LEFT)
                .withSpacing(20);
    }

    private ToggleButton commandButton(String pCommandName) {
        ToggleButton tb = new ToggleButton(pCommandName);

        tb.addEventHandler(ActionEvent.ANY, (e) -> {
            // For example, clicking ON selects "on" and shows the input row; a second click on ON
            // sets null and hides the row.
            if (this.selectedCommand.getValue() != null && this.selectedCommand.getValue().equals(pCommandName.toLowerCase())) {
                this.selectedCommand.setValue(null);
                this.submitShown.setValue(false);
            } else {
                this.selectedCommand.setValue(pCommandName.toLowerCase());
                this.submitShown.setValue(true);
            }
        });
        tb.getStyleClass().add("command-button");

        return tb;
    }

    private Row relayInput(ToggleGroup group) {
        // Bound both ways to selectedCommand, so the label shows the chosen command or nothing.
        final Label commandLabel = Label.ofFixed(null)
                .with(l -> l.textProperty().bindBidirectional(selectedCommand));

        final TextField field = TextField.withBindValue(relayFieldValue).labelText("text.relay");

        final FabButton button = FabButton
                .onClick(event -> {
                    // Nothing is sent or reset when the relay field fails validation.
                    if (field.validate()) {
                        // The relay text, a space, then the selected command; for example, relay 3
                        // with "on" gives "3 on".
                        final String command = field.textProperty().getValue() + " " + selectedCommand.getValue();
                        box.sendCommand(command);

                        // Resets the selection, field, section, row visibility and toggles, so the
                        // next command starts from an empty input.
                        selectedCommand.setValue(null);
                        field.clear();
                        openedCommandPane.setValue(false);
                        submitShown.setValue(false);
                        group.selectToggle(null);

                        // Stored only after the box has been given the command, under the current
                        // box's identifier.
                        storeCommandFunction.accept(new IOCommand(box.getIdentifier(), command));
                    }
                })
                .setIcon(FontAwesomeRegular.PAPER_PLANE, Color.WHITE, 18)
                .styleType(StyleType.success);

        // Visibility is bound both ways to submitShown, so the row appears only while a command is
        // selected.
        return Row.withChildren(
                field,
                commandLabel,
                button)
                .withSpacing(10)
                .withStyleClass("relay-box")
                .withAlignment(Pos.BASELINE_CENTER)
                .with(row -> row.visibleProperty().bindBidirectional(submitShown));
    }

}
