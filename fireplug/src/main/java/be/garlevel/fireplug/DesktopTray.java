/*
 * Owns the system tray icon and its menu, and opens the application's JavaFX windows from tray
 * actions. The constructor configures the tray library and sets status, tooltip and icon. build()
 * must be called after that, and again after each locale change, to recreate the menu entries with
 * current translations. Window actions are passed to Platform.runLater so Stage work runs on the
 * JavaFX application thread. The support, signage, about and password windows are each built on
 * first use and then reused, and setMainStage must supply the settings stage before the settings
 * entry can show anything.
 */
package be.garlevel.fireplug;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.components.About;
import be.garlevel.fireplug.view.components.password.EnterPasswordDialog;
import be.garlevel.fireplug.view.pages.SendLogPage;
import be.garlevel.fireplug.view.pages.SignagePage;

import dorkbox.desktop.Desktop;
import dorkbox.os.OS;
import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.Separator;
import dorkbox.systemTray.SystemTray;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DesktopTray {

	private static final Logger log = LoggerFactory.getLogger(DesktopTray.class);

	/**
	 * Obtained once from SystemTray.get(); every menu rebuild reuses this same tray.
	 */
	private SystemTray tray;
	private final About about;
	private final String fireplugUrl;
	private final SettingsService settingsService;

	private Stage mainStage;
	/**
	 * These windows stay null until first opened and are then kept and reshown, so their scenes
	 * and listeners are set up only once.
	 */
	private Stage dialogStage;
	private Stage logStage;
	private Stage signageStage;
	private final SendLogPage sendLogPage;

	private Stage passwordStage;

	@Autowired
	public DesktopTray(About about, SendLogPage sendLogPage, @Value("${fireplug.web.root}") String fireplugUrl,
			SettingsService settingsService) throws IOException {
		this.about = about;
		this.sendLogPage = sendLogPage;
		this.fireplugUrl = fireplugUrl;
		this.settingsService = settingsService;

		// These static tray settings are assigned before SystemTray.get() below, so they apply to
		// the tray it creates.
		SystemTray.DEBUG = false;
		if (OS.INSTANCE.isMacOsX()) {
			// Loads the AWT toolkit before the AWT tray type is forced on macOS.
			Toolkit.getDefaultToolkit();
			SystemTray.FORCE_TRAY_TYPE = SystemTray.TrayType.Awt;
		}

		if (OS.INSTANCE.isWindows()) {
			System.out.println("Disable auto resize");
		} else {
			System.out.println("NOT WINDOWS");
		}

		this.tray = SystemTray.get();
		
		// The icon is read from the classpath through MainApp's class; an IOException here escapes
		// the constructor, so the bean is not created.
		BufferedImage image = ImageIO
				.read(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png"));

		// Failures while setting status, tooltip or icon are only printed, so construction still
		// completes with a usable tray.
		try {
			tray.setStatus(Translation.getString("status.connected").get());
			tray.setTooltip("Fireplug Desktop");
			tray.setImage(image);
		} catch (Exception e) {
			System.out.println("Error setting image: " + e.getMessage());
		}
	}

	/**
	 * Returns this so MainApp can chain setMainStage(stage).build().
	 */
	public DesktopTray setMainStage(Stage stage) {
		this.mainStage = stage;

		return this;
	}

	/**
	 * The password is asked for only when protection is on and a password is stored; otherwise the
	 * settings window opens directly.
	 */
	private void openSettings() {
		if (settingsService.isPasswordProtected() && settingsService.hasPassword()) {
			showEnterPassword(this.settingsService);
		} else {
			showMainStage();
		}
	}

	private void showEnterPassword(SettingsService settingsService) {
		if (passwordStage == null) {
			passwordStage = new Stage();
			// The callback shows the settings window only when the entry was accepted, and closes
			// the dialog in both cases.
			Scene dialogScene = new Scene(new EnterPasswordDialog(settingsService, authorized -> {
				if (authorized) {
					showMainStage();
				}

				passwordStage.close();
			}), 500, 150);
			dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			passwordStage.setScene(dialogScene);
			passwordStage.titleProperty().bind(Translation.getString("title.password"));

			passwordStage.getIcons()
					.add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

			// The listener fires on every focus change; oldVal true means the dialog has just lost
			// focus, so clicking elsewhere dismisses it.
			passwordStage.focusedProperty().addListener((observable, oldVal, newVal) -> {
				if (oldVal) {
					passwordStage.close();
				}
			});
		}

		passwordStage.show();
		passwordStage.toFront();
	}

	private void showMainStage() {
		// Until MainApp calls setMainStage from its Swing-thread task, this only logs.
		if (mainStage != null) {
			log.info("Show mainstage");
			mainStage.show();
			mainStage.toFront();
		} else {
			log.info("No mainstage to show");
		}
	}

	/**
	 * (Re)builds the tray menu with the current translations.
	 */
	public void build() {

		// Clear all menu entries
		tray.getMenu().getEntries().forEach(menuEntry -> tray.getMenu().remove(menuEntry));

		// The menu-level callback shows the main stage directly, without the password check that
		// the settings entry applies through openSettings.
		tray.getMenu().setCallback(actionEvent -> Platform.runLater(this::showMainStage));

		// Opening the browser needs no JavaFX thread, so this entry calls openWeb directly from
		// the callback.
		MenuItem openWeb = new MenuItem("Fireplug web", event -> openWeb());
		MenuItem openMenu = new MenuItem(Translation.getString("menu.settings").get(),
				event -> Platform.runLater(this::openSettings));
		MenuItem about = new MenuItem(Translation.getString("menu.about").get(),
				event -> Platform.runLater(this::openAbout));
		MenuItem sendLogs = new MenuItem(Translation.getString("menu.support").get(),
				event -> Platform.runLater(this::sendLogs));
		MenuItem signage = new MenuItem(Translation.getString("menu.signage").get(),
				event -> Platform.runLater(this::openSignage));
		// Ends JavaFX, removes the tray icon and then terminates the JVM. Explicit termination
		// matters because MainApp.init turns implicit exit off.
		MenuItem exit = new MenuItem(Translation.getString("menu.exit").get(), event -> {
			Platform.exit();
			tray.shutdown();
			System.exit(0);
		});

		// Set again here so that a locale-triggered rebuild also refreshes the status text.
		tray.setStatus(Translation.getString("status.connected").get());

		openMenu.setShortcut('s');
		openWeb.setShortcut('w');
		about.setShortcut('a');
		sendLogs.setShortcut('l');
		exit.setShortcut('q');

		// The add order fixes the menu order: settings, web, signage and about, then support and
		// exit, each after a separator.
		tray.getMenu().add(openMenu);
		tray.getMenu().add(openWeb);
		tray.getMenu().add(signage);
		tray.getMenu().add(about);
		tray.getMenu().add(new Separator());
		tray.getMenu().add(sendLogs);
		tray.getMenu().add(new Separator());
		tray.getMenu().add(exit);

	}

	private void openWeb() {
		try {
			Desktop.browseURL(fireplugUrl);
		} catch (IOException ioe) {
			// A browser failure is only logged, and the menu stays usable.
			log.error("Unable to open the browser", ioe);
		}
	}

	private void sendLogs() {
		if (this.logStage == null) {
			this.logStage = new Stage();

			// The injected SendLogPage node becomes the scene root once; reusing the stage avoids
			// putting the same node into a second scene.
			Scene dialogScene = new Scene(sendLogPage, 650, 250);
			dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			logStage.setScene(dialogScene);
			logStage.setAlwaysOnTop(true);
			logStage.titleProperty().bind(Translation.getString("title.support"));

			logStage.getIcons()
					.add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

			// Closes the support window as soon as it loses focus.
			logStage.focusedProperty().addListener((observable, oldVal, newVal) -> {
				if (!newVal) {
					logStage.close();
				}
			});
		}

		logStage.show();
		logStage.toFront();
	}

	/**
	 * Public because MainApp.start also calls it to autostart signage. Unlike the other windows,
	 * it has no focus listener, so it stays open when focus moves elsewhere.
	 */
	public void openSignage() {
		if (this.signageStage == null) {
			this.signageStage = new Stage();
			Scene dialogScene = new Scene(new SignagePage(this.settingsService), 1280, 720);
			dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			signageStage.setScene(dialogScene);
			signageStage.titleProperty().bind(Translation.getString("title.signage"));

			signageStage.getIcons()
					.add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

			// Fullscreen is read only when the stage is first built, so a later change to this
			// setting does not affect an existing signage stage.
			if (this.settingsService.isFullscreenSignage()) {
				signageStage.setFullScreen(true);
			}
		}

		signageStage.show();
		signageStage.toFront();
	}

	private void openAbout() {
		if (this.dialogStage == null) {
			this.dialogStage = new Stage();

			// The injected About node is the root of a scene that is built only once, because a
			// JavaFX node can belong to just one scene.
			Scene dialogScene = new Scene(about, 500, 650);
			dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			dialogStage.setScene(dialogScene);
			dialogStage.titleProperty().bind(Translation.getString("title.about.fireplug"));

			dialogStage.getIcons()
					.add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

			// Closes the about window whenever it loses focus.
			dialogStage.focusedProperty().addListener((observable, oldVal, newVal) -> {
				if (!newVal) {
					dialogStage.close();
				}
			});
		}

		this.dialogStage.show();
		this.dialogStage.toFront();
	}
}
