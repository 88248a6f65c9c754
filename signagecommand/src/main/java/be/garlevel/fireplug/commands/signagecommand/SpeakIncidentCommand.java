/*
 * Immutable command that asks a device to speak an incident with the given details, built by
 * Jackson from "speakDetails" and "deviceId".
 */
package be.garlevel.fireplug.commands.signagecommand;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class SpeakIncidentCommand extends SignageCommand {

    SpeakDetails speakDetails;
    String deviceId;

    @JsonCreator
    public SpeakIncidentCommand(@JsonProperty("speakDetails") final SpeakDetails speakDetails,
            @JsonProperty("deviceId") String deviceId) {
        // The show commands share this "incident" context, so only the "type" property tells them
        // apart.
        super("incident");
        this.speakDetails = speakDetails;
        this.deviceId = deviceId;
    }

}
