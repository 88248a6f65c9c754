/*
 * Maps one print-job event to a row of the PRINT_LOG_LINE table through Spring Data relational
 * annotations. The job-based constructor captures a hash of the job, the printer's id and name,
 * the event and the current local time. The no-arg constructor and setters let the fields be
 * filled one by one.
 */
package be.garlevel.fireplug.models.printers;

import be.garlevel.fireplug.services.stomp.subscriptions.PrintEvent;

import java.time.LocalDateTime;

import javax.print.DocPrintJob;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Table("PRINT_LOG_LINE")
public class PrintLogline {

    @Id
    private Long id;

    /**
     * Only the int hash of the DocPrintJob is kept, not the job itself. Two different jobs can
     * share a hash.
     */
    @Column("JOB_HASH")
    private int printJobHash;

    @Column("PRINTER_NAME")
    private String printerName;

    @Column("PRINTER_ID")
    private String printerId;

    @Column("PRINT_EVENT")
    private PrintEvent printEvent;

    @Column("MODIFIED_AT")
    private LocalDateTime timestamp;

    public PrintLogline() {}

    public PrintLogline(DocPrintJob printJob, String printerId, String printerName, PrintEvent printEvent) {
        // The same job object yields the same hash within one run, so lines logged for it carry
        // equal values.
        this.printJobHash = printJob.hashCode();
        this.printerId = printerId;
        this.printerName = printerName;
        this.printEvent = printEvent;
        // Uses local wall-clock time with no zone, taken when the line is constructed, not when it
        // is saved.
        this.timestamp = LocalDateTime.now();
    }

    public String getPrinterName() {
        return printerName;
    }

    public PrintEvent getPrintEvent() {
        return printEvent;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public int getPrintJobHash() {
        return printJobHash;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setPrintJobHash(int printJobHash) {
        this.printJobHash = printJobHash;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPrintEvent(PrintEvent printEvent) {
        this.printEvent = printEvent;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The id is left out, so two lines that differ only by id print the same.
        return "PrintLogline{" +
                "printJobHash=" + printJobHash +
                ", printerName='" + printerName + '\'' +
                ", printerId='" + printerId + '\'' +
                ", printEvent=" + printEvent +
                ", timestamp=" + timestamp +
                '}';
    }
}
