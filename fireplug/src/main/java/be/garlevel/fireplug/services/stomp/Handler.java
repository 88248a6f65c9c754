/*
 * STOMP session callback that logs connection events and, on transport errors, schedules the
 * supplied reconnect action after a growing delay. The delay lives in a static counter shared by
 * every instance. A successful connect resets it to one second. Each transport error doubles it,
 * up to a sixty-second cap, before the reconnect is handed to a delayed executor. Incoming frames
 * are only logged.
 */
package be.garlevel.fireplug.services.stomp;

import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandler;

public class Handler implements StompSessionHandler {
    private final Logger logger;
    private final Runnable reconnect;

    private static final long MAX_TIMEOUT = 60L;
    /**
     * Static, so all Handler instances share one backoff value, in seconds.
     */
    private static AtomicLong timeout = new AtomicLong(1L);

    public Handler(final Logger logger, final Runnable reconnect) {
        this.reconnect = reconnect;
        this.logger = logger;
    }

    @Override
    public void afterConnected(StompSession stompSession, StompHeaders stompHeaders) {
        logger.info("Connected");
        timeout.set(1L);

    }

    @Override
    public void handleException(StompSession stompSession, StompCommand stompCommand, StompHeaders stompHeaders,
                                byte[] bytes, Throwable throwable) {
        logger.error("Exception", throwable);

    }

    @Override
    public void handleTransportError(final StompSession stompSession, final Throwable throwable) {
        // Doubling with a cap: starting from 1, successive errors give 2, 4, 8, 16, 32, then 60
        // (the minimum of 64 and 60), and stay at 60 after that.
        if (timeout.get() < MAX_TIMEOUT) {
            timeout.set(Math.min(timeout.get() * 2, MAX_TIMEOUT));
        }
        else {
            timeout.set(MAX_TIMEOUT);
        }
        logger.error("Connection error, sleeping for " + timeout.get() + " seconds => {}",throwable.getMessage());
        // The reconnect runs on the common async pool once the delay has passed, so this callback
        // returns at once instead of sleeping.
        Executor delayed = CompletableFuture.delayedExecutor(timeout.get(), TimeUnit.SECONDS);
        delayed.execute(() -> {
            logger.info("Starting[{}] a reconnect try", Thread.currentThread().getId());
            reconnect.run();
        });

    }

    @Override
    public Type getPayloadType(StompHeaders stompHeaders) {
        return Object.class;
    }

    @Override
    public void handleFrame(StompHeaders stompHeaders, Object o) {
        logger.info("Received message");
    }
}
