/*
 * Receives a DSSSyviDor on success, or a network error instead.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSSyviDor;

public interface DSSSyviDorCallback extends DSSNetworkErrorHandler {
    void success(DSSSyviDor history);
}
