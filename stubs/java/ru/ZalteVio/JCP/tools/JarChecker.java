// Stand-in for the GOST crypto provider's check of its own JAR files (the maker's library is not served): the encoder
// of its manifest digests and the JAR a class was loaded from.
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.JarFile;

final class JarChecker {
    final Encoder encoder = new Encoder();

    /** The JAR file that c was loaded from; null when it came from a directory or has no code source. */
    static JarFile getJAR(Class c) throws IOException, URISyntaxException {
        CodeSource source = c.getProtectionDomain().getCodeSource();
        URL location = source == null ? null : source.getLocation();
        if (location == null || !"file".equals(location.getProtocol())) return null;
        File file = new File(location.toURI());
        return file.isFile() ? new JarFile(file) : null;
    }
}
