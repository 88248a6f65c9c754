/*
 * Base type for signage commands: Jackson reads the "type" property to pick the subclass, so
 * {"type":"showIncident",...} becomes a ShowIncidentCommand, and it writes the same name back when
 * serializing.
 */
package be.garlevel.fireplug.commands.signagecommand;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @Type(value = SpeakIncidentCommand.class, name = "speakIncident"),
        @Type(value = ShowIncidentOnDeviceCommand.class, name = "showIncidentOnDevice"),
        @Type(value = ShowIncidentCommand.class, name = "showIncident") })
public abstract class SignageCommand {

    // Every listed subclass passes "incident" here, and the setter lets callers change it
    // afterwards.
    private String sendingContext;

    public SignageCommand(String sendingContext) {
        this.sendingContext = sendingContext;
    }

}
