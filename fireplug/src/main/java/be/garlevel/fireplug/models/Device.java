/*
 * Immutable pair of a device code and name, read from JSON that may carry extra fields.
 */
package be.garlevel.fireplug.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Device(String code, String name) {
}
