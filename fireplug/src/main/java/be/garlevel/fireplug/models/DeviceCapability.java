/*
 * Lists the kinds of function a device can offer.
 */
package be.garlevel.fireplug.models;

public enum DeviceCapability {
    SHOW,
    SPEAK,
    IO,
    PRINT,
    SIGNAGE
}
