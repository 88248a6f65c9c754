/*
 * Shows recent print events from PrintLogService in a Spring-managed table, one PrintLoglineView
 * per row. Column headers are bound to translated strings and rows are coloured by status. The
 * constructor loads the rows once, and later update calls reload them.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.Translation;

import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;

import org.springframework.stereotype.Component;

@Component
public class PrintLogTableView extends VBox {
    private final TableView<PrintLoglineView> printerLogTableView;
    private final PrintLogService printLogService;

    public PrintLogTableView(final PrintLogService printLogService) {
        this.printLogService = printLogService;

        this.printerLogTableView = new TableView<>();
        this.printerLogTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        getChildren().add(printerLogTableView);
        // Rows are reused as the table scrolls, so every branch sets a style; without the resets,
        // a reused row would keep the colour of its previous item.
        printerLogTableView.setRowFactory(tableView -> new TableRow<PrintLoglineView>() {
            @Override
            protected void updateItem(PrintLoglineView item, boolean empty) {
                super.updateItem(item, empty);

                if (item == null || item.getStatus() == null) {
                    setStyle(""); // Reset style
                } else if (item.getStatus().equals("Connected")) {
                    setStyle("-fx-background-color: #baffba;"); // Green background
                } else if (item.getStatus().equals("failed")) {
                    setStyle("-fx-background-color: #ffd7d1;"); // Red background
                } else {
                    setStyle(""); // Reset style
                }
            }
        });

        TableColumn<PrintLoglineView, String> printerColumn = new TableColumn<>();
        // Binding the header text keeps it equal to the translation value as that value changes.
        printerColumn.textProperty().bind(Translation.getString("text.printer"));
        // PrintLoglineView has no property accessors, so PropertyValueFactory reads printerName
        // through its getter; the other columns work the same way.
        printerColumn.setCellValueFactory(new PropertyValueFactory<>("printerName"));

        TableColumn<PrintLoglineView, String> jobColumn = new TableColumn<>();
        jobColumn.textProperty().bind(Translation.getString("text.job"));
        jobColumn.setCellValueFactory(new PropertyValueFactory<>("job"));

        TableColumn<PrintLoglineView, String> timeColumn = new TableColumn<>();
        timeColumn.textProperty().bind(Translation.getString("text.timestamp"));
        timeColumn.setCellValueFactory(new PropertyValueFactory<>("timestamp"));

        TableColumn<PrintLoglineView, String> status = new TableColumn<>();
        status.textProperty().bind(Translation.getString("text.status"));
        status.setCellValueFactory(new PropertyValueFactory<>("status"));

        // The order added here is the display order: time, job, printer, status.
        this.printerLogTableView.getColumns().addAll(
                timeColumn,
                jobColumn,
                printerColumn,
                status
        );

        update();
    }

    /**
     * Builds a new list from the latest print log lines and sets it as the table items.
     */
    public void update() {
        ObservableList<PrintLoglineView> list = FXCollections.observableArrayList(
                printLogService.getLatestPrints().stream()
                        .map(PrintLoglineView::fromLogline)
                        .collect(Collectors.toList())
        );

        this.printerLogTableView.setItems(list);
    }

}
