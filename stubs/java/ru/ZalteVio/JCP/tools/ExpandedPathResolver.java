// Stand-in for the GOST crypto provider's resolution of a file name against its expanded work directory (the maker's
// library is not served).
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.io.IOException;

final class ExpandedPathResolver {
    static File resolve(String directory, String path) throws IOException {
        return new File(directory, path).getCanonicalFile();
    }
}
