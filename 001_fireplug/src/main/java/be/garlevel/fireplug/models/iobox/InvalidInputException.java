package be.garlevel.fireplug.models.iobox;

/**
 * A relay command that can not be read.
 */
public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
