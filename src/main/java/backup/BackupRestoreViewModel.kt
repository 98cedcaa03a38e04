/*
 * Restores a DSS user profile and its keys from a backup, and deletes backups from cloud storage.
 * The UI watches state2 for progress and errors, result for SDK failures, and backupList for the
 * cloud listing. A restore needs selectedBackup set first, either by readBackupFile or by the
 * caller. restoreFromBackup then restores the profile and refreshes the user, restores the cloud
 * keys one at a time, and ends in storeUser, which saves the user under a free name and registers
 * the push token. Results from SDK callbacks reach LiveData through launchOnMain.
 */
package backup

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.backup.BackupItem
import app.backup.FileBackupItem
import app.certificates.Logger
import app.certificates.getFileName
import app.certificates.readUriBytes
import app.coroutines2.DssListLoader
import app.deeplink.StorageType
import app.lantavel.DssUserItem
import ad.ApplicationSettings
import ad.Backup
import app.ui2.AccountState
import app.ui2.BaseBackupViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.NetworkHandler
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual
import ru.zaltevio.mydss.sdk.v2.KeyInfo
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoRestorationCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback

class BackupRestoreViewModel(
    private val settings: ApplicationSettings,
    gson: Gson,
    mainRepository: DssListLoader,
    networkHandler: NetworkHandler
) : BaseBackupViewModel(gson, mainRepository, networkHandler) {

    private val _state2 = MutableLiveData<AccountState.BackupState>()
    val state2: MutableLiveData<AccountState.BackupState>
        get() = _state2
    val backupList = MutableLiveData<List<FileBackupItem>>()
    val result = MutableLiveData<Failure>()

    /**
     * Set by readBackupFile when parsing succeeds, or by the caller. restoreFromBackup needs it
     * and its backup to be non-null, and deleteSelectedBackup needs it non-null, because both
     * dereference them with !!.
     */
    var selectedBackup: FileBackupItem? = null
    /**
     * Assigned in storeUser's success callback before the push token is requested.
     */
    var currentUser: DSSUser? = null

    // Appends "_<n>" to the name until it no longer clashes with a stored user.
    private fun uniqueUserName(
        users: List<DSSUser>,
        initialName: String,
        order: Int = 0,
    ): String {
        // Example: if "alice" and "alice_1" are stored, order 0 gives "alice", which clashes, and
        // order 1 gives "alice_1", which also clashes, so order 2 returns "alice_2".
        val name = if (order == 0) initialName else "${initialName}_$order"
        return if (users.any { it.name == name }) uniqueUserName(users, initialName, order + 1)
        else name
    }

    /**
     * A UserRecoverableAuthIOException maps to AUTH_ERROR. Any other exception, and a null one,
     * maps to ERROR_LOAD.
     */
    private fun handleErrorLoadList(e: IOException?) {
        launchOnMain {
        if (e is UserRecoverableAuthIOException)
            _state2.value = AccountState.BackupState.AUTH_ERROR
        else
            _state2.value = AccountState.BackupState.ERROR_LOAD
        }
    }

    /**
     * Final step of a restore. It saves the restored user, records the backup if none is recorded
     * yet, and updates the device info with the push token. A store failure goes to result, not to
     * state2.
     */
    private fun storeUser(dssUser: DSSUser) {
        SyraVoManagerNonQual.store(
            dssUser,
            uniqueUserName(SyraVoManager.listStorage(), dssUser.name),
            object : DSSUserCallback {
                override fun success(dssUser: DSSUser) {
                    // The record holds the cloud account name and the selected backup's timestamp.
                    // This path dereferences cloudStorage, its account name and selectedBackup
                    // with !!, so all of them must be present here.
                    if (!isBackupAvailable) {
                        settings.setBackup(
                            dssUser.dssUserId,
                            Backup(
                                cloudStorage!!.getAccountName()!!,
                                selectedBackup!!.backup!!.timestamp,
                                false
                            )
                        )
                    }
                    currentUser = dssUser
                    // A null token gives ERROR_GET_TOKEN, but the user is already stored by then.
                    // With a token, the device info update ends in COMPLETED whether it succeeds
                    // or fails, so a failed update is only logged.
                    fetchPushToken(settings.getContext()) {
                        if (it != null) {
                            SyraVoManager.updateDeviceInfo(
                                dssUser,
                                it,
                                null,
                                object : DSSUserCallback {
                                    override fun success(dssUser: DSSUser) {
                                        launchOnMain {
                                            _state2.value = AccountState.BackupState.COMPLETED
                                        }
                                    }

                                    override fun error(error: DSSError) {
                                        Logger.logError(
                                            this,
                                            "BackupRestoreViewModel",
                                            "Not update device info for restore user: $error"
                                        )
                                        launchOnMain {
                                            _state2.value = AccountState.BackupState.COMPLETED
                                        }
                                    }

                                    override fun error(error: DSSNetworkError) {
                                        Logger.logError(
                                            this,
                                            "BackupRestoreViewModel",
                                            "Not update device info for restore user: $error"
                                        )
                                        launchOnMain {
                                            _state2.value = AccountState.BackupState.COMPLETED
                                        }
                                    }

                                })
                        } else {
                            launchOnMain { _state2.value = AccountState.BackupState.ERROR_GET_TOKEN }
                        }
                    }
                }

                override fun error(dssError: DSSError) {
                    launchOnMain {
                        result.value = Failure.DssSdkFailure(dssError.message)
                    }
                }

                override fun error(dssError: DSSNetworkError) {
                    launchOnMain {
                        result.value = Failure.DssSdkFailure(dssError.message)
                    }
                }
            }
        )
    }

    /**
     * Restores the profile from backup.profileBackup with recoveryPass, then refreshes the user.
     * If the refreshed user's storage type is Cloud, each key in the backup's keys JSON is
     * restored before storeUser runs. Any failure on the way goes to result, and the user is then
     * not stored.
     */
    fun restoreFromBackup(recoveryPass: String) {
        val backup = selectedBackup!!.backup!!

        // A var captured by the local function below. The refresh callback reassigns it before
        // restoreKeysFromBackup is first called.
        var backups = JSONArray()

        // Restores the keys one by one; the user is stored once none are left.
        fun restoreKeysFromBackup(user: DSSUser) {
            // Always restores the element at index 0 and removes it on success, then calls itself
            // again. Keys are therefore restored strictly in order, one at a time. For example,
            // three keys take three calls and then storeUser. An error stops the chain at that
            // key, and only DSSError has a handler here.
            DSSKeysManagerNonQual.restoreBackup(
                backups.get(0).toString(),
                recoveryPass,
                object : DSSKeyInfoRestorationCallback {
                    override fun success(keyInfo: KeyInfo) {
                        backups.remove(0)
                        if (backups.length() == 0) storeUser(user)
                        else {
                            restoreKeysFromBackup(user)
                        }
                    }

                    override fun error(dssError: DSSError) {
                        launchOnMain {
                            result.value = Failure.DssSdkFailure(dssError.message)
                        }
                    }
                }
            )

        }

        SyraVoManagerNonQual.restoreBackup(
            backup.profileBackup,
            recoveryPass,
            object : DSSUserCallback {
                override fun success(dssUser: DSSUser) {

                    // The first callback does nothing. The second receives the refreshed item,
                    // whose storage type decides whether any keys are restored.
                    DssUserItem(dssUser).refresh(
                        {},
                        {
                            // Only users with Cloud storage get keys parsed from the backup. Any
                            // other storage type restores the profile alone.
                            backups = if (it.info?.storageType == StorageType.Cloud) {
                                JSONArray(selectedBackup!!.backup!!.keys)
                            } else {
                                JSONArray()
                            }

                            // With no keys to restore, the user is stored at once, so
                            // restoreKeysFromBackup never reads index 0 of an empty array.
                            if (backups.length() == 0) {
                                storeUser(dssUser)
                            } else {
                                restoreKeysFromBackup(dssUser)
                            }
                        },
                        { _, errorMessage, _ ->
                            launchOnMain {
                                // A refresh failure carries only its message to result.
                                result.value = Failure.DssSdkFailure(errorMessage)
                            }
                        },
                        mainRepository,
                        viewModelScope,
                        false,
                        onMyDssLost = {
                            Logger.logWarning(
                                this,
                                "BackupRestoreViewModel",
                                "MyDss is lost in fully update user"
                            )
                            loading.value = ConsumableEvent(true)
                        }
                    )
                }

                override fun error(dssError: DSSError) {
                    launchOnMain {
                        result.value = Failure.DssSdkFailure(dssError.message)
                    }
                }

                override fun error(dssError: DSSNetworkError) {
                    launchOnMain {
                        result.value = Failure.DssSdkFailure(dssError.message)
                    }
                }
            }
        )
    }

    /**
     * Loads the backup list through the base class. Success replaces backupList, and failure is
     * mapped by handleErrorLoadList.
     */
    fun loadBackupList() {
        launchOnMain {
            loadDssList({
                backupList.value = it
            }, ::handleErrorLoadList)
        }
    }

    /**
     * Reads the file's name and content, decoding the bytes as UTF-8. It then loads the DSS list
     * and parses the backup against it. On success it sets selectedBackup and CREATED, and on any
     * failure ERROR_LOAD. The error paths before the launch set _state2 directly, so this must run
     * on the main thread.
     */
    fun readBackupFile(context: Context, uri: Uri) {
        val fileContent = try {
            val fileName = context.getFileName(uri)
            val content = context.readUriBytes(uri)?.toString(Charsets.UTF_8)
            Pair(fileName, content)
        } catch (e: IOException) {
            Logger.logException(
                this, "BackupRestoreViewModel",
                "Failed to read file: ", e
            )
            _state2.value = AccountState.BackupState.ERROR_LOAD
            // Pair(null, null) sends a read failure through the null check below. That check logs
            // again and sets ERROR_LOAD a second time.
            Pair(null, null)
        }

        fileContent.also { (fileName, content) ->
            if (fileName == null || content == null) {
                Logger.logError(this, "BackupRestoreViewModel", "Failed to read file")
                _state2.value = AccountState.BackupState.ERROR_LOAD
                // Returns from readBackupFile itself, because `also` is inline.
                return
            }

            launchOnMain {
                mainRepository.loadDssList(
                    { dssList ->
                        val backup = FileBackupItem(
                            id = fileName,
                            fileName = fileName,
                            backup = BackupItem.BackupItemParser.parse(
                                fileName, content,
                                dssList, mainRepository
                            )
                        )
                        if (backup.backup == null) {
                            launchOnMain { _state2.value = AccountState.BackupState.ERROR_LOAD }
                        } else {
                            selectedBackup = backup
                            launchOnMain { _state2.value = AccountState.BackupState.CREATED }
                        }
                    },
                    {
                        // Only DownloadState.Error is reported, and every other state passed here
                        // is ignored.
                        if (it is DownloadState.Error) {
                            Logger.logError(this, "BackupRestoreViewModel", it.toString())
                            launchOnMain { _state2.value = AccountState.BackupState.ERROR_LOAD }
                        }
                    },
                )

            }
        }
    }

    /**
     * Deletes the selected backup's file from cloud storage on the IO dispatcher. It then clears
     * the recorded backup for the backup's uid and updates the list state.
     */
    fun deleteSelectedBackup() = launchOnMain {
        val fileId = selectedBackup!!.id
        val uid = selectedBackup!!.backup?.uid
        val authFailure = try {
            // The value is true only when deleteFile returns true. A null cloudStorage or a false
            // result yields false, which leads to ERROR_DELETE.
            withContext(Dispatchers.IO) { cloudStorage?.deleteFile(fileId) } ?: false
        } catch (e: UserRecoverableAuthIOException) {
            launchOnMain {
                _state2.value = AccountState.BackupState.AUTH_ERROR
            }
            return@launchOnMain
        }
        if (!authFailure) {
            launchOnMain {
                _state2.value = AccountState.BackupState.ERROR_DELETE
            }
            return@launchOnMain
        }

        // Works on a copy of the current list and drops every entry whose id matches the deleted
        // file.
        val newBackups = (backupList.value?.toMutableList() ?: mutableListOf())
            .also { list ->
                list.removeIf { it.id == fileId }
            }

        // Clears the stored backup record for that user, so a later storeUser sees no backup
        // recorded.
        if (uid != null) settings.setBackup(uid, null)
        launchOnMain {
            // When the last backup is gone, LAST_DELETED is set and backupList is left unchanged.
            // Otherwise DELETED is set and the shortened list is published.
            if (newBackups.isEmpty())
                _state2.value = AccountState.BackupState.LAST_DELETED
            else {
                _state2.value = AccountState.BackupState.DELETED
                backupList.value = newBackups
            }
        }
    }

    companion object
}
