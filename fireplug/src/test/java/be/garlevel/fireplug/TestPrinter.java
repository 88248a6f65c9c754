package be.garlevel.fireplug;

import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * A printer for the tests: javax.print's PostScript stream service writing to {@link #PAPER}, handed out by a
 * print service lookup of the test's own, so that the program finds it among the host's printers.
 */
public final class TestPrinter {

	/**
	 * The stream is shared by all tests and is never reset here, so the output of every print
	 * accumulates.
	 */
	public static final ByteArrayOutputStream PAPER = new ByteArrayOutputStream();
	private static StreamPrintService printer;

	private TestPrinter() {
	}

	/**
	 * The service is created and the lookup registered only once, on the first call.
	 */
	public static synchronized PrintService printer() {
		if (printer == null) {
			// The first PostScript stream factory for pageable documents is used. Indexing [0]
			// throws if the JDK offers none.
			printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
					"application/postscript")[0].getPrintService(PAPER);
			PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
				public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
					// A null flavor means any flavor. Otherwise the printer is listed only if it
					// supports the flavor asked for.
					return flavor == null || printer.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
				}

				public PrintService[] getPrintServices() {
					return new PrintService[] {printer};
				}

				public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
					return new MultiDocPrintService[0];
				}

				public PrintService getDefaultPrintService() {
					// There is no default printer, so the program has to pick this one from the
					// list of services.
					return null;
				}
			});
		}
		return printer;
	}
}
