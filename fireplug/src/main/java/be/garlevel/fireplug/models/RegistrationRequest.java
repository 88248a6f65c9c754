/*
 * Mutable bean with the data a registration sends: a name, an application and its version,
 * free-form device information as string pairs, and a list of capabilities. Each getter returns
 * the stored reference as it was set, so a map or list handed in stays shared with the caller.
 */
package be.garlevel.fireplug.models;

import java.util.List;
import java.util.Map;

public class RegistrationRequest {

    private String name;
    private String application;
    private String version;
    /**
     * Keys and values are both plain strings, and the map is null until set.
     */
    private Map<String, String> deviceInformation;
    private List<DeviceCapability> capabilities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, String> getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(Map<String, String> deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public List<DeviceCapability> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<DeviceCapability> capabilities) {
        this.capabilities = capabilities;
    }
}
