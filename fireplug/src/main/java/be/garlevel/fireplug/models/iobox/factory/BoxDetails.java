/*
 * Immutable descriptive metadata for a box; RegisterIOBoxesRequest reads its macAddress.
 */
package be.garlevel.fireplug.models.iobox.factory;

public record BoxDetails(String name,
                         String version,
                         String uptime,
                         String location,
                         String manufacturer,
                         String description,
                         String macAddress)
{
    /**
     * Fills every field with a placeholder so callers can display or send details without null
     * checks. The MAC placeholder keeps the six colon-separated groups.
     */
    public static BoxDetails empty() {
        return new BoxDetails("--", "--", "--", "--", "--", "--", "--:--:--:--:--:--");
    }
}
