package ru.zaltevio.mydss.sdk.v2;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Corrects the SDK's clock (TimeCorrection) from a time source: the Date header of an HTTP(S) HEAD request to the
 * URL named by the system property "dsssdk.time_source_url". Without that setting the clock is left as it is and the
 * result is ERROR_CONNECTIVITY_ISSUE. The check runs on its own thread; the callback hears from that thread.
 */
final class TimeSyncManager {
    static final String TIME_SOURCE_PROPERTY = "dsssdk.time_source_url";

    private final TimeCorrection timeCorrection;

    TimeSyncManager(TimeCorrection timeCorrection) {
        this.timeCorrection = timeCorrection;
    }

    void start(Callback callback) {
        callback.onStarted();
        new Thread(() -> callback.onResult(synchronize())).start();
    }

    private Result synchronize() {
        String source = System.getProperty(TIME_SOURCE_PROPERTY, "");
        if (source.isEmpty()) {
            AppLogger.logWarn("TimeSyncManager", "No time source set (" + TIME_SOURCE_PROPERTY + ")");
            return Result.ERROR_CONNECTIVITY_ISSUE;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(NetworkManager.timeoutMillis);
            connection.setReadTimeout(NetworkManager.timeoutMillis);
            long sent = System.currentTimeMillis();
            connection.getResponseCode();
            long received = System.currentTimeMillis();
            long serverTime = connection.getHeaderFieldDate("Date", 0);
            connection.disconnect();
            if (serverTime == 0) {
                AppLogger.logWarn("TimeSyncManager", "Time source gave no Date header");
                return Result.ERROR_CONNECTIVITY_ISSUE;
            }
            // The Date header has whole seconds: the clock is corrected only when it is off by a second or more.
            int correction = (int) Math.round((serverTime - (sent + received) / 2.0) / 1000.0);
            if (correction == timeCorrection.getCorrectionSeconds()) {
                return Result.TIME_ALREADY_CORRECT;
            }
            timeCorrection.setCorrectionSeconds(correction);
            return Result.TIME_CORRECTED;
        } catch (Exception e) {
            AppLogger.logWarnException("TimeSyncManager", "Cannot reach time source " + source, e);
            return Result.ERROR_CONNECTIVITY_ISSUE;
        }
    }

    enum Result {
        TIME_ALREADY_CORRECT,
        TIME_CORRECTED,
        ERROR_CONNECTIVITY_ISSUE,
        CANCELLED_BY_USER
    }

    interface Callback {
        void onStarted();

        void onResult(Result result);
    }
}
