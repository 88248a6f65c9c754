package be.garlevel.fireplug.models.iobox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.Await;
import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.models.iobox.factory.BoxDetails;
import be.garlevel.fireplug.services.snmp.TargetBuilder;
import be.garlevel.fireplug.view.components.IOBoxPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import stub.denkovi.DenkoviStandIn;

class Denkovi005Test {

	/**
	 * Shared by all tests and closed only in stop, after the last test.
	 */
	private static DenkoviStandIn.Box standIn;
	private static Denkovi005 box;

	@BeforeAll
	static void start() throws Exception {
		FxToolkit.start();
		// The standIn and every Denkovi005 here must agree on ip, port and password; a different
		// password is used on purpose in the details test.
		standIn = DenkoviStandIn.start("127.0.0.5", 18085, "secret");
		box = new Denkovi005("door", "127.0.0.5", 18085, "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	@Test
	void relayCommandsSwitchTheBoxAndTheStatusFollowsIt() throws Exception {
		box.sendCommand("1 on\n2 pulse 1");
		// Both relays read 1 once the commands arrive, so the pulse on relay 2 is still running at
		// this point.
		Await.until(() -> standIn.relay(1) == 1 && standIn.relay(2) == 1);
		Await.until(() -> standIn.relay(2) == 0); // the pulse ends after a second
		// Input 3 is set only on the standIn, so the box can learn of it only through its own
		// status polling.
		standIn.setInput(3, 1);

		Await.until(() -> status("Q1") == RelayStatus.Status.ON && status("IN 3") == RelayStatus.Status.ON);
		assertEquals(RelayStatus.Status.OFF, status("Q2"));
		// The box counts as ACTIVE only after at least one status poll has answered, so this waits
		// for a poll instead of asserting at once.
		Await.until(() -> box.getBoxStatus().get() == BoxStatus.ACTIVE);

		box.sendCommand("1 off");
		Await.until(() -> standIn.relay(1) == 0);
	}

	@Test
	void unreadableOrUnknownCommandsLeaveTheRelaysAlone() throws Exception {
		box.sendCommand("4 on");
		Await.until(() -> standIn.relay(4) == 1);
		// Relay 4 is on before these two lines, so the later assertion shows that an extra word
		// and an unknown action both left it unchanged.
		box.sendCommand("4 off now please");
		box.sendCommand("4 blink");
		// The valid command after the two rejected ones works as a barrier: once relay 3 is on,
		// the earlier lines have surely been handled.
		box.sendCommand("3 on");
		Await.until(() -> standIn.relay(3) == 1);
		assertEquals(1, standIn.relay(4));
		box.sendCommand("3 off\n4 off");
		Await.until(() -> standIn.relay(3) == 0 && standIn.relay(4) == 0);
	}

	@Test
	void detailsComeFromSnmpAndTheMacFromHttp() throws Exception {
		// The baseline is taken before getDetails, so the wait below proves that its own SNMP
		// transport thread has gone again.
		long sockets = threads("DefaultUDPTransportMapping");
		var details = box.getDetails();
		assertEquals("Denkovi 127.0.0.5", details.name());
		assertEquals("1.0 stand-in", details.version());
		assertEquals("00:1A:2B:05:46:A5", details.macAddress());
		assertTrue(box.getRawStatus().contains("\"MAC\":\"00:1A:2B:05:46:A5\""));
		// The count may briefly rise while details are read, so the check waits for it to fall
		// back.
		Await.until(() -> threads("DefaultUDPTransportMapping") == sockets); // the details' SNMP session is closed

		// With the wrong password getDetails gives BoxDetails.empty() instead of throwing.
		Denkovi005 wrongPassword = new Denkovi005("door", "127.0.0.5", 18085, "guess");
		assertEquals(BoxDetails.empty(), wrongPassword.getDetails());
	}

	@Test
	void aClosedBoxStopsPolling() throws Exception {
		long pollers = threads("Denkovi005");
		long sockets = threads("DefaultUDPTransportMapping");
		Denkovi005 removed = new Denkovi005("old door", "127.0.0.5", 18085, "secret");
		// Building a box starts one poller thread and one UDP transport thread, so both counts
		// rise by exactly one.
		Await.until(() -> threads("Denkovi005") == pollers + 1 && threads("DefaultUDPTransportMapping") == sockets + 1);

		removed.close();

		Await.until(() -> threads("Denkovi005") == pollers && threads("DefaultUDPTransportMapping") == sockets);
	}

	@Test
	void anEditedBoxIsShownAndEditedAgainWithItsNewDetails() throws Throwable {
		FxToolkit.run(() -> {
			// The panel gets a fresh box and a command callback that does nothing, so the test
			// touches only the panel's own view.
			IOBoxPanel panel = new IOBoxPanel(new Denkovi005("door", "127.0.0.5", 18085, "secret"), command -> {
			});
			button(panel).fire(); // edit
			// The third text field holds the port in the edit form.
			field(panel, 2).setText("18086");
			button(panel).fire(); // save

			// After saving, the new port must show as a plain label, proving the view was rebuilt
			// from the edited box.
			assertTrue(panel.lookupAll(".label").stream().anyMatch(label -> "18086".equals(((Label) label).getText())));
			button(panel).fire(); // edit again
			assertEquals("18086", field(panel, 2).getText());
		});
	}

	@Test
	void aBoxThatDoesNotAnswerIsDisconnected() throws Exception {
		// The list is mutable because the handler writes the DISCONNECTED state into the
		// RelayStatus it holds.
		List<RelayStatus> relays = new ArrayList<>(List.of(new RelayStatus(".1.3.6.1.4.1.42505.1.2.3.1.11.8", "Q1")));
		PDU pdu = new PDU();
		pdu.add(new VariableBinding(new OID(relays.get(0).getOid())));
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		CommunityTarget<UdpAddress> silent = new TargetBuilder().ip("127.0.0.6").community("read").port(161).build();
		// A 200 ms timeout and no retries keep the wait short; run returns only after the request
		// has failed.
		silent.setTimeout(200);
		silent.setRetries(0);
		AtomicReference<BoxStatus> status = new AtomicReference<>();

		// SnmpHandler is run on the test thread rather than on a poller, so its results can be
		// read directly once run returns.
		new Denkovi005.SnmpHandler(snmp, silent, pdu, relays, List.of(), status::set).run();

		assertEquals(BoxStatus.DISCONNECTED, status.get());
		assertEquals(RelayStatus.Status.DISCONNECTED, relays.get(0).getActiveProperty().get());
		snmp.close();
	}

	/**
	 * Counts live threads whose name starts with the prefix; used before and after an action to
	 * see threads start or stop.
	 */
	private static long threads(String namePrefix) {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith(namePrefix)).count();
	}

	private static Button button(Parent parent) {
		// lookup returns the first node with the button style class, which is the panel's edit and
		// save button.
		return (Button) parent.lookup(".button");
	}

	private static TextField field(Parent parent, int index) {
		// Fields are picked by position in lookupAll order, so the indexes depend on the panel's
		// field layout.
		return (TextField) parent.lookupAll(".text-field").toArray(Node[]::new)[index];
	}

	/**
	 * Reads the current state of the named relay or input from the box's polled status;
	 * orElseThrow fails the caller if no entry has that name.
	 */
	private static RelayStatus.Status status(String name) {
		return box.getStatus().stream().filter(relay -> relay.getName().equals(name)).findFirst().orElseThrow()
				.getActiveProperty().get();
	}
}
