/*
 * Print log storage backed by PrintLogRepository, used instead of FilePrintLogRepo whenever
 * h2.enabled holds a value other than "false". Both save methods hand off to Spring Data.
 */
package be.garlevel.fireplug.repositories.h2;

import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.repositories.PrintLogRepo;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "h2.enabled")
public class H2PrintLogRepo implements PrintLogRepo {
    private final PrintLogRepository printLogRepository;

    public H2PrintLogRepo(PrintLogRepository printLogRepository) {
        this.printLogRepository = printLogRepository;
    }

    @Override
    public PrintLogline save(PrintLogline logLine) {
        return printLogRepository.save(logLine);
    }

    @Override
    public List<PrintLogline> latest(int numberOfItems) {
        // Page zero with numberOfItems entries, newest timestamp first; a size under one makes
        // PageRequest.of throw IllegalArgumentException.
        return printLogRepository.findAll(
                PageRequest.of(0, numberOfItems, Sort.by(Sort.Direction.DESC, "timestamp"))
        ).getContent();
    }

    @Override
    public List<PrintLogline> saveAll(Collection<PrintLogline> logLines) {
        // saveAll returns an Iterable, which is copied into a List in its iteration order to meet
        // the PrintLogRepo signature.
        return StreamSupport.stream(printLogRepository.saveAll(logLines).spliterator(), false).collect(Collectors.toList());
    }
}
