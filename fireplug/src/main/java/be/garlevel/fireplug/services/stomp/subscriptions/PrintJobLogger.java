/*
 * Attaches a listener to a print job that records lifecycle events through the print log service.
 * Each entry is built from the job, the printer id, the print service name and a PrintEvent
 * status. The logger object holds no state of its own: constructing it is enough, because the
 * anonymous listener stays registered on the job.
 */
package be.garlevel.fireplug.services.stomp.subscriptions;

import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.services.PrintLogService;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

class PrintJobLogger {
    public PrintJobLogger(final PrintLogService printLogService, final DocPrintJob job, String id) {
        job.addPrintJobListener(new PrintJobAdapter() {
            @Override
            public void printJobCanceled(PrintJobEvent pje) {
                PrintLogline printLogline = new PrintLogline(job, id, job.getPrintService().getName(), PrintEvent.cancelled);
                printLogService.save(printLogline);
            }

            @Override
            public void printJobCompleted(PrintJobEvent pje) {
                PrintLogline printLogline = new PrintLogline(job, id, job.getPrintService().getName(), PrintEvent.completed);
                printLogService.save(printLogline);
            }

            @Override
            public void printJobFailed(PrintJobEvent pje) {
                PrintLogline printLogline = new PrintLogline(job, id, job.getPrintService().getName(), PrintEvent.failed);
                printLogService.save(printLogline);
            }

            @Override
            public void printDataTransferCompleted(PrintJobEvent pje) {
                super.printDataTransferCompleted(pje);
                // The end of data transfer is logged as queued, not completed, since the printer
                // has the bytes but may not have printed them yet.
                PrintLogline printLogline = new PrintLogline(job, id, job.getPrintService().getName(), PrintEvent.queued);
                printLogService.save(printLogline);
            }

            @Override
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                super.printJobNoMoreEvents(pje);
                // The final event of a job is logged as sent, so it can follow a completed, failed
                // or cancelled entry for the same job.
                PrintLogline printLogline = new PrintLogline(job, id, job.getPrintService().getName(), PrintEvent.sent);
                printLogService.save(printLogline);
            }

            @Override
            public void printJobRequiresAttention(PrintJobEvent pje) {
                // Attention events go only to the adapter and produce no log entry.
                super.printJobRequiresAttention(pje);
            }

        });
    }
}
