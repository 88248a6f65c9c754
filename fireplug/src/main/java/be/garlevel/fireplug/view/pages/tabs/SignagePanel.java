/*
 * Offers two checkboxes, auto-start and full-screen for signage. Each is backed by its own boolean
 * property that starts from the value in SettingsService and writes every later change straight
 * back through the matching setter.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.view.framework.Checkbox;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.NewValueListener;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ScrollPane;

import org.springframework.stereotype.Component;

@Component
public class SignagePanel extends ScrollPane {

	/**
	 * Starts false until the constructor copies the stored setting in.
	 */
	private final BooleanProperty autoStartSignage;
	private final BooleanProperty fullScreenSignage;

	public SignagePanel(SettingsService settingsService) {
		super();
		this.setVbarPolicy(ScrollBarPolicy.NEVER);
		this.setHbarPolicy(ScrollBarPolicy.NEVER);
		this.setFitToWidth(true);
		autoStartSignage = new SimpleBooleanProperty();
		fullScreenSignage = new SimpleBooleanProperty();
		final Checkbox autoStartSignageBox = Checkbox.withBindValue(autoStartSignage).labelText("text.start.on.startup");
		final Checkbox fullScreenSignageBox = Checkbox.withBindValue(fullScreenSignage).labelText("text.fullscreen");
		this.setContent(Column.withChildren(autoStartSignageBox, fullScreenSignageBox).withSpacing(20).withStyleClass("signage-settings"));

		// Each property gets its stored value before its listener is attached, so this initial
		// load is not written back to the settings.
		autoStartSignage.setValue(settingsService.isAutostartSignage());
		autoStartSignage.addListener(NewValueListener.of(settingsService::setAutostartSignage));

		fullScreenSignage.setValue(settingsService.isFullscreenSignage());
		fullScreenSignage.addListener(NewValueListener.of(settingsService::setFullscreenSignage));

	}
}
