/*
 * Stores IO log lines in a single io.log file under the directory from LogPathResolver, handing
 * all reading and writing to LogFile with IOLoggable's line format. The bean exists only when
 * h2.enabled is "false" or absent, which is the exact complement of H2IOLogRepo's condition, so
 * only one of the two IOLogRepo beans is created.
 */
package be.garlevel.fireplug.repositories.file;

import be.garlevel.fireplug.LogPathResolver;
import be.garlevel.fireplug.models.iobox.IoLogLine;
import be.garlevel.fireplug.repositories.IOLogRepo;
import be.garlevel.fireplug.repositories.file.logging.IOLoggable;

import java.nio.file.Path;
import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * File based with only latest log file
 */
@Component
@ConditionalOnProperty(value = "h2.enabled", matchIfMissing = true, havingValue = "false")
public class FileIOLogRepo implements IOLogRepo {
    private final LogFile<IoLogLine> logLineLogFile;

    public FileIOLogRepo() {
        this.logLineLogFile = new LogFile<>(Path.of(LogPathResolver.getPath() + "/io.log"), new IOLoggable());
    }

    @Override
    public IoLogLine save(IoLogLine logLine) {
        return logLineLogFile.save(logLine);
    }

    @Override
    public List<IoLogLine> latest(int numberOfItems) {
        return logLineLogFile.latest(numberOfItems);
    }
}
