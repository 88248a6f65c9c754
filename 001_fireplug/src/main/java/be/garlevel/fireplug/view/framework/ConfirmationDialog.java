package be.garlevel.fireplug.view.framework;

import javafx.scene.control.Alert;

/**
 * Asks the user to confirm: showAndWait gives OK or CANCEL.
 */
public class ConfirmationDialog<T> extends Alert {

	public ConfirmationDialog(String title, String text) {
		super(AlertType.CONFIRMATION);
		setTitle(title);
		setHeaderText(null);
		setContentText(text);
	}
}
