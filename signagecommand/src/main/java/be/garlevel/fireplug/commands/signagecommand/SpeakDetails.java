/*
 * Mutable settings for speaking an incident, built with a builder or no-args construction, where
 * the speak and sound flags default to false.
 */
package be.garlevel.fireplug.commands.signagecommand;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SpeakDetails {

    private static String TYPE = "SpeakIncident";

    private String text;
    private boolean speak;
    private boolean playSound;
    private String alarm;

    /**
     * Returns the same constant for every instance and is serialized as a "type" property.
     */
    public String getType() {
        return TYPE;
    }

}
