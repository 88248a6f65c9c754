/*
 * Storage contract for PrintLogline rows: save one line, save a collection and get the saved list
 * back, or read a given count with latest.
 */
package be.garlevel.fireplug.repositories;

import be.garlevel.fireplug.models.printers.PrintLogline;

import java.util.Collection;
import java.util.List;

public interface PrintLogRepo {

    PrintLogline save(PrintLogline printLogline);

    List<PrintLogline> saveAll(Collection<PrintLogline> printLoglines);

    List<PrintLogline> latest(int count);

}
