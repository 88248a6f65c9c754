/*
 * Converts an IoLogLine to a tab-separated line of ISO timestamp, commands and identifier, and
 * parses such a line back in the same order. CR and LF inside the commands are written as
 * two-character escapes so each record stays on one line. For example, ON followed by CR LF is
 * stored as the text ON\r\n with real backslashes and turned back into CR LF on reading.
 */
package be.garlevel.fireplug.repositories.file.logging;

import be.garlevel.fireplug.models.iobox.IoLogLine;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

public class IOLoggable extends FileLoggable<IoLogLine> {
    @Override
    public Function<IoLogLine, String> outputString() {
        return logLine -> logLine.getTimestamp().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\t"
                + logLine.getCommands().replace("\r", "\\r").replace("\n", "\\n") + "\t"
                + logLine.getIdentifier();
    }

    @Override
    public Function<String, IoLogLine> fromString() {
        return text -> {
            String[] parts = text.split("\t");
            IoLogLine line = new IoLogLine();
            line.setTimestamp(LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            line.setCommands(parts[1].replace("\\n", "\n").replace("\\r", "\r"));
            line.setIdentifier(parts[2]);
            return line;
        };
    }
}
