/*
 * Records IO commands and exposes the latest twenty. save stores the command as an IoLogLine
 * through whichever IOLogRepo bean exists. Once setStompSession has supplied a session, it also
 * sends the original command to /queue/queue.iobox.logs; without a session only the stored line is
 * written.
 */
package be.garlevel.fireplug.services;

import be.garlevel.fireplug.models.iobox.IoLogLine;
import be.garlevel.fireplug.repositories.IOLogRepo;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;

import java.util.List;

import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.stereotype.Service;

@Service
public class IoLogService {

    private final IOLogRepo ioLogRepository;
    private StompSession stompSession;

    public IoLogService(IOLogRepo ioLogRepository) {
        this.ioLogRepository = ioLogRepository;
    }


    public List<IoLogLine> getLatest() {
        return this.ioLogRepository.latest(20);
    }

    public void save(IOCommand data) {
        ioLogRepository.save(IoLogLine.from(data));
        if (stompSession != null) {
            stompSession.send("/queue/queue.iobox.logs", data);
        }
    }

    public void setStompSession(StompSession stompSession) {
        this.stompSession = stompSession;
    }
}
