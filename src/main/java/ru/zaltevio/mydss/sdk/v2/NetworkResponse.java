/*
 * Mutable result holder for one network call: status code, reason phrase, headers, body text or
 * downloaded file, and an error. All of them start unset as 0 or null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.File;
import java.util.Map;

import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

final class NetworkResponse {
    int statusCode = 0;
    String reasonPhrase = null;
    Map<String, String> headers = null;
    String body = null;
    File file = null;
    DSSNetworkError error = null;

    /**
     * Prints only the error's message, not the whole error object.
     */
    @Override
    public String toString() {
        return "__net_Response{" +
                "code=" + statusCode +
                ", reasonPhrase='" + reasonPhrase + '\'' +
                ", headers=" + headers +
                ", body='" + body + '\'' +
                ", file=" + file +
                ", error=" + (error == null ? null : error.getMessage()) +
                '}';
    }
}
