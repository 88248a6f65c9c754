/*
 * Defines what every IO box implementation provides: identity and connection data, a set of named
 * commands, per-relay states plus a raw status string, descriptive details, an observable box
 * status, and close().
 */
package be.garlevel.fireplug.models.iobox.factory;

import be.garlevel.fireplug.models.iobox.BoxStatus;
import be.garlevel.fireplug.models.iobox.RelayStatus;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

public interface Box {

    void sendCommand(String name);

    String getIdentifier();

    String getIp();

    int getPort();

    String getType();

    List<String> getCommandNames();

    String getPassword();

    List<RelayStatus> getStatus();

    String getRawStatus();

    BoxDetails getDetails();

    SimpleObjectProperty<BoxStatus> getBoxStatus();

    void close();
}
