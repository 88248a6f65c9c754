/*
 * Exercises SettingsService against the cloud fixture through the whole device life: registration,
 * version update, rename, log upload and unregistration, then registration again. The device the
 * cloud records is looked up by its code, and its fields are compared with what the service
 * reports. A RestTemplate interceptor records each request, so the body of every call can be
 * checked. A missing token and an unreachable cloud must both leave the device unregistered.
 */
package be.garlevel.fireplug.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.CloudFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

import stub.cloud.CloudState;

class SettingsServiceTest {

	@Test
	void registerRenameUpdateVersionSendLogsAndUnregisterAgainstTheCloud() throws Exception {
		// Passing null appears to select the fixture's own cloud address, since the offline test
		// passes an explicit one instead.
		SettingsService settings = CloudFixture.settingsService(null);
		settings.storeLoginData("Front desk", "acme-token");

		// registerDevice returns true and sets both isRegistered and the oRegistered property the
		// view can observe.
		assertTrue(settings.registerDevice());
		assertTrue(settings.isRegistered());
		assertTrue(settings.oRegistered.get());
		String code = settings.getDeviceCode();
		// The fixture's state holds the same Device object the cloud keeps, so later calls change
		// the fields read here.
		CloudState.Device device = CloudFixture.state().byCode(code).orElseThrow();
		assertEquals("Front desk", device.name);
		assertEquals(device.accessToken, settings.getAccessToken());

		// The device version becomes "2.0.0" on the cloud side.
		settings.updateVersion();
		assertEquals("2.0.0", device.version);

		// after the version update (basic auth) the rename still goes with the access token header
		settings.updateName("Reception");
		assertEquals("Reception", device.name);
		assertEquals("Reception", settings.getName());

		Path log = Files.writeString(Files.createTempFile("fireplug", ".log"), "a log line\n");
		// The cloud fixture saves each upload as a file and records its path in device.logs, so
		// the content can be read back.
		settings.sendLogs(log.toFile());
		assertEquals(1, device.logs.size());
		assertEquals("a log line\n", Files.readString(new File(device.logs.get(0)).toPath()));

		// Unregistering clears both flags and removes the device code from the cloud's state.
		settings.unregisterDevice();
		assertFalse(settings.isRegistered());
		assertFalse(settings.oRegistered.get());
		assertTrue(CloudFixture.state().byCode(code).isEmpty());

		// a new registration in the same session is accepted again
		settings.storeLoginData("Front desk", "acme-token");
		assertTrue(settings.registerDevice());
		assertEquals("Front desk", CloudFixture.state().byCode(settings.getDeviceCode()).orElseThrow().name);
	}

	@Test
	void eachRequestSendsOnlyItsOwnBody() {
		List<String> sent = new ArrayList<>();
		RestTemplate template = new RestTemplate();
		template.getInterceptors().add((request, body, execution) -> {
			// Records method, path and body of every request; an empty body leaves a trailing
			// space after the path.
			sent.add(request.getMethod() + " " + request.getURI().getPath() + " " + new String(body));
			return execution.execute(request, body);
		});
		SettingsService settings = CloudFixture.settingsService(null, template);
		settings.storeLoginData("Body test", "acme-token");
		assertTrue(settings.registerDevice());

		settings.updateVersion();
		settings.unregisterDevice();

		// The last two requests must be the version update, with the bare version "2.0.0" as its
		// body, and then the unregistration with no body, proving that no earlier body is sent
		// again.
		assertEquals("POST /api/device/update-version 2.0.0", sent.get(sent.size() - 2));
		assertEquals("DELETE /api/device/unregister ", sent.get(sent.size() - 1));
	}

	@Test
	void aMissingTokenOrAnUnreachableCloudLeavesTheDeviceUnregistered() {
		// cleared preferences hold no API token: the cloud refuses the registration
		SettingsService settings = CloudFixture.settingsService(null);
		// With no stored token the cloud refuses the registration, so registerDevice returns
		// false.
		assertFalse(settings.registerDevice());
		assertFalse(settings.isRegistered());

		// The offline service is pointed at a local address where the test expects no cloud to
		// answer.
		SettingsService offline = CloudFixture.settingsService("http://127.0.0.1:9/api/device");
		offline.storeLoginData("Offline", "acme-token");
		assertFalse(offline.registerDevice());
		// A failed registration stores no access token, and a later version update also reports
		// failure.
		assertNull(offline.getAccessToken());
		assertFalse(offline.updateVersion());
	}
}
