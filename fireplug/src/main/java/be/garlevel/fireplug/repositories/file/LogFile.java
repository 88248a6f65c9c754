/*
 * Persists records of type T as one text line each, newest first, by rewriting the whole file on
 * every write. save and saveAll both go through prependToFile. It writes the new lines into a temp
 * file, copies the old file's lines behind them and moves the temp file over the target, so latest
 * only has to read from the top. The text conversions come either as two functions or from a
 * FileLoggable, and a record's text must not contain a line break.
 */
package be.garlevel.fireplug.repositories.file;

import be.garlevel.fireplug.repositories.file.logging.FileLoggable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class LogFile<T> {

    private final Path path;
    private final Function<T,String> stringifier;
    private final Function<String,T> fromStringer;

    public LogFile(Path path, Function<T, String> stringifier, Function<String, T> fromStringer) {
        this.path = path;
        this.stringifier = stringifier;
        this.fromStringer = fromStringer;
    }


    public LogFile(Path path, FileLoggable<T> loggable) {
        this.path = path;
        this.stringifier = loggable.outputString();
        this.fromStringer = loggable.fromString();
    }

    /**
     * The first amount lines are the newest records. A missing file or an IOException from opening
     * it gives an empty list, and a negative amount makes limit throw IllegalArgumentException.
     */
    public List<T> latest(int amount) {
        if (path.toFile().exists()) {
            try (FileReader reader = new FileReader(this.path.toFile());
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                return bufferedReader.lines()
                        .limit(amount)
                        .map(fromStringer)
                        .toList();
            } catch (IOException ioException) {
                return List.of();
            }
        }
        return List.of();
    }

    public T save(T logObject) {
        this.prependToFile(writer -> writeWithoutException(writer, stringifier.apply(logObject) + "\n"));
        return logObject;
    }

    private void addExistingContentToTempFile(FileWriter writer) throws IOException {
        if (path.toFile().exists()) {
            try (FileReader reader = new FileReader(this.path.toFile());
                 BufferedReader br = new BufferedReader(reader)) {
                String sCurrentLine = null;
                // copy the existing lines to the temp file
                while ((sCurrentLine = br.readLine()) != null) {
                    // readLine drops the terminator, so each line gets a fresh \n, which also
                    // turns any \r\n endings into \n.
                    writer.write(sCurrentLine + "\n");
                }
                writer.flush();
            }
        }
    }

    public List<T> saveAll(Collection<T> logs) {
        // The batch goes in iteration order above the old lines, so the collection's first element
        // becomes the file's first line.
        this.prependToFile(writer -> logs
                .stream()
                .map(stringifier)
                .forEach(objectString -> writeWithoutException(writer, objectString + "\n")));
        return new ArrayList<T>(logs);
    }

    private void prependToFile(Consumer<FileWriter> fileConsumer) {
        File file = null;
        try {
            file = File.createTempFile("TEMP_", "logFile");
            try (FileWriter writer = new FileWriter(file)) {
                fileConsumer.accept(writer);
                this.addExistingContentToTempFile(writer);
            }
            // Move the closed temp file in place, also onto another file system
            Files.move(file.toPath(), this.path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (file != null) {
                // After a successful move the temp file no longer exists and this delete does
                // nothing; after a failure it removes the leftover temp file.
                file.delete();
            }
        }
    }

    /**
     * Wraps IOException as unchecked so it can leave the Consumer lambdas. prependToFile's
     * IOException catch does not match it, so it reaches the caller after the finally block has
     * deleted the temp file.
     */
    private void writeWithoutException(FileWriter writer, String content) {
        try {
            writer.write(content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
