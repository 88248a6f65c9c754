/*
 * Carries one I/O command message: an identifier plus a single commands string. It is a mutable
 * bean with a no-argument constructor, setters and a toString.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.messages;

public class IOCommand {
    private String identifier;
    private String commands;

    public IOCommand() {
    }

    public IOCommand(String identifier, String commands) {
        this.identifier = identifier;
        this.commands = commands;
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

    @Override
    public String toString() {
        // The label printed is Command, not IOCommand, so anything that searches log output must
        // look for that prefix.
        return "Command{" +
                "identifier='" + identifier + '\'' +
                ", commands='" + commands + '\'' +
                '}';
    }
}
