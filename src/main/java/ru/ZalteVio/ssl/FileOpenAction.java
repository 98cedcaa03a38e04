package ru.ZalteVio.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

/**
 * Открывает файл на чтение, если он существует.
 */
final class FileOpenAction implements PrivilegedExceptionAction {

    final File file;

    FileOpenAction(File f) {
        this.file = f;
    }

    public FileInputStream openStream() {

        // если файл существует, пытаемся открыть его на чтение
        try {
            // Returns null both when the file is missing and when it cannot be opened, so callers
            // must handle null.
            if (this.file.exists()) {
                return new FileInputStream(this.file);
            }
        } catch (FileNotFoundException e) {
            // файл недоступен - возвращается null
        }
        return null;
    }

    /**
     * This delegates to openStream, so FileNotFoundException never escapes run.
     */
    @Override
    public Object run() {
        return openStream();
    }

}
