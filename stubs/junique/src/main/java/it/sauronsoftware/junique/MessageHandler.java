package it.sauronsoftware.junique;

/**
 * Receives the messages sent to the holder of a lock (replacement for JUnique's MessageHandler).
 */
public interface MessageHandler {

	String handle(String message);
}
