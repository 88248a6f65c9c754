/*
 * Follows one printer through the states the print settings table shows, against the cloud
 * fixture. The test logs in, registers the device and builds a print service and panel that share
 * one settings service. The test printer first reads Unregistered. Once it is ticked and the
 * printers are registered, it reads Disconnected, and it reads Connected after a STOMP socket
 * opens. The order matters: registerDevice must come before registerPrinters and the socket, and
 * each loadTable must follow the change it is meant to show.
 */
package be.garlevel.fireplug.view.pages.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.garlevel.fireplug.Await;
import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.TestPrinter;
import be.garlevel.fireplug.config.StompClientConfig;
import be.garlevel.fireplug.config.brokerreconnect.SimpleDeviceSocket;
import be.garlevel.fireplug.models.printers.Printer;
import be.garlevel.fireplug.repositories.file.FileIOLogRepo;
import be.garlevel.fireplug.repositories.file.FilePrintLogRepo;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.PrintService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.SystemPreferenceStore;
import be.garlevel.fireplug.services.stomp.subscriptions.DeviceQueueHandler;
import be.garlevel.fireplug.view.components.PrintLogTableView;

import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.socket.messaging.WebSocketStompClient;

class PrintSettingsPanelTest {

	@Test
	@SuppressWarnings("unchecked")
	void aTickedPrinterIsUnregisteredUntilTheCloudKnowsItAndThenFollowsTheDeviceConnection() throws Exception {
		FxToolkit.start();
		String printer = TestPrinter.printer().getName();
		SettingsService settings = CloudFixture.settingsService(null);
		// Login data is stored before registerDevice, and the resulting device code is what the
		// later Await looks for in the fixture's connected set.
		settings.storeLoginData("Print test", "acme-token");
		settings.registerDevice();
		settings.setLegacyPrint(true);
		PrintService printService = new PrintService(CloudFixture.url() + "/api/print", () -> {
		}, new RestTemplate(), settings);
		PrintSettingsPanel panel = new PrintSettingsPanel(settings, printService, new PrintLogTableView(new PrintLogService(new FilePrintLogRepo())));
		// lookup returns the first node with the table-view style class; the cast to TableView of
		// Printer is unchecked, hence the suppression on the method.
		TableView<Printer> table = (TableView<Printer>) panel.lookup(".table-view");

		// orElseThrow fails the test when the test printer is not in the table.
		Printer row = table.getItems().stream().filter(p -> p.getName().equals(printer)).findFirst().orElseThrow();
		assertEquals("Unregistered", row.getStatus());
		row.setActive(true); // the cloud printer tick

		// The ticked printer is sent to the cloud first, then the table is read again so its
		// status reflects the registration.
		printService.registerPrinters();
		panel.loadTable();

		// The row is looked up again after loadTable, so the assertions read the reloaded items
		// rather than the earlier object.
		row = table.getItems().stream().filter(p -> p.getName().equals(printer)).findFirst().orElseThrow();
		assertEquals("Disconnected", row.getStatus()); // registered, but this device has no open socket
		assertEquals(true, row.isActive());

		// A STOMP client and device socket are opened against the fixture's /ws endpoint with the
		// same settings service the panel uses.
		WebSocketStompClient stompClient = new StompClientConfig().webSocketClient(new SystemPreferenceStore(new ObjectMapper()));
		stompClient.start();
		new SimpleDeviceSocket(stompClient, settings, new DeviceQueueHandler(settings, new IoLogService(new FileIOLogRepo()),
				new PrintLogService(new FilePrintLogRepo())), CloudFixture.url() + "/ws").connect();
		// Await.until polls until the fixture lists this device's code as connected, so loadTable
		// runs only after the session is open.
		Await.until(() -> CloudFixture.state().connected.contains(settings.getDeviceCode()));
		panel.loadTable();
		row = table.getItems().stream().filter(p -> p.getName().equals(printer)).findFirst().orElseThrow();
		assertEquals("Connected", row.getStatus());
		// The printer is unticked and the device unregistered at the end, so the fixture no longer
		// holds this device.
		row.setActive(false);
		settings.unregisterDevice();
	}
}
