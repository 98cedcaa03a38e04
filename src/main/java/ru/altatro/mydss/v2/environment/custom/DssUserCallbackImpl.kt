/*
 * Adapts the SDK user callback to two lambdas: a success passes the DSSUser straight through, and
 * either error kind is wrapped in a DssErrorInfo whose fromNetwork flag records which error
 * overload fired. Each handler calls its lambda before writing the log entry.
 */
package ru.altatro.mydss.v2.environment.custom

import app.certificates.isIgnorableNetworkError
import app.certificates.isRecoverableError
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback
import utils.writeLog

class DssUserCallbackImpl(
    private val onError: (DssErrorInfo) -> Unit,
    private val onSuccess: (DSSUser) -> Unit,
) : DSSUserCallback {

    override fun error(dssError: DSSError) {
        onError(
            DssErrorInfo(
                message = dssError.message,
                showAlertError = dssError.isRecoverableError(),
                fromNetwork = false,
                errorType = dssError.type
            )
        )
        // Runs after onError, so an exception thrown by the lambda skips this log line.
        writeLog(this, "DSSUserCallback_error", "error :: $dssError :: ${dssError.message}")
    }

    override fun success(dssUser: DSSUser) {
        onSuccess(dssUser)
        writeLog(this, "DSSUserCallback_success", "success :: $dssUser")
    }

    override fun error(dssNetworkError: DSSNetworkError) {
        // Setting fromNetwork to true here is the only path by which the isNetworkType flags in
        // DssErrorInfo can become true.
        onError(
            DssErrorInfo(
                message = dssNetworkError.message,
                showAlertError = dssNetworkError.isIgnorableNetworkError(),
                fromNetwork = true,
                errorType = dssNetworkError.type
            )
        )
        writeLog(this, "DSSUserCallback_error", "dssNetworkError :: $dssNetworkError")
    }
}
