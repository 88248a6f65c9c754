/*
 * Minimal STOMP session handler that logs the session id when a connection is established; every
 * other callback keeps the Spring adapter's default behaviour.
 */
package be.garlevel.fireplug.services.stomp;

import org.slf4j.Logger;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;

public class RegularConnectionHandler extends StompSessionHandlerAdapter {

    private final Logger logger;

    public RegularConnectionHandler(Logger logger) {
        this.logger = logger;
    }

    public void afterConnected(StompSession session, StompHeaders connectedHeaders) {
        logger.info("New session established : " + session.getSessionId());
    }
}
