/*
 * Captures a PrintService for registration under a device code. It records the service's name,
 * supported attribute categories and supported media trays. Each tray becomes a PrinterTray, and
 * the type is always "SERVICE".
 */
package be.garlevel.fireplug.models.printers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

public class PrinterDetails {
    public Object[] supportedAttributeCategories;
    public List<PrinterTray> mediaTrays;
    public String name;
    public String deviceCode;
    public String type;

    public PrinterDetails(PrintService printService, String deviceCode) {
        this.deviceCode = deviceCode;
        this.name = printService.getName();
        this.supportedAttributeCategories = printService.getSupportedAttributeCategories();
        // Supported Media values can include sizes and names as well as trays. The filter keeps
        // only MediaTray entries.
        this.mediaTrays = Arrays.stream((Media[]) printService.getSupportedAttributeValues(Media.class, null, null))
                .filter(x -> x instanceof MediaTray).map(this::parseType).collect(Collectors.toList());
        this.type = "SERVICE";
    }

    private PrinterTray parseType(Media mediaTray) {
        // Keeps both the tray's integer value and its display text, so the readable name stays
        // with the new PrinterTray.
        return new PrinterTray(mediaTray.getValue(), mediaTray.toString());
    }
}
