package app.ui.text

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutines2.DssListLoader
import ad.ApplicationSettings
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.ListItem
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager

/**
 * One account: its item as the server last told it (state, certificates, operations), which the panels of
 * app/bellator show and act on. The account is given as the list's item or, from a push or a link, by its user id.
 */
class DssUserInfoViewModel(
    dssUserItem: DssUserItem?,
    dssUserId: String?,
    val operationTransactionId: String?,
    private val loader: DssListLoader,
    val settings: ApplicationSettings,
    private val router: Router,
) : BaseViewModel() {

    val userItemLiveData = MutableLiveData<DssUserItem>()

    val operationInfosLiveData = MutableLiveData<Array<DSSOperationInfo>?>()

    val itemsLiveData = MutableLiveData<List<ListItem>>()

    val navigationLiveData = MutableLiveData<ConsumableEvent<DownloadState>>()

    init {
        (dssUserItem ?: SyraVoManager.listStorage().firstOrNull { it.getDSSUserId() == dssUserId }?.let { DssUserItem(it) })
            ?.let {
                userItemLiveData.value = it
                refreshUserState(openedNow = true)
            }
    }

    /** Asks the server for the account's state, certificates and operations again. */
    fun refreshUserState(openedNow: Boolean = false) {
        val item = userItemLiveData.value ?: return
        item.refresh(
            onRefreshItem = { userItemLiveData.postValue(it.copyWith()) },
            onComplete = { postState(DownloadState.Success) },
            onError = { _, _, _ -> userItemLiveData.postValue(item.copyWith()) },
            mainRepository = loader,
            coroutineScope = viewModelScope,
            clearFields = openedNow,
            onMyDssLost = { postState(DownloadState.Cancelled) },
        )
    }

    /** The user came back changed from an SDK screen (approved, accepted): show it and ask again. */
    fun onUserStatusChanged(user: DSSUser) {
        userItemLiveData.value = userItemLiveData.value?.copyWith(dssUser = user, status = user.status)
        refreshUserState()
    }

    fun loadOperations() = refreshUserState()
}
