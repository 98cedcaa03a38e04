/*
 * Downloads a document's binary data through DSSOperationsManager and publishes download
 * percentages and a DownloadState through LiveData, then lets the caller copy the downloaded file
 * into the app cache. downloadDocument fills downloadedFile and signed on success and clears
 * downloadedFile on error, so copyToCache depends on a prior successful download.
 */
package app.ui2

import androidx.lifecycle.MutableLiveData
import app.certificates.isIgnorableNetworkError
import app.certificates.ld
import app.certificates.le
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp

abstract class BaseDocumentViewModel(private val resourceManager: ResourceManager) : BaseViewModel() {
    val status: MutableLiveData<DownloadState> = MutableLiveData()
    var documentName: String? = null

    var signed: Boolean? = null

    val progress = MutableLiveData<Int>()

    var downloadedFile: File? = null

    var signatureSuffix = ".sig"

    /**
     * Exposes the same LiveData instance as progress, not a separate one.
     */
    val documentProgress: MutableLiveData<Int>
        get() {
            return progress
        }

    fun downloadDocument(isSigned: Boolean, dssUser: DSSUser, id: String) {
        // Resets status before the request, so an earlier Success is replaced while this download
        // runs.
        status.value = DownloadState.Cancelled
        DSSOperationsManager.getDocumentBinaryData(dssUser, id, object : DSSGetDocumentBinaryDataCallback {

            override fun success(file: File) {
                downloadedFile = file
                signed = isSigned
                status.value = DownloadState.Success
            }

            override fun onSomeBytesDownloaded(current: Int, bytesSum: Int) {
                // Zero values are skipped, which avoids dividing by zero; the product is computed
                // as Long so large byte counts cannot overflow Int, e.g. 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                if (current > 0 && bytesSum > 0) {
                    progress.postValue((current.toLong() * 100 / bytesSum).toInt())
                }
            }

            override fun error(error: DSSNetworkError) {
                downloadedFile = null
                status.value = DownloadState.Cancelled
                // The error is posted after status is set to Cancelled and carries the SDK
                // message, whether the error counts as ignorable, and a localized fallback text.
                DownloadState.Error(
                    Failure.DssSdkFailure(
                        error.message,
                        error.isIgnorableNetworkError(),
                        resourceManager.getString2(R.string.error_downloading_document)
                    )
                ).postState()
            }
        })
    }

    fun copyToCache(name: String): File? {
        return try {
            // Copies land in a docs folder under the app cache dir; mkdir creates only that one
            // level.
            val internalDocumentsDir = File(BaseApp.getInstance()?.cacheDir, "docs")
            if (!internalDocumentsDir.exists() && !internalDocumentsDir.mkdir()) {
                ld("BaseDocumentViewModel", "Cannot create documents directory")
                null
            } else {
                val internalDocument = File(internalDocumentsDir, name)
                // If downloadedFile is null, the FileInputStream constructor throws, and the catch
                // below turns that into a null result.
                BufferedInputStream(FileInputStream(downloadedFile)).use { sourceInputStream ->
                    BufferedOutputStream(FileOutputStream(internalDocument)).use { destinationOutputStream ->
                        var sourceRead: Int
                        val byteArray = ByteArray(1024)
                        sourceRead = sourceInputStream.read(byteArray)
                        // Copies in 1024-byte chunks until read returns 0 or -1; FileOutputStream
                        // truncates any file already stored under the same name.
                        while (sourceRead > 0) {
                            destinationOutputStream.write(byteArray, 0, sourceRead)
                            destinationOutputStream.flush()
                            sourceRead = sourceInputStream.read(byteArray)
                        }
                    }
                }
                internalDocument
            }
        } catch (ex: Exception) {
            le(
                "BaseDocumentViewModel", "Could not copy downloaded document",
                ex
            )
            null
        }
    }
}
