package be.garlevel.fireplug;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.function.Executable;

/**
 * Starts JavaFX once for the tests whose code runs on it (it needs a display: the tests run under xvfb-run).
 */
public final class FxToolkit {

	private FxToolkit() {
	}

	public static void start() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// so catching it lets every test class call start().
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
	}

	/**
	 * Runs the code on the JavaFX thread, where the program builds and uses its views, and waits for it.
	 */
	public static void run(Executable code) throws Throwable {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				code.execute();
				done.complete(null);
			} catch (Throwable failure) {
				done.completeExceptionally(failure);
			}
		});
		try {
			// Waits at most 60 seconds. The ExecutionException is unwrapped so the test reports
			// the original assertion failure.
			done.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException failed) {
			throw failed.getCause();
		}
	}
}
