/*
 * Lets a thread block until a javax.print job ends. The constructor registers a listener whose
 * cancel, complete, fail and no-more-events callbacks all set one shared flag under this object's
 * lock and wake waiters. The watcher must exist before the job is submitted, or early events pass
 * unseen; waitForDone is called after that.
 */
package be.garlevel.fireplug.services.stomp.subscriptions;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

class PrintJobWatcher {

    private boolean done = false;

    PrintJobWatcher(DocPrintJob job) {
        job.addPrintJobListener(new PrintJobAdapter() {
            @Override
            public void printJobCanceled(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobCompleted(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobFailed(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                allDone();
            }
        });
    }

    private synchronized void allDone() {
        done = true;
        notifyAll();
    }

    public synchronized void waitForDone() {
        try {
            // The loop absorbs spurious wakeups, and it returns at once if the flag is already
            // set.
            while (!done) {
                wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, possibly with the flag still unset, and restores
            // the interrupt status for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
