/*
 * Serves as a base for screens that show one account's operations. The account comes from the
 * fragment arguments, and live data comes from the view model of an enclosing DssUserInfoFragment.
 * onViewCreated restores the update counter, lets the subclass build its views and listeners, then
 * subscribes to the user, recent-operation, item and navigation streams. User updates are counted
 * up to three. After that, each update for the same account re-runs onDssUserReady and reloads
 * operations, or reports the lost MyDss holder when no instance exists. Backup reminder clicks and
 * backup events change stored settings and ask the view model to refresh the renew item.
 */
package app.support

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.certificates.LazyValueProperty
import app.certificates.observe
import app.certificates.observeEvent
import app.navigation.Router
import app.ui2.BaseFragment
import app.ui2.ListItem
import app.ui2.DownloadState
import app.scan.DialogRequest
import ad.ApplicationSettings
import ad.Backup
import app.lantavel.DssUserItem
import app.ui.text.DssUserInfoFragment
import app.ui.text.DssUserInfoViewModel
import dsseventmodel.Lifecycle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.zaltevio.mydss.sdk.v2.MyDss

abstract class DssUserFragment<VB : ViewBinding> : BaseFragment<VB> {

    val settingsStore: ApplicationSettings by inject()

    /**
     * Reads the DssUserItem from the arg_dss_user argument. A value of another class throws
     * ClassCastException, and a missing argument fails on the final cast.
     */
    private val dssUserDelegate =
        LazyValueProperty<Fragment, DssUserItem> { thisRef: Fragment ->
            val key = "arg_dss_user"
            val value = thisRef.arguments?.get(key)
            if (value != null && value !is DssUserItem) {
                throw ClassCastException("Property $key has different class type")
            }
            value as DssUserItem
        }
    protected val dssUserItem: DssUserItem by dssUserDelegate
    /**
     * Null when the parent is not a DssUserInfoFragment; then nothing is observed and the click
     * handlers below return early.
     */
    protected val parentCallbacks: DssUserInfoViewModel? by lazy { (parentFragment as? DssUserInfoFragment)?.viewModel }

    // Counts the first user updates; operations are reloaded once three have arrived.
    private var updateCount = 0

    constructor(layout: Int) : super(layout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restored so that recreating the view does not restart counting from zero and delay the
        // reload.
        updateCount = savedInstanceState?.getInt("count_first_updates") ?: 0

        setupViews()
        setupListeners()
        onDssUserReady()
        // Subscribed last, so the subclass views and listeners already exist when the first values
        // arrive.
        observeViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("count_first_updates", updateCount)
    }

    protected abstract fun setupViews()
    protected abstract fun setupListeners()
    protected abstract fun onDssUserReady()

    protected open fun handleRecentOperationsInfo(newRecentOperationsInfo: Array<DSSOperationInfo>?) {
        newRecentOperationsInfo?.let { showRecentOperations(it) }
    }
    protected open fun handleDssOperationItems(items: List<ListItem>?) {
        items?.let { showOperations(it) }
    }
    protected abstract fun showRecentOperations(newRecentOperationsInfo: Array<DSSOperationInfo>)
    protected open fun showOperations(items: List<ListItem>) {}

    private fun observeViewModel() {
        parentCallbacks?.also { vm ->
            observe(this, vm.userItemLiveData) {
                handleDssUser(it)
            }
            observe(this, vm.operationInfosLiveData) { newItem ->
                handleRecentOperationsInfo(newItem)
            }
            observe(this, vm.itemsLiveData) { newItems ->
                handleDssOperationItems(newItems)
            }
            observeEvent(this, vm.navigationLiveData) {
                handleDssOperationState(it)
            }
        }
    }

    private fun handleDssUser(dssUserRefreshedItem: DssUserItem?) {
        // Null updates are ignored and not counted.
        val userInfo = dssUserRefreshedItem?.user ?: return
        // The counter stops at three, so once it gets there every later update for the same
        // account passes the check below. For example, updates 1 and 2 do nothing, while update 3
        // and each one after it reloads.
        if (updateCount < 3) {
            updateCount++
        }

        // Updates for another account still advance the counter but trigger nothing.
        if (userInfo.dssUserId == dssUserItem.user.dssUserId && updateCount == 3) {
            if (MyDss.getInstance() == null) {
                handleMyDssHolderLost()
                return
            } else {
                onDssUserReady()
                parentCallbacks?.loadOperations()
            }
        }
    }

    protected fun handleOnCloseWarningClick() {
        val item = parentCallbacks?.userItemLiveData?.value ?: return
        settingsStore.let {
            val dssId = item.user.dssUserId
            // When no backup is stored for this account, a default Backup is created, so the
            // cleared warning is still saved.
            val backup = settingsStore.getBackup(dssId) ?: Backup("", 0L, false)
            backup.setWarning(false)
            settingsStore.setBackup(dssId, backup)
        }
        parentCallbacks?.updateRenewItem()
    }

    /** A backup was saved or removed in the account's settings: the list shows the reminder as the backup now stands. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleBackupChangedEvent(event: Lifecycle) {
        // Sticky events stay in EventBus until removed; removing it makes this change handled once
        // rather than delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event)
        parentCallbacks?.updateRenewItem()
    }

    protected fun handleOnCreateBackupClick() {
        val item = parentCallbacks?.userItemLiveData?.value ?: return
        // Opens the backup dialog for the current account with creation enabled; nothing happens
        // before the view model holds a user.
        Router.showDialog(
            stateModel,
            DialogRequest(
                item,
                withCreate = true,
            )
        )
    }

    private fun handleDssOperationState(state: DownloadState) {
        // Forcing the counter to three makes the next matching user update reload operations at
        // once.
        updateCount = 3
        handleState(state)
    }
}
