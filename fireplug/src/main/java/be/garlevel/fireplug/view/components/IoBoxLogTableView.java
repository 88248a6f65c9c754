/*
 * Shows recent I/O box commands from IoLogService as IoLogLineView rows in a Spring-managed table,
 * with time, box and command columns. The constructor builds the columns and loads the rows once,
 * and later calls to update reload them.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.services.IoLogService;

import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;

import org.springframework.stereotype.Component;

@Component
public class IoBoxLogTableView extends VBox {
    private final IoLogService ioLogService;
    private final TableView<IoLogLineView> ioLogLineTableView;

    public IoBoxLogTableView(final IoLogService ioLogService) {
        this.ioLogService = ioLogService;
        this.ioLogLineTableView = new TableView<>();
        // Columns always fill the table width, with extra or missing space going to the last
        // column first.
        this.ioLogLineTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        getChildren().add(ioLogLineTableView);

        TableColumn<IoLogLineView, String> boxIdColumn = new TableColumn<>("Box ID");
        // PropertyValueFactory looks up boxIdentifierProperty or getBoxIdentifier on each row, so
        // these names must match IoLogLineView.
        boxIdColumn.setCellValueFactory(new PropertyValueFactory<>("boxIdentifier"));

        TableColumn<IoLogLineView, String> timeColumn = new TableColumn<>("timestamp");
        timeColumn.setCellValueFactory(new PropertyValueFactory<>("timestamp"));

        TableColumn<IoLogLineView, String> commandColumn = new TableColumn<>("command");
        commandColumn.setCellValueFactory(new PropertyValueFactory<>("command"));

        this.ioLogLineTableView.getColumns().addAll(
                timeColumn,
                boxIdColumn,
                commandColumn
        );
        update();
    }

    /**
     * Replaces the table items with a fresh list built from the latest log lines instead of
     * changing the old list.
     */
    public void update() {
        ObservableList<IoLogLineView> list = FXCollections.observableArrayList(
                ioLogService.getLatest().stream()
                        .map(IoLogLineView::fromLogline)
                        .collect(Collectors.toList())
        );

        this.ioLogLineTableView.setItems(list);
    }
}
