/*
 * Gathers the app's rotated log files from the cache directory into one zip entry of a cache
 * archive, then attaches the archive's FileProvider URI to a share or email intent. Both sendLogs
 * and sendEmail call prepareLogsArchive, which runs createArchive, addLogsToArchive and
 * closeArchive in that order. These steps share archiveUri, zipStream and copyBuffer, which
 * createArchive sets and the later steps read. Failures are logged, and the two public methods
 * report them to the UI as text through logResult. The intent is started even when no archive
 * could be attached.
 */
package app.support

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import app.certificates.Logger
import app.ui2.BaseViewModel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp
import ru.altatro.mydss.v2.app.services.FirebaseMsgService

/**
 * Логика работы со сбором и отправкой логов на сторону.
 */
abstract class DeviceLogsViewModel : BaseViewModel() {

	companion object {
		/**
		 * Only ASCII letters, digits, underscores and hyphens are kept from the brand and the
		 * model, so a model of "Pixel 7" becomes "Pixel7".
		 */
		private val deviceLabel: String = Build.BRAND.replace("[^A-Za-z0-9_-]".toRegex(), "") +
			" " +
			Build.MODEL.replace("[^A-Za-z0-9_-]".toRegex(), "")
		/**
		 * For brand Google, model Pixel 7 and API 33, the single zip entry is named "Google
		 * Pixel7_device_logs_api_33.txt".
		 */
		@Suppress("SpellCheckingInspection")
		private val logFileName: String = deviceLabel + "_device_logs_api_" + Build.VERSION.SDK_INT + ".txt"
	}

	/**
	 * Set by createArchive and returned by prepareLogsArchive as the attachment URI.
	 */
	private var archiveUri: Uri? = null
	/**
	 * Stays null until createArchive succeeds; addLogsToArchive checks it before writing.
	 */
	private var zipStream: ZipOutputStream? = null
	/**
	 * A 2048-byte copy buffer, allocated together with zipStream; its size matches the read length
	 * used in addLogsToArchive.
	 */
	private var copyBuffer: ByteArray? = null

	/**
	 * Holds user-facing error text for the UI to observe; the code here sets it only when
	 * collecting or sending logs fails.
	 */
	val logResult: MutableLiveData<String> = MutableLiveData<String>()

	/**
	 * The name is the same on every call, so deleteOldArchive and createArchive point at the same
	 * file; "Google Pixel 7" keeps its space because whitespace is allowed here.
	 */
	private fun buildArchiveName(): String = BaseApp.getInstance()!!.getString(R.string.app_name) +
		" app logs " +
		"${Build.MANUFACTURER} ${Build.MODEL}".replace("""[^\d\w\s-]""".toRegex(), "") +
		".zip"

	/**
	 * All files go into the one entry named logFileName, so the entry reads as a single continuous
	 * log; createArchive must have run first.
	 */
	private fun addLogsToArchive(logFiles: ArrayList<File>) {
		try {
			if (zipStream == null) {
				Logger.debug(
					this@DeviceLogsViewModel,
					"AppInfoViewModel",
					"No output stream created, cancelling adding logs to archive"
				)
				return
			}
			zipStream!!.putNextEntry(ZipEntry(logFileName))

			// Файлы пишутся в архив от старых к новым
			logFiles.sortWith { a, b ->
				a.lastModified().compareTo(b.lastModified())
			}

			// Each file is copied in 2048-byte chunks until read returns -1; if a file fails
			// partway, the error is logged, the next file is tried, and any bytes already written
			// stay in the entry.
			var count: Int
			for (file in logFiles) {
				try {
					BufferedInputStream(file.inputStream(), 2048).use { buf ->
						count = buf.read(copyBuffer, 0, 2048)
						while (count != -1) {
							@Suppress("BlockingMethodInNonBlockingContext")
							zipStream!!.write(copyBuffer, 0, count)
							count = buf.read(copyBuffer, 0, 2048)
						}
					}
				} catch (e: Exception) {
					Logger.error(
						this@DeviceLogsViewModel,
						"AppInfoViewModel",
						"Cannot add file ${file.absolutePath} to archive",
						e
					)
				}
			}
		} catch (e: Exception) {
			// Catches failures outside the per-file copy, such as putNextEntry throwing.
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Caught exception while writing data to archive", e)
		}
	}

	private fun closeArchive() {
		try {
			// Closing finishes the open entry, writes the zip directory and closes the file
			// stream; without this step the archive would be unreadable.
			zipStream?.close()
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Cannot close archive stream", e)
		}
	}

	/**
	 * Removes any earlier archive with the same name; the result of the delete is only logged.
	 */
	private fun deleteOldArchive() {
		try {
			Logger.info(this@DeviceLogsViewModel, "AppInfoViewModel", "deleteTempLogsArchiveIfAny()")
			val cacheDir = File(BaseApp.getInstance()!!.cacheDir, "logs")
			val archiveName = buildArchiveName()
			val archive = File(cacheDir, archiveName)
			if (archive.exists()) {
				Logger.info(
					this@DeviceLogsViewModel,
					"AppInfoViewModel",
					"Deleting existing archive ${archive.absolutePath}: " + archive.delete()
				)
			}
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Caught exception trying to delete archive", e)
		}
	}

	private fun createArchive() {
		try {
			// Убедимся что стрых архивов удален
			deleteOldArchive()

			val cacheDir = File(BaseApp.getInstance()!!.cacheDir, "logs")
			if (!cacheDir.exists()) {
				// mkdir creates just the "logs" folder inside the existing cache directory; if
				// that fails, no new stream is opened.
				if (!cacheDir.mkdir()) {
					Logger.warning(this@DeviceLogsViewModel, "AppInfoViewModel", "Cannot create logs directory")
					return
				}
			}
			val archive = File(cacheDir, buildArchiveName())
			Logger.info(
				this@DeviceLogsViewModel,
				"AppInfoViewModel",
				"Created temp archive ${archive.absolutePath}: "+ archive.createNewFile()
			)
			// The content URI lets the receiving app read the file once
			// FLAG_GRANT_READ_URI_PERMISSION is granted.
			archiveUri = FileProvider.getUriForFile(
				BaseApp.getInstance()!!,
				BaseApp.getInstance()!!.getString(R.string.file_provider),
				archive
			)

			val fileStream = FileOutputStream(archive, false)
			Logger.info(this@DeviceLogsViewModel, "AppInfoViewModel", "Created archive for logs at: " + archiveUri!!.path)
			zipStream = ZipOutputStream(fileStream)
			copyBuffer = ByteArray(2048)
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Cannot create zip archive", e)
		}
	}

	/**
	 * The base log file must exist, though it may be empty. The rotated files .1 to .4 are added
	 * only if they exist and are not empty. For example, a base file plus non-empty .1 and .3
	 * gives three files. With no base file the method returns null, even if rotated files exist.
	 */
	private fun prepareLogsArchive(): Uri? {
		try {
			val logFiles = ArrayList<File>()
			val cacheDir = BaseApp.getInstance()!!.cacheDir
			var file: File? = File(cacheDir, "mydss_app_logs.txt").takeIf { it.exists() }
			if (file != null) {
				logFiles.add(file)
				for (i in 1..4) {
					file = File(cacheDir, "mydss_app_logs.txt.$i").takeIf { it.exists() && it.length() > 0L }
					if (file != null) logFiles.add(file)
				}
			} else {
				Logger.warning(this@DeviceLogsViewModel, "AppInfoViewModel", "No logs found on the device")
				return null
			}

			createArchive()
			addLogsToArchive(logFiles)
			closeArchive()
			return archiveUri
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Caught exception", e)
		}
		return null
	}

	fun sendLogs(activity: Context) {
		try {
			val intent = Intent(Intent.ACTION_SEND)
			val archiveUri = prepareLogsArchive()
			if (archiveUri != null) {
				Logger.info(this@DeviceLogsViewModel, "AppInfoViewModel", "Adding device logs as attachment: ${archiveUri.path}")
				intent.putExtra(Intent.EXTRA_STREAM, archiveUri)
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				intent.type = "application/zip"
			} else {
				Logger.warning(this@DeviceLogsViewModel, "AppInfoViewModel", "Cannot attach archive with device logs")
				// Without an archive the intent has no type or stream, but it is still started
				// below.
				logResult.value = activity.getString(R.string.help_error_collecting_logs)
			}

			try {
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				logResult.value = activity.getString(R.string.help_error_exception, e.message)
			}
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Caught exception trying to send logs", e)
			logResult.value = activity.getString(R.string.help_error_exception, e.message)
		}
	}

	/**
	 * Example subject: "<app name> Android - <support label> - <device label> Samsung Galaxy (API
	 * 33)". When the manufacturer and brand differ, both are listed.
	 */
	fun sendEmail(activity: Context, address: String) {
		try {
			// Тема письма
			val subject = activity.getString(R.string.app_name) +
				" " + "Android" +
				" - " + activity.getString(R.string.label_appeal_to_support) +
				" - " + activity.getString(R.string.label_device) +
				(if (Build.MANUFACTURER == Build.BRAND) " " + Build.MANUFACTURER
					else " " + Build.MANUFACTURER + " " + Build.BRAND) +
				" " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")"

			// Both branches get mailto data and a SENDTO mailto selector, so the system offers
			// only email apps.
			val intent: Intent = if (FirebaseMsgService.isGooglePlayServicesAvailable(activity)) {
				Intent(Intent.ACTION_SENDTO)
			} else {
				Intent(Intent.ACTION_SEND)
			}
			intent.data = Uri.parse("mailto:")
			intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))

			intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
			intent.putExtra(Intent.EXTRA_SUBJECT, subject)

			val archiveUri = prepareLogsArchive()
			if (archiveUri != null) {
				Logger.info(this@DeviceLogsViewModel, "AppInfoViewModel", "Adding device logs as attachment: ${archiveUri.path}")
				intent.putExtra(Intent.EXTRA_STREAM, archiveUri)
				// The URI is also placed in clipData so that the read-permission flag covers the
				// attachment.
				intent.clipData = ClipData.newRawUri(null, archiveUri)
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			} else {
				Logger.warning(this@DeviceLogsViewModel, "AppInfoViewModel", "Cannot attach archive with device logs")
				logResult.value = activity.getString(R.string.help_error_collecting_logs)
			}

			try {
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				// This message names the address so the user can write to it by hand.
				logResult.value = activity.getString(R.string.help_error_no_email_app, address)
			}
		} catch (e: Exception) {
			Logger.error(this@DeviceLogsViewModel, "AppInfoViewModel", "Caught exception trying to send logs", e)
			logResult.value = activity.getString(R.string.help_error_exception, e.message)
		}
	}
}
