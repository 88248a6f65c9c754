package be.garlevel.fireplug.config.brokerreconnect;

import be.garlevel.fireplug.config.DeviceSocket;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.stomp.Handler;
import be.garlevel.fireplug.services.stomp.subscriptions.DeviceQueueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Keeps at most one STOMP session to the device API, with its queue subscription, in step with the
 * registration state.
 */
@Component
public class SimpleDeviceSocket implements DeviceSocket {

    private final WebSocketStompClient stompClient;
    private final String deviceApi;

    private final SettingsService settingsService;

    private final DeviceQueueHandler deviceQueueHandler;

    private final static Logger logger = LoggerFactory.getLogger(DeviceSocket.class);

    private final List<StompSession.Subscription> subscriptions = new ArrayList<>();

    /**
     * volatile because send() reads it without the lock while the connect callback replaces it.
     */
    private volatile Optional<StompSession> activeSession = Optional.empty();

    @Autowired
    public SimpleDeviceSocket(WebSocketStompClient stompClient, SettingsService settingsService,
                              DeviceQueueHandler deviceQueueHandler,
                              @Value("${fireplug.device-api.socket}") String deviceApi) {
        this.stompClient = stompClient;
        this.deviceApi = deviceApi;
        this.deviceQueueHandler = deviceQueueHandler;
        this.settingsService = settingsService;
        // Registering connects; unregistering drops the subscriptions and disconnects.
        this.settingsService.oRegistered.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                logger.info("Application is registered");
                connect();
            }
            if (!newValue) {
                logger.info("Application is unregistered");
                terminateSessions();
            }
        });
    }

    /**
     * Returns false only when the device is not registered. True means a session is alive or an
     * attempt has started, not that it succeeded.
     */
    public synchronized boolean connect() {

        if (!settingsService.isRegistered()) {
            logger.info("Not registering device socket missing credentials");
            return false;
        }
        logger.info("Current thread {} for connect", Thread.currentThread().getId());
        if (!activeSession.isEmpty() && activeSession.get().isConnected()) {
            logger.info("Session [{}] is still active. Reconnect is not needed.", activeSession.get().getSessionId());
        } else {
            var stompHeaders = new StompHeaders();
            var httpHeaders = new WebSocketHttpHeaders();
            //here you can add basic auth headers
            httpHeaders.setBasicAuth(settingsService.getToken(), settingsService.getAccessToken());
            // Old subscriptions are dropped before reconnecting. If their session is already
            // closed, the error is ignored.
            try {
                subscriptions.forEach(StompSession.Subscription::unsubscribe);
                subscriptions.clear();
            } catch (Exception e) {
                logger.info("Already closed");
            }
            // this::connect is the Handler's reconnect action. Because connect is synchronized,
            // concurrent reconnects run one at a time.
            stompClient.connectAsync(deviceApi,
                    httpHeaders,
                    stompHeaders,
                    new Handler(logger, this::connect)).whenComplete((stompSession, throwable) -> {
                if (throwable != null) {
                    return; // no session: the Handler has logged the error and schedules the reconnect
                }
                // The completion runs on another thread, so it takes the same lock as connect and
                // terminateSessions.
                synchronized (this) {
                    activeSession = Optional.of(stompSession);
                    // Spaces in the device code become dashes, e.g. "Desk 1" gives
                    // "/queue/io.device.Desk-1".
                    var queue = "/queue/io.device." + settingsService.getDeviceCode().replaceAll(" ", "-");
                    var headers = new StompHeaders();
                    headers.set("x-expires", "720000");
                    headers.setDestination(queue);
                    logger.info("Subscribing to {}", queue);
                    // The session is set before subscribing, so it is in place when the first
                    // message arrives.
                    deviceQueueHandler.setStompSession(stompSession);
                    subscriptions.add(stompSession.subscribe(headers, deviceQueueHandler));
                }
            });
        }
        return true;
    }

    @Override
    public synchronized void terminateSessions() {
        // A failing unsubscribe is logged and the remaining ones are still tried.
        subscriptions.forEach(subscription -> {
            try {
                subscription.unsubscribe();
            } catch (Exception e) {
                logger.error("Problem with unsubscribe", e);
            }
        });
        subscriptions.clear();
        // activeSession keeps the disconnected session. connect() sees that it is no longer
        // connected and opens a new one.
        activeSession.ifPresent(StompSession::disconnect);
    }

    public void send(String data) {
        logger.info("Sending {}", data);
        activeSession.ifPresent(stompSession ->
                stompSession.send("/queue/iobox.status", new Status("ACTIVE", "speod_1")));
    }

    public static class Status {
        public String status;
        public String identifier;

        public Status(String status, String identifier) {
            this.status = status;
            this.identifier = identifier;
        }
    }
}
