/*
 * Receives a DSSParams result on success, or a network error instead.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSParams;

public interface DSSPolicyNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSParams params);
}
