/*
 * Immutable printer entry read from JSON; unknown properties are ignored and the flags may be
 * null.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record PrinterOutput(
        String id,
        String name,
        Boolean active,
        Boolean connected
) {

}
