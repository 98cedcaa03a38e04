// Stand-in for the GOST crypto provider's error of a path with an unknown ${property} (the maker's library is not
// served).
package ru.ZalteVio.JCP.tools;

public class ExpandException extends Exception {
    public ExpandException(String message) {
        super(message);
    }
}
