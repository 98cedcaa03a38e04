package app.syravo

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutines2.DssListLoader
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.SyraVoManager

/**
 * The users list: the accounts stored on this device, each refreshed from its server (state, certificates,
 * operations) by DssUserItem.refresh.
 */
class SyraVoViewModel(private val loader: DssListLoader) : BaseViewModel() {

    val items = MutableLiveData<List<DssUserItem>>()

    /** The list's load: Loading, then Success once every account has finished its refresh. */
    val events = MutableLiveData<DownloadState>()

    val holderLost = MutableLiveData<Boolean>()

    private var users: List<DssUserItem> = emptyList()

    private var pending = 0

    init {
        loadUsers()
    }

    fun loadUsers() {
        if (MyDss.getInstance() == null) {
            holderLost.value = true
            return
        }
        users = SyraVoManager.listStorage().map { DssUserItem(it) }
        items.value = users
        pending = users.size
        events.value = if (users.isEmpty()) DownloadState.Success else DownloadState.Loading
        users.forEach { refresh(it) }
    }

    /**
     * The accounts stored now, as the person comes back to the list: a removed one's row goes, a restored or added one's
     * comes (and is asked for its state); the others keep theirs.
     */
    fun showStored() {
        if (MyDss.getInstance() == null) return
        val added = mutableListOf<DssUserItem>()
        val stored = SyraVoManager.listStorage().map { user ->
            users.firstOrNull { it.itemId == user.myDSSKeyID } ?: DssUserItem(user).also { added += it }
        }
        if (stored == users) return
        users = stored
        notifyItems()
        pending += added.size
        added.forEach { refresh(it) }
    }

    private fun refresh(item: DssUserItem) = item.refresh(
        onRefreshItem = { notifyItems() },
        onComplete = { finished() },
        onError = { _, _, _ -> notifyItems(); finished() },
        mainRepository = loader,
        coroutineScope = viewModelScope,
        onMyDssLost = { holderLost.postValue(true) },
    )

    private fun finished() {
        if (--pending == 0) events.postValue(DownloadState.Success)
    }

    /** Shows the rows again, as they now stand (a warning dismissed, an item refreshed). */
    fun notifyItems() = items.postValue(users.toList())

    /** Puts a changed user (a new name, say) in its row. */
    fun replaceUser(user: DSSUser) {
        users = users.map { if (it.itemId == user.myDSSKeyID) it.copyWith(dssUser = user, name = user.name) else it }
        notifyItems()
    }

    /** Refreshes the row of a user whose operations changed. */
    fun updateUserOperations(user: DSSUser) {
        users.firstOrNull { it.itemId == user.myDSSKeyID }?.let {
            pending++
            refresh(it)
        }
    }

    /** Opens the account with the file to sign. */
    fun sendFile(router: Router, item: DssUserItem, uri: Uri) {
        router.navigateTo(DssUserInfo(dssUserItem = item, fileUri = uri))
    }
}
