/*
 * Checks the single-instance guard. The test takes the application's JUnique lock itself, so
 * MainApp.main finds an instance already running and sends it a message.
 */
package be.garlevel.fireplug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sauronsoftware.junique.JUnique;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MainAppTest {

	@Test
	void aSecondStartTellsTheRunningOneItIsAlreadyActive() throws Exception {
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		JUnique.acquireLock(MainApp.APP_ID, message -> {
			messages.add(message);
			return null;
		});
		try {
			MainApp.main(new String[0]); // returns: this JVM holds the lock, as a running Fireplug would

			assertEquals("Fireplug desktop already active!", messages.poll(5, TimeUnit.SECONDS));
		} finally {
			JUnique.releaseLock(MainApp.APP_ID);
		}
		// Checked after the lock is released, to show that exactly one message arrived.
		assertTrue(messages.isEmpty());
	}
}
