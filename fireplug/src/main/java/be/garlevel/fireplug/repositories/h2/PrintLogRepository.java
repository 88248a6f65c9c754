/*
 * Spring Data repository for PrintLogline rows keyed by Long; H2PrintLogRepo uses its saveAll and
 * its paged, sorted findAll.
 */
package be.garlevel.fireplug.repositories.h2;

import be.garlevel.fireplug.models.printers.PrintLogline;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PrintLogRepository extends CrudRepository<PrintLogline, Long>, PagingAndSortingRepository<PrintLogline, Long> {
}
