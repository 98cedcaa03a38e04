package app.ui.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.coroutines2.DssListLoader
import ad.ApplicationSettings
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.ListItem
import android.content.Context
import app.certificates.daysUntilExpiry
import app.certificates.getShortDayMonthYearFormatter
import app.certificates.parseTimeStamp
import app.operations.adapter.ActionItem
import app.operations.adapter.DssOperationItem
import app.operations.adapter.DssRecentOperationsItem
import app.operations.adapter.EmptyOperationItem
import app.operations.adapter.OperationHeaderItem
import org.greenrobot.eventbus.EventBus
import dsseventmodel.DssUserEvent
import ru.altatro.mydss.v2.R
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback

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

    /** The operations list, built from the item as it stands. */
    val itemsLiveData: LiveData<List<ListItem>> = Transformations.map(userItemLiveData) { buildItems(it) }

    val navigationLiveData = MutableLiveData<ConsumableEvent<DownloadState>>()

    /** The operation a push or a `transaction` link named, which opens once the account's operations hold it. */
    private var transactionToOpen = operationTransactionId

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
            onRefreshItem = { it.operationsInfo?.let(operationInfosLiveData::postValue); userItemLiveData.postValue(it.copyWith()) },
            onComplete = { postState(DownloadState.Success); openNamedOperation(it) },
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

    /**
     * The operations list: its header, a row for each pending operation (or the empty row), the recent operations'
     * counts (which open the history) and the backup reminder.
     */
    private fun buildItems(item: DssUserItem): List<ListItem> = buildList {
        val loading = item.operations == null
        add(OperationHeaderItem(showProgress = loading))
        val operations = item.operations.orEmpty()
        operations.forEach { add(DssOperationItem(it.operationId, it, it.documents?.size ?: 0, it.expiresAt, loading)) }
        if (operations.isEmpty() && !loading) add(EmptyOperationItem())
        operationInfosLiveData.value?.let { infos ->
            val running = infos.count { it.state != null && it.state in DSSOperationInfo.State.Created..DSSOperationInfo.State.Processing }
            val failed = infos.count { it.state == DSSOperationInfo.State.Error }
            add(DssRecentOperationsItem(running, infos.size - running - failed, failed))
        }
        // The backup reminder: until a backup is made or the reminder closed (DssUserFragment stores one then).
        if (settings.getBackup(item.user.dssUserId)?.isWarning() != false) add(ActionItem())
    }

    /** The backup reminder was closed: the list again without it. */
    fun updateRenewItem() {
        userItemLiveData.value = userItemLiveData.value
    }

    private fun openNamedOperation(item: DssUserItem) {
        val operation = item.operations?.firstOrNull { it.operationId == transactionToOpen } ?: return
        transactionToOpen = null
        // Posted, so it runs after the item with these operations (posted before it) is the account's.
        launchOnMain { confirmOperationIfUser(operation) }
    }

    /** The SDK's operation screen, when the operation is this account's; the answer reaches the server there. */
    fun confirmOperationIfUser(operation: DSSOperation) {
        val item = userItemLiveData.value ?: return
        if (item.operations?.any { it.operationId == operation.operationId } != true) return
        DSSOperationsManager.confirmOperation(null, item.user, operation, DSSOperationsManager.SignMode.Online, false, false,
            object : DSSApproveRequestNetworkCallback {
                override fun success(request: DSSOperationsManager.ApproveRequest) = operationDone(item.user)
                override fun error(request: DSSOperationsManager.ApproveRequest) = operationDone(item.user)
            })
    }

    private fun operationDone(user: DSSUser) {
        navigationLiveData.postValue(ConsumableEvent(DownloadState.Success))
        EventBus.getDefault().postSticky(DssUserEvent(user))
        refreshUserState()
    }

    /** The user's end of validity when it comes within 30 days. */
    @get:JvmName("expiringSoonDateValue")
    val expiringSoonDate: Long?
        get() = userItemLiveData.value?.user?.takeIf { it.daysUntilExpiry != null }?.notAfter

    fun getExpiringSoonDate(): Long? = expiringSoonDate

    fun formatExpiration(context: Context, date: Long): String =
        context.getString(R.string.user_will_expire, date.parseTimeStamp().format(getShortDayMonthYearFormatter()))

    /** The SDK's renewal screen for the account (a new key under the same names). */
    fun renewUser(item: DssUserItem) = SyraVoManager.renew(null, item.user, item.name, app.ui.DeviceInfo.deviceName(), userCallback)

    /** The SDK's common screen shows the account's changes and sends the person's acceptance. */
    fun acceptAccountChanges(user: DSSUser) = SyraVoManager.acceptAccountChanges(null, user, userCallback)

    fun installCertificateDefault(certificate: DSSCertificate) = installCertificate(certificate)

    /** Installs the certificate on this phone, then shows the account as it stands. */
    fun installCertificate(certificate: DSSCertificate, onDone: () -> Unit = {}) {
        val item = userItemLiveData.value ?: return
        DSSCertificatesManagerNonQual.installCertificate(item.user, certificate, object : DSSUserCallback {
            override fun success(user: DSSUser) { onUserStatusChanged(user); onDone() }
            override fun error(error: DSSError) = postState(DownloadState.Error(app.ui2.Failure.DssSdkFailure(error.message)))
            override fun error(error: DSSNetworkError) = postState(DownloadState.Error(app.ui2.Failure.DssSdkFailure(error.message)))
        })
    }

    private val userCallback = object : DSSUserCallback {
        override fun success(user: DSSUser) = onUserStatusChanged(user)
        override fun error(error: DSSError) = refreshUserState()
        override fun error(error: DSSNetworkError) = refreshUserState()
    }
}
