/*
 * Turns a PrintLogline into five tab-separated fields (ISO timestamp, printer name, printer id,
 * print event and print job hash) and splits such a line back into the same fields in the same
 * order.
 */
package be.garlevel.fireplug.repositories.file.logging;

import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.services.stomp.subscriptions.PrintEvent;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

public class PrintLoggable extends FileLoggable<PrintLogline> {
    @Override
    public Function<PrintLogline, String> outputString() {
        return logLine -> logLine.getTimestamp().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\t"
                + logLine.getPrinterName() + "\t"
                + logLine.getPrinterId() + "\t"
                + logLine.getPrintEvent() + "\t"
                + logLine.getPrintJobHash();
    }

    @Override
    public Function<String, PrintLogline> fromString() {
        return text -> {
            String[] parts = text.split("\t");
            PrintLogline line = new PrintLogline();
            line.setTimestamp(LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            line.setPrinterName(parts[1]);
            line.setPrinterId(parts[2]);
            // The event is written by string concatenation and read with PrintEvent.valueOf, so
            // its text form must be what valueOf accepts. The hash goes through Integer.parseInt,
            // so a non-numeric field throws NumberFormatException.
            line.setPrintEvent(PrintEvent.valueOf(parts[3]));
            line.setPrintJobHash(Integer.parseInt(parts[4]));
            return line;
        };
    }
}
