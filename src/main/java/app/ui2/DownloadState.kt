package app.ui2

/**
 * The state of a load or an action that a view model reports to its screen. [Cancelled] is posted when work
 * starts and shows the progress, [Success] and [Error] end it.
 */
sealed class DownloadState {
    object Start : DownloadState()
    object Loading : DownloadState()
    object Cancelled : DownloadState()
    object Success : DownloadState()
    data class Error(val failure: Failure) : DownloadState()
}
