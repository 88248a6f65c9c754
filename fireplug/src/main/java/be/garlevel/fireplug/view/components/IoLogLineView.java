/*
 * Table row model for one I/O log line, holding the box identifier, the command and a formatted
 * timestamp as string properties that the table columns look up by name.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.models.iobox.IoLogLine;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleStringProperty;

public class IoLogLineView {
    private final SimpleStringProperty boxIdentifier;
    private final SimpleStringProperty command;
    private final SimpleStringProperty timestamp;

    public IoLogLineView(final String boxIdentifier,
                         final String command,
                         final String timestamp) {
        this.boxIdentifier = new SimpleStringProperty(boxIdentifier);
        this.timestamp = new SimpleStringProperty(timestamp);
        this.command = new SimpleStringProperty(command);
    }

    /**
     * The timestamp becomes day-month-year hours:minutes text, so seconds are dropped; the
     * commands value is passed on unchanged.
     */
    public static IoLogLineView fromLogline(IoLogLine logline) {
        return new IoLogLineView(
                logline.getIdentifier(),
                logline.getCommands(),
                DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm").format(logline.getTimestamp()));
    }

    public String getBoxIdentifier() {
        return boxIdentifier.get();
    }

    /**
     * The property accessors let PropertyValueFactory bind cells to these properties instead of
     * wrapping the getter values.
     */
    public SimpleStringProperty boxIdentifierProperty() {
        return boxIdentifier;
    }

    public String getCommand() {
        return command.get();
    }

    public SimpleStringProperty commandProperty() {
        return command;
    }

    public String getTimestamp() {
        return timestamp.get();
    }

    public SimpleStringProperty timestampProperty() {
        return timestamp;
    }
}
