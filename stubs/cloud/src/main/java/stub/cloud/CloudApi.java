package stub.cloud;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The cloud's REST side, as Fireplug desktop calls it, and POST /api/send/{code} to send a command to a device.
 */
@RestController
public class CloudApi {

	private static final Logger log = LoggerFactory.getLogger("cloud");
	private static final String AUTHORIZATION = "Authorization";

	private final CloudState state;
	private final SimpMessagingTemplate messagingTemplate;
	private final File logs;

	public CloudApi(CloudState state, SimpMessagingTemplate messagingTemplate, @Value("${cloud.logs}") String logs) {
		this.state = state;
		this.messagingTemplate = messagingTemplate;
		this.logs = new File(logs);
	}

	@PostMapping("/api/device/register")
	public ResponseEntity<Map<String, Object>> register(@RequestHeader(value = "X-API-TOKEN", required = false) String token,
			@RequestBody JsonNode registration) {
		if (token == null || token.isBlank()) {
			log.info("Registration refused: no API token");
			return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
		}
		CloudState.Device device = state.register(token, registration);
		log.info("Registered device {} '{}' for account {}", device.code, device.name, device.accountId);
		return ResponseEntity.ok(Map.of("code", device.code, "identifier", device.identifier,
				"access_token", device.accessToken, "account_id", device.accountId));
	}

	@DeleteMapping("/api/device/unregister")
	public ResponseEntity<String> unregister(@RequestHeader(value = AUTHORIZATION, required = false) String authorization) {
		return withDevice(authorization, device -> {
			state.remove(device);
			log.info("Unregistered device {}", device.code);
			return "unregistered " + device.code;
		});
	}

	@PostMapping("/api/device/update-version")
	public ResponseEntity<String> updateVersion(@RequestHeader(value = AUTHORIZATION, required = false) String authorization,
			@RequestBody String version) {
		return withDevice(authorization, device -> {
			device.version = version.replace("\"", "");
			state.save();
			log.info("Device {} runs version {}", device.code, device.version);
			return device.version;
		});
	}

	@PostMapping("/api/device/logs")
	public ResponseEntity<String> logs(@RequestHeader(value = AUTHORIZATION, required = false) String authorization,
			@RequestPart("file") MultipartFile file) {
		return withDevice(authorization, device -> {
			logs.mkdirs();
			File target = new File(logs, device.code + "-" + System.currentTimeMillis() + "-" + file.getOriginalFilename());
			try {
				file.transferTo(target.getAbsoluteFile());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			device.logs.add(target.getPath());
			state.save();
			log.info("Received log file of device {}: {} ({} bytes)", device.code, target, file.getSize());
			return "stored " + file.getSize() + " bytes";
		});
	}

	@PostMapping("/api/device/name")
	public ResponseEntity<Map<String, String>> rename(@RequestHeader(value = "X-API-TOKEN", required = false) String accessToken,
			@RequestBody JsonNode body) {
		return state.byAccessToken(accessToken)
				.map(device -> {
					device.name = body.path("newName").asText();
					state.save();
					log.info("Device {} is now named '{}'", device.code, device.name);
					return ResponseEntity.ok(Map.of("code", device.code, "name", device.name));
				})
				.orElse(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
	}

	@PostMapping("/api/print/desktop/register")
	public ResponseEntity<String> registerPrinters(@RequestHeader(value = AUTHORIZATION, required = false) String authorization,
			@RequestBody JsonNode request) {
		return withDevice(authorization, device -> {
			List<Map<String, Object>> printers = new ArrayList<>();
			request.path("printerDetails").forEach(details -> {
				String name = details.path("name").asText();
				Map<String, Object> printer = device.printers.stream()
						.filter(known -> name.equals(known.get("name")))
						.findFirst()
						.orElseGet(() -> new HashMap<>(Map.of("id", UUID.randomUUID().toString(), "name", name, "active", true)));
				printers.add(printer);
			});
			device.printers = printers;
			state.save();
			log.info("Device {} registered printers {}", device.code, printers.stream().map(p -> p.get("name")).toList());
			return Long.toString(device.accountId);
		});
	}

	@GetMapping("/api/print/desktop/{code}/printers")
	public ResponseEntity<List<Map<String, Object>>> printers(
			@RequestHeader(value = AUTHORIZATION, required = false) String authorization, @PathVariable String code) {
		return withDevice(authorization, device -> device.printers.stream()
				.map(printer -> {
					Map<String, Object> output = new HashMap<>(printer);
					output.put("connected", state.connected.contains(device.code));
					return output;
				})
				.toList());
	}

	@PostMapping("/api/io/desktop/register")
	public ResponseEntity<String> registerBoxes(@RequestHeader(value = AUTHORIZATION, required = false) String authorization,
			@RequestBody JsonNode request) {
		return withDevice(authorization, device -> {
			device.boxes = request.path("boxes");
			state.save();
			log.info("Device {} registered IO boxes {}", device.code, device.boxes);
			return Long.toString(device.accountId);
		});
	}

	/**
	 * Sends a command to the device's queue: the type header chooses its kind (IO, IOSTATUS, NOTIFICATION, PRINT,
	 * SPEAK), the body is its JSON.
	 */
	@PostMapping("/api/send/{code}")
	public ResponseEntity<String> send(@PathVariable String code, @RequestParam String type,
			@RequestParam(required = false) String replyTo, @RequestParam(required = false) String correlationId,
			@RequestBody JsonNode body) {
		Map<String, Object> headers = new HashMap<>();
		headers.put("type", type);
		Optional.ofNullable(replyTo).ifPresent(value -> headers.put("reply-to", value));
		Optional.ofNullable(correlationId).ifPresent(value -> headers.put("correlation-id", value));
		String destination = "/queue/io.device." + code;
		messagingTemplate.convertAndSend(destination, body, headers);
		log.info("Sent {} to {}", type, destination);
		return ResponseEntity.ok("sent " + type + " to " + destination);
	}

	private <T> ResponseEntity<T> withDevice(String authorization, Function<CloudState.Device, T> action) {
		return state.byBasicAuth(authorization)
				.map(device -> ResponseEntity.ok(action.apply(device)))
				.orElseGet(() -> {
					log.info("Refused: unknown device credentials");
					return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
				});
	}
}
