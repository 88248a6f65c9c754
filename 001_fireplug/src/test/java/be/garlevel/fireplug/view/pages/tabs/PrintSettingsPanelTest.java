package be.garlevel.fireplug.view.pages.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.TestPrinter;
import be.garlevel.fireplug.models.printers.Printer;
import be.garlevel.fireplug.repositories.file.FilePrintLogRepo;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.PrintService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.components.PrintLogTableView;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

class PrintSettingsPanelTest {

	@Test
	@SuppressWarnings("unchecked")
	void aTickedPrinterIsUnregisteredUntilTheCloudKnowsItAndThenFollowsTheDeviceConnection() {
		FxToolkit.start();
		String printer = TestPrinter.printer().getName();
		SettingsService settings = CloudFixture.settingsService(null);
		settings.storeLoginData("Print test", "acme-token");
		settings.registerDevice();
		settings.setLegacyPrint(true);
		PrintService printService = new PrintService(CloudFixture.url() + "/api/print", () -> {
		}, new RestTemplate(), settings);
		PrintSettingsPanel panel = new PrintSettingsPanel(settings, printService, new PrintLogTableView(new PrintLogService(new FilePrintLogRepo())));
		TableView<Printer> table = (TableView<Printer>) panel.lookup(".table-view");

		Printer row = table.getItems().stream().filter(p -> p.getName().equals(printer)).findFirst().orElseThrow();
		assertEquals("Unregistered", row.getStatus());
		row.setActive(true); // the cloud printer tick

		printService.registerPrinters();
		panel.loadTable();

		row = table.getItems().stream().filter(p -> p.getName().equals(printer)).findFirst().orElseThrow();
		assertEquals("Disconnected", row.getStatus()); // registered, but this device has no open socket
		assertEquals(true, row.isActive());
		row.setActive(false);
		settings.unregisterDevice();
	}
}
