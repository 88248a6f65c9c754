/*
 * Implements PreferenceStore on top of the Java Preferences API, keeping each setting as a key in
 * the per-user node for this package, so values survive restarts. Strings and booleans map
 * straight to keys, with defaults on read. The box set is stored as a JSON string and cached in
 * memory after the first read or write. Printers are the key names under a "printers" child node,
 * matched against the print services the system reports. Clearing a registration removes the
 * account, both tokens, the unique id and the boxes, but keeps the name, the device code and the
 * UI options.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.iobox.factory.BoxFactory;
import be.garlevel.fireplug.models.printers.PrinterDetails;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SystemPreferenceStore implements PreferenceStore {

    private static final Logger log = LoggerFactory.getLogger(SystemPreferenceStore.class);
    /**
     * User-scoped preference node; keys written here persist between runs.
     */
    private final Preferences preferences;
    private final ObjectMapper objectMapper;
    /**
     * In-memory cache of the boxes. Null means not loaded yet; after that, getBoxes and setBoxes
     * keep it in step with the stored JSON.
     */
    private Set<Box> _boxes;

    public SystemPreferenceStore(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        this.preferences = Preferences.userNodeForPackage(SystemPreferenceStore.class);
    }

    @Override
    public void storeRegistration(String accessToken, String deviceCode, String organisationId, String uuid) {
        setAccessToken(accessToken);
        setAccount(organisationId);
        setDeviceCode(deviceCode);
        setUniqueId(uuid);
    }

    @Override
    public String getLanguage() {
        // Defaults to "nl" when no language has been saved.
        return preferences.get("language", "nl");
    }

    @Override
    public void setLanguage(String language) {
        preferences.put("language", language);
    }

    private void setDeviceCode(String deviceCode) {
        preferences.put("deviceCode", deviceCode);
    }

    private void setUniqueId(String uniqueId) {
        preferences.put("unique_id", uniqueId);
    }

    private void setName(String value) {
        preferences.put("name", value);
    }

    private void setAccessToken(String accessToken) {
        preferences.put("access_token", accessToken);
    }

    private void setToken(String token) {
        preferences.put("token", token);
    }

    @Override
    public void setAccount(String account) {
        preferences.put("account", account);
    }

    @Override
    public String getAccessToken() {
        // A null default lets callers treat a missing access token as not registered.
        return preferences.get("access_token", null);
    }

    @Override
    public String getName() {
        return preferences.get("name", "");
    }

    @Override
    public String getDeviceCode() {
        return preferences.get("deviceCode", "");
    }

    @Override
    public String getUniqueId() {
        return preferences.get("unique_id", "");
    }

    @Override
    public String getAccount() {
        return preferences.get("account", null);
    }

    @Override
    public String getToken() {
        return preferences.get("token", null);
    }

    @Override
    public boolean isAutostartSignage() {
        return preferences.getBoolean("autostartSignage", false);
    }

    @Override
    public void setAutostartSignage(boolean autostartSignage) {
        preferences.putBoolean("autostartSignage", autostartSignage);
    }

    @Override
    public boolean isFullscreenSignage() {
        return preferences.getBoolean("fullscreenSignage", false);
    }

    @Override
    public void setFullscreenSignage(boolean fullscreenSignage) {
        preferences.putBoolean("fullscreenSignage", fullscreenSignage);
    }

    @Override
    public String getSoundOutputDevice() {
        return preferences.get("sound_output_device", null);
    }

    @Override
    public void setSoundOutputDevice(String soundOutputDevice) {
        preferences.put("sound_output_device", soundOutputDevice);
    }

    @Override
    public void updateToken(String token) {
        setToken(token);
    }

    @Override
    public Set<Box> getBoxes() {
        if (_boxes == null) {
            _boxes = setFromJson(preferences.get("boxes", null), BoxFactory::getBox, new TypeReference<List<BoxFactory>>() {
            });
        }
        return _boxes;
    }

    /**
     * A missing key and unparsable JSON both yield an empty set. Otherwise each element is mapped
     * and collected into a set, so mapped values that are equal collapse into one.
     */
    private <T, Q> Set<Q> setFromJson(String jsonString, Function<T, Q> mapper, TypeReference<List<T>> type) {
        return Optional.ofNullable(jsonString).map(val -> {
            try {
                List<T> list = objectMapper.readValue(jsonString, type);
                return list.stream().map(mapper).collect(Collectors.toSet());
            } catch (IOException ioe) {
                return new HashSet<Q>();
            }
        }).orElse(new HashSet<>());
    }

    /**
     * Serialises the set as a JSON array; returns null when Jackson cannot write it.
     */
    private String toJson(Set<Box> boxes) {
        try {
            return objectMapper.writeValueAsString(boxes);
        } catch (JsonProcessingException jpe) {
            return null;
        }
    }

    @Override
    public void setBoxes(Set<Box> boxes) {
        // The cache is updated before the write, so getBoxes reflects the new set straight away.
        _boxes = boxes;
        preferences.put("boxes", toJson(boxes));
    }

    @Override
    public List<PrinterDetails> getPrinters() {
        String code = getDeviceCode();
        try {
            List<String> names = Arrays.asList(preferences.node("printers").keys());
            return Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                    .filter(printService -> names.contains(printService.getName()))
                    .map(printService -> new PrinterDetails(printService, code))
                    .collect(Collectors.toList());
        } catch (BackingStoreException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void clearAccount() {
        preferences.remove("account");
    }

    @Override
    public void clearToken() {
        preferences.remove("token");
    }

    @Override
    public void clearAccessToken() {
        preferences.remove("access_token");
    }

    @Override
    public void clear() {
        clearAccount();
        setBoxes(new HashSet<>());
        clearToken();
        clearAccessToken();
        preferences.remove("unique_id");
    }

    @Override
    public void updateName(String value) {
        preferences.put("name", value);
    }

    @Override
    public void storeLoginData(String name, String token) {
        setToken(token);
        setName(name);
    }

    @Override
    public boolean isMinimised() {
        return preferences.getBoolean("minimised", false);
    }

    @Override
    public void setMinimised(boolean minimised) {
        preferences.putBoolean("minimised", minimised);
    }

    @Override
    public boolean isSkipSSLVerification() {
        // Stored under the key "SSLVerification"; the value read is the skip flag and defaults to
        // false.
        return preferences.getBoolean("SSLVerification", false);
    }

    @Override
    public void setSkipSSLVerification(boolean skipSSLVerification) {
        preferences.putBoolean("SSLVerification", skipSSLVerification);
    }

    @Override
    public boolean isPasswordProtected() {
        return preferences.getBoolean("passwordProtected", false);
    }

    @Override
    public void setPasswordProtected(boolean passwordProtected) {
        preferences.putBoolean("passwordProtected", passwordProtected);
    }

    @Override
    public void setPassword(String password) {
        // A null password removes the key instead of storing it, which makes hasPassword return
        // false.
        if (password == null) {
            preferences.remove("password");
        } else {
            preferences.put("password", password);
        }
    }

    @Override
    public boolean hasPassword() {
        return preferences.get("password", null) != null;
    }

    @Override
    public String getPassword() {
        return preferences.get("password", null);
    }

    @Override
    public boolean useLegacyPrint() {
        // Legacy printing stays on unless it has been turned off explicitly.
        return preferences.getBoolean("legacyPrint", true);
    }

    @Override
    public void setLegacyPrint(boolean legacyPrint) {
        preferences.putBoolean("legacyPrint", legacyPrint);
    }
}
