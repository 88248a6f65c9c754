/*
 * Bean with a numeric tray value and a type name, turned into a PrinterTray by toPrinterTray.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.print;

import be.garlevel.fireplug.models.printers.PrinterTray;

public class PrinterTrayDto {

    /**
     * Has no getter; it is read only through toPrinterTray, and is 0 when never set.
     */
    private int value;
    private String typeName;

    public PrinterTray toPrinterTray() {
        return new PrinterTray(value, typeName);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
