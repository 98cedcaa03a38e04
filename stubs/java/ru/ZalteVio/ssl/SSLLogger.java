// Stand-in for the GOST TLS provider's logger (the maker's library is not served), handed on to java.util.logging.
package ru.ZalteVio.ssl;

import java.util.logging.Logger;

final class SSLLogger {
    private static final Logger logger = Logger.getLogger("ru.ZalteVio.ssl");

    static void info(String message) {
        logger.info(message);
    }

    static void fatal(String message) {
        logger.severe(message);
    }

    static void fatal(String message, String detail) {
        logger.severe(message + detail);
    }
}
