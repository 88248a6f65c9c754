package be.garlevel.fireplug;

import javafx.application.Platform;

/**
 * Starts JavaFX once for the tests whose code runs on it (it needs a display: the tests run under xvfb-run).
 */
public final class FxToolkit {

	private FxToolkit() {
	}

	public static void start() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
	}
}
