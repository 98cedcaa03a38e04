/*
 * Builds the rows of one account's settings screen and runs its backup flow. init and each
 * successful change call updateItems, which reads the stored backup record from settings to pick
 * the backup row. After sign-in, observeBackupFiles looks for this account's file on the drive.
 * submitRecoveryPassword asks the SDK for the profile backup, then backs up the keys one by one,
 * and keeps the joined JSON in backupContent. Then refreshBackupStatus uploads that JSON, or
 * exportBackup writes it to a document, so one of them must come after CREATED. operationState
 * reports each step's outcome to the screen.
 */
package account

import ad.ApplicationSettings
import ad.Backup
import adapter.ChangePinItem
import adapter.ChooseNameItem
import adapter.InfoItem
import adapter.RenewItem
import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.backup.FileBackupItem
import app.certificates.DateTimeUtils
import app.certificates.getLongDateTimeCommaFormatter
import app.coroutines2.DssListLoader
import app.deeplink.StorageType
import app.items.BackupItem
import app.items.CloudServiceItem
import app.items.RemoveAccountItem
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.AccountState.BackupState
import app.ui2.BaseBackupViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.NetworkHandler
import app.ui2.ResourceManager
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.gson.Gson
import dsseventmodel.UserChangedEvent
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import ru.altatro.mydss.v2.R
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.KeyInfo
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoBackupCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserBackupCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback

/**
 * An account's settings: its rows (service, name, PIN, cloud backup, renewal, removal) and the backup of its profile
 * (and, for a service that keeps keys on the phone, its keys) under a recovery password, to the signed-in cloud
 * drive or, with the debug flag, to a local file.
 */
class AccountManagementViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val dssUserItem: DssUserItem,
    private val settings: ApplicationSettings,
    private val resourceManager: ResourceManager,
    private val router: Router,
    gson: Gson,
    mainRepository: DssListLoader,
    networkHandler: NetworkHandler,
) : BaseBackupViewModel(gson, mainRepository, networkHandler) {

    /**
     * The whole list is replaced on each updateItems call, never edited in place.
     */
    val items = MutableLiveData<List<Any>>()
    /**
     * Written with .value, and only inside launchOnMain blocks, including where the trigger is an
     * SDK callback or a background thread.
     */
    val operationState = MutableLiveData<BackupState?>()
    /**
     * Set after the rows are rebuilt, so observers see the new user's rows first.
     */
    val renewedUser = MutableLiveData<DSSUser>()

    /**
     * Read through dssUserItem each time, so once renewUser swaps the user, every later call works
     * on the new one.
     */
    private val user: DSSUser
        get() = dssUserItem.user

    /** The cloud account that holds this account's backup, to sign in to it again for its removal. */
    val backupId: String?
        get() = settings.getBackup(user.dssUserId)?.getAccountEmail()?.ifEmpty { null }

    /** The backup made from the last recovery password, until it is uploaded or exported. */
    private var backupContent: String? = null

    init {
        // Fills items before any observer attaches.
        updateItems()
    }

    /**
     * A stored record whose date is 0 or less counts as no backup and gives the clickable create
     * row. When dssUserItem.info is null, listOfNotNull drops the service row, leaving 6 rows
     * instead of 7.
     */
    private fun updateItems() {
        val backup = settings.getBackup(user.dssUserId)?.takeIf { it.getDate() > 0 }
        items.value = listOfNotNull(
            InfoItem(R.string.account_user, user.userName ?: user.dssUserId.orEmpty()),
            dssUserItem.info?.let { CloudServiceItem(resourceManager.getString(R.string.account_service), it) },
            ChooseNameItem(resourceManager.getString(R.string.account_name), resourceManager.getString(R.string.account_name_change), user.name),
            ChangePinItem(resourceManager.getString(R.string.account_pin), resourceManager.getString(R.string.account_pin_change)),
            if (backup == null) BackupItem(resourceManager.getString(R.string.account_backup), resourceManager.getString(R.string.account_backup_create))
            else BackupItem(
                resourceManager.getString(R.string.account_backup),
                resourceManager.getString(R.string.account_backup_created)
                    .format(getLongDateTimeCommaFormatter().format(DateTimeUtils.toLocalDateTime(backup.getDate()))),
                clickableItem = false
            ),
            RenewItem(R.string.account_renew, resourceManager.getString(R.string.account_renew_action), true),
            RemoveAccountItem(),
        )
    }

    /**
     * Rebuilds every row, not only the backup one, from what settings holds now.
     */
    fun resetBackupItem() = updateItems()

    /** Removes the account from this phone and goes back to the users list. */
    fun deleteUser() {
        SyraVoManager.delete(user)
        // Clears the backup record kept under this id, so backupId and the backup row no longer
        // find it.
        settings.setBackup(user.dssUserId, null)
        router.backTo(null)
    }

    fun renameUser(name: String) {
        val error = SyraVoManager.rename(user, name)
        // Any non-zero type counts as failure and returns before the event and the rebuild.
        if (error.type != 0) return showRenameError(error)
        // Sticky, so a subscriber that registers later still receives the last change.
        EventBus.getDefault().postSticky(UserChangedEvent(user))
        updateItems()
    }

    /** Renews the profile through the SDK's renewal screen; the new user takes the old one's place. */
    fun renewUser(item: DssUserItem) = SyraVoManager.renew(item.user, item.user.name, object : DSSUserCallback {
        override fun success(user: DSSUser) {
            // Set before the main-thread block, so the user getter in updateItems already returns
            // the renewed user.
            dssUserItem.user = user
            launchOnMain {
                updateItems()
                renewedUser.value = user
            }
        }

        // A renewal failure shows the same SDK-failure state that a rename failure does.
        override fun error(error: DSSError) = showRenameError(error)

        override fun error(error: DSSNetworkError) = showNetworkError(error)
    })

    fun showRenameError(error: DSSError) = postState(DownloadState.Error(Failure.DssSdkFailure(error.message)))

    /**
     * Network errors are wrapped like SDK errors, by their message alone.
     */
    fun showNetworkError(error: DSSNetworkError) = postState(DownloadState.Error(Failure.DssSdkFailure(error.message)))

    /** After sign-in: a backup of this account already on the drive is shown; otherwise one can be made. */
    fun observeBackupFiles() = launchOnMain {
        val name = getBackupKey(user.dssUserId)
        // The continuation may be resumed only once. The AtomicBoolean lets only the first of the
        // possible answers through: the listing, its failure callback, a missing storage, or the
        // exception.
        val found = suspendCoroutine<Any?> { cont ->
            val answered = AtomicBoolean()
            val answer = { result: Any? -> if (answered.compareAndSet(false, true)) cont.resume(result) }
            // The listing runs on its own thread. The auth exception caught there is handed back
            // as a value, so the coroutine can map it to a state.
            Thread {
                try {
                    // With no cloud storage the elvis answers null, which ends as CAN_CREATE.
                    cloudStorage?.listBackups({ files -> answer(files.firstOrNull { it.name == name }) }) { answer(null) }
                        ?: answer(null)
                } catch (e: UserRecoverableAuthIOException) {
                    answer(e)
                }
            }.start()
        }
        // Null, or any other value, falls through to CAN_CREATE.
        when (found) {
            is UserRecoverableAuthIOException -> operationState.value = BackupState.AUTH_ERROR
            is app.cloud.CloudBackupFile -> {
                // The key is read as JSON. A key like {"timestamp":5} gives 5, while a key that
                // isn't JSON, or has no timestamp, gives the current time.
                val timestamp = runCatching { JSONObject(found.key).getLong("timestamp") }.getOrDefault(Date().time)
                settings.setBackup(user.dssUserId, Backup(cloudStorage?.getAccountName().orEmpty(), timestamp, false))
                // The record now has a date above 0, so the backup row shows that date and stops
                // being clickable.
                updateItems()
                operationState.value = BackupState.FIND_EXIST
            }
            else -> operationState.value = BackupState.CAN_CREATE
        }
    }

    /** Backs up the profile (and the keys kept on the phone) under the recovery password. */
    fun submitRecoveryPassword(password: String) {
        SyraVoManagerNonQual.createBackup(user, password, object : DSSUserBackupCallback {
            override fun success(profile: String) {
                // backupKeys takes the profile's key list, consumes it and fills the new
                // JSONArray, and calls back only when every key is done.
                backupKeys(password, keysToBackUp(), JSONArray()) { keys ->
                    backupContent = FileBackupItem.toJson(JSONObject(profile), keys).toString()
                    // CREATED is the screen's cue that backupContent is ready to upload or export.
                    launchOnMain { operationState.value = BackupState.CREATED }
                }
            }

            override fun error(error: DSSError) = failCreation(error.message)
        })
    }

    /**
     * Posts both a general error and ERROR_CREATE. Neither a profile failure nor a key failure
     * changes backupContent.
     */
    private fun failCreation(message: String?) {
        postState(DownloadState.Error(Failure.DssSdkFailure(message)))
        launchOnMain { operationState.value = BackupState.ERROR_CREATE }
    }

    /** The keys of the phone's key store, for a service that keeps them there (StorageType.Cloud). */
    private fun keysToBackUp(): MutableList<KeyInfo> =
        if (dssUserItem.info?.storageType == StorageType.Cloud) DSSKeysManagerNonQual.listKeys().filter { it.userId == user.dssUserId }.toMutableList()
        else mutableListOf()

    /**
     * Works through the list recursively, one key per SDK call, each time removing the first key.
     * For keys A and B: A is backed up, done=[a]; then B, done=[a,b]; then the list is empty and
     * onDone([a,b]) runs. If any key fails, onDone is never called.
     */
    private fun backupKeys(password: String, keys: MutableList<KeyInfo>, done: JSONArray, onDone: (JSONArray) -> Unit) {
        val key = keys.removeFirstOrNull() ?: return onDone(done)
        DSSKeysManagerNonQual.createBackup(key, password, object : DSSKeyInfoBackupCallback {
            override fun success(backup: String) = backupKeys(password, keys, done.put(backup), onDone)

            override fun error(error: DSSError) = failCreation(error.message)
        })
    }

    /** Uploads the backup made last to the drive, in place of this account's older ones. */
    fun refreshBackupStatus() = launchOnMain {
        // With nothing made yet, this returns without changing any state.
        val content = backupContent ?: return@launchOnMain
        val name = getBackupKey(user.dssUserId)
        try {
            // A null file id counts as a failed upload and leaves backupContent in place for
            // another try.
            val fileId = requestSignature(name, content, Date())
            if (fileId == null) {
                operationState.value = BackupState.ERROR_UPLOAD
                return@launchOnMain
            }
            // Runs only once the new file has an id, and that id is passed along.
            deleteFilesFromCloudStorage(name, fileId)
            // The stored date is the timestamp inside the uploaded content, the same field
            // observeBackupFiles reads from a file's key.
            settings.setBackup(user.dssUserId, Backup(cloudStorage?.getAccountName().orEmpty(), JSONObject(content).getLong("timestamp"), false))
            // Cleared, so a second call returns early at the null check instead of uploading
            // again.
            backupContent = null
            updateItems()
            operationState.value = BackupState.COMPLETED
        } catch (e: UserRecoverableAuthIOException) {
            // A recoverable auth error lets the screen ask for access again, with backupContent
            // kept.
            operationState.value = BackupState.AUTH_ERROR
        }
    }

    /** Writes the backup made last to the document the person chose. */
    fun exportBackup(context: Context, uri: Uri) = launchOnMain {
        // runCatching turns a null stream, a null backupContent or a write error into false.
        // Unlike an upload, an export leaves backupContent set, so it can be repeated.
        val written = suspendCoroutine<Boolean> { cont ->
            Thread {
                cont.resume(runCatching {
                    context.contentResolver.openOutputStream(uri)!!.use { it.write(backupContent!!.toByteArray()) }
                }.isSuccess)
            }.start()
        }
        // A failed export reports the same state as a failed upload.
        operationState.value = if (written) BackupState.COMPLETED else BackupState.ERROR_UPLOAD
    }

    /** Removes this account's backups from the drive. */
    fun deleteBackupFile() = launchOnMain {
        try {
            // A false result keeps the stored record and rows as they are.
            if (!deleteFilesFromCloudStorage(getBackupKey(user.dssUserId))) {
                operationState.value = BackupState.ERROR_DELETE
                return@launchOnMain
            }
            // Once the record is cleared, the backup row goes back to the clickable create row.
            settings.setBackup(user.dssUserId, null)
            updateItems()
            operationState.value = BackupState.DELETED
        } catch (e: UserRecoverableAuthIOException) {
            operationState.value = BackupState.AUTH_ERROR
        }
    }
}
