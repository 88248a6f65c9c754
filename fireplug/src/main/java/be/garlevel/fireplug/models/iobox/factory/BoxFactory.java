/*
 * Bean filled through JSON setters, with unknown properties ignored, that turns a box description
 * into a Box.
 */
package be.garlevel.fireplug.models.iobox.factory;

import be.garlevel.fireplug.models.iobox.Denkovi005;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxFactory {

    private String type;
    private String identifier;
    private String ip;
    /**
     * Stays 0 when the JSON has no port.
     */
    private int port;
    private String password;

    public Box getBox() {
        // Only the exact, case-sensitive type "Denkovi005" yields a real box. A null, unknown or
        // differently cased type gets a NoopBox instead.
        if ("Denkovi005".equals(type)) {
            return new Denkovi005(identifier, ip, port, password);
        }
        return new NoopBox();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
