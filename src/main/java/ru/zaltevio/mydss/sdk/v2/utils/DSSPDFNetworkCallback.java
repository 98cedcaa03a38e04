/*
 * Receives a PDF file with its page count, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import java.io.File;

public interface DSSPDFNetworkCallback extends DSSNetworkErrorHandler {
    void success(File pdf, int pageCount);
}
