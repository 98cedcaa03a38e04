/*
 * Receives one device from a network request, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSDevice;

public interface DSSDeviceNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSDevice device);
}
