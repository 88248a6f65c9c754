/*
 * Message bean with a title and a message text. toString quotes both, so an unset field appears as
 * 'null' inside quotes.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.messages;

public class Notification {
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Notification{title='" + title + "', message='" + message + "'}";
    }
}
