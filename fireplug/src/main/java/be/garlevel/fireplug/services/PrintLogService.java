/*
 * Thin wrapper over PrintLogRepo for reading and storing print log lines. It adds only a fixed
 * limit on latest reads and a log of each batch before it is saved.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.models.printers.PrintLogline;
import be.garlevel.fireplug.repositories.PrintLogRepo;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PrintLogService {

  private final PrintLogRepo printLogRepository;

  private final Logger log = LoggerFactory.getLogger("PrintLogService");

  public PrintLogService(PrintLogRepo printLogRepository) {
    this.printLogRepository = printLogRepository;
  }

  public List<PrintLogline> getLatestPrints() {
    // The limit is fixed at 20 lines, and callers cannot change it.
    return printLogRepository.latest(20);
  }

  public void save(PrintLogline value) {
    printLogRepository.save(value);
  }

  public void saveAll(Collection<PrintLogline> values) {
    // Writes one log entry with each line's toString on its own line. Logging runs before the
    // save, so a batch is logged even if saving it fails.
    log.info(values.stream().map(PrintLogline::toString).collect(Collectors.joining("\n")));
    printLogRepository.saveAll(values);
  }
}
