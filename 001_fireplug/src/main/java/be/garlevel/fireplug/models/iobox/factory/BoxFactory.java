package be.garlevel.fireplug.models.iobox.factory;

import be.garlevel.fireplug.models.iobox.Denkovi005;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The stored form of a box (the serialised Box: only these properties are read back); builds the Box of its type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxFactory {

    private String type;
    private String identifier;
    private String ip;
    private int port;
    private String password;

    public Box getBox() {
        if ("Denkovi005".equals(type)) {
            return new Denkovi005(identifier, ip, port, password);
        }
        return new NoopBox();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
