/*
 * Tests the device socket against the cloud run by CloudFixture. The first test builds the real
 * STOMP client, queue handler and socket, and shows that registering connects the device while
 * unregistering disconnects it. The second drives Handler directly, with a latch as its reconnect
 * action, and checks that a transport error leads to a delayed reconnect.
 */
package be.garlevel.fireplug.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.Await;
import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.config.brokerreconnect.SimpleDeviceSocket;
import be.garlevel.fireplug.repositories.file.FileIOLogRepo;
import be.garlevel.fireplug.repositories.file.FilePrintLogRepo;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.SystemPreferenceStore;
import be.garlevel.fireplug.services.stomp.Handler;
import be.garlevel.fireplug.services.stomp.subscriptions.DeviceQueueHandler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.messaging.WebSocketStompClient;

class SimpleDeviceSocketTest {

	@Test
	void aRegisteredDeviceConnectsToTheCloudAndUnregisteringDisconnectsIt() throws Exception {
		SettingsService settings = CloudFixture.settingsService(null);
		WebSocketStompClient stompClient = new StompClientConfig().webSocketClient(new SystemPreferenceStore(new ObjectMapper()));
		stompClient.start();
		DeviceQueueHandler queueHandler = new DeviceQueueHandler(settings, new IoLogService(new FileIOLogRepo()),
				new PrintLogService(new FilePrintLogRepo()));
		SimpleDeviceSocket socket = new SimpleDeviceSocket(stompClient, settings, queueHandler, CloudFixture.url() + "/ws");

		// Before login and registration, connect returns false.
		assertFalse(socket.connect());

		settings.storeLoginData("Socket test", "acme-token");
		assertTrue(settings.registerDevice()); // the registration itself opens the socket
		String code = settings.getDeviceCode();
		// The server records connected device codes. Polling for up to ten seconds covers the
		// asynchronous handshake.
		Await.until(() -> CloudFixture.state().connected.contains(code));

		settings.unregisterDevice(); // and unregistering closes it
		Await.until(() -> !CloudFixture.state().connected.contains(code));
	}

	@Test
	void aLostConnectionIsRetriedAfterABackOff() throws Exception {
		CountDownLatch reconnected = new CountDownLatch(1);
		Handler handler = new Handler(LoggerFactory.getLogger("test"), reconnected::countDown);
		// Puts the handler through afterConnected first, passing nulls, before the error arrives.
		handler.afterConnected(null, null);

		long start = System.nanoTime();
		handler.handleTransportError(null, new IOException("Connection refused"));

		assertTrue(reconnected.await(5, TimeUnit.SECONDS));
		// At least 1900 ms must pass, so an immediate retry fails the test; the latch allows up to
		// 5 seconds.
		assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 1900);
	}
}
