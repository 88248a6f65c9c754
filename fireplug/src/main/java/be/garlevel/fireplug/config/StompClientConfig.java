package be.garlevel.fireplug.config;

import be.garlevel.fireplug.services.SystemPreferenceStore;

import jakarta.websocket.ContainerProvider;
import jakarta.websocket.WebSocketContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.converter.MessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.RestTemplateXhrTransport;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.Transport;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

@Configuration
public class StompClientConfig {

    private static final Logger log = LoggerFactory.getLogger("network");

    @Bean
    public WebSocketStompClient webSocketClient(SystemPreferenceStore preferenceStore) {

        List<Transport> transports = new ArrayList<>();
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        // 5 * 1024 * 1024 = 5,242,880 bytes per text or binary message. This is set on the
        // container before the client below is built from it.
        container.setDefaultMaxTextMessageBufferSize(5 * 1024 * 1024);
        container.setDefaultMaxBinaryMessageBufferSize(5 * 1024 * 1024);
        StandardWebSocketClient webSocketClient = new StandardWebSocketClient(container);
        // The preference is read only once, when the bean is created. A later change has no effect
        // until the context is rebuilt.
        if (preferenceStore.isSkipSSLVerification()) {
            log.info("Skip SSL verification");
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManager[] trustManagers = new TrustManager[]{new SSLConfig.AllowAllTrustManager()};
                sslContext.init(null, trustManagers, null);
                // Tomcat's WebSocket client takes this user property as the SSL context for wss
                // connections. If building it fails, the error is logged and the default context
                // stays in use.
                webSocketClient.setUserProperties(Collections.singletonMap("org.apache.tomcat.websocket.SSL_CONTEXT", sslContext));
            } catch (Exception e) {
                log.error("Failed to change SSL context", e);
            }
        }
        // Order matters: SockJS tries the WebSocket transport first and falls back to XHR over
        // HTTP.
        transports.add(new WebSocketTransport(webSocketClient));
        transports.add(new RestTemplateXhrTransport());
        SockJsClient client = new SockJsClient(transports);
        var stompClient = new WebSocketStompClient(client);
        stompClient.setMessageConverter(messageConverter());
        // This removes the STOMP-level cap, so the container buffers above bound message size on
        // the WebSocket transport.
        stompClient.setInboundMessageSizeLimit(Integer.MAX_VALUE);
        // The scheduler is not a bean, so Spring never initializes it. It drives STOMP heartbeats.
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.afterPropertiesSet();
        stompClient.setTaskScheduler(scheduler);
        return stompClient;
    }

    public MessageConverter messageConverter() {
        MappingJackson2MessageConverter mappingJackson2MessageConverter = new MappingJackson2MessageConverter();
        mappingJackson2MessageConverter.getObjectMapper().findAndRegisterModules();
        return mappingJackson2MessageConverter;
    }
}
