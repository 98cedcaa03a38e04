/*
 * Parcelable error value built by the DSS user callback, with flags for particular network error
 * codes.
 */
package ru.altatro.mydss.v2.environment.custom

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DssErrorInfo(
    val message: String?,
    val showAlertError: Boolean,
    val fromNetwork: Boolean,
    val errorType: Int
) : Parcelable {

    val isFromNetwork get() = fromNetwork
    /**
     * Computed once in the constructor and left out of equals and parceling; errorType 14 with
     * fromNetwork false leaves every flag false.
     */
    val isNetworkType1 = fromNetwork && errorType == 1
    val isNetworkType14 = fromNetwork && errorType == 14
    val isNetworkType18 = fromNetwork && errorType == 18
    val isNetworkType17 = fromNetwork && errorType == 17

    override fun toString(): String =
        "Error(message=$message, showAlertError=$showAlertError, fromNetwork=$fromNetwork, errorType=$errorType)"
}
