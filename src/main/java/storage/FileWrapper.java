/*
 * Abstract File source that keeps the given object, of any type, in a final public field.
 */
package storage;

import java.io.File;

import sources.FileSource;

public abstract class FileWrapper implements FileSource<File> {

    public final Object value;

    public FileWrapper(Object file) {
        value = file;
    }
}
