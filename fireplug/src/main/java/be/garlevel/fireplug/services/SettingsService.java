/*
 * Exposes the device's settings to the rest of the program by passing most reads and writes
 * straight to an injected PreferenceStore. It also drives the device's lifecycle with a remote
 * device API: register, unregister, version update, name change and log upload. Each remote call
 * is built on the RestClient from a path under the configured endpoint, an auth token and a device
 * id. Its Optional result is then mapped to a notification and, on success, to updates of the
 * stored preferences. The observable oRegistered flag mirrors whether an account is stored and is
 * refreshed after registering and unregistering. Construction already reads preferences, sets the
 * UI language and attempts a version update.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.models.Device;
import be.garlevel.fireplug.models.DeviceCapability;
import be.garlevel.fireplug.models.DeviceRegisteredResponse;
import be.garlevel.fireplug.models.RegistrationRequest;
import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.printers.PrinterDetails;

import io.ipgeolocation.api.Geolocation;
import io.ipgeolocation.api.IPGeolocationAPI;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SettingsService {

    private static final Logger log = LoggerFactory.getLogger(SettingsService.class);
    /**
     * Base URL of the device API; every remote call appends a path such as /register or /logs to
     * it.
     */
    private final String endpoint;
    private final RestClient restClient;
    private final PreferenceStore preferenceStore;
    /**
     * Application version sent on registration and on version update; it is 1.1.1 when the
     * property is absent.
     */
    private final String version;

    /**
     * Observable registration flag for UI binding: it is true when the store holds an account,
     * which is a different test from isRegistered, which looks at the access token.
     */
    public final SimpleBooleanProperty oRegistered = new SimpleBooleanProperty();

    @Autowired
    public SettingsService(@Value("${fireplug.device-api.url}") String endpoint,
                           @Value("${fireplug.version:1.1.1}") String version,
                           RestClient restClient,
                           PreferenceStore preferenceStore) {
        this.restClient = restClient;
        this.endpoint = endpoint;
        this.preferenceStore = preferenceStore;
        this.version = version;
        // The start value comes from stored state, so a device registered in an earlier run starts
        // as registered.
        oRegistered.set(this.preferenceStore.getAccount() != null);
        Translation.setLanguage(preferenceStore.getLanguage());
        // Called last, because it needs restClient, endpoint and version to be set; it sends
        // nothing when no access token is stored.
        updateVersion();
    }


    public String getToken() {
        return preferenceStore.getToken();
    }

    public String getDeviceCode() {
        return preferenceStore.getDeviceCode();
    }

    public Set<Box> getBoxes() {
        return preferenceStore.getBoxes();
    }

    public void setBoxes(Set<Box> boxes) {
        preferenceStore.setBoxes(boxes);
    }

    public String getSoundCard() {
        return preferenceStore.getSoundOutputDevice();
    }

    public void setAutostartSignage(boolean autostartSignage) {
        preferenceStore.setAutostartSignage(autostartSignage);
    }

    public boolean isAutostartSignage() {
        return preferenceStore.isAutostartSignage();
    }

    public void setFullscreenSignage(boolean fullscreen) {
        preferenceStore.setFullscreenSignage(fullscreen);
    }

    public boolean isFullscreenSignage() {
        return preferenceStore.isFullscreenSignage();
    }

    public void setAccount(String account) {
        preferenceStore.setAccount(account);
    }

    public String getAccount() {
        return preferenceStore.getAccount();
    }

    public List<PrinterDetails> getPrinters() {
        return preferenceStore.getPrinters();
    }

    /**
     * Posts a registration request built from the stored name, the version and system details,
     * authenticated with the login token; no device id is sent because none exists yet. On a
     * response it stores the returned values and refreshes oRegistered; an empty result shows an
     * error and returns false.
     */
    public boolean registerDevice() {
        log.info("Register device");
        return restClient.withUrl(endpoint + "/register")
                .withXAuthToken(getToken())
                .withDeviceId(null)
                .body(buildRegistrationRequest())
                .post(DeviceRegisteredResponse.class)
                .map(result -> {
                    log.info("Register device for account {}", result);
                    Notifications.showMessage("title.registered", "Application is connected to Fireplug");
                    // Arguments follow storeRegistration's order: access token, device code,
                    // account (the organisation id as text) and unique id (the returned
                    // identifier).
                    preferenceStore.storeRegistration(result.getAccessToken(), result.getCode(), result.getOrganisationId().toString(), result.getIdentifier());
                    // Recomputed from the store rather than set to true, so the flag follows the
                    // account just saved.
                    oRegistered.set(preferenceStore.getAccount() != null);
                    publishLocation(result.getIdentifier());
                    return true;
                })
                .orElseGet(() -> {
                    log.error("Problem registering device");
                    Notifications.showMessage("title.error", "Problem registering device");
                    return false;
                });
    }

    /**
     * Queries an IP geolocation service for this machine's public address and coordinates and only
     * logs them.
     */
    private void publishLocation(String identifier) {
        IPGeolocationAPI api = new IPGeolocationAPI("YOUR_IPGEOLOCATION_API_KEY");
        Geolocation geolocation = api.getGeolocation();
        log.info("My ip: {}", geolocation.getIPAddress());
        log.info("My lat,lng: {},{}", geolocation.getLatitude(), geolocation.getLongitude());
    }

    private void removeFirestoreDevice(String identifier) {
    }

    /**
     * Asks the API to delete this device, identified by the access token as device id. Both the
     * success and the failure branch clear the local store and refresh oRegistered, so the device
     * ends up locally unregistered either way. The method returns true in every case.
     */
    public boolean unregisterDevice() {
        log.info("Unregister device");
        restClient.withUrl(endpoint + "/unregister")
                .withXAuthToken(getToken())
                .withDeviceId(getAccessToken())
                .delete()
                .map(result -> {
                    log.info("Unregistered device for account");
                    Notifications.showMessage("title.unregistered", "Application is removed from Fireplug");
                    // The unique id is read before clear, which removes it.
                    removeFirestoreDevice(preferenceStore.getUniqueId());
                    // clear removes the account among other keys, so the next line sets
                    // oRegistered to false.
                    preferenceStore.clear();
                    oRegistered.set(preferenceStore.getAccount() != null);
                    return true;
                })
                .orElseGet(() -> {
                    log.error("Problem unregistering device");
                    Notifications.showMessage("title.error", "Problem unregistering device");
                    removeFirestoreDevice(preferenceStore.getUniqueId());
                    preferenceStore.clear();
                    oRegistered.set(preferenceStore.getAccount() != null);
                    return true;
                });
        return true;
    }

    /**
     * Sends the configured version only when an access token is stored. It returns false when the
     * device is unregistered and true otherwise, whatever the server answers; the boolean result
     * of the post only decides which log line is written.
     */
    public boolean updateVersion() {
        if (isRegistered()) {
            log.info("Update version {} for device", version);
            restClient.withUrl(endpoint + "/update-version")
                    .withXAuthToken(getToken())
                    .withDeviceId(getAccessToken())
                    .body(version)
                    .post()
                    .map(result -> {
                        if(result) {
                            log.info("Updated version device for account");
                        } else {
                            log.info("Update failed for account");
                        }
                        return true;
                    })
                    .orElseGet(() -> {
                        log.error("Problem updating device");
                        Notifications.showMessage("title.error", "Problem updating");
                        return true;
                    });
        } else {
            log.info("Application not registered: NO Update version");
            return false;
        }

        return true;
    }

    public String getAccessToken() {
        return preferenceStore.getAccessToken();
    }

    /**
     * Assembles the registration payload: the stored name, a fixed application label, the version,
     * a map of OS and host details, and the three capabilities this client claims (speak, IO and
     * print).
     */
    private RegistrationRequest buildRegistrationRequest() {
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setName(getName());
        registrationRequest.setApplication("Fireplug Desktop");
        registrationRequest.setVersion(version);
        // Map.of throws on a null value, so os.version and os.arch get a "--" fallback and the
        // host name gets one from getHostName. The id is a fresh random UUID on each call.
        registrationRequest.setDeviceInformation(Map.of("os", System.getProperty("os.name"),
                "id", getUniqueId(),
                "hostname", getHostName(),
                "osVersion", System.getProperty("os.version", "--"),
                "osArch", System.getProperty("os.arch", "--")));
        registrationRequest.setCapabilities(List.of(DeviceCapability.SPEAK, DeviceCapability.IO, DeviceCapability.PRINT));
        return registrationRequest;
    }

    /**
     * Falls back to "--" when the local host name cannot be resolved, logging the reason instead
     * of failing the registration.
     */
    private static String getHostName() {
        String hostname = "--";
        InetAddress localHost;
        try {
            localHost = InetAddress.getLocalHost();
            hostname = localHost.getHostName();
        } catch (UnknownHostException e) {
            log.error("Unable to determine host name: {}", e.getMessage());
        }
        return hostname;
    }

    /**
     * Not persisted here; the unique id that gets stored is the identifier returned in the
     * registration response.
     */
    private static String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    public void setName(String value) {
        preferenceStore.updateName(value);
    }

    public String getName() {
        return preferenceStore.getName();
    }

    /**
     * Registered means an access token is stored; storeRegistration sets it and clear removes it.
     */
    public boolean isRegistered() {
        return Optional.ofNullable(preferenceStore.getAccessToken()).isPresent();
    }

    /**
     * Posts the new name with the access token as auth header. It then stores the name locally
     * even when the call fails, so the local name can differ from the server's.
     */
    public void updateName(String newName) {
        restClient.withUrl(endpoint + "/name")
                .withXAuthToken(getAccessToken())
                .withDeviceId(null)
                .body(Map.of("newName", newName))
                .post(Device.class)
                .map(x -> {
                    Notifications.showMessage("title.name.updated", "your changes are stored");
                    return true;
                })
                .orElseGet(() -> {
                    log.error("Problem updating device name");
                    Notifications.showMessage("title.error", "Could not update device name");
                    return false;
                });
        preferenceStore.updateName(newName);
    }


    public void storeLoginData(String name, String token) {
        preferenceStore.storeLoginData(name, token);
    }

    public boolean isMinimized() {
        return preferenceStore.isMinimised();
    }

    public void setMinimized(boolean minimized) {
        preferenceStore.setMinimised(minimized);
    }

    public boolean isPasswordProtected() {
        return preferenceStore.isPasswordProtected();
    }

    public void setPasswordProtected(boolean passwordProtected) {
        preferenceStore.setPasswordProtected(passwordProtected);
    }

    public void storePassword(String password) {
        preferenceStore.setPassword(password);
    }

    public boolean hasPassword() {
        return preferenceStore.hasPassword();
    }

    /**
     * Plain equality against the stored value; false for a null input or when no password is
     * stored.
     */
    public boolean validatePassword(String password) {
        if (password != null) {
            return preferenceStore.hasPassword() && password.equals(preferenceStore.getPassword());
        } else {
            return false;
        }
    }

    /**
     * Turns protection off and deletes the stored password, because setPassword(null) removes the
     * key.
     */
    public void clearPwd() {
        preferenceStore.setPasswordProtected(false);
        preferenceStore.setPassword(null);
    }

    public boolean useLegacyPrint() {
        return preferenceStore.useLegacyPrint();
    }

    public void setLegacyPrint(boolean legacyPrint) {
        preferenceStore.setLegacyPrint(legacyPrint);
    }

    public boolean isSkipSSLVerification() {
        return preferenceStore.isSkipSSLVerification();
    }

    public void setSkipSSLVerification(boolean skipSSLVerification) {
        preferenceStore.setSkipSSLVerification(skipSSLVerification);
    }

    /**
     * Uploads the given file to the logs endpoint with both tokens; the outcome is reported only
     * through a notification and a log line.
     */
    public void sendLogs(File file) {
        log.info("Send device logs");
        restClient.withUrl(endpoint + "/logs")
                .withXAuthToken(getToken())
                .withDeviceId(getAccessToken())
                .uploadFile(file)
                .map(x -> {
                    Notifications.showMessage("title.logs.send", "Your application logs have been sent to Fireplug");
                    return true;
                })
                .orElseGet(() -> {
                    log.error("Problem sending logs to Fireplug");
                    Notifications.showMessage("title.error", "Could not send your logs to fireplug");
                    return false;
                });
    }

    /**
     * Persists the choice and switches the live locale, so bound translated strings update at
     * once.
     */
    public void setLanguage(String language) {
        preferenceStore.setLanguage(language);
        Translation.setLanguage(language);
    }
}
