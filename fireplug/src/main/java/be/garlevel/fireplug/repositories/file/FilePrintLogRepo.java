/*
 * Keeps print log lines in print.log under the directory given by LogPathResolver, with
 * PrintLoggable turning each entry to and from one tab-separated text line. It is created only
 * when h2.enabled is "false" or missing, the opposite of H2PrintLogRepo, so only one of the two
 * PrintLogRepo beans exists. All three methods pass straight through to LogFile, which returns
 * entries newest first.
 */
package be.garlevel.fireplug.repositories.file;

import be.garlevel.fireplug.LogPathResolver;
import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.repositories.PrintLogRepo;
import be.garlevel.fireplug.repositories.file.logging.PrintLoggable;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "h2.enabled", matchIfMissing = true, havingValue = "false")
public class FilePrintLogRepo implements PrintLogRepo {
    private final LogFile<PrintLogline> logLineLogFile;

    public FilePrintLogRepo() {
        this.logLineLogFile = new LogFile<>(Path.of(LogPathResolver.getPath() + "/print.log"), new PrintLoggable());
    }

    @Override
    public PrintLogline save(PrintLogline logLine) {
        return logLineLogFile.save(logLine);
    }

    @Override
    public List<PrintLogline> saveAll(Collection<PrintLogline> logLine) {
        return logLineLogFile.saveAll(logLine);
    }

    @Override
    public List<PrintLogline> latest(int numberOfItems) {
        return logLineLogFile.latest(numberOfItems);
    }
}
