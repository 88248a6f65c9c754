/*
 * Holds print settings and converts them on read into printing types. The tray DTO becomes a
 * PrinterTray, and an integer side code becomes a javax.print Sides attribute. No setters exist,
 * so fields are only read here.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.print;

import be.garlevel.fireplug.models.printers.PrinterTray;

import javax.print.attribute.standard.Sides;

public class PrintOptions {

    private PrinterTrayDto bin;
    private int copies;
    private Integer sides; // mapped to javax.print.attribute.standard.Sides

    public PrintOptions() {
    }

    /**
     * Returns null when no tray was given; otherwise it converts the DTO on every call.
     */
    public PrinterTray getBin() {
        return bin == null ? null : bin.toPrinterTray();
    }

    public int getCopies() {
        return copies;
    }

    /**
     * Maps 0 to one-sided, 1 to long-edge duplex and 2 to short-edge duplex. Null or any other
     * code, e.g. 5, gives null.
     */
    public Sides getSides() {
        if (this.sides == null) {
            return null;
        }
        // map to javax.print.attribute.standard.Sides
        return switch (this.sides) {
            case 0 -> Sides.ONE_SIDED;
            case 1 -> Sides.TWO_SIDED_LONG_EDGE;
            case 2 -> Sides.TWO_SIDED_SHORT_EDGE;
            default -> null;
        };
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PrintOptions{");
        // When bin is absent the output begins oddly, e.g. PrintOptions{, copies=2}. Sides is
        // never printed.
        if (bin != null) {
            sb.append("bin=").append(this.bin.getTypeName());
        }
        sb.append(", copies=").append(copies);
        sb.append('}');
        return sb.toString();
    }
}
