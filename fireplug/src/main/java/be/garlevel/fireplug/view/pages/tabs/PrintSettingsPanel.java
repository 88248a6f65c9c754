/*
 * Shows the local printers with their status in the cloud print service, and lets the user
 * register them or view the print log. loadTable looks up system print services for a document
 * flavor that depends on the legacy-print setting. It matches each one by name against the
 * printers PrintService reports and fills the table. It runs at construction and again each time
 * the legacy checkbox changes. The token read from settings at construction decides whether the
 * register button does anything, and the log button opens a small dialog around the shared
 * PrintLogTableView.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.MainApp;
import be.garlevel.fireplug.models.printers.Printer;
import be.garlevel.fireplug.services.PrintService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrinterOutput;
import be.garlevel.fireplug.view.components.PrintLogTableView;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Checkbox;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.NewValueListener;
import be.garlevel.fireplug.view.framework.Row;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PrintSettingsPanel extends VBox {

	final private static Logger log = LoggerFactory.getLogger(PrintSettingsPanel.class);

	private final SettingsService settingsService;
	/**
	 * This is set only in the constructor from the stored token, so this panel never sees a token
	 * saved later, and it stays null when none was stored.
	 */
	private final StringProperty tokenValue = new SimpleStringProperty();
	private final PrintService printService;
	private final TableView<Printer> printerTableView = new TableView<>();
	private final PrintLogTableView printLogTable;
	private final SimpleBooleanProperty legacyPrint;

	@Autowired
	public PrintSettingsPanel(SettingsService settingsService, PrintService printService, PrintLogTableView printLogTable) {
		super();
		this.printLogTable = printLogTable;
		this.settingsService = settingsService;
		this.printService = printService;
		legacyPrint = new SimpleBooleanProperty();

		this.setSpacing(20);
		this.getStyleClass().add("print-settings");

		Text t = new Text();
		t.textProperty().bind(Translation.getString("text.legacy.print.description"));
		t.wrappingWidthProperty().bind(widthProperty().subtract(100));

		getChildren().addAll(
				t,
				Row.withChildren(
						Checkbox.withBindValue(legacyPrint).labelText("text.legacy.print")
				).withPadding(new Insets(0, 20, 20, 20)),
				printerTableView,
				Row.withChildren(
						Button.onClick(this::registerPrinter).styleClass("button-raised").text("button.register"),
						Button.onClick(this::showPrintLog).styleClass("button-raised").text("button.show.log")
				).withSpacing(20)
		);

		Optional.ofNullable(settingsService.getToken()).ifPresent(tokenValue::setValue);
		legacyPrint.setValue(settingsService.useLegacyPrint());
		// Toggling legacy printing saves the choice and reloads the table, because which print
		// services match depends on the flavor.
		legacyPrint.addListener(NewValueListener.of(legacy -> {
			settingsService.setLegacyPrint(legacy);
			loadTable();
		}));

		loadTable();
	}

	public void loadTable() {
		// PDF byte arrays are asked for by default. With legacy printing on, services that can
		// print a Pageable are listed instead, so the two modes can show different printers.
		DocFlavor flavor = DocFlavor.BYTE_ARRAY.PDF;
		if (settingsService.useLegacyPrint())
			flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;

		log.info("Loading printer table for flavor: {}", flavor);
		final List<PrinterOutput> apiPrinters = printService.getPrinters();
		// Each local service becomes a Printer whose status comes from the first API printer with
		// exactly the same name. Active and connected gives Connected, active but not connected
		// gives Disconnected, inactive gives Disabled by application, and no match gives
		// Unregistered.
		final List<Printer> printers = Arrays.stream(PrintServiceLookup.lookupPrintServices(flavor, null))
				.map(Printer::new)
				.peek(printer -> printer.setStatus(
						apiPrinters.stream()
								.filter(apiPrinter -> apiPrinter.name().equals(printer.getName()))
								.findFirst()
								.map(printerOutput -> {
									if (printerOutput.active()) {
										if (printerOutput.connected()) {
											return "Connected";
										}
										return "Disconnected";
									}
									return "Disabled by application";
								})
								.orElse("Unregistered")
				))
				.toList();

		ObservableList<Printer> list = FXCollections.observableArrayList(
				printers
		);

		log.info("{} Printers matching the criteria.", list.size());
		// Columns and the row factory are built only on the first call. Later calls just swap in
		// the new item list, so reloading never duplicates columns.
		if (printerTableView.getColumns().isEmpty()) {
			final TableColumn<Printer, Boolean> checkColumn = new TableColumn<>();

			checkColumn.textProperty().bind(Translation.getString("text.cloud.printer"));
			checkColumn.setCellValueFactory(new PropertyValueFactory<>("active"));
			checkColumn.setCellFactory(column -> new CheckBoxTableCell<>());
			checkColumn.setPrefWidth(100);
			checkColumn.setMaxWidth(100);
			checkColumn.setMinWidth(100);
			final TableColumn<Printer, Integer> printerColumn = new TableColumn<>();
			printerColumn.textProperty().bind(Translation.getString("text.printer"));
			printerColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
			final TableColumn<Printer, String> detailsColumn = new TableColumn<>();
			detailsColumn.textProperty().bind(Translation.getString("text.details"));
			detailsColumn.setCellValueFactory(new PropertyValueFactory<>("details"));
			final TableColumn<Printer, String> statusColumn = new TableColumn<>();
			statusColumn.textProperty().bind(Translation.getString("text.status"));
			statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));

			printerTableView.getColumns().addAll(checkColumn, printerColumn, detailsColumn, statusColumn);
			printerTableView.setEditable(true);
			printerTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

			// Rows are tinted by status text: Connected is green and Disabled by application is
			// red. Everything else, including empty rows, is reset to no style, so a reused row
			// loses any old tint.
			printerTableView.setRowFactory(tableView -> new TableRow<>() {
				@Override
				protected void updateItem(Printer item, boolean empty) {
					super.updateItem(item, empty);
					if (item == null || item.getStatus() == null) {
						setStyle("");
					} else if (item.getStatus().equals("Connected")) {
						setStyle("-fx-background-color: #baffba;");
					} else if (item.getStatus().equals("Disabled by application")) {
						setStyle("-fx-background-color: #ffd7d1;");
					} else {
						setStyle("");
					}
				}
			});
		}

		printerTableView.setItems(list);
	}

	private void registerPrinter(ActionEvent event) {
		// Registration is skipped without any message when no token was stored.
		if (tokenValue.getValue() != null && !tokenValue.getValue().isEmpty()) {
			printService.registerPrinters();
		}
	}

	private void showPrintLog(ActionEvent event) {

		Stage dialogStage = new Stage();

		printLogTable.update();

		Column parent = Column.withChildren(printLogTable);

		Scene dialogScene = new Scene(parent, 500, 500);

		// The dialog is offset 400 right and 100 down from the first showing window, which is
		// found before the dialog itself is shown. With no window showing, it keeps the default
		// position.
		Stage.getWindows().filtered(Window::isShowing).stream().findFirst().ifPresent(currentWindow -> {
			dialogStage.setX(currentWindow.getX() + 400);
			dialogStage.setY(currentWindow.getY() + 100);
		});
		dialogScene.getStylesheets().add(this.getClass().getResource("/styles/styles.css").toString());
		dialogStage.setScene(dialogScene);
		dialogStage.setAlwaysOnTop(true);
		dialogStage.show();
		dialogStage.toFront();
		dialogStage.titleProperty().bind(Translation.getString("title.print.log"));
		dialogStage.getIcons().add(
				new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

		// The dialog closes as soon as it loses focus. The shared table is first removed from this
		// dialog's column so a later dialog can take it as its child.
		dialogStage.focusedProperty().addListener((observable, oldFocus, newFocus) -> {
			if (newFocus) {
				return;
			}
			parent.getChildren().remove(printLogTable);
			dialogStage.close();
		});

	}

}
