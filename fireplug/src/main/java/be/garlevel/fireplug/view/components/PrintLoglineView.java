/*
 * Row model that turns a print log line into four strings for the print log table: printer name,
 * formatted timestamp, status and job.
 */
package be.garlevel.fireplug.view.components;

import be.garlevel.fireplug.models.printers.PrintLogline;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleStringProperty;

public class PrintLoglineView {
    private final SimpleStringProperty printerName;
    private final SimpleStringProperty timestamp;
    private final SimpleStringProperty status;
    private final SimpleStringProperty job;

    public PrintLoglineView(final String printerName,
                            final String timestamp,
                            final String status,
                            final String job) {
        this.printerName = new SimpleStringProperty(printerName);
        this.timestamp = new SimpleStringProperty(timestamp);
        this.status = new SimpleStringProperty(status);
        this.job = new SimpleStringProperty(job);
    }

    /**
     * The timestamp is formatted as day-month-year hours:minutes, and status is the print event's
     * name(), which the row factory compares to colour rows. The job hash becomes text through
     * string concatenation, so a null hash object reads "null".
     */
    public static PrintLoglineView fromLogline(PrintLogline logline) {
        return new PrintLoglineView(
                logline.getPrinterName(),
                DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm").format(logline.getTimestamp()),
                logline.getPrintEvent().name(),
                logline.getPrintJobHash() + ""
        );
    }

    public String getPrinterName() {
        return printerName.get();
    }

    public String getTimestamp() {
        return timestamp.get();
    }

    /**
     * Read both by the status column and by the row factory that picks the row colour.
     */
    public String getStatus() {
        return status.get();
    }

    public String getJob() {
        return job.get();
    }
}
