/*
 * Stores and reads IO log lines through the Spring Data IoLogRepository, active when h2.enabled
 * holds any value other than "false".
 */
package be.garlevel.fireplug.repositories.h2;

import be.garlevel.fireplug.models.iobox.IoLogLine;
import be.garlevel.fireplug.repositories.IOLogRepo;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "h2.enabled")
public class H2IOLogRepo implements IOLogRepo {
    private final IoLogRepository ioLogRepository;

    public H2IOLogRepo(IoLogRepository ioLogRepository) {
        this.ioLogRepository = ioLogRepository;
    }

    @Override
    public IoLogLine save(IoLogLine logLine) {
        return ioLogRepository.save(logLine);
    }

    @Override
    public List<IoLogLine> latest(int numberOfItems) {
        // Reads the first page of numberOfItems rows sorted by timestamp descending, giving the
        // newest lines first as the file variant does. PageRequest.of rejects a size below one.
        return ioLogRepository.findAll(
                PageRequest.of(0, numberOfItems, Sort.by(Sort.Direction.DESC, "timestamp"))
        ).getContent();
    }
}
