/*
 * A fluent HTTP helper built on a RestTemplate and a Jackson ObjectMapper. The injected bean acts
 * as a factory: withUrl returns a new instance that carries only the URL. The other setters change
 * and return that instance, so a call chain starts with withUrl, then adds auth, headers or a
 * body. A terminal method then builds headers through getHeaders, sends the request and wraps the
 * outcome in an Optional. String responses go through readValue, which deserialises only 200 and
 * 201 replies. A RestClientException, or any exception in uploadFile, is logged and turned into
 * Optional.empty.
 */
package be.garlevel.fireplug.services;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class RestClient {

  private final Logger log = LoggerFactory.getLogger("Restclient");

  private final RestTemplate restTemplate;

  private final ObjectMapper objectMapper;
  /**
   * Bearer token, sent only when not null.
   */
  private String token;
  /**
   * Stays null unless the instance came from withUrl.
   */
  private URI url;
  private String username;
  private String password;
  private Object body;
  private HttpHeaders headers;
  /**
   * Used alone, it is sent as an X-API-TOKEN header. Combined with deviceId, it becomes the
   * basic-auth username and deviceId the password.
   */
  private String xAuthToken;
  private String deviceId;

  public RestClient(
      @Qualifier("defaultTemplate") RestTemplate restTemplate, ObjectMapper objectMapper) {
    this.restTemplate = restTemplate;
    this.objectMapper = objectMapper;
  }

  // each request starts from a fresh client, so callers share no url, body, headers or tokens
  public RestClient withUrl(URI url) {
    RestClient request = new RestClient(this.restTemplate, this.objectMapper);
    request.url = url;
    return request;
  }

  public RestClient withUrl(String url) {
    // URI.create throws IllegalArgumentException for a malformed string. That happens outside any
    // catch, so it reaches the caller.
    return withUrl(URI.create(url));
  }

  public RestClient headers(HttpHeaders headers) {
    // The given object is kept as is. getHeaders later writes content type, accept and auth into
    // it, so the caller's HttpHeaders instance is changed.
    this.headers = headers;
    return this;
  }

  public RestClient withBearerAuth(String token) {
    this.token = token;
    return this;
  }

  public RestClient body(Object body) {
    this.body = body;
    return this;
  }

  public RestClient withBasicAuth(String username, String password) {
    this.username = username;
    this.password = password;
    return this;
  }

  public RestClient withXAuthToken(String token) {
    this.xAuthToken = token;
    return this;
  }

  public RestClient withDeviceId(String id) {
    this.deviceId = id;
    return this;
  }

  public <T> Optional<T> get(Class<T> responseClass) {
    try {
      HttpHeaders headers = getHeaders();

      HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(headers);
      // The body is fetched as a String and deserialised separately, so readValue can check the
      // status and an empty body first.
      var pageEntity =
          this.restTemplate.exchange(
              this.url,
              HttpMethod.GET,
              request,
              String.class);

      final JavaType javaType =
          this.objectMapper.getTypeFactory().constructType(responseClass);

      // A null result becomes empty. This covers a status other than 200 or 201, an empty body and
      // a parse error, the same as a failed call.
      return Optional.ofNullable(readValue(pageEntity, javaType));
    } catch (RestClientException restClientException) {
      log.info("Could not fetch data " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  private HttpHeaders getHeaders() {
    // Use the provided headers when set, otherwise a fresh set
    HttpHeaders headers =
        Optional.ofNullable(this.headers)
            .orElse(new HttpHeaders());
    // These overwrite any content type or accept already present in the supplied headers.
    // uploadFile replaces the content type again afterwards.
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.setAccept(List.of(MediaType.APPLICATION_JSON));

    if (token != null) {
      headers.setBearerAuth(this.token);
    }
    // For a non-null xAuthToken, only one of this branch and the next can apply, depending on
    // whether deviceId is set.
    if (xAuthToken != null && deviceId == null) {
      headers.add("X-API-TOKEN", xAuthToken);
    }
    // Both bearer and basic auth set the Authorization header. If a bearer token is also present,
    // this later basic value replaces it.
    if (deviceId != null && xAuthToken != null) {
      headers.setBasicAuth(this.xAuthToken, this.deviceId);
    }

    return headers;
  }

  public <T> Optional<List<T>> getList(Class<T> responseClass) {
    try {
      HttpHeaders headers = getHeaders();

      HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(headers);
      var pageEntity = this.restTemplate.exchange(this.url, HttpMethod.GET, request, String.class);

      // The type is built as List of responseClass, so a JSON array of objects is read into a List
      // of that class.
      final JavaType javaType =
          this.objectMapper
              .getTypeFactory()
              .constructCollectionType(List.class, responseClass);

      return Optional.ofNullable(readValue(pageEntity, javaType));
    } catch (RestClientException restClientException) {
      log.info("Could not fetch data " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  public Optional<String> uploadFile(File file) {
    try {
      // headers
      HttpHeaders headers = getHeaders();
      // This replaces the JSON content type set by getHeaders, while the JSON accept header
      // remains.
      headers.setContentType(MediaType.MULTIPART_FORM_DATA);

      // body
      MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

      // These are headers for the file part alone. For a file named report.pdf the disposition
      // becomes form-data; name="file"; filename="report.pdf".
      MultiValueMap<String, String> fileMap = new LinkedMultiValueMap<>();
      ContentDisposition contentDisposition =
          ContentDisposition.builder("form-data").name("file").filename(file.getName()).build();
      fileMap.add(
          "Content-Disposition", contentDisposition.toString()); // Content Disposition required

      // The whole file is read into memory. An IOException here is caught by the broad catch
      // below.
      HttpEntity<byte[]> fileEntity = new HttpEntity<>(Files.readAllBytes(file.toPath()), fileMap);

      body.add("file", fileEntity); // file entity should be HttpEntity type.

      HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);
      ResponseEntity<String> response =
          this.restTemplate.postForEntity(this.url, requestEntity, String.class);
      // Unlike get and post, this does not check the status: any reply that does not throw returns
      // its body.
      return Optional.ofNullable(response.getBody());
    } catch (Exception e) {
      log.info("Could not upload data " + e.getMessage());
    }
    return Optional.empty();
  }

  public <T> Optional<T> getForTypeReference(ParameterizedTypeReference<T> typeRef) {
    try {
      HttpHeaders headers = getHeaders();

      HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(headers);
      // The RestTemplate converters deserialise straight into the requested type, so readValue's
      // status and empty-body checks do not apply here.
      var pageEntity = this.restTemplate.exchange(this.url, HttpMethod.GET, request, typeRef);

      return Optional.ofNullable(pageEntity.getBody());
    } catch (RestClientException restClientException) {
      log.info("Could not fetch data " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  public <T> Optional<T> post(Class<T> responseClass) {
    HttpHeaders headers = getHeaders();

    // A null body sends the request with headers only.
    HttpEntity<Object> request = new HttpEntity<>(this.body, headers);
    try {
      ResponseEntity<String> response =
          this.restTemplate.exchange(
              this.url,
              HttpMethod.POST,
              request,
              String.class);

      final JavaType javaType =
          this.objectMapper.getTypeFactory().constructType(responseClass);
      return Optional.ofNullable(readValue(response, javaType));
    } catch (RestClientException restClientException) {
      log.info("Call failed " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  public Optional<Boolean> post() {
    HttpHeaders headers = getHeaders();

    HttpEntity<Object> request = new HttpEntity<>(this.body, headers);
    try {
      ResponseEntity<String> response =
          this.restTemplate.exchange(this.url, HttpMethod.POST, request, String.class);

      // A reply that arrives without an exception gives true for 2xx and false otherwise. Empty
      // means the exchange threw.
      return Optional.of(response.getStatusCode().is2xxSuccessful());
    } catch (RestClientException restClientException) {
      log.info("Call failed " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  public Optional<Boolean> delete() {
    HttpHeaders headers = getHeaders();

    // A DELETE also carries this.body when one was set.
    HttpEntity<Object> request = new HttpEntity<>(this.body, headers);
    try {
      ResponseEntity<String> response =
          this.restTemplate.exchange(this.url, HttpMethod.DELETE, request, String.class);

      return Optional.of(response.getStatusCode().is2xxSuccessful());
    } catch (RestClientException restClientException) {
      log.info("Call failed " + restClientException.getMessage());
    }
    return Optional.empty();
  }

  private <T> T readValue(ResponseEntity<String> response, JavaType javaType) {
    T result = null;
    // Only 200 and 201 are deserialised. For example, 204 or 202 logs "No data found" and returns
    // null.
    if (response.getStatusCode() == HttpStatus.OK
        || response.getStatusCode() == HttpStatus.CREATED) {
      if (response.getBody() != null && !response.getBody().isEmpty()) {
        try {
          // A parse error is logged and the result stays null, which callers see as an empty
          // Optional.
          result = this.objectMapper.readValue(response.getBody(), javaType);
        } catch (IOException e) {
          log.info(e.getMessage());
        }
      }
    } else {
      log.info("No data found {}", response.getStatusCode());
    }
    return result;
  }
}
