/*
 * Receives a DSSUser on success, or an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSUser;

public interface DSSUserCallback extends DSSErrorsHandler {
    void success(DSSUser user);
}
