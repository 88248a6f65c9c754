/*
 * Stands in wherever a Box is needed but none is present. It ignores commands, reports fixed
 * placeholder identity values, returns empty command and relay lists, empty details, and a
 * DISABLED status.
 */
package be.garlevel.fireplug.models.iobox.factory;

import be.garlevel.fireplug.models.iobox.BoxStatus;
import be.garlevel.fireplug.models.iobox.RelayStatus;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

public class NoopBox implements Box {
    @Override
    public void sendCommand(String name) {
        // do nothing
    }

    @Override
    public String getIdentifier() {
        return "Noopbox";
    }

    @Override
    public String getIp() {
        return "No op, no ip";
    }

    @Override
    public int getPort() {
        // Port 0 pairs with the text placeholder IP; neither is a reachable address.
        return 0;
    }

    @Override
    public String getType() {
        return "No-op";
    }

    @Override
    public List<String> getCommandNames() {
        // List.of() is immutable, so callers cannot add commands to it.
        return List.of();
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public List<RelayStatus> getStatus() {
        return List.of();
    }

    @Override
    public BoxDetails getDetails() {
        return BoxDetails.empty();
    }

    @Override
    public SimpleObjectProperty<BoxStatus> getBoxStatus() {
        // Builds a new property on each call, so a listener attached to one returned property
        // never fires and callers never share state.
        return new SimpleObjectProperty<>(BoxStatus.DISABLED);
    }

    @Override
    public String getRawStatus() {
        return "";
    }

    @Override
    public void close() {
        // nothing to release
    }
}
