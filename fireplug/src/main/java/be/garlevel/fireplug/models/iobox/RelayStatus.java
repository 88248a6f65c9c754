/*
 * Holds one relay's state (DISCONNECTED, ON or OFF) in an observable JavaFX property, so listeners
 * react to each setStatus call. The relay is identified by an oid and a display name, and relays
 * sort by name.
 */
package be.garlevel.fireplug.models.iobox;

import javafx.beans.property.SimpleObjectProperty;

public class RelayStatus implements Comparable<RelayStatus> {
    public enum Status {
        DISCONNECTED,
        ON,
        OFF
    }

    /**
     * Every relay starts as OFF until setStatus is called, even before its real state is known.
     */
    private final SimpleObjectProperty<Status> active = new SimpleObjectProperty<>(Status.OFF);
    private final String name;
    private final String oid;

    public RelayStatus(String oid, String name) {
        this.name = name;
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    public SimpleObjectProperty<Status> getActiveProperty() {
        return active;
    }

    public void setStatus(Status status) {
        active.setValue(status);
    }

    @Override
    public int compareTo(RelayStatus o) {
        // Only names are compared, so two relays with the same name and different oids compare as
        // equal. A null name throws.
        return this.name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return "RelayStatus{" +
                "active=" + active.get() +
                ", name='" + name + '\'' +
                ", oid='" + oid + '\'' +
                '}';
    }
}
