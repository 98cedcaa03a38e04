// Stand-in for the GOST CSP's error of a lost connection to a remote key store (the maker's library is not served).
package ru.ZalteVio.JCSP.MSCAPI;

public class MSHsmChannelClosedException extends MSException {
    public MSHsmChannelClosedException(String message) {
        super(message);
    }
}
