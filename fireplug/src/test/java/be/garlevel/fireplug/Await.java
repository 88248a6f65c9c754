package be.garlevel.fireplug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Waits up to ten seconds for what a stand-in or a background thread of the program does.
 */
public final class Await {

	private Await() {
	}

	/**
	 * Polls up to 100 times, 100 ms apart, which is about ten seconds. The condition is then
	 * checked one last time, so a condition that turns true during the last sleep still passes.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
