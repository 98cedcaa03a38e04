/*
 * Reads a document from a content Uri, uploads it to the DSS server, lets the user pick a
 * certificate and a processing template, signs the uploaded document and can then download the
 * signed file. Control runs as a chain of SDK callbacks: init reads the file and calls
 * uploadDocument, whose success stores the document id and calls loadSignServerParams, which fills
 * processingTemplates and preselects items. The chosen certificate, template and document id live
 * in SavedStateHandle LiveData that feed canSubmit. submit hands these to signDocument, which
 * keeps the first SignResults, and downloadSignedDocument depends on that stored result.
 */
package app.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import ad.ApplicationSettings
import app.certificates.Logger
import app.certificates.getCertificatesRequiringDevice
import app.certificates.getDisplayName
import app.certificates.getFileName
import app.certificates.isIgnorableNetworkError
import app.certificates.isNotNullOrBlank
import app.certificates.isRecoverableError
import app.certificates.readUriBytes
import app.lantavel.DssUserItem
import app.ui.picker.ListPickerItem
import app.ui2.BaseDocumentViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.NetworkHandler
import app.ui2.ResourceManager
import java.io.File
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.SignParams
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.SignResults
import ru.zaltevio.mydss.sdk.v2.DSSPolicyManager
import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback
import ru.altatro.mydss.v2.R

class UploadDocumentViewModel(
    state: SavedStateHandle,
    private val dssUserItem: DssUserItem,
    private val fileUri: Uri?,
    private val resourceManager: ResourceManager,
    private val applicationSettings: ApplicationSettings,
    @SuppressLint("StaticFieldLeak") private val context: Context,
    private val networkHandler: NetworkHandler
) : BaseDocumentViewModel(resourceManager) {
    /**
     * Cached once from the constructor item and used for every SDK call except submit, which reads
     * dssUserItem.user again.
     */
    private val dssUser = dssUserItem.user

    /**
     * Upload, server-parameter and signing progress are reported separately, each set to Cancelled
     * when its request starts.
     */
    val uploadState: MutableLiveData<DownloadState> = MutableLiveData()
    val serverParamsState: MutableLiveData<DownloadState> = MutableLiveData()
    val signState: MutableLiveData<DownloadState> = MutableLiveData()

    /**
     * Backed by SavedStateHandle under the companion keys, so selections and the uploaded id are
     * kept in the saved state.
     */
    val certificateItem = state.getLiveData<ListPickerItem>(KEY_CERTIFICATE)
    val templateItem = state.getLiveData<ListPickerItem>(KEY_PROCESSING_TEMPLATE)
    val documentId = state.getLiveData<String>(KEY_DOCUMENT_ID)

    /**
     * True only when the certificate key, template key and document id are all non-blank. For
     * example, a chosen certificate, a template with key "" and id "abc" give false. It emits
     * nothing until each of the three sources has emitted once.
     */
    val canSubmit = combineLatest(certificateItem, templateItem, documentId) {
            certificate, template, documentId ->
        certificate?.key.isNotNullOrBlank() && template?.key.isNotNullOrBlank() &&
                documentId.isNotNullOrBlank()
    }

    /**
     * A certificate marked default wins; otherwise the certificate id remembered after the last
     * successful sign is looked up among getCertificates(). The template comes only from the
     * remembered template id. A match replaces what selectSingleItems chose, and no match leaves
     * that choice in place.
     */
    private fun selectDefaults() {
        val templateId = applicationSettings.getLastUploadDocTemplateId(dssUser.dssUserId)
        getCertificates()?.firstOrNull { it.isDefault() }?.also { certificate ->
            certificateItem.value = ListPickerItem(certificate.dssCertificateId!!,
                certificate.getDisplayName(context)!!)
            // While a default certificate exists, the remembered certificate id is reset to null.
            applicationSettings.setLastUploadDocCertificateId(dssUser.dssUserId, null)
        } ?: run {
            val certificateId = applicationSettings.getLastUploadDocCertificateId(dssUser.dssUserId)
            certificateId?.let { id -> getCertificates()?.find { it.dssCertificateId == id } }?.also { certificate ->
                certificateItem.value = ListPickerItem(certificate.dssCertificateId!!,
                    certificate.getDisplayName(context)!!)
            }
        }
        // Template ids are compared as strings because the remembered id is stored as a String.
        templateId?.also { id ->
            processingTemplates.find { it.id.toString() == id }?.also { template ->
                templateItem.value = ListPickerItem(template.id.toString(), template.description ?: "")
            }
        }
    }

    /**
     * Preselects a certificate or a template when the list has exactly one entry. selectDefaults
     * runs after this and may replace the choice.
     */
    private fun selectSingleItems() {
        if(getCertificates()?.size == 1) {
            certificateItem.value = getCertificates()?.firstOrNull()?.let {
                ListPickerItem(it.dssCertificateId!!, it.getDisplayName(context)!!)
            }
        }
        if(processingTemplates.size == 1) {
            templateItem.value = processingTemplates.firstOrNull()?.let {
                ListPickerItem(it.id.toString(), it.description ?: "")
            }
        }
    }

    /**
     * Filled only by loadSignServerParams, which clears it first so a repeated load does not
     * duplicate entries.
     */
    val processingTemplates = ArrayList<DSSSignServerParams.ProcessingTemplateInfo>()
    /**
     * Stays null until a sign call returns at least one result, and downloadSignedDocument reads
     * refId from it.
     */
    var signResults: DSSOperationsManager.SignResults? = null
    /**
     * Recomputed on every call and filtered through getCertificatesRequiringDevice. It is null
     * when the user item has no certificate list.
     */
    fun getCertificates(): List<DSSCertificate>? = dssUserItem.certificates?.let {
        it.getCertificatesRequiringDevice(dssUser)
    }

    fun setCertificateItem(listPickerItem: ListPickerItem) {certificateItem.value = listPickerItem}
    fun setTemplateItem(listPickerItem: ListPickerItem) {templateItem.value = listPickerItem}

    /**
     * Property initializers and init blocks run in textual order, so the LiveData fields and
     * processingTemplates already exist when the upload chain starts here.
     */
    init {
        loadAndUploadFile()
    }

    /**
     * Tells "never emitted" apart from "emitted null", which a nullable value alone cannot
     * express. Only update can change either field.
     */
    private class FlaggedValue<T> {
        var value: T? = null
            private set

        var isSet: Boolean = false
            private set

        fun update(newValue: T) {
            value = newValue
            isSet = true
        }
    }

    /**
     * Produces a LiveData that emits only after all three sources have emitted.
     * After that it emits whenever any source emits, using the latest value
     * of each of the other sources.
     */
    fun <X, Y, Z, R> combineLatest(
        first: LiveData<X>,
        second: LiveData<Y>,
        third: LiveData<Z>,
        combineFunction: (x: X?, y: Y?, z: Z?) -> R?
    ): LiveData<R?> {

        val result = MediatorLiveData<R?>()

        val firstValue = FlaggedValue<X?>()
        val secondValue = FlaggedValue<Y?>()
        val thirdValue = FlaggedValue<Z?>()

        // Sources that have emitted null still count as set. If first emits A and second emits B,
        // nothing is emitted. When third then emits null, the result becomes combineFunction(A, B,
        // null).
        val combine = {
            if (firstValue.isSet && secondValue.isSet && thirdValue.isSet) {
                result.value = combineFunction.invoke(
                    firstValue.value,
                    secondValue.value,
                    thirdValue.value
                )
            }
        }

        // Each listener records its latest value before trying to combine. MediatorLiveData
        // forwards source changes only while the result is observed.
        result.addSource(first) {
            firstValue.update(it)
            combine()
        }

        result.addSource(second) {
            secondValue.update(it)
            combine()
        }

        result.addSource(third) {
            thirdValue.update(it)
            combine()
        }

        return result
    }

    /**
     * A failure here is reported on uploadState with the sending-document message, and
     * serverParamsState keeps its Cancelled value.
     */
    private fun loadSignServerParams() {
        serverParamsState.value = DownloadState.Cancelled
        DSSPolicyManager.getDSSSignParamsExtended(dssUser, object: DSSPolicySignServerNetworkCallback {
            override fun success(serverParams: DSSSignServerParams) {
                processingTemplates.clear()
                processingTemplates.addAll(serverParams.processingTemplates)
                // selectDefaults must run after the templates are stored because it searches
                // processingTemplates. Success is set last, so observers already see the
                // preselected items.
                selectSingleItems()
                selectDefaults()
                serverParamsState.value = DownloadState.Success
            }
            override fun error(error: DSSNetworkError) {
                uploadState.value = DownloadState.Error(
                    Failure.DssSdkFailure(
                        error.message, error.isIgnorableNetworkError(),
                        resourceManager.getString(R.string.error_sending_document)))
            }
        })
    }

    /**
     * Signs exactly one document and keeps only the first returned result.
     */
    private fun signDocument(activity:Activity, dssUser: DSSUser,
                             certificateId: String,
                             processingTemplateId: String,
                             documentId: String) {
        val signParams = SignParams(processingTemplateId, certificateId)
        DSSOperationsManager.signDocuments(activity, dssUser, arrayListOf(documentId), signParams, object : DSSSignResultNetworkCallback {
            override fun success(results: Array<SignResults>) {
                signResults = results.firstOrNull()
                signResults?.also { results ->
                    if (results.status.equals("error", ignoreCase = true) && results.error != null) {
                        postState(DownloadState.Error(
                            Failure.DssSdkFailure(
                                results.errorDescription, true,
                            resourceManager.getString(R.string.error_signing_document))))
                        return
                    }
                    // The selections are remembered per user only after a successful sign.
                    // selectDefaults reads them on the next load.
                    applicationSettings.setLastUploadDocCertificateId(dssUser.dssUserId, certificateId)
                    applicationSettings.setLastUploadDocTemplateId(dssUser.dssUserId, processingTemplateId)
                    signState.value = DownloadState.Success
                }
            }
            override fun error(error: DSSError) {
                postState(DownloadState.Error(
                    Failure.DssSdkFailure(error.message, error.isRecoverableError(),
                    resourceManager.getString(R.string.error_signing_document))))
            }
            override fun error(error: DSSNetworkError) {
                postState(DownloadState.Error(
                    Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError(),
                        resourceManager.getString(R.string.error_signing_document))))
            }
        })
    }

    /**
     * A null file name is sent as an empty string.
     */
    private fun uploadDocument(dssUser: DSSUser, fileName: String?, byteArray: ByteArray?) {
        uploadState.value = DownloadState.Cancelled
        DSSOperationsManager.uploadDocument(dssUser, fileName ?: "", null, null, byteArray,
            object: DSSDocumentIdNetworkCallback {
            override fun success(uploadedId: String) {
                // Setting the id updates saved state and canSubmit. Loading the server parameters
                // only starts after the upload succeeds.
                documentId.value = uploadedId
                uploadState.value = DownloadState.Success
                loadSignServerParams()
            }
            override fun error(error: DSSNetworkError) {
                uploadState.value = DownloadState.Error(Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError(),
                    resourceManager.getString(R.string.error_sending_document)))
            }
        })
    }

    /**
     * The !! throws a NullPointerException if this is called before a sign result with a refId
     * exists.
     */
    fun downloadSignedDocument(signed: Boolean) {
        status.value = DownloadState.Cancelled
        signResults?.refId!!.also { refId ->
            DSSOperationsManager.getDocumentBinaryData(dssUser, refId, object : DSSGetDocumentBinaryDataCallback {
                override fun success(file: File) {
                    this@UploadDocumentViewModel.downloadedFile = file
                    this@UploadDocumentViewModel.signed = signed
                    status.value = DownloadState.Success
                }
                override fun onSomeBytesDownloaded(loaded: Int, total: Int) {
                    if (loaded > 0 && total > 0) {
                        // The product is computed in Long because the Int product can overflow.
                        // For example, 30,000,000 loaded bytes times 100 exceeds Int.MAX_VALUE,
                        // while the Long product divided by a total of 60,000,000 gives 50. The
                        // guard also avoids division by a zero total.
                        progress.postValue((loaded.toLong() * 100 / total).toInt())
                    }
                }
                override fun error(error: DSSNetworkError) {
                    // A failed download clears any previously downloaded file before the error is
                    // posted.
                    this@UploadDocumentViewModel.downloadedFile = null
                    status.value = DownloadState.Cancelled
                    postState(DownloadState.Error(
                        Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError(),
                            resourceManager.getString(R.string.error_downloading_document))))
                }
            })
        }
    }

    /**
     * Does nothing if any of the three values is null. Unlike canSubmit, blank strings are not
     * rejected here.
     */
    fun submit(activity:Activity) {
        val dssUser = dssUserItem.user
        val certificateId = certificateItem.value?.key
        val processingTemplateId = templateItem.value?.key
        val documentId = documentId.value
        if(certificateId != null && processingTemplateId != null && documentId != null) {
            signDocument(activity, dssUser, certificateId,  processingTemplateId, documentId)
        }
    }

    /**
     * Does nothing when no Uri was given, and reports a network failure without reading the file
     * when no connection is available.
     */
    fun loadAndUploadFile() {
        fileUri?.also { fileUri ->
            if(!networkHandler.isNetworkAvailable()) {
                uploadState.value = DownloadState.Error(Failure.NetworkConnectionFailure)
            } else {
                var byteArray: ByteArray? = null
                try {
                    byteArray = context.readUriBytes(fileUri)
                    documentName = context.getFileName(fileUri)
                } catch (e: OutOfMemoryError) {
                    Logger.i(this, TAG, "very large file: $fileUri", e)
                    // The file-too-large error is posted from launchOnIo with postValue rather
                    // than set directly.
                    launchOnIo {
                        uploadState.postValue(DownloadState.Error(Failure.FileTooLargeFailure))
                    }
                } catch (e: Exception) {
                    Logger.i(this, TAG, "not read bytes from file: $fileUri", e)
                    // A read failure is reported as NeverAskFilesFailure when storage read
                    // permission is denied, and otherwise as FileReadFailure.
                    val permissionStatus = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    if (permissionStatus == PackageManager.PERMISSION_DENIED)
                        uploadState.value = DownloadState.Error(Failure.NeverAskFilesFailure)
                    else
                        launchOnIo {
                            uploadState.postValue(DownloadState.Error(Failure.FileReadFailure))
                        }
                }
                // Uploading happens only if the bytes were read, so neither catch path reaches
                // uploadDocument unless readUriBytes had already returned.
                byteArray?.also { uploadDocument(dssUser, documentName, it) }
            }
        }
    }

    /**
     * The KEY_ constants name the SavedStateHandle entries behind certificateItem, templateItem
     * and documentId.
     */
    companion object {
        private const val TAG = "UploadDocumentViewModel"
        const val KEY_CERTIFICATE = "KEY_CERTIFICATE"
        const val KEY_PROCESSING_TEMPLATE = "KEY_PROCESSING_TEMPLATE"
        const val KEY_DOCUMENT_ID = "KEY_DOCUMENT_ID"
    }
}
