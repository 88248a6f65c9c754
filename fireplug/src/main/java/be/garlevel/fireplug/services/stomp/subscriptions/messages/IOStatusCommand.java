/*
 * Message bean with a single identifier field; toString shows it in quotes, and an unset value
 * prints as 'null'.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.messages;

public class IOStatusCommand {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "IOStatusCommand{identifier='" + identifier + "'}";
    }
}
