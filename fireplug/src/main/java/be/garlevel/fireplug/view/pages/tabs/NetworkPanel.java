/*
 * Shows one checkbox for skipping SSL verification and keeps it in step with the stored setting.
 * The property is filled from SettingsService, and each later toggle is written back, followed by
 * a notice that a restart is needed.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.framework.Checkbox;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.NewValueListener;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ScrollPane;

import org.springframework.stereotype.Component;

@Component
public class NetworkPanel extends ScrollPane {

	private final BooleanProperty skipSSLVerification;

	public NetworkPanel(SettingsService settingsService) {
		super();
		this.setVbarPolicy(ScrollBarPolicy.NEVER);
		this.setHbarPolicy(ScrollBarPolicy.NEVER);
		this.setFitToWidth(true);
		skipSSLVerification = new SimpleBooleanProperty();
		final Checkbox skipSSLVerificationBox = Checkbox.withBindValue(skipSSLVerification).labelText("text.no.ssl.verification");
		this.setContent(Column.withChildren(skipSSLVerificationBox).withSpacing(20).withStyleClass("signage-settings"));

		// The stored value is loaded before the listener is attached, so startup neither saves it
		// again nor shows the restart notice.
		skipSSLVerification.setValue(settingsService.isSkipSSLVerification());
		skipSSLVerification.addListener(NewValueListener.of(skipSSL -> {
			settingsService.setSkipSSLVerification(skipSSL);
			Notifications.showMessageNoClose("title.ssl", Translation.getString("text.network.requires.restart").get());
		}));

	}
}
