/*
 * Backs up to Google Drive's hidden app-data space through one process-wide object. Sign-in starts
 * with getSignInIntent, and the activity result goes to handleSignInResult, which on success calls
 * initDriveService to build the Drive client and remember the email. Every file operation first
 * checks that client and fails softly when it is missing, returning false or null or calling
 * onError, so nothing works until sign-in or a direct initDriveService call. Network errors are
 * logged and become those failure values, while UserRecoverableAuthIOException is logged and
 * rethrown so the caller can handle it.
 */
package app.cloud

import android.content.Context
import android.content.Intent
import app.certificates.Logger
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import ru.altatro.mydss.v2.R

object GoogleDriveStorage: CloudBackupStorage {
    /**
     * Null until initDriveService runs; every method shares it, and each operation uses its null
     * check as the gate.
     */
    private var driveService: Drive? = null
    /**
     * Email of the account passed to initDriveService; it stays null before that call, or if the
     * account gave no email.
     */
    private var accountEmail: String? = null

    /**
     * Success path of handleSignInResult. A null account counts as failure; otherwise the Drive
     * client is built before the callback reports true, so the callback can use the storage at
     * once.
     */
    private fun onSignInResult(callback: (Boolean) -> Unit, context: Context, account: GoogleSignInAccount?) {
        var result = false
        if (account != null) {
            initDriveService(context, account)
            result = true
        }
        callback(result)
    }

    /**
     * Failure path of handleSignInResult; the exception is only logged, and the caller sees false.
     */
    private fun onSignInFailure(callback: (Boolean) -> Unit, e: Exception) {
        Logger.error(this, "GoogleDriveManager",
            "Unable to sign in Google account", e)
        callback(false)
    }

    /**
     * Deletes every app-data file whose name equals name, except the one whose id is excludeId.
     * Example: files A, B and C share the name and excludeId is B, so A and C are deleted. It
     * stops at the first failed deletion and returns false, leaving earlier deletions in place; it
     * returns true when nothing matched.
     */
    @Throws(UserRecoverableAuthIOException::class)
    override fun deleteOthersNamed(name: String, excludeId: String): Boolean {
        if (driveService == null) {
            Logger.warn(this, "GoogleDriveManager", "Google Drive service is not initialized")
            return false
        }
        val files = try {
            driveService!!.files().list()
                .setFields("files(id,name)")
                .setSpaces("appDataFolder")
                .execute().files
        } catch (e: UserRecoverableAuthIOException) {
            // This catch must stay before the IOException one: the auth exception is an
            // IOException subclass and would otherwise be swallowed as a plain false.
            Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
            throw e
        } catch (e: IOException) {
            Logger.error(this, "GoogleDriveManager",
                "Caught exception while trying get file list", e)
            return false
        }
        if (files == null) {
            Logger.notice(this, "GoogleDriveManager", "Files list is null")
            return false
        }
        // The name match is exact and case-sensitive; the exclusion keeps the copy the caller
        // wants to survive.
        val filesToDelete = files.filter { it.name == name }.filter { it.id != excludeId }
        for (file in filesToDelete) {
            try {
                driveService!!.files()
                    .delete(file.id)
                    ?.execute()
            } catch (e: UserRecoverableAuthIOException) {
                Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
                throw e
            } catch (e: Exception) {
                Logger.error(this, "GoogleDriveManager",
                    "Failed to delete file with ID ${file.id}", e)
                return false
            }
        }
        return true
    }

    override fun getAccountName(): String? {
        return accountEmail
    }

    /**
     * Returns true once the delete request completes; an IOException gives false, and an auth
     * problem is rethrown.
     */
    @Throws(UserRecoverableAuthIOException::class)
    override fun deleteFile(fileId: String): Boolean {
        if (driveService == null) {
            Logger.warn(this, "GoogleDriveManager", "Google Drive service is not initialized")
            return false
        }
        return try {
            driveService!!.files()
                .delete(fileId)
                .execute()
            true
        } catch (e: UserRecoverableAuthIOException) {
            Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
            throw e
        } catch (e: IOException) {
            Logger.error(this, "GoogleDriveManager",
                "Failed to delete file with ID $fileId", e)
            false
        }
    }

    /**
     * Uploads content as a JSON file into the app-data folder, with the created and modified times
     * both set to date, and returns the new file id or null. Same-named files are not replaced;
     * passing the returned id as excludeId to deleteOthersNamed leaves only this copy.
     */
    @Throws(UserRecoverableAuthIOException::class)
    override fun createFile(name: String, content: String, date: Date): String? {
        if (driveService == null) {
            Logger.warn(this, "GoogleDriveManager", "Google Drive service is not initialized")
            return null
        }
        try {
            val fileMetadata = File()
                .setName(name)
                .setCreatedTime(DateTime(date))
                .setModifiedTime(DateTime(date))
                .setMimeType("application/json")
                .setParents(listOf("appDataFolder"))
            val fileContent = ByteArrayContent.fromString("application/json", content)
            val file = driveService!!.files()
                .create(fileMetadata, fileContent)
                .execute()

            Logger.info(this, "GoogleDriveManager",
                "Created file with id ${file.id}; size ${file.size}")
            return file.id
        } catch (e: UserRecoverableAuthIOException) {
            Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
            throw e
        } catch (e: Exception) {
            // Any other exception, not only IOException, yields null here.
            Logger.error(this, "GoogleDriveManager", "Cannot create file in drive", e)
            return null
        }
    }

    /**
     * Calls exactly one of onComplete or onError unless an auth exception escapes. Each listed
     * file is downloaded in turn via readFileContent, so the method blocks on the network. A
     * single failed download drops the whole result and reports onError.
     */
    @Throws(UserRecoverableAuthIOException::class)
    override fun listBackups(onComplete: (List<CloudBackupFile>) -> Unit, onError: () -> Unit) {
        if (driveService == null) {
            Logger.warn(this, "GoogleDriveManager", "Google Drive service is not initialized")
            onError()
            return
        }
        try {
            val fileList = driveService!!.files()
                .list()
                .setFields("files(id,name)")
                .setSpaces("appDataFolder")
                .execute()
                .files
            if (fileList == null) {
                Logger.notice(this, "GoogleDriveManager", "Files list is null")
                onError()
            } else {
                val backupList = ArrayList<CloudBackupFile>()
                for (file in fileList) {
                    val content = readFileContent(file.id)
                    if (content != null) {
                        backupList.add(CloudBackupFile(file.id, file.name, content))
                    } else {
                        // Abandons the partial list, so the caller never receives the files read
                        // so far.
                        onError()
                        return
                    }
                }
                onComplete(backupList)
            }
        } catch (e: UserRecoverableAuthIOException) {
            Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
            throw e
        } catch (e: IOException) {
            Logger.error(this, "GoogleDriveManager", "Cannot get list of backups", e)
            onError()
        }

    }

    /**
     * Downloads the whole file body into memory and decodes it as UTF-8. Returns null on an
     * IOException or when the client is missing, and rethrows auth errors.
     */
    fun readFileContent(fileId: String): String? {
        if (driveService == null) {
            Logger.warn(this, "GoogleDriveManager", "Google Drive service is not initialized")
            return null
        }
        return try {
            val outputStream = ByteArrayOutputStream()
            driveService!!.files()
                .get(fileId)
                .executeMediaAndDownloadTo(outputStream)
            val content = outputStream.toByteArray()
            outputStream.close()
            content.toString(Charsets.UTF_8)
        } catch (e: UserRecoverableAuthIOException) {
            Logger.error(this, "GoogleDriveManager", "Auth error in google drive", e)
            throw e
        } catch (e: IOException) {
            Logger.error(this, "GoogleDriveManager",
                "Failed to download file with ID $fileId", e)
            return null
        }
    }

    /**
     * Builds the intent the activity should launch. It requests the email and the Drive app-data
     * scope, the same scope the credential in initDriveService asks for.
     */
    fun getSignInIntent(context: Context): Intent {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
            .build()
        val client = GoogleSignIn.getClient(context, signInOptions)
        return client.signInIntent
    }

    /**
     * Handles the result Intent of the Google sign-in activity.
     *  This will attempt to initialize access to google drive storage and invoke the user callback.
     */
    fun handleSignInResult(context: Context, result: Intent, callback: (Boolean) -> Unit) {
        // Logs every extra of the result before parsing, for diagnostics.
        result.extras?.keySet()?.forEach {
            Logger.verbose(this, "SignInResult[$it] = ${result.extras?.get(it)}")
        }
        // The callback is invoked from the task's listeners, not directly here.
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener {
                onSignInResult(callback, context, it)
            }
            .addOnFailureListener { e -> onSignInFailure(callback, e) }
    }

    /**
     * Can be called without the sign-in flow for an account already signed in. It replaces any
     * earlier client and email, so all later operations act on this account.
     */
    fun initDriveService(context: Context, googleAccount: GoogleSignInAccount) {
        val credential = GoogleAccountCredential.usingOAuth2(context,
            setOf(DriveScopes.DRIVE_APPDATA)
        )
        credential.selectedAccount = googleAccount.account

        driveService = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        )
            .setApplicationName(context.getString(R.string.app_name))
            .setRootUrl(context.getString(R.string.config_url_google_drive))
            .build()
        accountEmail = googleAccount.email
    }
}
