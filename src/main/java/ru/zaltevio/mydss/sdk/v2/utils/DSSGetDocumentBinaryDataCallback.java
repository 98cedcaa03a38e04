/*
 * Gets download progress reports and the resulting File, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import java.io.File;

public interface DSSGetDocumentBinaryDataCallback extends DSSNetworkErrorHandler, DSSDocumentDataReceiver {
    void success(File file);
}
