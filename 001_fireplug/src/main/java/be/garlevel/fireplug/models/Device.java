package be.garlevel.fireplug.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device as the Fireplug cloud returns it after a change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record Device(String code, String name) {
}
