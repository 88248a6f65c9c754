package be.garlevel.fireplug;

import be.garlevel.fireplug.services.RestClient;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.SystemPreferenceStore;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.server.WebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.web.client.RestTemplate;

import stub.cloud.CloudStandIn;
import stub.cloud.CloudState;

/**
 * Starts the cloud stand-in once on a free port of this machine, and joins the desktop's services to it as the
 * program does.
 */
public final class CloudFixture {

	private static ServletWebServerApplicationContext context;

	private CloudFixture() {
	}

	public static synchronized String url() {
		if (context == null) {
			SpringApplication cloud = new SpringApplication(CloudStandIn.class);
			cloud.setHeadless(false); // the desktop's notifications share this JVM
			// Port 0 lets the system choose a free port, which is read back from the web server.
			// The nanoTime suffix gives each run its own state file.
			context = (ServletWebServerApplicationContext) cloud.run("--spring.main.web-application-type=servlet", "--server.port=0", "--spring.main.banner-mode=off",
					"--cloud.state=target/test-cloud/state-" + System.nanoTime() + ".json", "--cloud.logs=target/test-cloud/logs");
		}
		WebServer server = context.getWebServer();
		return "http://127.0.0.1:" + server.getPort();
	}

	public static CloudState state() {
		// This call makes sure the context exists before a bean is read from it.
		url();
		return context.getBean(CloudState.class);
	}

	/**
	 * A settings service with cleared preferences, talking to the stand-in (or to deviceApi when given).
	 */
	public static SettingsService settingsService(String deviceApi) {
		return settingsService(deviceApi, new RestTemplate());
	}

	/**
	 * The same, its requests going through the given template.
	 */
	public static SettingsService settingsService(String deviceApi, RestTemplate restTemplate) {
		ObjectMapper objectMapper = new ObjectMapper();
		SystemPreferenceStore preferenceStore = new SystemPreferenceStore(objectMapper);
		// The services start from cleared preferences, so no token or registration from an earlier
		// test carries over.
		preferenceStore.clear();
		return new SettingsService(deviceApi == null ? url() + "/api/device" : deviceApi, "2.0.0",
				new RestClient(restTemplate, objectMapper), preferenceStore);
	}
}
