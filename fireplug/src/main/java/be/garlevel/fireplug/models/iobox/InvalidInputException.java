/*
 * Checked exception that carries only a message and no cause.
 */
package be.garlevel.fireplug.models.iobox;

public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
