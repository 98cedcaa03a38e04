/*
 * Bridges a CloudBackupStorage to callers: each cloud call runs on a new Thread, and its result
 * comes back either by resuming a suspended coroutine or through callbacks wrapped in
 * launchOnMain. loadDssList chains two loads: first the list from DssListLoader, then the cloud
 * backup listing, parsing every remote file against that list into FileBackupItem values.
 * cloudStorage must be assigned before these calls; while it is null they yield false, null or
 * onError(null).
 */
package app.ui2

import app.backup.BackupItem
import app.backup.FileBackupItem
import app.certificates.ld
import app.cloud.CloudBackupStorage
import app.coroutines2.DssListLoader
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.gson.Gson
import java.io.IOException
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

abstract class BaseBackupViewModel(private val gson: Gson, val mainRepository: DssListLoader, networkHandler: NetworkHandler) : BasePushTokenViewModel(networkHandler) {

    var cloudStorage: CloudBackupStorage? = null
    /**
     * Seeded once from the loader's isAutoLoad flag and exposed read-only through
     * isBackupAvailable.
     */
    private var backupAvailable = mainRepository.isAutoLoad

    val isBackupAvailable
        get() = backupAvailable

    /**
     * Resumes with false when cloudStorage is null; a UserRecoverableAuthIOException is handed to
     * the suspended caller instead of a value.
     */
    suspend fun deleteFilesFromCloudStorage(name: String, userId: String = ""): Boolean = suspendCoroutine { cont ->
        Thread {
            try {
                cont.resume(cloudStorage?.deleteOthersNamed(name, userId) ?: false)
            } catch (ex: UserRecoverableAuthIOException) {
                cont.resumeWithException(ex)
            }
        }.start()
    }

    /**
     * Builds a per-user key by placing userId inside a fixed dotted pattern.
     */
    fun getBackupKey(userId: String) = "ru.safe-tech.mydssv2.$userId.backup"

    suspend fun loadDssList(onComplete: (List<FileBackupItem>) -> Unit, onError: (ex: IOException?) -> Unit) {
        mainRepository.loadDssList({ dssList ->
            Thread {
                try {
                    // Parsing each file needs dssList, so the cloud listing only starts inside the
                    // loader's success callback.
                    cloudStorage?.listBackups({ files ->
                        val listOfDssDataBackupItems = ArrayList<FileBackupItem>()
                        files.forEach { file ->
                            listOfDssDataBackupItems.add(
                                FileBackupItem(
                                    id = file.id, fileName = file.name, backup = BackupItem.BackupItemParser.parse(
                                        file.id,
                                        file.key,
                                        dssList,
                                        mainRepository
                                    )
                                )
                            )
                        }
                        launchOnMain {
                            onComplete(listOfDssDataBackupItems)
                        }
                    }, {
                        launchOnMain {
                            onError(null)
                        }
                    }).let {
                        // Because the call uses ?. before .let, a null here also covers an
                        // unassigned cloudStorage, which is reported as onError(null).
                        if (it == null) {
                            this@BaseBackupViewModel.ld(
                                "BaseBackupViewModel",
                                "Backup cloud storage is not specified"
                            )
                            launchOnMain {
                                onError(null)
                            }
                        }
                    }
                } catch (ex: UserRecoverableAuthIOException) {
                    launchOnMain {
                        onError(ex)
                    }
                }
            }.start()
        }, {
            // Only Error states end the load here; other DownloadState values pass without any
            // callback.
            if (it is DownloadState.Error) {
                this@BaseBackupViewModel.ld("BaseBackupViewModel", it.toString())
                onError(null)
            }
        })
    }

    /**
     * Yields null when cloudStorage is null, otherwise whatever createFile returns for the name,
     * user and date.
     */
    suspend fun requestSignature(name: String, userId: String, date: Date): String? = suspendCoroutine { cont ->
        Thread {
            try {
                cont.resume(cloudStorage?.createFile(name, userId, date))
            } catch (ex: UserRecoverableAuthIOException) {
                cont.resumeWithException(ex)
            }
        }.start()
    }
}
