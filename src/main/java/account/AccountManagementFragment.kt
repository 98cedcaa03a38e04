/*
 * Shows the account management screen for one user item passed in through the arguments, and runs
 * its backup export, backup removal, rename, PIN change, renewal and account deletion. The view
 * model publishes the list rows, which are bound through a delegation adapter whose delegates call
 * back into this fragment's handlers. The backup flow signs in to cloud storage, gets the recovery
 * password through a sticky bus event, then reacts to view model backup states, ending with a
 * create-document picker whose result is exported. Confirm dialogs report back through onEvent,
 * matched by the same tag used to show them. The shared state is flagAutoCreateBackup, which
 * drives the automatic backup on first load, and viewModel.cloudStorage, which is cleared on auth
 * errors so that the next action signs in again.
 */
package account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.setDataAndNotify
import app.certificates.ContextUtils
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates.Logger
import app.deeplink.BellaTor as Dss
import app.lantavel.DssUserItem
import app.items.backupItemDelegate
import app.items.cloudItemDelegate
import app.items.createRemoveAccountDelegate as createDeleteItemDelegate
import app.profile.ui.ChangeProfileNameDialog
import app.scan.RecoveryPasswordScreen
import app.scan.ServiceCloudInfo as ServiceCloudScreen
import app.ui2.AccountState as BaseBackupFragment
import app.ui2.AccountState.BackupState
import app.ui2.ConfirmDialog
import app.ui2.DialogResult
import app.ui2.ErrorDetails
import app.ui2.PushEvent
import adapter.ChooseNameItem
import adapter.changePinDelegate
import adapter.ChooseNameDelegateFactory
import adapter.createRenewItemDelegate
import adapter.createInfoItemDelegate as infoItemDelegate
import dsseventmodel.Lifecycle
import dsseventmodel.RecoveryPasswordEvent
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback
import ru.altatro.mydss.v2.R
import ui.binding.AccountManagementFragmentBinding

/**
 * Implements NameListener so the rename dialog opened from a list row can hand the new name back
 * to the view model.
 */
class AccountManagementFragment :
    BaseBackupFragment<AccountManagementFragmentBinding>(R.layout.fragment_account_management),
    ChangeProfileNameDialog.NameListener {
    companion object {
        private const val TAG = "AccountManagementFragment"
        /**
         * These keys are written by newInstance and read back by the delegated properties below,
         * so the two must stay in step.
         */
        private const val ARG_DSS_USER = "arg_dss_user"
        private const val ARG_DSS_FLAG_CREATE_BACKUP = "arg_dss_flag_create_backup"
        /**
         * Puts both values into the arguments bundle, so they survive the fragment being
         * recreated; bundleOf throws if DssUserItem is not a type a Bundle can hold.
         */
        fun newInstance(
            dssUserItem: DssUserItem,
            createBackup: Boolean
        ): AccountManagementFragment {
            val fragment = AccountManagementFragment()
            fragment.arguments = bundleOf(
                ARG_DSS_USER to dssUserItem,
                ARG_DSS_FLAG_CREATE_BACKUP to createBackup
            )
            return fragment
        }
    }

    // Reads the argument from the fragment bundle, failing if it is missing or of another type
    val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem
    }
    /**
     * Starts from the argument and is set to false once backup creation fails or the view model
     * reports FIND_EXIST, which stops later automatic backup steps; a missing argument makes the
     * cast throw.
     */
    var flagAutoCreateBackup: Boolean by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_FLAG_CREATE_BACKUP)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $ARG_DSS_FLAG_CREATE_BACKUP has different class type")
        }
        value as Boolean
    }
    /**
     * A new, empty SavedStateHandle is passed instead of one tied to this fragment, so the view
     * model gets no restored values from it.
     */
    override val viewModel: AccountManagementViewModel by viewModel {
        parametersOf(SavedStateHandle(), dssUserItem)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        AccountManagementFragmentBinding.inflate(inflater, container, false)

    /**
     * Each delegate draws one row type and wires its clicks to a handler in this fragment; the
     * adapter is created lazily on its first use in setupView.
     */
    private val adapter: ListDelegationAdapter<List<Any>> by lazy {
        ListDelegationAdapter<List<Any>>(
            infoItemDelegate(),
            cloudItemDelegate(::openCloudServiceInfo),
            ChooseNameDelegateFactory.create(::showChangeProfileNameDialog),
            changePinDelegate(::tryChangePIN),
            backupItemDelegate(::backupResolve, ::showAskToDeleteBackupDialog),
            createDeleteItemDelegate(::showDeleteDialog),
            createRenewItemDelegate(::renewProfile)
        )
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment is started; launchCreateDocument launches it later.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onExportResult(it)
    }

    /**
     * The progress indicator stays visible until the first item list reaches
     * handleDeviceInfoItems.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        observeViewModel()
        updateProgress(true)
    }

    private fun handleDeviceInfoItems(items: List<Any>) {
        updateProgress(false)
        // This is true only while the adapter is still empty, so a first list of, say, 5 rows
        // starts the automatic backup and later lists do not; an empty list keeps it true for the
        // next one.
        val firstPopulated = adapter.itemCount == 0
        adapter.setDataAndNotify(items)
        if (firstPopulated && flagAutoCreateBackup) {
            // The first list comes as the screen starts, while its fragment manager is still at work: the backup
            // (which may open the recovery password screen at once) starts right after.
            binding.root.post { backupResolve() }
        }
    }

    /**
     * Only the OK button of this fragment's own dialogs is handled here; every other tag or button
     * goes to the base class.
     */
    override fun onEvent(event: PushEvent) {
        when {
            event.tag == "delete_account_dialog_tag" &&
                    event.button == DialogResult.OK -> viewModel.deleteUser()
            /* Backup */
            event.tag == "delete_backup_dialog_tag" &&
                    event.button == DialogResult.OK -> {
                // If cloud storage is already signed in, the file is removed at once; otherwise
                // the fragment signs in for viewModel.backupId first and stores the result before
                // removing.
                if (viewModel.cloudStorage != null) {
                    removeBackup()
                } else {
                    signInToCloudStorage(viewModel.backupId) {
                        viewModel.cloudStorage = it
                        removeBackup()
                    }
                }
            }
            // The retry after an upload error asks the view model for the backup status again,
            // which comes back through handleBackupState.
            event.tag == "error_upload_backup_dialog_tag" &&
                    event.button == DialogResult.OK -> {
                showLoaderDialog()
                updateLoaderDialog(ErrorDetails(getString(R.string.backup_creating)))
                requestBackupCreation()
            }
            else -> super.onEvent(event)
        }
    }

    override fun onNameChanged(name: String) {
        viewModel.renameUser(name)
    }

    /**
     * The subscription is sticky, so an event posted before this fragment subscribed is still
     * delivered on the main thread. Removing it stops it from being delivered again, and a null
     * password starts nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleUpdateConfirmDssScreenEvent(
        event: RecoveryPasswordEvent
    ) {
        EventBus.getDefault().removeStickyEvent(event)
        event.recoveryPassword?.let(::startBackupCreation)
    }

    /**
     * operationState may hold null, for example after resetBackupState, so it uses the nullable
     * observer, while items and renewedUser are only passed on when they are non-null.
     */
    fun observeViewModel() {
        LiveDataBinder.observe(this, viewModel.operationState, ::handleBackupState)
        LiveDataBinder.observeNonNull(this, viewModel.items, ::handleDeviceInfoItems)
        LiveDataBinder.observeNonNull(this, viewModel.renewedUser) { _: DSSUser ->
            showProfileRenewed()
        }
    }

    private fun showProfileRenewed() = showSuccess(getString(R.string.profile_renewed))

    private fun openCloudServiceInfo(dss: Dss) {
        stateModel.navigateTo(ServiceCloudScreen(dss))
    }

    private fun renewProfile() = viewModel.renewUser(dssUserItem)

    private fun handleBackupState(state: BackupState?) {
        when (state) {
            // Clearing the storage makes the next backupResolve or backup removal sign in again.
            BackupState.AUTH_ERROR -> {
                viewModel.cloudStorage = null
                showSignInError()
            }
            BackupState.ERROR_CREATE -> {
                flagAutoCreateBackup = false
                hideLoaderDialog()
            }
            // The dialog offers a retry only when no backup is available, since showBackupError
            // gets create = !isBackupAvailable.
            BackupState.ERROR_UPLOAD -> {
                flagAutoCreateBackup = false
                showBackupError(!viewModel.isBackupAvailable)
            }
            BackupState.ERROR_DELETE -> showRemoveError()
            // resetBackupState clears the state and opens the recovery password screen, whose
            // password comes back through handleUpdateConfirmDssScreenEvent.
            BackupState.CAN_CREATE -> resetBackupState()
            // With a backup available, the user picks a target file to export to; otherwise the
            // status is requested again.
            BackupState.CREATED -> {
                if (viewModel.isBackupAvailable) launchCreateDocument()
                else requestBackupCreation()
            }
            BackupState.COMPLETED ->
                showBackupMessage(getString(R.string.message_backup_saved))
            BackupState.DELETED ->
                showBackupMessage(getString(R.string.message_backup_removed))
            BackupState.FIND_EXIST ->
                scrollToLastItem()
            else -> Unit
        }
    }

    /**
     * Besides the sign-in error dialog, the backup item in the view model is reset;
     * isHuaweiSignInRequired picks which message is shown.
     */
    override fun showSignInError() {
        hideLoaderDialog()
        showDialog(
            when {
                isHuaweiSignInRequired() ->
                    getString(R.string.failed_to_sign_in_huawei)
                else ->
                    getString(R.string.failed_to_sign_in_google)
            }, ""
        )
        viewModel.resetBackupItem()
    }

    /**
     * On success with a uri, the method returns before hiding the loader, so the loader stays up
     * while the export runs; a canceled picker or a missing uri ends with the loader hidden.
     */
    private fun onExportResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            if (uri != null) {
                viewModel.exportBackup(requireContext(), uri)
                return
            }
            Logger.debug(
                this,
                TAG,
                "Failed to get uri to file backup from result data: ${result.data}"
            )
            showBackupError()
        }
        hideLoaderDialog()
    }

    /**
     * Asks the system picker to create a plain text file named after the user, so a user named
     * "work" gets "work.txt" as the suggested title.
     */
    private fun launchCreateDocument() = exportLauncher.launch(
        Intent().apply {
            action = Intent.ACTION_CREATE_DOCUMENT
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, "${dssUserItem.user.name}.txt")
        }
    )

    private fun setupView() {
        binding.toolbar.setNavigationOnClickListener(::onNavigationClick)
        binding.rvItems.layoutManager = LinearLayoutManager(getActivity())
        binding.rvItems.adapter = adapter
    }

    private fun onNavigationClick(view: View) = clearRequests()

    private fun showChangeProfileNameDialog(item: ChooseNameItem) {
        // The tag check stops repeated taps from stacking several copies of the dialog; the same
        // guard is used by the other dialogs below.
        if (isDialogAbsent("change_profile_name_dialog_tag")) {
            ChangeProfileNameDialog
                .newInstance(item.getName())
                .show(childFragmentManager, "change_profile_name_dialog_tag")
        }
    }

    /**
     * The tag set here must equal the one checked in onEvent, or the OK press is passed on to the
     * base class.
     */
    private fun showDeleteDialog() {
        if (isDialogAbsent("delete_account_dialog_tag")) {
            val (title, content) = getString(R.string.delete_account) to
                    getString(R.string.delete_account_msg)
            val builder = ConfirmDialog.Builder()
            builder.setStyle(R.style.App_Dialog_OutlinedButton_PositiveRed)
                .setPositiveButton(R.string.delete_action)
                .setNegativeButton(R.string.cancel_action)
                .setTag("delete_account_dialog_tag")
                .setTitle(title)
                .setMessage(content)
                .setCancelable(true)
                .build()
                .show(childFragmentManager, "delete_account_dialog_tag")
        }
    }

    /**
     * With create set, the dialog offers a refresh button under the tag handled in onEvent;
     * without it, it shows a plain OK under "ConfirmationDialog", which this fragment does not
     * handle.
     */
    private fun showBackupError(create: Boolean = false) {
        hideLoaderDialog()
        showDialog(
            content = getString(R.string.error_saving_backup),
            tag = getString(R.string.error),
            posTextRes = if (create) R.string.action_refresh else R.string.ok,
            negTextRes = R.string.cancel,
            pos = create,
            tagDialog = if (create) "error_upload_backup_dialog_tag" else "ConfirmationDialog",
            cancelable = false
        )
    }

    private fun resetBackupState() {
        // Clearing the value means the observer gets null, which does nothing, instead of
        // CAN_CREATE again if the value is delivered to it a second time.
        viewModel.operationState.value = null
        stateModel.navigateTo(RecoveryPasswordScreen(false))
    }

    /**
     * The callback given to showMessage posts a sticky Lifecycle event, and in automatic mode it
     * also clears the navigation stack.
     */
    private fun showBackupMessage(message: String) {
        hideLoaderDialog()
        showMessage(message) {
            EventBus.getDefault().postSticky(Lifecycle)
            if (flagAutoCreateBackup) {
                stateModel.clearStack()
            }
        }
    }

    private fun showAskToDeleteBackupDialog() {
        if (isDialogAbsent("delete_backup_dialog_tag")) {
            val (title, content) = getString(R.string.attention) to
                    getString(R.string.question_backup_removing, dssUserItem.user.name)
            val builder = ConfirmDialog.Builder()
            builder.setStyle(R.style.App_Dialog_OutlinedButton_PositiveRed)
                .setPositiveButton(R.string.delete_action)
                .setNegativeButton(R.string.cancel_action)
                .setTag("delete_backup_dialog_tag")
                .setTitle(title)
                .setMessage(content)
                .setCancelable(true)
                .build()
                .show(childFragmentManager, "delete_backup_dialog_tag")
        }
    }

    private fun tryChangePIN() {
        // The SDK reports back through three callbacks: SDK errors and network errors are logged
        // and passed to the view model, and a success only shows a toast.
        SyraVoManager.changePassword(
            dssUserItem.user,
            true,
            object : DSSUserCallback {
                override fun error(error: DSSError) {
                    Logger.error(
                        this,
                        TAG,
                        "Error when changing password: ${error.message}"
                    )
                    viewModel.showRenameError(error)
                }

                override fun success(user: DSSUser) {
                    // activity is null once the fragment is detached, so a late success shows no
                    // toast instead of failing.
                    activity?.getString(R.string.account_pin_changed)?.let { message ->
                        activity?.let { ContextUtils.showToast(it, message) }
                    }
                }

                override fun error(error: DSSNetworkError) {
                    Logger.error(
                        this,
                        TAG,
                        "Error when changing password: ${error.message}"
                    )
                    viewModel.showNetworkError(error)
                }
            })
    }

    /**
     * Called with the password from the sticky event; the view model's answer arrives as a backup
     * state.
     */
    private fun startBackupCreation(password: String) {
        showLoaderDialog()
        updateLoaderDialog(ErrorDetails(getString(R.string.backup_creating)))
        viewModel.submitRecoveryPassword(password)
    }

    private fun requestBackupCreation() {
        viewModel.refreshBackupStatus()
    }

    /**
     * If a backup is available or cloud storage is already signed in, the flow goes straight to
     * the recovery password screen. Otherwise the fragment signs in with no backup id, stores the
     * storage, and has the view model watch the backup files, whose outcome arrives as a backup
     * state.
     */
    private fun backupResolve() = when {
        viewModel.isBackupAvailable -> {
            resetBackupState()
        }
        viewModel.cloudStorage != null -> {
            resetBackupState()
        }
        else -> {
            showLoaderDialog()
            updateLoaderDialog(
                ErrorDetails(
                    getString(
                        if (isHuaweiSignInRequired()) R.string.backup_signing_in_huawei
                        else R.string.backup_signing_in_google
                    )
                )
            )
            signInToCloudStorage(null) { cloudStorage ->
                viewModel.cloudStorage = cloudStorage
                viewModel.observeBackupFiles()
            }
        }
    }

    /**
     * The loader stays up until DELETED or ERROR_DELETE hides it through showBackupMessage or
     * showRemoveError.
     */
    private fun removeBackup() {
        showLoaderDialog()
        updateLoaderDialog(ErrorDetails(getString(R.string.backup_removing)))
        viewModel.deleteBackupFile()
    }

    private fun showRemoveError() {
        hideLoaderDialog()
        showDialog(
            content = getString(R.string.error_removing_backup),
            tag = ""
        )
    }

    /**
     * Stops the automatic backup, moves the list to its last row and posts the same sticky
     * Lifecycle event as showBackupMessage.
     */
    private fun scrollToLastItem() {
        flagAutoCreateBackup = false
        binding.rvItems.scrollToPosition(adapter.itemCount - 1)
        EventBus.getDefault().postSticky(Lifecycle)
    }
}
