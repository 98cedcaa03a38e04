/*
 * Drives one of two flows set by the intent: approving or declining the documents of a server
 * operation, or signing a given list of documents; it also downloads and renders document pages
 * for viewing. initialize picks the flow, resolveNextState loads the operation or the document
 * descriptions, and confirm, decline or signDocuments lead to a key source check. Key sources
 * other than the local generic one need a PIN through provideKeysPin, and the NFC token path
 * finishes in actionAfterDetectedTag. openDocument sets the shared current document and raw mode
 * that downloadPage and renderPage depend on, and page files are deleted on close, finish or
 * interruption.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;

public class __ui_viewmodels_DSSOperationViewModel extends NfcModel {

    private static final String TAG = "DSSOperationViewModel";

    /**
     * Upper bound for an ARGB_8888 bitmap at 4 bytes per pixel, 100 MiB; renderPage halves the
     * target width until width times height times 4 fits under it.
     */
    private static final int MAX_BITMAP_SIZE = 104857600; // bytes
    /**
     * Subdirectory of the app cache directory where downloadDoc writes its copy of a document.
     */
    private static final String DOWNLOADED_DOCS_SUBDIR = "dsssdk_downloaded_docs";

    private boolean showingOperation; // false -> only signing

    protected boolean isShowingOperation()  {return showingOperation; }

    /**
     * True when the current document is viewed as separately downloaded one-page PDF files, false
     * when one preview PDF holds every page and is read through pdfRenderer.
     */
    private boolean rawMode;

    @Override
    boolean hasPinProtection() {
        return true;
    }

    private String operationId;
    private ArrayList<String> documentIds;
    private DSSOperationsManager.SignMode signMode;
    private boolean signingOffline;
    private DSSOperation operation;
    private DSSOperationsManager.SignParams signParams;
    private List<DSSOperation.DSSDocument> documentsToSign;

    private DSSOperation.DSSDocument currentDocument;
    /**
     * Download tasks of the open document only, so closeDocument can cancel them; openDocument or
     * the single-document skip in resolveNextState must create it before downloadPage runs.
     */
    private ArrayList<AsyncTask> tasks;

    private boolean selectionEnabled;
    private boolean skippingSnippet;
    private boolean checkCertificate;

    /**
     * Chooses which argument of processOperation receives the selected documents: the approved
     * list when true, the declined list when false, with null passed for the other.
     */
    private boolean confirmed;
    private Set<DSSOperation.DSSDocument> selectedDocuments;
    private MutableLiveData<Integer> selectedDocumentsCounter;

    /**
     * Page files per document id; in raw mode one file per page in arrival order, in preview mode
     * a single file with all pages.
     */
    private Map<String, List<File>> pdfPages;
    /**
     * Page count per document id, where 0 means not known yet because no download has answered.
     */
    private HashMap<String, Integer> totalPageCounts;
    /**
     * Observable count of pages ready per document id; raw mode adds one per downloaded page,
     * preview mode jumps straight to the full count.
     */
    private HashMap<String, MutableLiveData<Integer>> downloadedPagesCount;

    private File downloadedFile;
    private PdfRenderer pdfRenderer;

    private List<DSSOperation.Caption> captionList;

    @Override
    protected boolean initialize(Intent intent) {
        // A false result from the base class ends initialization before any extra is read.
        if (super.initialize(intent)) {
            try {
                operationId = intent.getStringExtra("dsssdk_extra_operation_id");
                documentIds = intent.getStringArrayListExtra("dsssdk_extra_document_ids");
                // With both extras present the operation id wins and the document ids stay unused
                // by the signing path.
                if (operationId == null && documentIds == null) {
                    AppLogger.logError(TAG, "Suddenly, both operation id and document ids are null");
                    return false;
                }
                if (operationId != null) {
                    showingOperation = true;
                    // valueOf throws on a missing or unknown name, which the catch below turns
                    // into a false result, as it does for a failed cast of the sign params.
                    signMode = DSSOperationsManager.SignMode.valueOf(intent.getStringExtra("dsssdk_extra_sign_mode"));
                    selectionEnabled = intent.getBooleanExtra("dsssdk_extra_is_selection_enabled", false);
                    skippingSnippet = intent.getBooleanExtra("dsssdk_extra_is_skipping_snippet", false);
                    checkCertificate = intent.getBooleanExtra("dsssdk_extra_check_certificate", false);
                } else {
                    showingOperation = false;
                    signParams = (DSSOperationsManager.SignParams) intent.getSerializableExtra("dsssdk_extra_sign_params");
                    signingOffline = intent.getBooleanExtra("dsssdk_extra_is_signing_offline", false);
                }
            } catch (Exception e) {
                AppLogger.logErrorException(TAG, "Failed to parse given intent", e);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void resolveNextState() {
        AppLogger.logInfo(TAG, "Resolving state, current state: " + getStateValue());
        // Called again after loadOperation succeeds; with the operation now loaded it picks either
        // the direct view of a lone document or state 1.
        if (showingOperation) {
            if (operation == null) {
                loadOperation();
            } else if (operation.getDocuments().length == 1 && skippingSnippet &&
                    (operation.getDocuments()[0].rawViewAvailable || operation.getDocuments()[0].printableViewAvailable)) {
                // Skipping the snippet opens the only document directly, preferring the raw view
                // when both views exist, and needs a fresh task list just as openDocument does.
                currentDocument = operation.getDocuments()[0];
                rawMode = operation.getDocuments()[0].rawViewAvailable;
                tasks = new ArrayList<>();
                setState(2);
            } else {
                setState(1);
            }
        } else {
            // Descriptions are fetched only once; later calls with documentsToSign already set
            // change nothing.
            if (documentIds != null && documentsToSign == null) {
                downloadDocuments();
            }
        }
    }

    private void loadOperation() {
        // Fetches the operation list for this id, then scans it because the match is made here on
        // operationId, not trusted to the request.
        setState(-2);
        DSSOperationsManager.getOperationsList(user, null, operationId, new DSSOperationsNetworkCallback() {

            @Override
            public void onTaskCreated(AsyncTask asyncTask) {
                addTask(asyncTask);
            }

            @Override
            public void error(DSSNetworkError dssError) {
                closeWithError(dssError);
            }

            @Override
            public void success(DSSOperation[] dssOperations) {
                for (DSSOperation operation1 : dssOperations) {
                    if (operationId.equals(operation1.operationId)) {
                        AppLogger.logInfo(TAG, "Reloaded operation, moving to showing");
                        operation = operation1;
                        for (DSSOperation.DSSDocument document : operation.getDocuments()) {
                            // Any document without either a printable or a raw view makes the
                            // whole operation fail, since it could not be shown to the user.
                            if (!document.printableViewAvailable && !document.rawViewAvailable) {
                                closeWithError(new DSSNetworkError(13));
                                return;
                            }
                        }
                        DSSOperation.DSSOperationDescription operationDescription = operation.getDescription();
                        if (operationDescription != null) {
                            // When the structured caption yields nothing, the raw caption text is
                            // shown as a single labelled entry, and an empty caption leaves the
                            // list empty.
                            captionList = new ArrayList<>(operationDescription.parseCaption());
                            if (captionList.isEmpty()) {
                                AppLogger.logWarn(TAG, "Failed to parse caption");
                                if (operationDescription.getCaption() != null && !operationDescription.getCaption().isEmpty()) {
                                    captionList.add(new DSSOperation.Caption(getString(R.string.dsssdk_label_operation_info), operationDescription.getCaption()));
                                }
                            }
                        } else {
                            captionList = null;
                        }
                        // Every document starts selected, so confirming without touching the
                        // selection covers the whole operation.
                        getSelectedDocuments().addAll(Arrays.asList(operation.getDocuments()));
                        getSelectedDocumentsCounter().setValue(getSelectedDocuments().size());
                        // resolveNextState right after sees a loaded operation and moves on to the
                        // document view or the list.
                        setState(-3);
                        resolveNextState();
                        return;
                    }
                }
                AppLogger.logWarn(TAG, "Operation with id " + operationId + " not found, quitting");
                // Reached only when no returned operation carries the requested id.
                closeWithError(new DSSNetworkError(41));
            }
        });
    }

    private void downloadDocuments() {
        setState(-2);
        // One request per id runs at once; results are appended in the order they arrive, which
        // may differ from the order of documentIds.
        documentsToSign = new ArrayList<>();
        for (String documentId : documentIds) {
            DSSOperationsManager.getDocumentDescription(user, documentId, new DSSDocumentNetworkCallback() {

                @Override
                public void onTaskCreated(AsyncTask asyncTask) {
                    addTask(asyncTask);
                }

                @Override
                public void error(DSSNetworkError dssError) {
                    closeWithError(dssError);
                }

                @Override
                public void success(DSSOperation.DSSDocument document) {
                    documentsToSign.add(document);
                    AppLogger.logInfo(TAG, "Downloaded " + documentsToSign.size() + " documents");
                    // Moves on only after the last description arrives; any single failure closes
                    // the screen through closeWithError instead.
                    if (documentsToSign.size() == documentIds.size()) {
                        setState(1);
                    }
                }
            });
        }
    }

    @Override
    protected void actionAfterDetectedTag() {
        AppLogger.logInfo(TAG, "Action after detected tag");
        // Uses the keysSource that provideKeysPin stored for the NFC token, since the local
        // instance PIN path has already run the request itself.
        if (isShowingOperation()) {
            DSSOperationsManagerNonQual.processOperation(user, operation, confirmed ? new ArrayList<>(selectedDocuments) : null, !confirmed ? new ArrayList<>(selectedDocuments) : null, signMode, keysSource,
                    new DSSApproveRequestNetworkCallback() {

                        @Override
                        public void onTaskCreated(AsyncTask asyncTask) {
                            addTask(asyncTask);
                        }

                        @Override
                        public void error(DSSOperationsManager.ApproveRequest approveRequest) {
                            // An offline error comes from the token itself and may be a wrong card
                            // password, so it gets the retry handling; other failures go back to
                            // the caller.
                            if (approveRequest.offlineError != null) {
                                handleKeyPairError(approveRequest.offlineError, operation.certificateId);
                            } else {
                                finishWithError(approveRequest);
                            }
                        }

                        @Override
                        public void success(DSSOperationsManager.ApproveRequest approveRequest) {
                            // Set by handleKeyPairError or provideKeysPin; after a successful use
                            // of the token the PIN protection item is stored again for this key.
                            if (needsProtectionRenewal) {
                                AppLogger.logInfo(TAG, "New fingerprint was required");
                                updateProtectionItem(operation.certificateId);
                            }
                            finishWithSuccess(approveRequest);
                        }
                    });
        } else {
            DSSOperationsManagerNonQual.signDocuments(user, documentsToSign, signParams,
                    keysSource, new DSSSignResultNetworkCallback() {

                        @Override
                        public void onTaskCreated(AsyncTask asyncTask) {
                            addTask(asyncTask);
                        }

                        @Override
                        public void error(DSSNetworkError dssError) {
                            closeWithError(dssError);
                        }

                        @Override
                        public void error(DSSError dssError) {
                            handleKeyPairError(dssError, signParams.getCertId());
                        }

                        @Override
                        public void success(DSSOperationsManager.SignResults[] signResults) {
                            if (needsProtectionRenewal) {
                                AppLogger.logInfo(TAG, "New fingerprint is required");
                                updateProtectionItem(signParams.getCertId());
                            }
                            finishWithSuccess(signResults);
                        }
                    });
        }
    }

    /**
     * Only a wrong password on an NFC token (error type 5) gets a retry: the stored protection
     * item for the token is removed, renewal is flagged and the OK button asks for the PIN again;
     * everything else, including a failed removal, closes with the error.
     */
    private void handleKeyPairError(DSSError dssError, String certId) {
        AppLogger.logInfo(TAG, "Key pair does not exist");
        if (keysSource instanceof KeysSourceRutokenNFC && dssError.getType() == 5) {
            AppLogger.logInfo(TAG, "Password for card incorrect");
            KeyInfo keyInfo = findKeyInfo(certId);
            if (keyInfo != null) {
                if (_StorageManager.getInstance().removeProtectionItem(getSerialNumber(
                        keyInfo.containerName))) {
                    needsProtectionRenewal = true;
                    setMessage(new DialogMessageBuilder()
                            .setTitle(dssError.getMessage())
                            .setPrimaryAction(getString(R.string.dsssdk_action_ok), this::requestKeysPin));
                    return;
                }
            } else {
                AppLogger.logWarn(TAG, "Key pair does not exist");
            }
        }
        closeWithError(dssError);
    }

    // Stores the protection item under the serial number of the key container used for the certificate
    private void updateProtectionItem(String certId) {
        if (protectionItem != null) {
            KeyInfo keyInfo = findKeyInfo(certId);
            if (keyInfo == null) {
                AppLogger.logWarn(TAG, "Key pair does not exist");
            } else {
                String serialNumber = getSerialNumber(keyInfo.containerName);
                if (serialNumber != null) {
                    protectionItem.setName(serialNumber);
                    _StorageManager.getInstance().storeProtectionItem(protectionItem);
                } else {
                    AppLogger.logWarn(TAG, "Failed to get serial number for " + keyInfo.containerName);
                }
            }
        }
    }

    /**
     * Each change of the selection also pushes the new size to the observed counter so the UI can
     * react, for example to an empty selection.
     */
    protected void selectDocument(DSSOperation.DSSDocument document) {
        AppLogger.logInfo(TAG, "Selected document " + document.id);
        getSelectedDocuments().add(document);
        getSelectedDocumentsCounter().setValue(getSelectedDocuments().size());
    }

    protected void unselectDocument(DSSOperation.DSSDocument document) {
        AppLogger.logInfo(TAG, "Unselected document " + document.id);
        getSelectedDocuments().remove(document);
        getSelectedDocumentsCounter().setValue(getSelectedDocuments().size());
    }

    protected void confirmOperation() {
        confirmed = true;
        process();
    }

    /**
     * Nothing happens until the user answers yes; the no button runs doNothing and leaves the
     * selection and state as they were.
     */
    protected void declineOperation() {
        confirmed = false;
        setMessage(new DialogMessageBuilder()
                .setDescription(getString(R.string.dsssdk_question_decline_docs))
                .setPrimaryAction(getString(R.string.dsssdk_action_yes), this::continueProcessing)
                .setSecondaryAction(getString(R.string.dsssdk_action_no), __ui_viewmodels_DSSOperationViewModel::doNothing));
    }

    private void continueProcessing() {
        confirmed = false;
        process();
    }

    /**
     * Operation flow only, since it reads operation.certificateId; sign documents uses signParams
     * instead.
     */
    protected void process() {
        if (checkKey()) {
            keysSourceIdentifier = DSSKeysManagerNonQual.getKeysSourceIdentifier(user, operation.certificateId);
            // Tokens and protected local keys need a PIN first, and the request resumes in
            // provideKeysPin; the local generic source, or an unknown one, signs at once without a
            // PIN.
            if (keysSourceIdentifier != null && !keysSourceIdentifier.equals(
                    KeysSourceIdentifier.localGeneric)) {
                requestPinForKeys(CredentialsType.REQUIRED_PIN_FOR_KEYS);
            } else {
                setState(-2);
                KeysSourceLocalGeneric keysSourceLocalGeneric = new KeysSourceLocalGeneric();
                DSSOperationsManagerNonQual.processOperation(user, operation, confirmed ? new ArrayList<>(selectedDocuments) : null, !confirmed ? new ArrayList<>(selectedDocuments) : null, signMode, keysSourceLocalGeneric,
                        new DSSApproveRequestNetworkCallback() {

                            @Override
                            public void onTaskCreated(AsyncTask asyncTask) {
                                addTask(asyncTask);
                            }

                            @Override
                            public void error(DSSOperationsManager.ApproveRequest approveRequest) {
                                finishWithError(approveRequest);
                            }

                            @Override
                            public void success(DSSOperationsManager.ApproveRequest approveRequest) {
                                finishWithSuccess(approveRequest);
                            }
                        });
            }
        }
    }

    private void requestKeysPin() {
        requestPinForKeys(CredentialsType.REQUIRED_PIN_FOR_KEYS);
    }

    protected void closeDocument() {
        try {
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            // Cancels only this document's downloads; tasks registered through addTask for other
            // work are left alone.
            for (AsyncTask task : tasks) {
                task.cancel();
            }
            // deleteDownloadedPages removes the files of every document in pdfPages, not only this
            // one, so the map entries of every document are dropped as well.
            if (currentDocument.rawViewAvailable && currentDocument.printableViewAvailable) {
                deleteDownloadedPages();
                getDownloadedPagesCount().clear();
                getPdfPages().clear();
            }
            currentDocument = null;
            tasks = null;
            AppLogger.logDebug(TAG, "current document set to null");
            // An exception above skips the reset and the state change and is only logged.
            setState(4);
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to close document", e);
        }
    }

    protected void signDocuments() {
        if (checkKey()) {
            // Offline signing needs no key source and no PIN and always delivers an
            // ApproveRequest, matching isResultDeliveredAsApproveRequest.
            if (signingOffline) {
                setState(-2);
                DSSOperationsManagerNonQual.signDocumentsOffline(user, documentsToSign, signParams, new DSSApproveRequestNetworkCallback() {

                    @Override
                    public void onTaskCreated(AsyncTask asyncTask) {
                        addTask(asyncTask);
                    }

                    @Override
                    public void error(DSSOperationsManager.ApproveRequest approveRequest) {
                        finishWithError(approveRequest);
                    }

                    @Override
                    public void success(DSSOperationsManager.ApproveRequest approveRequest) {
                        finishWithSuccess(approveRequest);
                    }
                });
            } else {
                // Same key source decision as process, but keyed by the certificate in signParams.
                keysSourceIdentifier = DSSKeysManagerNonQual.getKeysSourceIdentifier(user, signParams.getCertId());
                if (keysSourceIdentifier != null && !keysSourceIdentifier.equals(
                        KeysSourceIdentifier.localGeneric)) {
                    requestPinForKeys(CredentialsType.REQUIRED_PIN_FOR_KEYS);
                } else {
                    setState(-2);
                    KeysSourceLocalGeneric keysSourceLocalGeneric = new KeysSourceLocalGeneric();
                    DSSOperationsManagerNonQual.signDocuments(user, documentsToSign, signParams, keysSourceLocalGeneric,
                            new DSSSignResultNetworkCallback() {

                                @Override
                                public void onTaskCreated(AsyncTask asyncTask) {
                                    addTask(asyncTask);
                                }

                                @Override
                                public void error(DSSNetworkError dssError) {
                                    closeWithError(dssError);
                                }

                                @Override
                                public void error(DSSError dssError) {
                                    closeWithError(dssError);
                                }

                                @Override
                                public void success(DSSOperationsManager.SignResults[] signResults) {
                                    finishWithSuccess(signResults);
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void provideKeysPin(String pin) {
        // A local instance key is used right away with the PIN; any other source is taken to be an
        // NFC token, whose PIN is only stored here for actionAfterDetectedTag.
        if (keysSourceIdentifier.equals(KeysSourceIdentifier.localInstance)) {
            setState(-2);
            keysSource = new PinKeysSource(pin);
            if (isShowingOperation()) {
                DSSOperationsManagerNonQual.processOperation(user, operation, confirmed ? new ArrayList<>(selectedDocuments) : null, !confirmed ? new ArrayList<>(selectedDocuments) : null, signMode, keysSource,
                        new DSSApproveRequestNetworkCallback() {

                            @Override
                            public void onTaskCreated(AsyncTask asyncTask) {
                                addTask(asyncTask);
                            }

                            @Override
                            public void error(DSSOperationsManager.ApproveRequest approveRequest) {
                                finishWithError(approveRequest);
                            }

                            @Override
                            public void success(DSSOperationsManager.ApproveRequest approveRequest) {
                                finishWithSuccess(approveRequest);
                            }
                        });
            } else {
                DSSOperationsManagerNonQual.signDocuments(user, documentsToSign, signParams, keysSource,
                        new DSSSignResultNetworkCallback() {

                            @Override
                            public void onTaskCreated(AsyncTask asyncTask) {
                                addTask(asyncTask);
                            }

                            @Override
                            public void error(DSSNetworkError dssError) {
                                closeWithError(dssError);
                            }

                            @Override
                            public void error(DSSError dssError) {
                                closeWithError(dssError);
                            }

                            @Override
                            public void success(DSSOperationsManager.SignResults[] signResults) {
                                finishWithSuccess(signResults);
                            }
                        });
            }
        } else {
            keysSource = new KeysSourceRutokenNFC(pin);
            // The OR keeps a renewal already flagged by handleKeyPairError and adds one when no
            // fingerprint protection is stored for this key.
            needsProtectionRenewal |= !isFingerprintForPin();
            if (needsProtectionRenewal) {
                // State -30 is chosen only when renewal is needed and biometry is available; in
                // every other case the flow goes to state -26.
                if (BiometryKeyHelper.getInstance().isBiometryAvailable()) {
                    setState(-30);
                } else {
                    setState(-26);
                }
            } else {
                setState(-26);
            }
        }
    }

    @Override
    protected boolean isResultDeliveredAsApproveRequest() {
        // Online direct signing is the only flow that delivers SignResults instead of an
        // ApproveRequest.
        return isShowingOperation() || signingOffline;
    }

    private static void doNothing() {
    }

    protected boolean isSkippingSnippet() {
        return operation != null && skippingSnippet;
    }

    protected boolean isSelectionEnabled() {
        // Selection is offered only when there is something to choose between, so a single
        // document can never be deselected.
        return operation != null && selectionEnabled && operation.getDocuments().length > 1;
    }

    /**
     * Page files are removed before the result leaves, so nothing downloaded for viewing outlives
     * the screen; the same holds for both other finish methods.
     */
    protected void finishWithSuccess(DSSOperationsManager.ApproveRequest approveRequest) {
        deleteDownloadedPages();
        setState(-1);
        __ui_Coordinator.getInstance().deliverApproveRequestResult(approveRequest);
    }

    protected void finishWithError(DSSOperationsManager.ApproveRequest approveRequest) {
        deleteDownloadedPages();
        setState(-1);
        __ui_Coordinator.getInstance().deliverApproveRequestError(approveRequest);
    }

    protected void finishWithSuccess(DSSOperationsManager.SignResults[] signResults) {
        deleteDownloadedPages();
        setState(-1);
        __ui_Coordinator.getInstance().deliverSignResults(signResults);
    }

    /**
     * Creates an empty list on first use so callers never get null, even when the operation had no
     * description.
     */
    protected List<DSSOperation.Caption> getCaptionList() {
        if (captionList == null) {
            captionList = new ArrayList<>();
        }
        return captionList;
    }

    protected DSSOperation.DSSDocument getCurrentDocument() {
        return currentDocument;
    }

    protected Map<String, List<File>> getPdfPages() {
        if (pdfPages == null) {
            pdfPages = new HashMap<>();
        }
        return pdfPages;
    }

    /**
     * Requires currentDocument to be set; the returned list is the one stored in the map, so files
     * added by download callbacks show up in it.
     */
    protected List<File> getPdfPagesForCurrentDocument() {
        if (!getPdfPages().containsKey(currentDocument.id)) {
            getPdfPages().put(currentDocument.id, new ArrayList<>());
        }
        List<File> result = getPdfPages().get(currentDocument.id);
        Objects.requireNonNull(result);
        return result;
    }

    protected DSSOperationsManager.SignParams getSignParams() {
        return signParams;
    }

    protected List<DSSOperation.DSSDocument> getDocumentsToSign() {
        if (documentsToSign == null) {
            documentsToSign = new ArrayList<>();
        }
        return documentsToSign;
    }

    protected MutableLiveData<Integer> getSelectedDocumentsCounter() {
        if (selectedDocumentsCounter == null) {
            selectedDocumentsCounter = new MutableLiveData<>();
        }
        return selectedDocumentsCounter;
    }

    protected Set<DSSOperation.DSSDocument> getSelectedDocuments() {
        if (selectedDocuments == null) {
            selectedDocuments = new HashSet<>();
        }
        return selectedDocuments;
    }

    protected HashMap<String, Integer> getTotalPageCounts() {
        if (totalPageCounts == null) {
            totalPageCounts = new HashMap<>();
        }
        return totalPageCounts;
    }

    protected int getTotalPageCountForCurrentDocument() {
        // Stores 0 for an unseen document, which downloadPage treats as an unknown total rather
        // than an empty document.
        if (!getTotalPageCounts().containsKey(currentDocument.id)) {
            getTotalPageCounts().put(currentDocument.id, 0);
        }
        Integer resault = getTotalPageCounts().get(currentDocument.id);
        return resault != null ? resault : 0;
    }

    protected HashMap<String, MutableLiveData<Integer>> getDownloadedPagesCount() {
        if (downloadedPagesCount == null) {
            downloadedPagesCount = new HashMap<>();
        }
        return downloadedPagesCount;
    }

    /**
     * Creates the counter at 0 on first access for the current document, so observers attached
     * before any download see a value.
     */
    protected MutableLiveData<Integer> getDownloadedPagesCountForCurrentDocument() {
        if (!getDownloadedPagesCount().containsKey(currentDocument.id)) {
            getDownloadedPagesCount().put(currentDocument.id, new MutableLiveData<>(0));
        }
        MutableLiveData<Integer> result = getDownloadedPagesCount().get(currentDocument.id);
        Objects.requireNonNull(result);
        return result;
    }

    /**
     * Downloads the whole document, then copies it on a background thread into the cache
     * subdirectory named by the document's info; postState and postMessage are used there because
     * the work is off the main thread.
     */
    public void downloadDoc() {
        setState(-2);
        DSSOperationsManager.getDocumentBinaryData(user, currentDocument.id, new DSSGetDocumentBinaryDataCallback() {
            @Override
            public void error(DSSNetworkError dssError) {
                setState(-3);
                setMessage(new DialogMessageBuilder()
                        .setTitle(getString(R.string.dsssdk_error_downloading_document))
                        .setPrimaryAction(getString(R.string.dsssdk_action_close), __ui_viewmodels_DSSOperationViewModel::doNothing));
            }

            @Override
            public void success(File file) {
                new Thread(() -> {
                    File directory = new File(getContext().getCacheDir(), DOWNLOADED_DOCS_SUBDIR);
                    if (!directory.exists()) {
                        // mkdir creates only the last level, which is enough because the cache
                        // directory already exists.
                        if (!directory.mkdir()) {
                            AppLogger.logError(TAG, "Cannot create documents directory");
                            postState(-3);
                            postMessage(new DialogMessageBuilder()
                                    .setTitle(getString(R.string.dsssdk_error_downloading_document))
                                    .setPrimaryAction(getString(R.string.dsssdk_action_close), __ui_viewmodels_DSSOperationViewModel::doNothing));
                            return;
                        }
                    }
                    File file1 = new File(directory, currentDocument.documentInfo);
                    // currentDocument.documentInfo comes from the server, and the copy is written
                    // only when the resolved target stays within the downloads directory.
                    if (!isInsideDirectory(directory, file1)) {
                        AppLogger.logError(TAG, "Document file name points outside of documents directory");
                        postState(-3);
                        postMessage(new DialogMessageBuilder()
                                .setTitle(getString(R.string.dsssdk_error_downloading_document))
                                .setPrimaryAction(getString(R.string.dsssdk_action_close), __ui_viewmodels_DSSOperationViewModel::doNothing));
                        return;
                    }
                    byte[] readed = FileUtils.readFile(file);
                    FileUtils.writeFile(file1, readed);
                    // getFile returns this copy once state 5 is posted.
                    downloadedFile = file1;
                    postState(5);
                }).start();
            }
        });
    }

    /**
     * The separator appended to the base path keeps a sibling such as dsssdk_downloaded_docs2/x
     * from passing the prefix test; a name such as . or a/.. resolves to the directory itself,
     * which lacks the trailing separator and is rejected, and ../x resolves into the cache
     * directory and is rejected too.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String basePath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    protected File getFile() {
        return downloadedFile;
    }

    protected boolean getCheckCertificate() {
        return checkCertificate;
    }

    @Override
    protected void checkRecognizedQR(DSSQRCode qrCode) {
    }


    @Override
    protected boolean canAccessKeyForPasswordDecryption() {
        AppLogger.logInfo(TAG, "canAccessKeyForPasswordDecryption() getStateValue = " + getStateValue());
        // Only in state -25 does the key's own PIN protection decide; in any other state the base
        // class answers.
        if (getStateValue() == -25) {
            // Picks the certificate of the active flow, as isFingerprintForPin does.
            KeyInfo keyInfo = findKeyInfo(isShowingOperation() ? operation.certificateId : signParams.getCertId());
            if (keyInfo != null) {
                return resolvePinProtection(keyInfo);
            } else {
                closeWithError(new DSSError(35));
                return false;
            }
        }
        return super.canAccessKeyForPasswordDecryption();
    }

    @Override
    protected boolean isFingerprintForPin() {
        boolean result = false;
        _StorageManager sm = _StorageManager.getInstance();
        KeyInfo keyInfo;
        if (isShowingOperation()) {
            keyInfo = findKeyInfo(operation.certificateId);
        } else {
            keyInfo = findKeyInfo(signParams.getCertId());
        }
        if (keyInfo != null) {
            // True only when biometry is available now and a protection item is stored under the
            // serial number of the key's container.
            result = BiometryKeyHelper.getInstance().isBiometryAvailable() &&
                    sm.getProtectionItem(getSerialNumber(keyInfo.containerName)) != null;
        } else {
            AppLogger.logWarn(TAG, "Key pair does not exist");
        }
        return result;
    }

    // A certificate is a problem if there is no CRT certificate with this id, or it is inactive or outside its validity period
    public boolean isProblemCertificate(String certId, DSSCertificate[] certificates) {
        // Only the first CRT certificate with a matching id is checked; an empty array or no match
        // leaves the result true.
        Optional<DSSCertificate> certificate = Arrays.stream(certificates)
                .filter(candidate -> isMatchingCertificate(certId, candidate)).findFirst();
        boolean problem = true;
        if (certificate.isPresent()) {
            // Current time in milliseconds is turned into seconds to compare with notBefore and
            // notAfter, and both bounds count as valid: with notBefore 1000, notAfter 2000 and now
            // 2000 the certificate is within validity.
            long now = _MyDssCore.getCurrentTime() / 1000L;
            boolean withinValidity = now <= certificate.get().notAfter && now >= certificate.get().notBefore;
            if (certificate.get().state == DSSCertificate.State.active && withinValidity) {
                problem = false;
            }
        }
        return problem;
    }

    private static boolean isMatchingCertificate(String certId, DSSCertificate certificate) {
        return Objects.equals(certificate.dssCertificateId, certId) && certificate.type == DSSCertificate.Type.Crt;
    }

    protected DSSOperation getOperation() {
        return operation;
    }

    /**
     * Deletes the files of every document but leaves the map entries, so callers that reuse the
     * maps, as closeDocument does, must clear them; the delete result is only logged.
     */
    private void deleteDownloadedPages() {
        for (String documentId : getPdfPages().keySet()) {
            AppLogger.logDebug(TAG, "Removing files for: " + documentId);
            List<File> files = getPdfPages().get(documentId);
            if (files != null) {
                for (File page : files) {
                    AppLogger.logDebug(TAG, page.getAbsolutePath() + " deleted: " + page.delete());
                }
            }
        }
    }

    protected void renderPage(int pageIndex, float displayWidth, PageRenderingListener pageRenderingListener) {
        AppLogger.logDebug(TAG, "Rendering page with index " + pageIndex + " to fit width of " + displayWidth + "px");
        PdfRenderer renderer;
        int rendererPageIndex;
        try {
            // In raw mode each page is its own one-page PDF, opened here and closed in the finally
            // block; preview mode borrows the shared pdfRenderer, which stays open for further
            // pages.
            if (rawMode) {
                File requestedPage = getPdfPagesForCurrentDocument().get(pageIndex);
                AppLogger.logDebug(TAG, "Trying to render first (and only) page from " + requestedPage.getAbsolutePath());
                renderer = new PdfRenderer(ParcelFileDescriptor.open(requestedPage, ParcelFileDescriptor.MODE_READ_ONLY));
                rendererPageIndex = 0;
            } else {
                AppLogger.logDebug(TAG, "Trying to render page " + pageIndex + " from the only file");
                renderer = pdfRenderer;
                rendererPageIndex = pageIndex;
            }
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Caught exception while opening PDF", e);
            showPageError(getString(R.string.dsssdk_error_opening_pdf), pageIndex);
            return;
        }
        PdfRenderer.Page renderedPage = null;
        try {
            renderedPage = renderer.openPage(rendererPageIndex);
            AppLogger.logDebug(TAG, "page size: " + renderedPage.getWidth() + "x" + renderedPage.getHeight());
            // Starts at twice the display width and keeps the page's aspect ratio: width 1080 on a
            // 612 by 792 page gives 2160 by 2795, 24,148,800 bytes, which fits at the first try.
            float newPageWidth = displayWidth * 2;
            Bitmap bitmap = null;
            // Halve the target width until the bitmap fits into memory
            do {
                float newPageHeight = (int) (newPageWidth / renderedPage.getWidth() * renderedPage.getHeight());
                AppLogger.logDebug(TAG, "Calculated page size: " + newPageWidth + "x" + newPageHeight);
                // Too large a size is halved without allocating: a 4000 display width on that page
                // gives 8000 by 10352, 331,264,000 bytes, then 4000 by 5176, 82,816,000 bytes,
                // which is rendered.
                if (newPageWidth * newPageHeight * 4 > MAX_BITMAP_SIZE) {
                    AppLogger.logDebug(TAG, "Size larger than MAX_BITMAP_SIZE = " + MAX_BITMAP_SIZE);
                } else {
                    try {
                        bitmap = Bitmap.createBitmap((int) newPageWidth, (int) newPageHeight, Bitmap.Config.ARGB_8888);
                        renderedPage.render(bitmap, null, null,
                                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        break;
                    } catch (OutOfMemoryError e) {
                        AppLogger.logErrorException(TAG, "Very large renderedPage", e);
                    }
                }
                newPageWidth /= 2;
            } while (newPageWidth > 0);
            // renderedPage is cleared before closing so the finally block does not close the same
            // page twice; the page is closed before the listener runs.
            PdfRenderer.Page pageToClose = renderedPage;
            renderedPage = null;
            pageToClose.close();
            // If no size ever fit, the loop ends with bitmap still null and the listener receives
            // null.
            pageRenderingListener.onPageRendered(bitmap);
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Caught exception while rendering PDF", e);
            showPageError(getString(R.string.dsssdk_error_rendering_pdf), pageIndex);
        } finally {
            try {
                if (renderedPage != null) {
                    renderedPage.close();
                }
                // Only the per-page renderer opened above is closed; the shared preview renderer
                // is closed by closeDocument.
                if (rawMode) {
                    renderer.close();
                }
            } catch (Exception e) {
                AppLogger.logErrorException(TAG, "Caught exception trying to close renderer", e);
            }
        }
    }

    /**
     * Retry downloads the same page again; closing only has an effect for the first page, which
     * moves to state 6.
     */
    private void showPageError(String description, final int pageIndex) {
        setMessage(new DialogMessageBuilder()
                .setTitle(getString(R.string.dsssdk_title_failed_to_load_document))
                .setDescription(description)
                .setPrimaryAction(getString(R.string.dsssdk_action_retry), () -> retryDownloadPage(pageIndex))
                .setSecondaryAction(getString(R.string.dsssdk_action_close), () -> onFirstPageCorrupted(pageIndex)));
    }

    private void retryDownloadPage(int pageIndex) {
        downloadPage(pageIndex);
    }

    protected void downloadPage(int pageIndex) {
        if (getCurrentDocument() == null) {
            AppLogger.logDebug(TAG, "CurrentDocument is null");
            return;
        }
        MutableLiveData<Integer> downloadedPageCount = getDownloadedPagesCountForCurrentDocument();
        // The number of pages already downloaded also serves as the offset of the next raw page
        // request below.
        int currentlyDownloadedPages = downloadedPageCount.getValue() == null ? 0 : downloadedPageCount.getValue();
        AppLogger.logDebug(TAG, "Currently downloaded " + currentlyDownloadedPages + " pages");
        int totalPages = getTotalPageCountForCurrentDocument();
        // A requested index at or past a known total is ignored; before the first answer the total
        // is 0 and no bound applies.
        if (totalPages != 0 && pageIndex >= totalPages) {
            AppLogger.logDebug(TAG, "All pages have been downloaded");
            return;
        }
        List<File> pdfPages = getPdfPagesForCurrentDocument();
        if (!pdfPages.isEmpty()) {
            // In raw mode pages are stored in arrival order, so an index below the list size is
            // already on disk.
            if (rawMode && pageIndex < pdfPages.size()) {
                AppLogger.logDebug(TAG, "Page with index " + pageIndex + " was already downloaded");
                return;
            }
            // The preview is a single file, so any entry means the whole document is there.
            if (!rawMode) {
                AppLogger.logDebug(TAG, "Already downloaded entire file");
                return;
            }
        }
        AppLogger.logInfo(TAG, "Loading page with index " + pageIndex + " for " + (rawMode ? "raw view" : "preview"));
        DSSPDFNetworkCallback downloadPDFCallback = new DSSPDFNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask asyncTask) {
                addTask(asyncTask);
                // Registered both with the base class and with the document's own list, so
                // closeDocument can cancel just these downloads.
                tasks.add(asyncTask);
            }

            @Override
            public void error(DSSNetworkError dssNetworkError) {
                AppLogger.logError(TAG, "Failed download PDF with " + dssNetworkError.getMessage());
                // A failure on the first page leaves nothing to show, so it moves to state 6
                // instead of offering a retry.
                if (pageIndex == 0) {
                    setState(6);
                } else {
                    showPageError(getString(R.string.dsssdk_error_downloading_document), pageIndex);
                }
            }

            @Override
            public void success(File pdfFile, int pageCount) {
                pdfPages.add(pdfFile);
                if (rawMode) {
                    AppLogger.logInfo(TAG, "Raw document contains " + pageCount + " pages");
                    // Uses the count captured before the request, so each finished raw download
                    // moves the counter up by exactly one.
                    downloadedPageCount.setValue(currentlyDownloadedPages + 1);
                    getTotalPageCounts().put(currentDocument.id, pageCount);
                } else {
                    try {
                        // The renderer is opened once over the preview file and reused by
                        // renderPage until closeDocument or openDocument resets it.
                        if (pdfRenderer == null) {
                            pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
                        }
                        int massiveTotalPages = pdfRenderer.getPageCount();
                        AppLogger.logInfo(TAG, "Document preview contains " + massiveTotalPages + " pages");
                        getTotalPageCounts().put(currentDocument.id, massiveTotalPages);
                        // The whole preview arrives at once, so the ready count is set to the
                        // total page count in one step.
                        downloadedPageCount.setValue(massiveTotalPages);
                    } catch (Exception e) {
                        AppLogger.logErrorException(TAG, "Caught exception while opening PDF", e);
                        showPageError(getString(R.string.dsssdk_error_opening_pdf), pageIndex);
                    }
                }
            }
        };
        if (rawMode) {
            // Raw pages are requested one at a time from the offset of pages already downloaded,
            // not from pageIndex, so pages arrive in order.
            DSSOperationsManagerNonQual.getDocumentRawPDF(user, currentDocument.id, currentlyDownloadedPages, 1, downloadPDFCallback);
        } else {
            DSSOperationsManagerNonQual.getDocumentPreview(user, currentDocument.id, downloadPDFCallback);
        }
    }

    private void onFirstPageCorrupted(int firstPageIndex) {
        if (firstPageIndex == 0) {
            AppLogger.logDebug(TAG, "First page is corrupted");
            setState(6);
        }
    }

    protected void openDocument(DSSOperation.DSSDocument document, boolean raw) {
        AppLogger.logInfo(TAG, "Opened document with id " + document.id + ", raw mode: " + raw);
        // Clearing pdfRenderer makes the next preview download open a renderer over its own file;
        // a new task list collects this document's downloads.
        currentDocument = document;
        rawMode = raw;
        pdfRenderer = null;
        tasks = new ArrayList<>();
        setState(3);
    }

    @Override
    protected void onWorkInterrupted() {
        // Interrupted work removes the page files as a finished flow does, but leaves the maps and
        // the current document as they are.
        deleteDownloadedPages();
    }

    /**
     * Receives the rendered page, or null when renderPage found no size that fit into memory.
     */
    protected interface PageRenderingListener {
        void onPageRendered(Bitmap bitmap);
    }
}
