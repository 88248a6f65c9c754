/*
 * Sends print log lines to the configured desktop print API by posting them to its /printLog path,
 * with the token from SettingsService in an X-Auth-Token header. A failed post is only logged. The
 * caller gets no result either way.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.models.printers.PrintLogline;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class PrintLogPublisher {

  private String printApi;

  private RestTemplate restTemplate;
  private SettingsService settingsService;

  private static Logger logger = LoggerFactory.getLogger(PrintLogPublisher.class);

  public PrintLogPublisher(
      @Value("${fireplug.print-api.desktop}") String printApi,
      @Qualifier("customConvertor") RestTemplate restTemplate,
      SettingsService settingsService) {
    this.restTemplate = restTemplate;
    this.printApi = printApi;
    this.settingsService = settingsService;
  }

  /**
   * Only the map's values become the request body. The integer keys are dropped, so the server
   * sees a plain collection of lines.
   */
  public void publish(Map<Integer, PrintLogline> loglineMap) {
    MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
    headers.add("X-Auth-Token", settingsService.getToken());
    HttpEntity<Collection<PrintLogline>> entity = new HttpEntity<>(loglineMap.values(), headers);
    try {
      this.restTemplate.postForEntity(
          printApi + "/printLog", entity, String.class);
    } catch (Exception e) {
      // Any exception from building or sending the request is logged at info level and swallowed.
      // The response body is never read.
      logger.info("Error {}", e.getMessage());
    }
  }
}
