/*
 * Row of the IO_LOG_LINE table, mapped through Spring Data relational annotations, recording an
 * identifier, a commands string and a time. The static from() builds one out of an IOCommand.
 */
package be.garlevel.fireplug.models.iobox;

import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;

import java.time.LocalDateTime;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Table("IO_LOG_LINE")
public class IoLogLine {

    /**
     * Left null by from(), so Spring Data treats the row as new and the store assigns the key. No
     * getter or setter exposes it.
     */
    @Id
    private Long id;

    @Column("IDENTIFIER")
    private String identifier;

    @Column("COMMANDS")
    private String commands;

    /**
     * The Java field is named timestamp but maps to the MODIFIED_AT column.
     */
    @Column("MODIFIED_AT")
    private LocalDateTime timestamp;

    public IoLogLine() {}

    public static IoLogLine from(IOCommand command) {
        IoLogLine line = new IoLogLine();
        line.setIdentifier(command.getIdentifier());
        line.setCommands(command.getCommands());
        // Stamped with the local clock at conversion time, without a zone, rather than taken from
        // the command.
        line.setTimestamp(LocalDateTime.now());
        return line;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getCommands() {
        return commands;
    }

    public void setCommands(String commands) {
        this.commands = commands;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }
}
