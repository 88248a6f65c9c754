/*
 * Confirmation alert showing a title and a text, with the header line removed.
 */
package be.garlevel.fireplug.view.framework;

import javafx.scene.control.Alert;

public class ConfirmationDialog<T> extends Alert {

	public ConfirmationDialog(String title, String text) {
		super(AlertType.CONFIRMATION);
		setTitle(title);
		setHeaderText(null);
		setContentText(text);
	}
}
