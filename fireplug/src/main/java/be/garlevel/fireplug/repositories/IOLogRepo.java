/*
 * Storage contract for IoLogLine entries: save one line, or read a given count of them with
 * latest.
 */
package be.garlevel.fireplug.repositories;

import be.garlevel.fireplug.models.iobox.IoLogLine;

import java.util.List;

public interface IOLogRepo {

    IoLogLine save(IoLogLine ioLogLine);

    List<IoLogLine> latest(int count);

}
