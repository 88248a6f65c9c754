/*
 * Lets a print media tray be built from any integer value, and keeps a display name with it that
 * getTypeName returns.
 */
package be.garlevel.fireplug.models;

import javax.print.attribute.standard.MediaTray;

public class CustomTray extends MediaTray {

    private final int value;
    private final String name;

    public CustomTray(int value, String name) {
        super(value);
        this.value = value;
        this.name = name;
    }

    @Override
    public int getValue() {
        return value;
    }

    public String getTypeName() {
        return name;
    }
}
