/*
 * Tracks one cancellable operation. The worker registers its current input and output streams, and
 * cancel() marks the task cancelled and closes whichever streams are registered. The fields are
 * volatile so that a cancel() on another thread sees the streams and flags the worker set. After
 * finish(), or after a first cancel(), cancel() only logs and returns.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.InputStream;
import java.io.OutputStream;

public final class AsyncTask {

    private volatile InputStream inputStream = null;
    private volatile OutputStream outputStream = null;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;

    protected AsyncTask() {
    }

    /**
     * The cancelled flag is set before either stream is closed, so a worker whose I/O fails
     * because of the close already reads isCancelled() as true. Close failures are logged as
     * warnings, not thrown.
     */
    public void cancel() {
        if (finished) {
            AppLogger.logVerbose("AsyncTask", "Task has been already finished");
            return;
        }
        if (cancelled) {
            AppLogger.logVerbose("AsyncTask", "Task has been already cancelled");
            return;
        }
        cancelled = true;
        if (inputStream != null) {
            try {
                AppLogger.logVerbose("AsyncTask", "Trying to close input stream");
                inputStream.close();
            } catch (Exception e) {
                AppLogger.logWarnException("AsyncTask", "Failed to close input stream", e);
            }
        }
        if (outputStream != null) {
            try {
                AppLogger.logVerbose("AsyncTask", "Trying to close output stream");
                outputStream.close();
            } catch (Exception e) {
                AppLogger.logWarnException("AsyncTask", "Failed to close output stream", e);
            }
        }
    }

    protected void finish() {
        finished = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Passing null clears the registered stream, so a later cancel() leaves that stream alone.
     */
    protected void setInputStream(InputStream inputStream) {
        AppLogger.logVerbose("AsyncTask", ((inputStream == null) ? "Clearing" : "Setting") + " input stream");
        this.inputStream = inputStream;
    }

    protected void setOutputStream(OutputStream outputStream) {
        AppLogger.logVerbose("AsyncTask", ((outputStream == null) ? "Clearing" : "Setting") + " output stream");
        this.outputStream = outputStream;
    }
}
