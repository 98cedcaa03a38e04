/*
 * Receives a DSSSignServerParams result on success, or a network error instead.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams;

public interface DSSPolicySignServerNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSSignServerParams params);
}
