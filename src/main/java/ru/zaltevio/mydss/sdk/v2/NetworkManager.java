package ru.zaltevio.mydss.sdk.v2;

/**
 * The SDK's client of the DSS server's REST API (also called as DssApiClient). So far only what the SDK's start and
 * tear-down use: the requests' timeout and dropping the shared client; the requests come with the DSS client.
 */
final class NetworkManager {
    /**
     * Connect and read timeout of every request, in milliseconds (MyDss.setRequestsTimeoutInterval).
     */
    static int timeoutMillis = 15000;

    private static NetworkManager instance;

    /**
     * Drops the shared client; the next use builds a new one.
     */
    static void destroy() {
        instance = null;
    }
}
