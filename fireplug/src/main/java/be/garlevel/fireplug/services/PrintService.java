/*
 * Registers this device's printers with the desktop print API and loads the printers the API holds
 * for it. registerPrinters needs a token in SettingsService. It then posts the device code and the
 * locally known printers to /desktop/register and, on a 2xx reply, stores the reply body as the
 * account. getPrinters calls the API only when settings report the device as registered, and
 * otherwise returns an empty list. Both calls use basic auth built from the token and the access
 * token. They report problems through the log and Notifications rather than by throwing.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.config.DeviceSocket;
import be.garlevel.fireplug.models.printers.RegisterPrintersRequest;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrinterOutput;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class PrintService {

  private static final Logger log = LoggerFactory.getLogger(PrintService.class);

  private final DeviceSocket deviceSocket;

  private final RestTemplate restTemplate;
  private final SettingsService settingsService;

  private final String endpoint;

  @Autowired
  public PrintService(
      @Value("${fireplug.print-api.desktop}") String endpoint,
      DeviceSocket deviceSocket,
      @Qualifier("customConvertor") RestTemplate restTemplate,
      SettingsService settingsService) {
    log.info("print endpoint: {}", endpoint);

    this.deviceSocket = deviceSocket;
    this.endpoint = endpoint;
    this.restTemplate = restTemplate;
    this.settingsService = settingsService;
  }

  public void registerPrinters() {
    // A null token stops here with only an error log. Otherwise updatePrinters runs with that
    // token.
    Optional.ofNullable(settingsService.getToken())
        .ifPresentOrElse(
            this::updatePrinters, () -> log.error("Missing token. Unable to register printer"));
  }

  public List<PrinterOutput> getPrinters() {
    if (settingsService.isRegistered()) {
      HttpHeaders headers = new HttpHeaders();
      // The token is the basic-auth username and the access token is the password.
      headers.setBasicAuth(settingsService.getToken(), settingsService.getAccessToken());
      try {
        // For an endpoint E and device code D this builds E/desktop/D/printers.
        var url = endpoint + "/desktop/" + settingsService.getDeviceCode() + "/printers";
        log.info("Loading printers: {}", url);
        ResponseEntity<List<PrinterOutput>> result =
            restTemplate.exchange(
                url,
                HttpMethod.GET,
                new HttpEntity<>(headers),
                new ParameterizedTypeReference<List<PrinterOutput>>() {});
        // A non-2xx reply logs its body and falls through to the empty list below.
        if (result.getStatusCode().is2xxSuccessful()) {
          log.info("Marking printers for account {}", result.getBody());
          return result.getBody();
        } else {
          log.error("Problem loading printers {}", result.getBody());
        }
      } catch (Exception e) {
        log.error("Problem loading printers", e);
        // The exception message is shown to the user under the title.error key, as well as being
        // logged.
        Notifications.showMessage("title.error", e.getMessage());
      }
    }
    // Reached when the device is not registered, after a non-2xx reply, or after an exception.
    return List.of();
  }

  private void updatePrinters(String token) {

    log.info("Register printers");

    HttpHeaders headers = new HttpHeaders();
    headers.setBasicAuth(settingsService.getToken(), settingsService.getAccessToken());

    // The request pairs the device code with the printer list currently held in settings.
    final var entity =
        new HttpEntity<>(
            new RegisterPrintersRequest(
                settingsService.getDeviceCode(), settingsService.getPrinters()),
            headers);

    try {
      var url = endpoint + "/desktop/register";
      log.info("Register printers: {}", url);
      final ResponseEntity<String> result = restTemplate.postForEntity(url, entity, String.class);
      if (result.getStatusCode().is2xxSuccessful()) {
        log.info("Register printers for account {}", result.getBody());
        // The count in the notification comes from the printers in settings, not from the server
        // reply.
        if (settingsService.getPrinters().isEmpty()) {
          Notifications.showWarning("title.registered", "NO Printers connected to Fireplug");
        } else {
          Notifications.showMessage(
              "title.registered",
              settingsService.getPrinters().size() + " Printers connected to Fireplug");
        }
        // The account is updated only on a 2xx reply. A failure leaves the stored account as it
        // was.
        settingsService.setAccount(result.getBody());
      } else {
        log.error("Problem registering printers {}", result.getBody());
      }
    } catch (Exception e) {
      log.error("Problem registering printers", e);
      Notifications.showMessage("title.error", e.getMessage());
    }
  }
}
