/*
 * Checks password protection through the password dialogs and About's hidden removal, on one
 * SettingsService shared by both tests. The create dialog may store a password only when both
 * fields hold the same non-empty text, and it calls its close callback only then. The enter dialog
 * answers each press with whether the text matches the password stored at that moment. All work
 * runs on the JavaFX thread through FxToolkit.run, and fields and buttons are found by their
 * position in the dialog.
 */
package be.garlevel.fireplug.view.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.components.password.CreatePasswordDialog;
import be.garlevel.fireplug.view.components.password.EnterPasswordDialog;
import be.garlevel.fireplug.view.framework.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Password protection: creating one (two equal, non-empty fields), entering it, and About's hidden removal.
 */
class PasswordAndAboutTest {

	/**
	 * Shared by both tests; each test sets the password state it needs first.
	 */
	private static SettingsService settings;

	@BeforeAll
	static void start() {
		FxToolkit.start();
		settings = CloudFixture.settingsService(null);
	}

	@Test
	void aPasswordIsStoredOnlyWhenBothFieldsHoldTheSameTextAndThenAuthorizesOnlyItself() throws Throwable {
		FxToolkit.run(() -> {
			// The other test may leave a password stored, so this starts from none.
			settings.clearPwd();
			AtomicInteger closed = new AtomicInteger();
			CreatePasswordDialog dialog = new CreatePasswordDialog(settings, closed::incrementAndGet);

			// Empty fields store nothing, even though they are equal.
			save(dialog, "", "");
			// Unequal fields store nothing, and the close callback is not called.
			save(dialog, "s3cret", "s3cres");
			assertFalse(settings.hasPassword());
			assertEquals(0, closed.get());

			// Equal non-empty fields store the password and call the close callback once.
			save(dialog, "s3cret", "s3cret");
			assertTrue(settings.hasPassword());
			assertEquals(1, closed.get());

			List<Boolean> answers = new ArrayList<>();
			EnterPasswordDialog enter = new EnterPasswordDialog(settings, answers::add);
			// "S3CRET" differs only in case, so the first answer shows the check is
			// case-sensitive.
			type(enter, 0, "S3CRET");
			button(enter, 0).fire();
			type(enter, 0, "s3cret");
			button(enter, 0).fire();
			// After clearPwd the same text is refused, so each press checks the password stored at
			// that moment.
			settings.clearPwd();
			type(enter, 0, "s3cret");
			button(enter, 0).fire();
			// One answer per press, in order: wrong case, match, match after clearing.
			assertEquals(List.of(false, true, false), answers);
		});
	}

	@Test
	void sevenClicksOnTheVersionOfferToRemoveThePassword() throws Throwable {
		FxToolkit.run(() -> {
			settings.storePassword("s3cret");
			settings.setPasswordProtected(true);
			About about = new About("1.1.1", settings);
			// The version row is the second child of About, and the remove button is its first
			// button.
			Row version = (Row) about.getChildren().get(1);
			Button remove = button(about, 0);

			// The handler is called directly with a null event, which works only while it ignores
			// its argument; six clicks must not reveal the button.
			for (int click = 0; click < 6; click++) {
				version.getOnMouseClicked().handle(null);
			}
			assertFalse(remove.isVisible());
			// The seventh click shows the remove button.
			version.getOnMouseClicked().handle(null);
			assertTrue(remove.isVisible());

			// Removing clears the password and the protected flag and hides the button again.
			remove.fire();
			assertFalse(settings.hasPassword());
			assertFalse(settings.isPasswordProtected());
			assertFalse(remove.isVisible());
		});
	}

	/**
	 * Types the password and its repeat into the first two fields and presses the first button,
	 * the dialog's save.
	 */
	private static void save(CreatePasswordDialog dialog, String password, String repeated) {
		type(dialog, 0, password);
		type(dialog, 1, repeated);
		button(dialog, 0).fire();
	}

	/**
	 * The field is picked by its index in lookupAll order, so the index depends on the dialog's
	 * layout.
	 */
	private static void type(Parent parent, int index, String text) {
		((TextField) parent.lookupAll(".text-field").toArray(Node[]::new)[index]).setText(text);
	}

	/**
	 * The button is picked by its index in lookupAll order; index 0 is the first button in the
	 * scene graph.
	 */
	private static Button button(Parent parent, int index) {
		return (Button) parent.lookupAll(".button").toArray(Node[]::new)[index];
	}
}
