package app.syravo

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutines2.DssListLoader
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.SyraVoManager

/**
 * The users list: the accounts stored on the phone, each refreshed from its service (state, certificates,
 * operations). An empty list is a valid result: the screen then offers only to add an account.
 */
class SyraVoViewModel(private val dssListLoader: DssListLoader) : BaseViewModel() {

    val items = MutableLiveData<List<DssUserItem>?>()

    /** The load's state: [DownloadState.Cancelled] while it runs, then success or the failure. */
    val events = MutableLiveData<DownloadState>()

    /** Set when the SDK instance is gone and the screen has to start it again. */
    val holderLost = MutableLiveData<Boolean>()

    init {
        loadUsers()
    }

    fun loadUsers() {
        if (MyDss.getInstance() == null) {
            holderLost.postValue(true)
            return
        }
        events.postValue(DownloadState.Cancelled)
        val users = SyraVoManager.listStorage().map { DssUserItem(it) }
        items.value = users
        if (users.isEmpty()) events.postValue(DownloadState.Success)
        users.forEach { refresh(it, clearFields = true) }
    }

    /** A changed user replaces the row with its id and is refreshed. */
    fun replaceUser(user: DSSUser) {
        val item = DssUserItem(user)
        items.value = items.value.orEmpty().map { if (it.itemId == item.itemId) item else it }
        refresh(item, clearFields = true)
    }

    /** The row of this user is refreshed in place, keeping what it shows until the new data comes. */
    fun updateUserOperations(user: DSSUser) {
        items.value.orEmpty().firstOrNull { it.user.myDSSKeyID == user.myDSSKeyID }?.let { refresh(it, clearFields = false) }
    }

    /** Shows the rows again, for a change that is not in the items themselves (a closed warning). */
    fun notifyItems() {
        items.value = items.value
    }

    /** The file goes to the account's screen, which sends it for signing. */
    fun sendFile(router: Router, item: DssUserItem, uri: Uri) {
        router.navigateTo(DssUserInfo(dssUserItem = item, fileUri = uri))
    }

    private fun refresh(item: DssUserItem, clearFields: Boolean) = item.refresh(
        onRefreshItem = ::replaceItem,
        onComplete = {
            replaceItem(it)
            events.postValue(DownloadState.Success)
        },
        onError = { _, message, showAlert ->
            events.postValue(DownloadState.Error(Failure.DssSdkFailure(message, showAlert)))
        },
        mainRepository = dssListLoader,
        coroutineScope = viewModelScope,
        clearFields = clearFields,
        onMyDssLost = { holderLost.postValue(true) },
    )

    /** SDK callbacks may come on any thread; the list is changed on the main thread only. */
    private fun replaceItem(item: DssUserItem) = launchOnMain {
        val current = items.value.orEmpty()
        items.value = if (current.any { it.itemId == item.itemId }) current.map { if (it.itemId == item.itemId) item else it } else current + item
    }
}
