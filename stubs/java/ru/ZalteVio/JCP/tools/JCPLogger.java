// Stand-in for the GOST crypto provider's logger (the maker's library is not served), handed on to java.util.logging.
package ru.ZalteVio.JCP.tools;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class JCPLogger {
    private static final Logger logger = Logger.getLogger("ru.ZalteVio.JCP");

    public static void info(String message) {
        logger.info(message);
    }

    public static void fatal(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
