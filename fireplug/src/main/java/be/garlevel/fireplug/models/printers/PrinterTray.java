/*
 * Subclasses MediaTray because its constructor is protected; this lets a tray be rebuilt from an
 * int value. It also keeps the original tray's text as typeName.
 */
package be.garlevel.fireplug.models.printers;

import javax.print.attribute.standard.MediaTray;

public class PrinterTray extends MediaTray {
    private final String typeName;

    public PrinterTray(int value, String name) {
        super(value);
        typeName = name;
    }

    public String getTypeName() {
        return typeName;
    }
}
