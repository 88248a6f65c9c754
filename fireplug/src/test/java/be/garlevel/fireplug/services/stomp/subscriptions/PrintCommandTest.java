/*
 * Sends PRINT frames through DeviceQueueHandler to TestPrinter and reads back the PostScript it
 * collects in a shared byte buffer. A one-page PDF is built once with PDFBox, Base64-encoded and
 * placed in every command's JSON. The print log is an in-memory list, so logged jobs can be
 * checked directly. The settings' legacy print flag decides whether a job is rendered; with it
 * off, and on an unknown printer, nothing may reach the paper buffer.
 */
package be.garlevel.fireplug.services.stomp.subscriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.CloudFixture;
import be.garlevel.fireplug.TestPrinter;
import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.repositories.PrintLogRepo;
import be.garlevel.fireplug.repositories.file.FileIOLogRepo;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrintCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrintOptions;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.Sides;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.messaging.simp.stomp.StompHeaders;

/**
 * PRINT frames, printed on the test's printer.
 */
class PrintCommandTest {

	/**
	 * Static buffer that collects everything the test printer receives; tests reset it before
	 * printing.
	 */
	private static final ByteArrayOutputStream paper = TestPrinter.PAPER;
	private static PrintService printer;
	/**
	 * Shared by all tests; nothing removes lines from it.
	 */
	private static final List<PrintLogline> printLog = new ArrayList<>();
	private static SettingsService settings;
	private static DeviceQueueHandler handler;
	private static String pdf;

	@BeforeAll
	static void start() throws Exception {
		printer = TestPrinter.printer();
		settings = CloudFixture.settingsService(null);
		handler = new DeviceQueueHandler(settings, new IoLogService(new FileIOLogRepo()), new PrintLogService(new PrintLogRepo() {
			public PrintLogline save(PrintLogline line) {
				printLog.add(line);
				return line;
			}

			// Returns a copy of what was stored, so the caller gets an unmodifiable list.
			public List<PrintLogline> saveAll(Collection<PrintLogline> lines) {
				printLog.addAll(lines);
				return List.copyOf(lines);
			}

			// Ignores count and returns every line logged so far.
			public List<PrintLogline> latest(int count) {
				return printLog;
			}
		}));
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
			document.addPage(new PDPage());
			document.save(bytes);
			// A single blank page keeps the output small; the encoded text goes into the "binary"
			// field of each command.
			pdf = Base64.getEncoder().encodeToString(bytes.toByteArray());
		}
	}

	@Test
	void legacyPrintRendersThePdfOnTheNamedPrinterQtyTimesWithItsCopiesAndSidesAndLogsTheJob() throws Exception {
		// Legacy print has the PDF rendered on the printer; the other test turns it off to show
		// that the plain path prints nothing here.
		settings.setLegacyPrint(true);
		// Clears output from earlier tests so only this job's bytes are counted.
		paper.reset();

		// Arguments are qty 2, copies 3 and sides 1, which reads as TWO_SIDED_LONG_EDGE.
		handler.handleFrame(print(), command(printer.getName(), 2, 3, 1));

		// ISO-8859-1 maps each byte to one character, so no byte of the PostScript is lost or
		// replaced.
		String postScript = paper.toString(StandardCharsets.ISO_8859_1);
		// Splitting with limit -1 keeps trailing empty parts, so n markers always give n+1 parts;
		// two jobs give 3 parts, hence 2.
		assertEquals(2, postScript.split("%!PS-Adobe", -1).length - 1, "one job per qty");
		// Each job must carry copies 3 and duplex for sides 1.
		assertEquals(2, postScript.split("/NumCopies 3 /Duplex true", -1).length - 1, "copies and sides per job");
		// The completed entry must carry the command's printer id "p-1" and the printer's name.
		assertTrue(printLog.stream().anyMatch(line -> line.getPrinterId().equals("p-1")
				&& line.getPrinterName().equals(printer.getName()) && line.getPrintEvent() == PrintEvent.completed));
	}

	@Test
	void nothingIsPrintedOnAnUnknownPrinterOrOneThatTakesNoRawPdf() throws Exception {
		paper.reset();
		// No printer has this name, so the job is dropped before anything is printed.
		handler.handleFrame(print(), command("No such printer", 1, 1, 0));

		settings.setLegacyPrint(false);
		// With legacy print off the job for the real test printer prints nothing, which the test
		// name ties to the printer not taking raw PDF.
		handler.handleFrame(print(), command(printer.getName(), 1, 1, 0));

		assertEquals(0, paper.size());
	}

	@Test
	void sidesAreReadFromTheirNumber() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Sides arrive as a number: 0 one-sided, 1 long edge, 2 short edge.
		assertEquals(Sides.ONE_SIDED, mapper.readValue("{\"sides\":0}", PrintOptions.class).getSides());
		assertEquals(Sides.TWO_SIDED_LONG_EDGE, mapper.readValue("{\"sides\":1}", PrintOptions.class).getSides());
		assertEquals(Sides.TWO_SIDED_SHORT_EDGE, mapper.readValue("{\"sides\":2}", PrintOptions.class).getSides());
		// Any other number, or no sides field at all, leaves sides null instead of failing.
		assertNull(mapper.readValue("{\"sides\":3}", PrintOptions.class).getSides());
		assertNull(mapper.readValue("{\"copies\":2}", PrintOptions.class).getSides());
	}

	private static StompHeaders print() {
		StompHeaders headers = new StompHeaders();
		headers.set("type", "PRINT");
		return headers;
	}

	/**
	 * Builds a PrintCommand through the same JSON mapping the queue uses; id "p-1" and identifier
	 * "INT-42" are fixed, and bin is always Tray 1.
	 */
	private static PrintCommand command(String printerName, int qty, int copies, int sides) throws Exception {
		return new ObjectMapper().readValue("""
				{"binary":"%s","identifier":"INT-42","printer":{"id":"p-1","name":"%s","qty":%d,
				 "options":{"copies":%d,"sides":%d,"bin":{"value":1,"typeName":"Tray 1"}}}}"""
				.formatted(pdf, printerName, qty, copies, sides), PrintCommand.class);
	}
}
