/*
 * Static helpers that show desktop popups through the dorkbox Notify library. Each popup is posted
 * to the Swing event thread, so callers may use these helpers from any thread. showMessage,
 * showMessageNoClose and showWarning treat the title as a translation key and look it up when the
 * popup is built. showMessageFixed shows the title as literal text. Every helper except
 * showMessageNoClose hides its popup after 5000 ms.
 */
package be.garlevel.fireplug;

import be.garlevel.fireplug.services.Translation;

import dorkbox.notify.Notify;
import dorkbox.notify.Position;
import dorkbox.notify.Theme;

import javax.swing.SwingUtilities;

public class Notifications {

    /**
     * Information popup at the top right that disappears after five seconds.
     */
    public static void showMessage(String title, String message) {
        SwingUtilities.invokeLater(() -> Notify.Companion
                .create().position(Position.TOP_RIGHT).title(Translation.getString(title).get())
                .theme(Theme.Companion.getDefaultDark())
                .hideAfter(5000)
                .text(message)
                .showInformation());
    }

    public static void showMessageFixed(String title, String message) {
        SwingUtilities.invokeLater(() -> Notify.Companion
                .create()
                .position(Position.TOP_RIGHT)
                .title(title)
                .text(message).theme(Theme.Companion.getDefaultDark()).hideAfter(5000)
                .showInformation());
    }

    /**
     * Centered warning without hideAfter, so it stays on screen until the user dismisses it.
     */
    public static void showMessageNoClose(String title, String message) {
        SwingUtilities.invokeLater(() -> Notify.Companion
                .create().position(Position.CENTER)
                .title(Translation.getString(title).get())
                .text(message).theme(Theme.Companion.getDefaultDark())
                .showWarning());
    }

    /**
     * Used by MainApp when a second instance signals; the message text is shown exactly as
     * received.
     */
    public static void showWarning(String title, String message) {
        SwingUtilities.invokeLater(() -> Notify.Companion
                .create().position(Position.TOP_RIGHT).title(Translation.getString(title).get())
                .text(message).theme(Theme.Companion.getDefaultDark())
                .hideAfter(5000)
                .showWarning());
    }
}
