/*
 * Spring Data repository for IoLogLine rows keyed by Long, giving CRUD plus paged, sorted findAll.
 */
package be.garlevel.fireplug.repositories.h2;

import be.garlevel.fireplug.models.iobox.IoLogLine;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface IoLogRepository extends CrudRepository<IoLogLine, Long>, PagingAndSortingRepository<IoLogLine, Long> {
}
