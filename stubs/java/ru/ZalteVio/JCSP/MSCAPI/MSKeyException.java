// Stand-in for the GOST CSP's error of a key operation (the maker's library is not served).
package ru.ZalteVio.JCSP.MSCAPI;

public class MSKeyException extends MSException {
    public MSKeyException(String message, int description) {
        super(message, description);
    }
}
