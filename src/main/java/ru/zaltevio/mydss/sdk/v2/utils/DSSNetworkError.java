package ru.zaltevio.mydss.sdk.v2.utils;

/**
 * An error of a request to the DSS server or of its answer, told apart by its type (as DSSError's types tell the
 * SDK's own errors apart).
 */
public class DSSNetworkError {
    private final int type;

    public DSSNetworkError(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return "DSS network error " + type;
    }

    @Override
    public String toString() {
        return "DSSNetworkError{type=" + type + '}';
    }
}
