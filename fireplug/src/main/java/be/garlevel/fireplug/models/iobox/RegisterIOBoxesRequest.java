/*
 * Builds the payload that registers a set of IO boxes under a device code. The main constructor
 * records the local hostname and turns each Box into a flat BoxDTO. The no-arg constructor and the
 * setters let the fields be filled one at a time instead. Each BoxDTO copies its values once, when
 * it is built, so later changes to a Box do not show up in the request.
 */
package be.garlevel.fireplug.models.iobox;

import be.garlevel.fireplug.models.iobox.factory.Box;

import com.kstruct.gethostname4j.Hostname;

import java.util.Collection;
import java.util.List;

public class RegisterIOBoxesRequest {

    private String deviceCode;
    private List<BoxDTO> boxes;
    private String hostname;

    public RegisterIOBoxesRequest() {
    }

    public RegisterIOBoxesRequest(String deviceCode, Collection<Box> boxes) {
        this.deviceCode = deviceCode;
        // The hostname is read from the local machine when the request is built, not when it is
        // sent.
        this.hostname = Hostname.getHostname();
        // Makes one BoxDTO per box, in the collection's iteration order. Stream.toList() returns
        // an unmodifiable list, so adding or removing entries later means calling setBoxes.
        this.boxes = boxes.stream().map(BoxDTO::new).toList();
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public List<BoxDTO> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<BoxDTO> boxes) {
        this.boxes = boxes;
    }

    public static class BoxDTO {
        private final String identifier;
        private final String type;
        private final String ip;
        private String macAddress;
        private String password;

        BoxDTO(Box box) {
            this.identifier = box.getIdentifier();
            this.type = box.getType();
            this.ip = box.getIp();
            // The MAC address comes from getDetails(), so getDetails() must return non-null. A box
            // that reports BoxDetails.empty() sends the placeholder address.
            this.macAddress = box.getDetails().macAddress();
            this.password = box.getPassword();
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getType() {
            return type;
        }

        public String getIp() {
            return ip;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getPassword() {
            return password;
        }
    }
}
