package it.sauronsoftware.junique;

/**
 * Thrown when another process (or this one) already holds the lock (replacement for JUnique's exception).
 */
public class AlreadyLockedException extends Exception {

	public AlreadyLockedException(String id) {
		super("Lock already taken: " + id);
	}
}
