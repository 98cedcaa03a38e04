/*
 * Declares what a cloud backup provider must offer: creating, listing and deleting named backup
 * files, plus the signed-in account name. The annotated operations may throw a recoverable auth
 * exception, which the caller must handle.
 */
package app.cloud

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import java.util.Date

interface CloudBackupStorage {
    @Throws(UserRecoverableAuthIOException::class)
    fun deleteOthersNamed(name: String, excludeId: String): Boolean
    fun getAccountName(): String?
    @Throws(UserRecoverableAuthIOException::class)
    fun deleteFile(fileId: String): Boolean
    @Throws(UserRecoverableAuthIOException::class)
    fun createFile(name: String, content: String, date: Date): String?
    @Throws(UserRecoverableAuthIOException::class)
    fun listBackups(onComplete: (List<CloudBackupFile>) -> Unit, onError: () -> Unit)
}
