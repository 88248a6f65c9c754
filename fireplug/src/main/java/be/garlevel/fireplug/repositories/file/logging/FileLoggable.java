package be.garlevel.fireplug.repositories.file.logging;

import java.util.function.Function;

public abstract class FileLoggable<T> {
    /*
    Strings without line endings to string
    */
    public abstract Function<T, String> outputString();


    /**
     * Must read back every line that outputString of the same implementation writes.
     */
    public abstract Function<String, T> fromString();
}
