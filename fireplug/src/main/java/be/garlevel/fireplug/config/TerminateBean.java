package be.garlevel.fireplug.config;

import be.garlevel.fireplug.MainApp;

import it.sauronsoftware.junique.JUnique;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Closes the broker connection and the single-instance lock when the Spring context is destroyed.
 */
@Component
public class TerminateBean {

    private static final Logger log = LoggerFactory.getLogger(TerminateBean.class);
    private final WebSocketStompClient stompClient;
    private final DeviceSocket deviceSocket;

    public TerminateBean(DeviceSocket deviceSocket, WebSocketStompClient stompClient) {
        this.deviceSocket = deviceSocket;
        this.stompClient = stompClient;
    }

    @PreDestroy
    public void onDestroy() {
        log.info("Spring Container is destroyed!");
        deviceSocket.terminateSessions();
        log.info("Queue subscriptions are closed");
        stompClient.stop();
        log.info("Stomp connection is closed");
        // The lock is released last, so another instance can take it only after the subscriptions
        // and the STOMP connection are closed.
        JUnique.releaseLock(MainApp.APP_ID);
        log.info("Unique lock is released");
    }
}
