/*
 * Wraps an unparsed incident JSON tree in an immutable command that Jackson builds from the
 * "incident" property.
 */
package be.garlevel.fireplug.commands.signagecommand;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class ShowIncidentCommand extends SignageCommand {

    JsonNode incident;

    @JsonCreator
    public ShowIncidentCommand(@JsonProperty("incident") final JsonNode incident) {
        // The sending context is fixed here and is never read from JSON.
        super("incident");
        this.incident = incident;
    }

}
