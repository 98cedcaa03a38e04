/*
 * Lists account backups from the cloud drive, or takes one from a picked file, then restores the
 * chosen backup with its recovery password. The fragment drives the work and the view model does
 * it. The chosen backup and the signed-in drive live in the view model, so they outlast the trip
 * to the password screen. Results come back through three LiveData (the list, a backup state and a
 * failure) and through a sticky RecoveryPasswordEvent. Each consumed state or failure is set back
 * to null so it is not handled a second time.
 */
package backup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.backup.BackupItemDelegate
import app.backup.FileBackupItem
import app.certificates.LiveDataBinder
import app.certificates.setDataAndNotify
import app.scan.RecoveryPasswordScreen
import app.ui2.AccountState
import app.ui2.AccountState.BackupState
import app.ui2.ErrorDetails
import app.ui2.Failure
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import dsseventmodel.RecoveryPasswordEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.BackupRestoreBinding

/**
 * Restores an account from its backup: the backups on the signed-in cloud drive, or one read from a file; the chosen
 * one opens with its recovery password, and the account stands again in the users list.
 */
class BackupRestoreFragment : AccountState<BackupRestoreBinding>(R.layout.fragment_backup_restore) {

    override val viewModel: BackupRestoreViewModel by viewModel()

    /**
     * The delegate receives the two row actions: asking for the password and deleting the backup.
     */
    private val adapter = ListDelegationAdapter<List<ListItem>>(BackupItemDelegate.create(::askPassword, ::deleteBackup))

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires. A
     * cancelled pick, or a result without a document uri, reads nothing.
     */
    private val openFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { viewModel.readBackupFile(requireContext(), it) }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        BackupRestoreBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { navigateBack() }
        binding.rvItems.layoutManager = LinearLayoutManager(requireContext())
        binding.rvItems.adapter = adapter
        binding.btnReadFile.setOnClickListener {
            openFileLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
        }
        LiveDataBinder.observeNonNull(this, viewModel.backupList, ::showBackups)
        LiveDataBinder.observe(this, viewModel.state2, ::handleBackupState)
        LiveDataBinder.observeNonNull(this, viewModel.result) { failure: Failure ->
            hideLoaderDialog()
            // Clearing the value keeps the same failure from being shown again when the view is
            // recreated and starts observing anew.
            viewModel.result.value = null
            handleFailure(failure)
        }
        // The view comes again after the password screen: the drive is signed in to once.
        if (viewModel.cloudStorage == null) loadBackups()
    }

    /**
     * The loader text names Huawei or Google depending on isHuaweiSignInRequired. Once signed in,
     * the storage is kept in the view model before the list loads, and that stored value prevents
     * a second sign-in later.
     */
    private fun loadBackups() {
        showLoaderDialog()
        updateLoaderDialog(ErrorDetails(getString(
            if (isHuaweiSignInRequired()) R.string.backup_signing_in_huawei else R.string.backup_signing_in_google)))
        signInToCloudStorage(null) {
            viewModel.cloudStorage = it
            viewModel.loadBackupList()
        }
    }

    private fun showBackups(backups: List<FileBackupItem>) {
        hideLoaderDialog()
        adapter.setDataAndNotify(backups)
        // The empty note shows only for an empty list, which includes the case after the last
        // backup was deleted.
        binding.tvEmpty.isVisible = backups.isEmpty()
    }

    private fun askPassword(backup: FileBackupItem) {
        // Kept in the view model for onRecoveryPassword, which runs after the password screen
        // returns.
        viewModel.selectedBackup = backup
        stateModel.navigateTo(RecoveryPasswordScreen(onlyInput = true))
    }

    private fun deleteBackup(backup: FileBackupItem) {
        viewModel.selectedBackup = backup
        showLoaderDialog()
        updateLoaderDialog(ErrorDetails(getString(R.string.backup_removing)))
        viewModel.deleteSelectedBackup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRecoveryPassword(event: RecoveryPasswordEvent) {
        // The event is removed first, so a sticky event is handled only once even when this method
        // returns early. A null password, or no chosen backup, does nothing.
        EventBus.getDefault().removeStickyEvent(event)
        val password = event.recoveryPassword ?: return
        if (viewModel.selectedBackup == null) return
        showLoaderDialog()
        updateLoaderDialog(ErrorDetails(getString(R.string.backup_restoring)))
        viewModel.restoreFromBackup(password)
    }

    private fun handleBackupState(state: BackupState?) {
        when (state) {
            // A backup read from a file waits for its password.
            BackupState.CREATED -> stateModel.navigateTo(RecoveryPasswordScreen(onlyInput = true))
            // Without a push token the account is restored all the same.
            BackupState.COMPLETED, BackupState.ERROR_GET_TOKEN -> {
                hideLoaderDialog()
                showSuccess(getString(R.string.backup_restored))
                stateModel.backTo(null)
            }
            BackupState.LAST_DELETED -> showBackups(emptyList())
            BackupState.DELETED -> hideLoaderDialog()
            BackupState.ERROR_DELETE -> {
                hideLoaderDialog()
                showMessage(getString(R.string.error_removing_backup))
            }
            BackupState.ERROR_LOAD -> {
                hideLoaderDialog()
                showMessage(getString(R.string.error_loading_backups))
            }
            BackupState.AUTH_ERROR -> showSignInError()
            else -> Unit
        }
        // Clearing a handled state keeps it from being handled again when the view is recreated. A
        // null state is left as it is.
        if (state != null) viewModel.state2.value = null
    }

    companion object {
        fun newInstance() = BackupRestoreFragment()
    }
}
