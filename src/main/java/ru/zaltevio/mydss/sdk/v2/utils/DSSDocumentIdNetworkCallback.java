/*
 * Receives a document id string from a network request, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSDocumentIdNetworkCallback extends DSSNetworkErrorHandler {
    void success(String documentId);
}
