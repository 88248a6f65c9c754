/*
 * Starts the desktop application as both a JavaFX Application and a Spring Boot configuration.
 * main takes a JUnique lock so that one instance runs. A later start sends a message to the first
 * instance, which shows it as a warning notification. On launch, init starts Spring and fetches
 * the MainPage root. start then builds the settings window, shows it or a password dialog
 * depending on settings, links the stage to the tray on the Swing thread, and may open signage.
 * The static block sets system properties when the class loads, ahead of main and of Spring
 * startup.
 */
package be.garlevel.fireplug;

import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.components.password.EnterPasswordDialog;
import be.garlevel.fireplug.view.pages.MainPage;

import dorkbox.os.OS;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.sql.DataSource;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class MainApp extends Application {

	private static final Logger log = LoggerFactory.getLogger(MainApp.class);

	/**
	 * Startup password dialog, created on first use.
	 */
	private Stage dialogStage;
	private ConfigurableApplicationContext springContext;
	private Parent rootNode;
	/**
	 * Both the lock and the message channel use this name, so every instance must share it for the
	 * single-instance check and sendMessage to meet.
	 */
	public static final String APP_ID = "be.fireplug.desktop";

	static {
		System.setProperty("dorkbox.updates.Updates.ENABLE", "false");
		System.setProperty("java.awt.headless", "false");
		// Set at class load so the value exists before init starts the Spring context.
		System.setProperty("LOG_PATH", LogPathResolver.getPath());
	}

	public static void main(String[] args) {
		// Single application => use JUnique
		boolean alreadyRunning;
		try {
			// The handler runs in the instance that holds the lock whenever another instance sends
			// a message; it replies with null.
			JUnique.acquireLock(APP_ID, message -> {
				Notifications.showWarning("title.warning", message);
				// Message when another instance is started
				log.info("Another instance trying to start: {}", message);
				return null;
			});
			alreadyRunning = false;
		} catch (AlreadyLockedException e) {
			alreadyRunning = true;
		}
		if (!alreadyRunning) {
			launch(args);
		} else {
			// Send a message to the running instance, which shows it as a warning
			JUnique.sendMessage(APP_ID, "Fireplug desktop already active!");
			// The JavaFX launcher has started the toolkit for this Application class: stop it so this start ends
			Platform.exit();
		}

	}

	// Configure database
	@Bean
	public DataSource getDataSource() {
		// Builds an H2 file database at the per-OS path from resolveUrl; Spring Boot uses this
		// bean instead of auto-configuring its own.
		DataSourceBuilder<?> dataSourceBuilder = DataSourceBuilder.create();

		dataSourceBuilder.driverClassName("org.h2.Driver");
		dataSourceBuilder.url("jdbc:h2:file:" + resolveUrl());
		dataSourceBuilder.username("fireplug-logs");
		dataSourceBuilder.password("logs");

		return dataSourceBuilder.build();
	}

	/**
	 * Uses the same per-OS base directory as LogPathResolver, but with its own database file name.
	 */
	private String resolveUrl() {
		if (OS.INSTANCE.isMacOsX() || OS.INSTANCE.isLinux()) {
			return System.getProperty("user.home") + "/fireplug-desktop/logs-12";
		}
		if (OS.INSTANCE.isWindows()) {
			return System.getenv("APPDATA") + "/fireplug-desktop/logs-12";
		}
		return "./logs-12";
	}

	@Override
	public void init() {
		log.info("Starting Spring context");
		// JavaFX calls init on the launcher thread before start, so every bean exists by the time
		// the window is built.
		this.springContext = SpringApplication.run(MainApp.class);
		this.rootNode = this.springContext.getBean(MainPage.class);

		// Keeps JavaFX running after the last window closes, so hiding every window leaves the
		// tray application alive.
		Platform.setImplicitExit(false);
	}

	@Override
	public void start(Stage stage) {
		try {
			log.info("Building the settings window");
			Scene scene = new Scene(rootNode, 740, 800);

			scene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			stage.setTitle("Fireplug desktop");
			stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));
			stage.setScene(scene);

			stage.setAlwaysOnTop(true);
			// Closing the settings window only hides it, so the tray can show the same stage
			// again.
			stage.setOnCloseRequest((event) -> {
				stage.hide();
				event.isConsumed();
			});

			SettingsService settingsService = springContext.getBean(SettingsService.class);
			
			// A minimized start shows nothing. Otherwise the password prompt comes first when
			// protection is on; unlike DesktopTray.openSettings, this check does not also require
			// a stored password.
			if (!settingsService.isMinimized()) {
				if (settingsService.isPasswordProtected()) {
					showEnterPasswordDialog(settingsService, stage);
				} else {
					stage.show();
				}
			}

			// The tray is linked on the Swing event thread, after start has queued it. A failure
			// there is only logged, and the settings window still works.
			SwingUtilities.invokeLater(() -> {
				try {
					springContext.getBean(DesktopTray.class).setMainStage(stage).build();
				} catch (Exception e) {
					log.error("Problem linking stage to tray ...", e);
				}
			});

			// openSignage runs here on the JavaFX thread, because start is called on it.
			if (settingsService.isAutostartSignage()) {
				log.info("Autostart signage page");
				springContext.getBean(DesktopTray.class).openSignage();
			}

			// Each locale change rebuilds the whole tray menu so its labels follow the new
			// language.
			Translation.locale().addListener((observable, oldValue, newValue) -> {
				// Reload menu translations
				springContext.getBean(DesktopTray.class).build();
			});

		} catch (Exception e) {
			log.error("Problem building settings ...", e);
		}
	}

	/**
	 * Works like DesktopTray.showEnterPassword, but reveals the given startup stage and uses a
	 * fixed title.
	 */
	private void showEnterPasswordDialog(SettingsService settingsService, Stage stage) {
		if (this.dialogStage == null) {
			this.dialogStage = new Stage();
			Scene dialogScene = new Scene(new EnterPasswordDialog(settingsService, authorized -> {
				if (authorized) {
					stage.show();
				}

				this.dialogStage.close();
			}), 500, 150);
			dialogScene.getStylesheets().add(getClass().getResource("/styles/styles.css").toString());
			dialogStage.setScene(dialogScene);
			dialogStage.setTitle("Password");

			dialogStage.getIcons()
					.add(new Image(MainApp.class.getResourceAsStream("/be/garlevel/fireplug/logo_small.png")));

			// oldVal true means focus was just lost, so the dialog closes when the user clicks
			// elsewhere.
			dialogStage.focusedProperty().addListener((observable, oldVal, newVal) -> {
				if (oldVal) {
					this.dialogStage.close();
				}
			});
		}

		this.dialogStage.show();
		this.dialogStage.toFront();
	}

	@Override
	public void stop() {
		log.info("Stopping application");
		this.springContext.stop();
	}
}
