/*
 * Reads a whole file into a byte array and overwrites a file with the given bytes; both methods
 * log I/O failures instead of throwing them.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileUtils {

    /**
     * The buffer is sized from file.length() cast to int and filled by a single read call, which
     * may return fewer bytes. On IOException the buffer is still returned, holding whatever was
     * read and zeros elsewhere.
     */
    static byte[] readFile(File file) {
        byte[] input = new byte[(int) file.length()];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            int output = fileInputStream.read(input);
            AppLogger.logDebug("FileUtils", "Read file to byte array: " + output);
        } catch (IOException e) {
            AppLogger.logErrorException("FileUtils", "Cannot read data from file to byte array", e);
        }
        return input;
    }

    /**
     * Writes bytes to file with overwriting.
     * Close stream before throw exception.
     *
     * @param file  File to write.
     * @param bytes Bytes for writing.
     * @return Operation result.
     */

    static boolean writeFile(File file, byte[] bytes) {
        FileOutputStream fileOutputStream = null;
        boolean result;
        try {
            // Passing append=false truncates any existing content. A failure to close afterwards
            // is only logged and does not turn a true result into false.
            fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(bytes);
            result = true;

        } catch (Exception e) {
            AppLogger.logErrorException("FileUtils", "Failed to write content to file", e);
            result = false;

        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    AppLogger.logErrorException("FileUtils", "Failed to close file stream", e);
                }
            }
        }
        return result;
    }
}
