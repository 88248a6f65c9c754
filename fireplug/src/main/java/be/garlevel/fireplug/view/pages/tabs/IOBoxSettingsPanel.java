/*
 * Manages the configured I/O boxes as a scrollable list of box panels, followed by an add-box card
 * and buttons for the I/O log and an SNMP network search. The working set of boxes comes from the
 * settings service. Every add, edit or delete mutates that set, persists it, re-registers the
 * boxes with the I/O box service and rebuilds the whole panel content. Commands raised from a box
 * panel are stored through the I/O log service. The log and search dialogs open as always-on-top
 * stages offset from the first showing window, and each closes when it loses focus.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.MainApp;
import be.garlevel.fireplug.config.brokerreconnect.SimpleDeviceSocket;
import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.services.IOBoxSNMPListener;
import be.garlevel.fireplug.services.IOBoxService;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;
import be.garlevel.fireplug.view.components.AddIoBox;
import be.garlevel.fireplug.view.components.IOBoxPanel;
import be.garlevel.fireplug.view.components.IoBoxLogTableView;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.Row;

import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.springframework.stereotype.Component;

@Component
public class IOBoxSettingsPanel extends ScrollPane {

    /**
     * Not final, because an edit replaces it with a new set. The handlers read the field each time
     * they run, so they always see the current set.
     */
    private Set<Box> boxes;
    private final SettingsService settingsService;
    private final IoLogService ioLogService;
    private final IoBoxLogTableView ioLogTable;
    private final IOBoxService ioBoxService;
    private final SimpleDeviceSocket socket;
    private final IOBoxSNMPListener snmpListener;

    public IOBoxSettingsPanel(SettingsService settingsService, IoLogService ioLogService, IoBoxLogTableView ioLogTable, IOBoxService ioBoxService, SimpleDeviceSocket socket, IOBoxSNMPListener snmpListener) {
        this.settingsService = settingsService;
        this.boxes = settingsService.getBoxes();
        this.ioLogService = ioLogService;
        this.ioLogTable = ioLogTable;
        this.ioBoxService = ioBoxService;
        this.socket = socket;
        this.snmpListener = snmpListener;
        setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
        setHbarPolicy(ScrollBarPolicy.NEVER);
        setFitToWidth(true);

        // A single add card is created here and carried through every refresh, so the same
        // instance is re-added to each rebuilt column.
        AddIoBox editCard = new AddIoBox();
        editCard.withOnBoxChange(
                boxChange -> {
                    // Adding relies on Box equality: a box equal to one already in the set is not
                    // added again, but it is still saved and re-registered.
                    boxes.add(boxChange);
                    saveBoxes();
                    refresh(editCard);
                });

        refresh(editCard);
    }


    /**
     * Rebuilds the content from scratch on every call: one panel per box in set iteration order,
     * an empty-state message only when the set is empty, then the add card and the action buttons.
     */
    private void refresh(AddIoBox editCard) {
        // Every box panel shares this function, so each command it issues is saved as an I/O log
        // entry.
        Consumer<IOCommand> storeCommandFunction = ioLogService::save;
        Stream<Node> ioBoxElements = boxes.stream()
                .map(box -> new IOBoxPanel(box, storeCommandFunction))
                .map(ioPanel -> ioPanel.onDelete(box -> {
                            boxes.remove(box);
                            // The box is closed after removal so it releases whatever it holds
                            // before the set is saved and re-registered.
                            box.close();
                            saveBoxes();
                            refresh(editCard);
                        })
                        .onEdit(box -> {
                            // Every existing box with the edited box's identifier is closed and
                            // then filtered out before the edited box is added. An edit therefore
                            // replaces, rather than duplicates, a box even when equality differs
                            // from identifier equality.
                            boxes.stream().filter(replaced -> replaced.getIdentifier().equals(box.getIdentifier())).forEach(Box::close);
                            boxes = boxes.stream().filter(filtered -> !filtered.getIdentifier().equals(box.getIdentifier())).collect(Collectors.toSet());
                            boxes.add(box);
                            saveBoxes();
                            refresh(editCard);
                        }));


        Text t = new Text();
        t.textProperty().bind(Translation.getString("text.no.iobox.registered"));
        // The message wraps 100 pixels narrower than the panel, leaving room for the row padding
        // of 20 on each side.
        t.wrappingWidthProperty().bind(widthProperty().subtract(100));
        setContent(
                Column.withChildren(ioBoxElements)
                        .addChildIf(boxes.isEmpty(), Row.withChildren(t).withAlignment(Pos.CENTER).withPadding(new Insets(20)))
                        .addChild(editCard)
                        .addChild(Row.withChildren(
                                Button.onClick(this::showIoLog).styleClass("button-raised").text("button.show.log"),
                                Button.onClick(this::showLookupWithSNMP).styleClass("button-raised").text("button.search")).withSpacing(20))
                        .withStyleClass("io-box-settings")
                        .withSpacing(20));
    }

    /**
     * Suppression is needed because the raw SimpleObjectProperty below is bound into a typed items
     * property.
     */
    @SuppressWarnings("unchecked")
    private void showLookupWithSNMP(ActionEvent actionEvent) {
        // The table is bound to this observable list, so rows that are added to it later also
        // appear in the open dialog.
        ObservableList<IOBoxSNMPListener.LookupDetails> lookup = snmpListener.lookup();
        Stage lookupStage = new Stage();

        // PropertyValueFactory resolves each key by reflection against LookupDetails, looking for
        // a nameProperty() or getName() style accessor, and likewise for address and description.
        PropertyValueFactory<IOBoxSNMPListener.LookupDetails, String> nameColumnFactory = new PropertyValueFactory<>("name");
        PropertyValueFactory<IOBoxSNMPListener.LookupDetails, String> addressColumnFactory = new PropertyValueFactory<>("address");
        PropertyValueFactory<IOBoxSNMPListener.LookupDetails, String> descriptionColumnFactory = new PropertyValueFactory<>("description");

        TableView<IOBoxSNMPListener.LookupDetails> table = new TableView<>();
        // The first two columns keep their widths and the last column absorbs any extra or missing
        // width.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        TableColumn<IOBoxSNMPListener.LookupDetails, String> nameColumn = new TableColumn<>();
        nameColumn.textProperty().bind(Translation.getString("text.name"));
        nameColumn.setCellValueFactory(nameColumnFactory);

        TableColumn<IOBoxSNMPListener.LookupDetails, String> addressColumn = new TableColumn<>();
        addressColumn.textProperty().bind(Translation.getString("text.ip"));
        addressColumn.setCellValueFactory(addressColumnFactory);

        TableColumn<IOBoxSNMPListener.LookupDetails, String> descriptionColumn = new TableColumn<>();
        descriptionColumn.textProperty().bind(Translation.getString("text.manufacturer"));
        descriptionColumn.setCellValueFactory(descriptionColumnFactory);

        table.getColumns().add(nameColumn);
        table.getColumns().add(addressColumn);
        table.getColumns().add(descriptionColumn);


        SimpleObjectProperty property = new SimpleObjectProperty(lookup);

        table.itemsProperty().bind(property);

        Column parent = Column.withChildren(
                table,
                Row.withChildren(Button.onClick(closeEvent -> {
                    lookupStage.close();
                }).styleClass("button-raised").text("button.close")).withPadding(new Insets(10))
        ).withSpacing(20);


        Scene dialogScene = new Scene(parent, 600, 500);

        //places the popup relative to the first window that is showing

        Stage.getWindows().filtered(Window::isShowing).stream().findFirst().ifPresent(currentWindow -> {
            lookupStage.setX(currentWindow.getX() + 200);
            lookupStage.setY(currentWindow.getY() + 100);
        });

        dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
        lookupStage.getIcons().add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));
        lookupStage.titleProperty().bind(Translation.getString("title.iobox.lookup"));
        lookupStage.setScene(dialogScene);
        lookupStage.setAlwaysOnTop(true);
        lookupStage.show();
        lookupStage.toFront();
        // A new stage is built on every click and closes as soon as focus moves elsewhere, which
        // makes it behave like a popup.
        lookupStage.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                lookupStage.close();
            }
        });
    }

    /**
     * Opens the shared, injected log table in a new always-on-top stage after refreshing its data.
     */
    private void showIoLog(ActionEvent actionEvent) {
        Stage dialogStage = new Stage();

        // The table is refreshed before it is shown, so each opening reflects the current log.
        ioLogTable.update();
        Column parent = Column.withChildren(ioLogTable);

        Scene dialogScene = new Scene(parent, 500, 500);

        //places the popup relative to the first window that is showing

        Stage.getWindows().filtered(Window::isShowing).stream().findFirst().ifPresent(currentWindow -> {
            // The log dialog is placed 400 pixels right of and 100 pixels below the first showing
            // window, further right than the search dialog.
            dialogStage.setX(currentWindow.getX() + 400);
            dialogStage.setY(currentWindow.getY() + 100);
        });

        dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
        dialogStage.getIcons().add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));
        dialogStage.titleProperty().bind(Translation.getString("title.iobox.log"));
        dialogStage.setScene(dialogScene);
        dialogStage.setAlwaysOnTop(true);
        dialogStage.show();
        dialogStage.toFront();
        dialogStage.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                // The same table instance goes into a new column each time the log opens, so it is
                // detached from this dialog's column before the stage closes.
                parent.getChildren().remove(ioLogTable);
                dialogStage.close();
            }
        });
    }


    /**
     * Persisting and re-registering happen together after every change, so the running box
     * registrations match the saved set.
     */
    private void saveBoxes() {
        settingsService.setBoxes(boxes);
        ioBoxService.registerBoxes();
    }
}
