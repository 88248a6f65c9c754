/*
 * Registers the configured IO boxes with the remote desktop API and tells the user how it went.
 * registerBoxes goes ahead only when the settings hold a token. updateBoxes then posts the device
 * code and the box set to endpoint + "/desktop/register" with basic auth, and shows a notification
 * for success or for an exception.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.models.iobox.RegisterIOBoxesRequest;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class IOBoxService {

    private static final Logger log = LoggerFactory.getLogger(IOBoxService.class);
    private final RestTemplate restTemplate;
    private final SettingsService settingsService;

    private final String endpoint;

    @Autowired
    public IOBoxService(
            @Value("${fireplug.io-api.desktop}") String endpoint,
            @Qualifier("customConvertor") RestTemplate restTemplate, SettingsService settingsService) {

        log.info("print endpoint: {}", endpoint);
        this.endpoint = endpoint;
        this.restTemplate = restTemplate;
        this.settingsService = settingsService;
    }


    public void registerBoxes() {
        Optional.ofNullable(settingsService.getToken()).ifPresentOrElse(this::updateBoxes, () -> {
            log.error("Missing token. Unable to register io boxes");
        });
    }

    private void updateBoxes(String token) {
        log.info("Register boxes");
        HttpHeaders headers = new HttpHeaders();
        // Basic auth uses the token as user name and the access token as password, both read again
        // from settings rather than taken from the token argument.
        headers.setBasicAuth(settingsService.getToken(), settingsService.getAccessToken());
        HttpEntity<RegisterIOBoxesRequest> entity = new HttpEntity<>(new RegisterIOBoxesRequest(settingsService.getDeviceCode(), settingsService.getBoxes()), headers);
        try {
            String url = endpoint + "/desktop/register";
            log.info("Register ioboxes: {}", url);
            ResponseEntity<String> result = restTemplate.postForEntity(url, entity, String.class);
            // Only a 2xx result counts as registered. Whether other statuses reach the else branch
            // or throw into the catch depends on the error handler of the injected customConvertor
            // template.
            if (result.getStatusCode().is2xxSuccessful()) {
                log.info("Register boxes for account {}", result.getBody());
                // The message counts settingsService.getBoxes() at this moment; for example, 3
                // boxes gives "3 IO Boxes connected to Fireplug", and an empty set gives a warning
                // instead.
                if (settingsService.getBoxes().isEmpty()) {
                    Notifications.showWarning("title.registered", "NO IO boxes connected to Fireplug");
                } else {
                    Notifications.showMessage("title.registered", settingsService.getBoxes().size() + " IO Boxes connected to Fireplug");
                }
            } else {
                log.error("Problem registering IO boxes {}", result.getBody());
            }
        } catch (Exception e) {
            log.error("Problem registering io boxes", e);
            Notifications.showMessage("title.error", e.getMessage());
        }
    }
}
