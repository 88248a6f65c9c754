package be.garlevel.fireplug.config;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.config.brokerreconnect.SimpleDeviceSocket;
import be.garlevel.fireplug.services.SystemPreferenceStore;
import be.garlevel.fireplug.services.Translation;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.messaging.WebSocketStompClient;

@Component
public class InitSocket {

    private final SimpleDeviceSocket simpleDeviceSocket;

    private final SystemPreferenceStore preferenceStore;

    private final boolean shouldClearSettings;

    private final WebSocketStompClient stompClient;

    public InitSocket(@Value("${dev.clear-settings:false}") boolean shouldClearSettings,
          SimpleDeviceSocket simpleDeviceSocket, SystemPreferenceStore preferenceStore,
          WebSocketStompClient stompClient) {
        this.simpleDeviceSocket = simpleDeviceSocket;
        this.preferenceStore = preferenceStore;
        this.shouldClearSettings = shouldClearSettings;
        this.stompClient = stompClient;
    }

    /**
     * Runs once after construction, so the connection attempt and its notice happen at application
     * startup.
     */
    @PostConstruct
    private void initStompSession() {
        // Starts the client, and with it the SockJS client, before the connect attempt below.
        stompClient.start();
        // This is controlled by dev.clear-settings and defaults to false. Preferences are wiped
        // before connect(), so the attempt runs without stored settings.
        if (shouldClearSettings) {
            preferenceStore.clear();
        }
        // Startup continues whether or not this succeeds. The result only chooses which notice is
        // shown.
        boolean success = simpleDeviceSocket.connect();
        if (success) {
            Notifications.showMessage("title.ready", Translation.getString("message.fireplug.ready").get());
        } else {
            Notifications.showMessage("title.ready", Translation.getString("message.fireplug.not.connected").get());
        }
    }

}
