/*
 * Contract for the application's persisted settings: registration and login data, tokens,
 * language, signage and window flags, sound output device, IO boxes, printers, password
 * protection, SSL verification and legacy printing.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.printers.PrinterDetails;

import java.util.List;
import java.util.Set;

public interface PreferenceStore {
    void storeRegistration(String accessToken, String deviceCode, String organisationId, String uuid);

    String getLanguage();

    void setLanguage(String language);

    void setAccount(String account);

    String getAccessToken();

    String getName();

    String getDeviceCode();

    String getUniqueId();

    String getAccount();

    String getToken();

    boolean isAutostartSignage();

    void setAutostartSignage(boolean autostartSignage);

    boolean isFullscreenSignage();

    void setFullscreenSignage(boolean fullscreenSignage);

    String getSoundOutputDevice();

    void setSoundOutputDevice(String soundOutputDevice);

    void updateToken(String token);

    Set<Box> getBoxes();

    void setBoxes(Set<Box> boxes);

    List<PrinterDetails> getPrinters();

    void clearAccount();

    void clearToken();

    void clearAccessToken();

    void clear();

    void updateName(String name);

    /**
     * storeLoginData sets name and token in one call, while updateName and updateToken each change
     * only one of them.
     */
    void storeLoginData(String name, String token);

    boolean isMinimised();

    void setMinimised(boolean minimised);

    boolean isSkipSSLVerification();

    void setSkipSSLVerification(boolean skipSSLVerification);

    boolean isPasswordProtected();

    void setPasswordProtected(boolean passwordProtected);

    void setPassword(String password);

    /**
     * hasPassword is separate from getPassword, so a caller can test for a password without
     * reading it.
     */
    boolean hasPassword();

    String getPassword();

    boolean useLegacyPrint();

    void setLegacyPrint(boolean legacyPrint);
}
