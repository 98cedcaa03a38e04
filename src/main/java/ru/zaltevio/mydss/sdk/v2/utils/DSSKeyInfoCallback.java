/*
 * Receives the user together with its KeyInfo on success, or an SDK error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.KeyInfo;

public interface DSSKeyInfoCallback extends DSSErrorHandler {
    void success(DSSUser user, KeyInfo keyInfo);
}
