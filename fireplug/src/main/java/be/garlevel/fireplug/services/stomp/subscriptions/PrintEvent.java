/*
 * Status labels stored with each print log entry.
 */
package be.garlevel.fireplug.services.stomp.subscriptions;

public enum PrintEvent {
    queued,
    completed,
    cancelled,
    failed,
    error,
    sent
}
