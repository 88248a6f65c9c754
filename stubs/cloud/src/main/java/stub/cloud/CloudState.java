package stub.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * What the stand-in was told: accounts, devices with their printers and IO boxes; kept in a JSON file so that a
 * restart of the stand-in does not forget the registered devices.
 */
@Component
public class CloudState {

	public static class Device {
		public String code;
		public String identifier;
		public String accessToken;
		public String token;
		public long accountId;
		public String name;
		public String version;
		public List<Map<String, Object>> printers = new ArrayList<>();
		public JsonNode boxes;
		public List<String> logs = new ArrayList<>();
	}

	public static class Stored {
		public Map<String, Long> accounts = new LinkedHashMap<>();
		public Map<String, Device> devices = new LinkedHashMap<>();
	}

	private final ObjectMapper objectMapper;
	private final File file;
	private final Stored stored;
	/** codes of the devices with an open STOMP session */
	public final Set<String> connected = ConcurrentHashMap.newKeySet();
	/** STOMP frames the devices sent: "SUBSCRIBE destination" and "SEND destination body" */
	public final List<String> frames = new CopyOnWriteArrayList<>();

	public CloudState(ObjectMapper objectMapper, @Value("${cloud.state}") String path) throws IOException {
		this.objectMapper = objectMapper;
		this.file = new File(path);
		this.stored = file.exists() ? objectMapper.readValue(file, Stored.class) : new Stored();
	}

	public synchronized Device register(String token, JsonNode registration) {
		Device device = new Device();
		device.accountId = stored.accounts.computeIfAbsent(token, t -> stored.accounts.size() + 1L);
		device.code = "DEV-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
		device.identifier = UUID.randomUUID().toString();
		device.accessToken = UUID.randomUUID().toString();
		device.token = token;
		device.name = registration.path("name").asText();
		device.version = registration.path("version").asText();
		stored.devices.put(device.code, device);
		save();
		return device;
	}

	public synchronized void remove(Device device) {
		stored.devices.remove(device.code);
		save();
	}

	/**
	 * The device of a basic authorization header "token:accessToken".
	 */
	public synchronized Optional<Device> byBasicAuth(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return Optional.empty();
		}
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
				.split(":", 2);
		return stored.devices.values().stream()
				.filter(device -> credentials.length == 2 && device.token.equals(credentials[0])
						&& device.accessToken.equals(credentials[1]))
				.findFirst();
	}

	public synchronized Optional<Device> byAccessToken(String accessToken) {
		return stored.devices.values().stream().filter(device -> device.accessToken.equals(accessToken)).findFirst();
	}

	public synchronized Optional<Device> byCode(String code) {
		return Optional.ofNullable(stored.devices.get(code));
	}

	public synchronized void save() {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			parent.mkdirs();
			objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, stored);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
