/*
 * Implements the same backup storage on Huawei Drive's application-data container, again as one
 * process-wide object holding the client and account name. Sign-in runs from getSignInIntent to
 * handleSignInResult, which builds the client with a credential whose refresh path is
 * HuaweiAccessMethod, a silent sign-in that waits on a latch. Unlike the Google version, no auth
 * exception is rethrown: errors are logged and become false, null or onError. Every file operation
 * checks the client first and fails softly when sign-in has not happened.
 */
package app.cloud

import android.content.Context
import android.content.Intent
import app.certificates.Logger
import com.huawei.cloud.base.auth.DriveCredential
import com.huawei.cloud.base.http.ByteArrayContent
import com.huawei.cloud.base.util.DateTime
import com.huawei.cloud.services.drive.Drive
import com.huawei.cloud.services.drive.model.File
import com.huawei.hms.support.api.entity.auth.Scope
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object HuaweiDriveStorage : CloudBackupStorage {
    /**
     * Null until handleSignInResult succeeds; each operation checks it first.
     */
    private var driveService: Drive? = null
    /**
     * Holds the display name of the signed-in account, not its email.
     */
    private var accountName: String? = null

    /**
     * Shared by the interactive sign-in and the silent refresh, so both ask for the same access
     * token, id token and drive app-data scope.
     */
    private fun getAuthParams(): HuaweiIdAuthParams {
        val scopeList = listOf(Scope("https://www.huawei.com/auth/drive.appdata"))
        return HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setAccessToken()
            .setIdToken()
            .setScopeList(scopeList)
            .createParams()
    }

    /**
     * Builds the client from the access token and union id just returned. The credential also gets
     * an access method, so a new token can be fetched later through
     * HuaweiAccessMethod.refreshToken.
     */
    private fun onSignInSuccess(context: Context, account: AuthHuaweiId) {
        accountName = account.displayName
        val token = account.accessToken
        val unionId = account.unionId
        Logger.debug(this, "Huawei access token received; union id = $unionId")
        Logger.debug(this, "Huawei account name: $accountName")

        val credential = DriveCredential.Builder(unionId, createAccessMethod(context)).build()
        credential.accessToken = token
        driveService = Drive.Builder(credential, context).build()
    }

    /**
     * Same contract as the Google version: files in the application-data container named exactly
     * name, except excludeId, are deleted one by one, and the method stops with false at the first
     * failure.
     */
    override fun deleteOthersNamed(name: String, excludeId: String): Boolean {
        if (driveService == null) {
            Logger.warn(this, "HuaweiDriveKitManager",
                "Huawei drive service is not initialized")
            return false
        }
        val files = try {
            driveService!!.files()
                .list()
                .setFields("category,nextCursor,files/id,files/fileName")
                .setContainers("applicationData")
                .execute()
                .files
        } catch (e: IOException) {
            Logger.error(this, "HuaweiDriveKitManager",
                "Caught exception while trying get file list", e)
            return false
        }
        if (files == null) {
            Logger.notice(this, "HuaweiDriveKitManager", "Files list is null")
            return false
        }
        val filesToDelete = files.filter { it.fileName == name }.filter { it.id != excludeId }
        for (file in filesToDelete) {
            try {
                driveService!!.files()
                    .delete(file.id)
                    ?.execute()
                Logger.info(this, "HuaweiDriveKitManager", "Deleted file with ID ${file.id}")
            } catch (e: Exception) {
                Logger.error(this, "HuaweiDriveKitManager",
                    "Failed to delete file with ID ${file.id}", e)
                return false
            }
        }
        return true
    }

    override fun getAccountName(): String? {
        return accountName
    }

    override fun deleteFile(fileId: String): Boolean {
        if (driveService == null) {
            Logger.warn(this, "HuaweiDriveKitManager",
                "Huawei drive service is not initialized")
            return false
        }
        try {
            driveService!!.files()
                .delete(fileId)
                .execute()
            return true
        } catch (e: IOException) {
            Logger.error(this, "HuaweiDriveKitManager",
                "Failed to delete file with ID $fileId", e)
            return false
        }
    }

    /**
     * Returns the new file id, or null on any exception. The created and edited times both take
     * date, and the parent is the application-data container.
     */
    override fun createFile(name: String, content: String, date: Date): String? {
        if (driveService == null) {
            Logger.warn(this, "HuaweiDriveKitManager",
                "Huawei drive service is not initialized")
            return null
        }
        try {
            val fileMetadata = File()
                .setFileName(name)
                .setCreatedTime(DateTime(date))
                .setEditedTime(DateTime(date))
                .setMimeType("application/json")
                .apply { parentFolder = listOf("applicationData") }
            val fileContent = ByteArrayContent.fromString("application/json", content)

            val file = driveService!!.files()
                .create(fileMetadata, fileContent)
                .setFields("")
                .execute()

            Logger.info(this, "HuaweiDriveKitManager",
                "Created file with id ${file.id}; size = ${file.getSize()}")
            return file.id
        } catch (e: Exception) {
            Logger.error(this, "HuaweiDriveKitManager",
                "Cannot create file in huawei drive", e)
            return null
        }
    }

    /**
     * Downloads each listed file with readFileContent. A file whose download fails is skipped
     * rather than aborting the list, so onComplete may get fewer entries than were listed. Only a
     * missing client, a null list or an exception reaches onError.
     */
    override fun listBackups(onComplete: (List<CloudBackupFile>) -> Unit, onError: () -> Unit) {
        if (driveService == null) {
            Logger.warn(this, "HuaweiDriveKitManager",
                "Huawei drive service is not initialized")
            onError()
            return
        }
        try {
            val fileList = driveService!!.files()
                .list()
                .setFields(
                    "category,nextCursor,files/id,files/fileName,files/size"
                )
                .setContainers("applicationData")
                .execute()
                .files
            if (fileList == null) {
                Logger.notice(this, "HuaweiDriveKitManager", "Files list is null")
                onError()
            } else {
                val backupList = ArrayList<CloudBackupFile>()
                for (file in fileList) {
                    val content = readFileContent(file.id)
                    if (content != null) {
                        backupList.add(CloudBackupFile(file.id, file.fileName, content))
                    }
                }
                onComplete(backupList)
            }
        } catch (e: Exception) {
            // Catches every exception, including one thrown by onComplete, which then results in
            // onError being called as well.
            Logger.error(this, "HuaweiDriveKitManager", "Cannot get list of backups", e)
            onError()
        }

    }

    /**
     * Loads the full content into memory and decodes it as UTF-8. Returns null when the client is
     * missing or the download throws an IOException.
     */
    fun readFileContent(fileId: String): String? {
        if (driveService == null) {
            Logger.warn(this, "HuaweiDriveKitManager",
                "Huawei drive service is not initialized")
            return null
        }
        return try {
            val outputStream = ByteArrayOutputStream()
            driveService!!.files()
                .get(fileId)
                .executeContentAndDownloadTo(outputStream)
            val content = outputStream.toByteArray()
            outputStream.close()
            content.toString(Charsets.UTF_8)
        } catch (e: IOException) {
            Logger.error(this, "HuaweiDriveKitManager",
                "Failed to download file with ID $fileId", e)
            return null
        }
    }

    /**
     * Refresh hook for DriveCredential; it holds the context so each refresh can restart the
     * silent sign-in.
     */
    class HuaweiAccessMethod internal constructor(private val context: Context) : DriveCredential.AccessMethod {
        /**
         * Blocks the calling thread for up to 15 s (15000 ms) while the silent sign-in finishes.
         */
        @Throws(InterruptedException::class)
        override fun refreshToken(): String {
            // Mutable box the success listener writes the token into; it stays null on failure.
            val tokenRef = Ref.ObjectRef<String?>()
            // Count of one: whichever listener fires releases the waiting thread.
            val latch = CountDownLatch(1)
            Logger.info(this, "Refreshing huawei token")
            val signInTask = HuaweiIdAuthManager.getService(context, getAuthParams())
                .silentSignIn()
            signInTask.addOnSuccessListener(SilentSignInListener(tokenRef, this, latch))
            signInTask.addOnFailureListener(SilentSignInFailureListener(this, latch))
            // Wait for the silent sign-in listeners to deliver the new token
            latch.await(15000, TimeUnit.MILLISECONDS)
            // Returns an empty string when sign-in failed or the 15 s wait ran out; a token
            // delivered after the timeout is ignored.
            return tokenRef.element ?: ""
        }
    }

    /**
     * Factory used by onSignInSuccess for the credential's refresh hook.
     */
    fun createAccessMethod(context: Context): DriveCredential.AccessMethod {
        return HuaweiAccessMethod(context)
    }

    /**
     * Intent for the interactive sign-in; its result is meant for handleSignInResult.
     */
    fun getSignInIntent(context: Context): Intent {
        return HuaweiIdAuthManager.getService(context, getAuthParams()).signInIntent
    }

    fun handleSignInResult(context: Context, result: Intent, callback: (Boolean) -> Unit) {
        var signInResult = false
        result.extras?.keySet()?.forEach {
            Logger.verbose(this, "SignInResult[$it] = ${result.extras?.get(it)}")
        }
        // The task is checked right away, so the callback runs before this method returns. It gets
        // true only when the account was parsed and the client built.
        val signInTask = HuaweiIdAuthManager.parseAuthResultFromIntent(result)
        if (signInTask.isSuccessful) {
            val account = signInTask.result

            onSignInSuccess(context, account)
            signInResult = true
        } else {
            Logger.warn(this, "HuaweiDriveKitManager", "Failed to sign in Huawei account")
        }
        callback(signInResult)
    }
}
