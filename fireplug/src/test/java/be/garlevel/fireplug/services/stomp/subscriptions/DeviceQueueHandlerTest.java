package be.garlevel.fireplug.services.stomp.subscriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import be.garlevel.fireplug.Await;
import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.config.StompClientConfig;
import be.garlevel.fireplug.config.brokerreconnect.SimpleDeviceSocket;
import be.garlevel.fireplug.models.iobox.Denkovi005;
import be.garlevel.fireplug.models.iobox.IoLogLine;
import be.garlevel.fireplug.repositories.file.FilePrintLogRepo;
import be.garlevel.fireplug.repositories.IOLogRepo;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.SystemPreferenceStore;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOStatusCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.Notification;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.SpeakCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrintCommand;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import stub.denkovi.DenkoviStandIn;

class DeviceQueueHandlerTest {

	private static DenkoviStandIn.Box standIn;
	private static SettingsService settings;
	/**
	 * Shared by all tests; the handler appends to it through the in-memory repository, so tests
	 * read the newest line at index 0.
	 */
	private static final List<IoLogLine> log = new ArrayList<>();
	private static DeviceQueueHandler handler;
	private static Denkovi005 gate;

	@BeforeAll
	static void start() throws Exception {
		FxToolkit.start();
		standIn = DenkoviStandIn.start("127.0.0.8", 18088, "secret");
		settings = CloudFixture.settingsService(null);
		gate = new Denkovi005("gate", "127.0.0.8", 18088, "secret");
		// Every save inserts at the front, so the list stays newest first; latest ignores its
		// count and returns the whole list.
		IOLogRepo memory = new IOLogRepo() {
			public IoLogLine save(IoLogLine line) {
				log.add(0, line);
				return line;
			}

			public List<IoLogLine> latest(int count) {
				return log;
			}
		};
		// Only the IO log is in memory; print logs go to the file repository.
		handler = new DeviceQueueHandler(settings, new IoLogService(memory),
				new PrintLogService(new FilePrintLogRepo()));
	}

	@BeforeEach
	void boxes() {
		// Runs before every test so gate is the only saved box, even after a test replaced or
		// cleared the boxes.
		settings.setBoxes(Set.of(gate)); // unregistering clears them
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	@Test
	void anIoCommandFromTheCloudSwitchesTheNamedBoxAndIsLoggedAndPublished() throws Exception {
		settings.storeLoginData("Queue test", "acme-token");
		// The STOMP client comes from the application's own config, so the test uses the same
		// message conversion as the program.
		WebSocketStompClient stompClient = new StompClientConfig().webSocketClient(new SystemPreferenceStore(new ObjectMapper()));
		stompClient.start();
		// The socket connects once the device is registered, which is why registerDevice comes
		// after it.
		new SimpleDeviceSocket(stompClient, settings, handler, CloudFixture.url() + "/ws");
		settings.registerDevice();
		String code = settings.getDeviceCode();
		// The cloud must see both the connection and the subscription to this device's IO queue
		// before it can deliver to it.
		Await.until(() -> CloudFixture.state().connected.contains(code));
		Await.until(() -> CloudFixture.state().frames.contains("SUBSCRIBE /queue/io.device." + code));

		// The commands string holds an escaped newline, so the box receives two lines: "2 on" and
		// "5 pulse 1".
		String sent = new RestTemplate().postForObject(CloudFixture.url() + "/api/send/" + code + "?type=IO",
				new ObjectMapper().readTree("{\"identifier\":\"gate\",\"commands\":\"2 on\\n5 pulse 1\"}"), String.class);

		assertTrue(sent.startsWith("sent IO"));
		Await.until(() -> standIn.relay(2) == 1 && standIn.relay(5) == 1);
		// The relays can switch before the log line is written, so the log has its own wait.
		Await.until(() -> !log.isEmpty());
		assertEquals("2 on\n5 pulse 1", log.get(0).getCommands());
		// In the published frame the newline is still JSON-escaped as \n, which is why the match
		// uses a backslash.
		Await.until(() -> CloudFixture.state().frames.stream().anyMatch(frame -> frame.startsWith("SEND /queue/queue.iobox.logs")
				&& frame.contains("\"identifier\":\"gate\"") && frame.contains("2 on\\n5 pulse 1")));
		// Unregistering clears the saved boxes; the BeforeEach restores gate for the next test.
		settings.unregisterDevice();
	}

	@Test
	void aBoxSavedWhileTheProgramRunsGetsTheCommands() throws Exception {
		// A door box on the same standIn replaces gate, so the handler must use the boxes saved
		// now, not those it saw at start.
		settings.setBoxes(Set.of(new Denkovi005("door", "127.0.0.8", 18088, "secret")));

		handler.handleFrame(type("IO"), new IOCommand("door", "4 on"));

		Await.until(() -> standIn.relay(4) == 1);
	}

	@Test
	void aStatusRequestIsAnsweredOnTheReplyQueueWithTheCorrelationId() {
		// With a mocked session every send can be captured and checked without a broker.
		StompSession session = mock(StompSession.class);
		handler.setStompSession(session);
		StompHeaders headers = new StompHeaders();
		headers.set("type", "IOSTATUS");
		headers.set("reply-to", "/reply-queue/status-7");
		headers.set("correlation-id", "c-7");
		IOStatusCommand command = new IOStatusCommand();
		command.setIdentifier("gate");

		handler.handleFrame(headers, command);

		ArgumentCaptor<StompHeaders> reply = ArgumentCaptor.forClass(StompHeaders.class);
		ArgumentCaptor<Object> body = ArgumentCaptor.forClass(Object.class);
		verify(session).send(reply.capture(), body.capture());
		// The reply goes to the reply-to address with the "/reply-queue" prefix replaced by
		// "/queue": "/reply-queue/status-7" becomes "/queue/status-7".
		assertEquals("/queue/status-7", reply.getValue().getDestination());
		assertEquals("c-7", reply.getValue().getFirst("correlation-id"));
		// The reply body holds the gate's raw status, including the MAC the standIn reports.
		assertTrue(body.getValue().toString().contains("\"MAC\":\"00:1A:2B:08:46:A8\""));
		// A status request is logged with the command text "Get Status".
		assertEquals("Get Status", log.get(0).getCommands());
		// The status request is also published on the log queue as an IOCommand.
		verify(session).send(eq("/queue/queue.iobox.logs"), any(IOCommand.class));
	}

	@Test
	void theTypeHeaderChoosesThePayloadAndUnknownBoxesAreIgnored() {
		assertEquals(IOCommand.class, handler.getPayloadType(type("IO")));
		assertEquals(IOStatusCommand.class, handler.getPayloadType(type("IOSTATUS")));
		assertEquals(Notification.class, handler.getPayloadType(type("NOTIFICATION")));
		assertEquals(PrintCommand.class, handler.getPayloadType(type("PRINT")));
		assertEquals(SpeakCommand.class, handler.getPayloadType(type("SPEAK")));
		// An unknown type falls back to Object instead of failing.
		assertEquals(Object.class, handler.getPayloadType(type("DANCE")));

		StompSession session = mock(StompSession.class);
		handler.setStompSession(session);
		// The log is shared with earlier tests, so its size is compared before and after rather
		// than checked for emptiness.
		int logged = log.size();
		handler.handleFrame(type("IO"), new IOCommand("nobody", "1 on"));
		handler.handleFrame(type("DANCE"), "{}");
		assertEquals(logged, log.size());
		// No box named "nobody" exists and DANCE has no handler, so nothing is logged or sent.
		verify(session, never()).send(any(String.class), any());
	}

	/**
	 * Builds headers holding only the type, enough for frames that need no reply-to or correlation
	 * id.
	 */
	private static StompHeaders type(String type) {
		StompHeaders headers = new StompHeaders();
		headers.set("type", type);
		return headers;
	}
}
