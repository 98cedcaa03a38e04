/*
 * Loads a user's operation history through SyraVoManager and exposes it as ListItem rows plus a
 * stream of DownloadState events. The first load runs at construction, and the fragment calls
 * loadOperations again on refresh. Each load posts Cancelled first, then either an Error from the
 * error callback, or the rows followed by Success.
 */
package app.syvidor.details

import androidx.lifecycle.MutableLiveData
import app.certificates.isIgnorableNetworkError
import app.lantavel.DssUserItem
import app.details.DssHistoryRecord
import app.details.EmptySyviDor as EmptyDssHistoryRecord
import app.details.TYPE_CODES
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.Failure
import app.ui2.ListItem
import app.ui2.DownloadState as State
import ru.zaltevio.mydss.sdk.v2.DSSSyviDor
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSSyviDorCallback

class SyviDorViewModel(argDssUserItem: DssUserItem) : BaseViewModel() {

    private val user: DSSUser = argDssUserItem.user

    val items = MutableLiveData<List<ListItem>>()

    init {
        loadOperations()
    }

    fun loadOperations() {
        // Posted before the request so the screen can show progress, since the fragment treats
        // Cancelled as loading.
        state.postValue(ConsumableEvent(State.Cancelled))

        // A fresh list is built for each call and filled only in the success callback, so rows
        // from earlier loads are not carried over.
        val operations = mutableListOf<ListItem>()
        SyraVoManager.getSyviDor(
            user,
            -1,
            -1,
            TYPE_CODES.toIntArray(),
            object : DSSSyviDorCallback {
                override fun error(error: DSSNetworkError) {
                    // On error only the state changes, and items keep their previous value.
                    state.postValue(
                        ConsumableEvent(
                            State.Error(Failure.NetworkError(error.message, error.isIgnorableNetworkError()))
                        )
                    )
                }

                override fun success(history: DSSSyviDor) {
                    // For example, three records give three rows, while zero records give a single
                    // EmptyDssHistoryRecord row, so a successful load never publishes an empty
                    // list.
                    if (history.listRecords().size > 0) {
                        history.listRecords().forEach { op ->
                            operations.add(DssHistoryRecord(
                                op.id.toString(),
                                op.operationCode,
                                op.date,
                                op.parameters?.certificateID,
                                op.parameters?.documentInfo
                            ))
                        }
                    } else {
                        operations.add(EmptyDssHistoryRecord())
                    }

                    // postValue can be called from whichever thread runs the callback.
                    items.postValue(operations)
                    state.postValue(ConsumableEvent(State.Success))
                }
            }
        )
    }
}
