/*
 * States an I/O box reports: active, disabled, disconnected or down.
 */
package be.garlevel.fireplug.models.iobox;

public enum BoxStatus {
    ACTIVE,
    DISABLED,
    DISCONNECTED,
    DOWN
}
