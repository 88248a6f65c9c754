/*
 * Runs the IO and print logs through their services on both storage kinds and checks that the
 * latest entries come back newest first. Each file test deletes its log file first, so lines from
 * earlier runs cannot change the order. The H2 repositories are injected by the DataJdbcTest
 * slice, while the file repositories are built directly. A last test checks LogFile on its own,
 * including how many lines it returns.
 */
package be.garlevel.fireplug.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.garlevel.fireplug.LogPathResolver;
import be.garlevel.fireplug.models.iobox.IoLogLine;
import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.repositories.file.FileIOLogRepo;
import be.garlevel.fireplug.repositories.file.FilePrintLogRepo;
import be.garlevel.fireplug.repositories.file.LogFile;
import be.garlevel.fireplug.repositories.h2.H2IOLogRepo;
import be.garlevel.fireplug.repositories.h2.H2PrintLogRepo;
import be.garlevel.fireplug.repositories.h2.IoLogRepository;
import be.garlevel.fireplug.repositories.h2.PrintLogRepository;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.stomp.subscriptions.PrintEvent;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.data.jdbc.DataJdbcTest;

/**
 * The IO and print logs through their services, in files (the default) and in H2 (h2.enabled, schema by Flyway).
 */
@DataJdbcTest
class LogRepositoriesTest {

	/**
	 * Spring Data repository behind H2IOLogRepo, injected by the test slice.
	 */
	@Autowired
	private IoLogRepository ioLogRepository;

	@Autowired
	private PrintLogRepository printLogRepository;

	@Test
	void theIoLogIsKeptInAFileNewestFirst() throws Exception {
		// The log folder may not exist yet, and a leftover io.log would add older lines to the
		// result.
		Files.createDirectories(Path.of(LogPathResolver.getPath()));
		Files.deleteIfExists(Path.of(LogPathResolver.getPath(), "io.log"));
		assertNewestFirst(new IoLogService(new FileIOLogRepo()));
	}

	@Test
	void theIoLogIsKeptInH2NewestFirst() throws Exception {
		// Only the H2 repository here; it shares the helper with the file test, so both are held
		// to the same order.
		assertNewestFirst(new IoLogService(new H2IOLogRepo(ioLogRepository)));
	}

	@Test
	void thePrintLogIsKeptInAFileAndInH2NewestFirst() throws Exception {
		Files.createDirectories(Path.of(LogPathResolver.getPath()));
		Files.deleteIfExists(Path.of(LogPathResolver.getPath(), "print.log"));
		// The same save and read steps run on the file store and then on H2, so both must give the
		// same answer.
		for (PrintLogService service : List.of(new PrintLogService(new FilePrintLogRepo()),
				new PrintLogService(new H2PrintLogRepo(printLogRepository)))) {
			// The queued line is stamped one second earlier, so newest first means completed
			// before queued.
			service.save(printLogline(PrintEvent.queued, LocalDateTime.now().minusSeconds(1)));
			service.save(printLogline(PrintEvent.completed, LocalDateTime.now()));

			assertEquals(List.of(PrintEvent.completed, PrintEvent.queued),
					service.getLatestPrints().stream().map(PrintLogline::getPrintEvent).toList());
			// Index 0 is the newest line; its printer name must survive the round trip through the
			// store.
			assertEquals("Office", service.getLatestPrints().get(0).getPrinterName());
		}
	}

	@Test
	void aLogFileGivesItsLatestLinesFirstAndOnlyAsManyAsAsked() throws Exception {
		// in /dev/shm, another file system than the temp folder the lines are written to first
		LogFile<String> file = new LogFile<>(Files.createTempFile(Path.of("/dev/shm"), "log", ".txt"), line -> line, line -> line);
		file.save("one");
		file.saveAll(List.of("two", "three"));
		file.save("four");

		// Four lines came in three saves, and latest(3) expects the last save first, then the
		// saveAll batch in its own order ("two", "three"), while the oldest line "one" is cut off
		// by the count of 3.
		assertEquals(List.of("four", "two", "three"), file.latest(3));
	}

	/**
	 * Builds a print log line with fixed printer name, id and job hash, so only the event and
	 * timestamp differ between the two saved lines.
	 */
	private static PrintLogline printLogline(PrintEvent event, LocalDateTime timestamp) {
		PrintLogline line = new PrintLogline();
		line.setPrinterName("Office");
		line.setPrinterId("p-1");
		line.setPrintEvent(event);
		line.setPrintJobHash(42);
		line.setTimestamp(timestamp);
		return line;
	}

	/**
	 * Saves two commands and expects the later one first; the gate command holds two lines to
	 * check that a newline survives storage.
	 */
	private static void assertNewestFirst(IoLogService service) throws InterruptedException {
		service.save(new IOCommand("door", "1 on"));
		// The short pause gives the two saves different timestamps, so newest first has one
		// answer.
		Thread.sleep(5);
		service.save(new IOCommand("gate", "2 pulse 3\n1 off"));

		List<IoLogLine> latest = service.getLatest();
		assertEquals(List.of("gate", "door"), latest.stream().map(IoLogLine::getIdentifier).toList());
		assertEquals("2 pulse 3\n1 off", latest.get(0).getCommands());
	}
}
