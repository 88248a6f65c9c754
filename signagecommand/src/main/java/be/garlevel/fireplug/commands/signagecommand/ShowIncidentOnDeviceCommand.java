/*
 * Immutable command that pairs an unparsed incident JSON tree with a target device id, both read
 * by Jackson from the properties of the same names.
 */
package be.garlevel.fireplug.commands.signagecommand;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * Equality and hash compare only incident and deviceId and ignore the inherited sending context.
 */
@Value
@EqualsAndHashCode(callSuper = false)
public class ShowIncidentOnDeviceCommand extends SignageCommand {

    JsonNode incident;
    String deviceId;

    @JsonCreator
    public ShowIncidentOnDeviceCommand(@JsonProperty("incident") final JsonNode incident,
            @JsonProperty("deviceId") String deviceId) {
        super("incident");
        this.deviceId = deviceId;
        this.incident = incident;
    }

}
