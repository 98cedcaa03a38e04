/*
 * Carries out DSS operations on the device with a local key container, or hands them to the server
 * when no local work is needed. processOperation and signDocuments are the entry points. They find
 * the user's key pair by certificate ID and get a PIN from the KeysSource. They then route to
 * local signing, decryption or agree-key creation, each of which runs on a new worker thread. The
 * full-document flows open the native container, start one download-process-upload chain per
 * document, and block on a CountDownLatch until every chain reports. They then close the
 * container, build an ApproveRequest and confirm it with NetworkManager. Results go through
 * CallbackInvoker's finishWithResult or finishWithError, chosen by whether the callback is an
 * approve-request or a sign-result callback.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.ApproveRequest;
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.ConfirmedDocument;
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.SignMode;
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.SignParams;
import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSAnyCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;

/**
 * Class implementing operation processing methods
 * without qualified signature support
 */
public final class DSSOperationsManagerNonQual extends CallbackInvoker {
    /**
     * Callback for processing a single document of an operation
     */
    private interface OperationDocumentCallback {
        /**
         * Receives the server ID of the uploaded result document, either the signature or the
         * decrypted data, for one source document.
         */
        void success(String documentId);

        /**
         * Reports a failure from the network layer, such as a failed download or upload; callers
         * count their latch down on it just as on success.
         */
        void error(DSSNetworkError error);

        /**
         * Reports a local or native failure; callers keep the native code only when it matches the
         * one code they treat specially.
         */
        void error(DSSError error);

        /**
         * Forwards each network task created while handling a document, so the caller's top-level
         * callback can be told of it.
         */
        void onTaskCreated(AsyncTask task);
    }

    /**
     * Maps a non-zero openContainer result to a DSSError: the one code compared here becomes
     * DSSError(5), and any other code becomes DSSError(37) carrying the raw value. For example,
     * -2146434965 gives DSSError(5) and 1 gives DSSError(37, 1). An approve callback receives the
     * error wrapped in an ApproveRequest, a sign-result callback receives it through
     * finishWithError, and any other callback type receives nothing.
     */
    private static void reportContainerError(int errorCode, DSSAnyCallback cb) {
        // Integer.toHexString prints negative codes in two's complement, so -1 is logged as
        // 0xffffffff.
        AppLogger.logInfo("DSSOperationsManagerNonQual", "Failed open container with code: 0x" + Integer.toHexString(errorCode));
        DSSError error;
        if (errorCode == -2146434965)
            error = new DSSError(5);
        else
            error = new DSSError(37, errorCode);

        // Approve callbacks never get an error call here; they get an ApproveRequest built around
        // the error, which carries the failure to the caller.
        if (cb instanceof DSSApproveRequestNetworkCallback)
            finishWithResult((DSSApproveRequestNetworkCallback) cb, new ApproveRequest.Builder().build(error));
        else if (cb instanceof DSSSignResultNetworkCallback)
            finishWithError((DSSSignResultNetworkCallback) cb, error);
    }

    /**
     * Runs on the thread started by signLocally and may block it. If the operation needs full
     * documents, each document is downloaded, signed and uploaded, and the uploaded IDs are
     * collected. Otherwise, for GOST3410 only, the hex documentHash is signed directly. When every
     * document succeeds, the ApproveRequest is built and confirmed. Any failure ends the whole
     * operation with one error and sends nothing to the server.
     */
    private static void signWithContainer(final DSSOperation operation, final List<DSSOperation.DSSDocument> documentsToDecline,
                                          final KeyInfo keyInfo, final String pin, final List<DSSOperation.DSSDocument> documentsToSign, final DSSUser user, final DSSOperation.SignatureType sigType, final boolean asDetached,
                                          DSSAnyCallback initCallback) {
        // The builder collects the operation ID, declined documents, prepared documents and
        // parameters, and is built only after every document has been handled.
        final ApproveRequest.Builder builder = ApproveRequest.builder();
        builder.operationId(operation.operationId);
        if (documentsToDecline != null) {
            builder.declinedDocuments(documentsToDecline);
        }

        // Holds one ConfirmedDocument per successfully handled document; success is judged by
        // comparing its size with documentsToSign.size().
        final List<ConfirmedDocument> preparedDocuments = new ArrayList<>();

        if (operation.isFullDocRequired) {
            // openContainer fills both slots. Slot 0 is used for GOST signing, and both slots are
            // passed to signCms and closeContainer, so the array is shared by every signing thread
            // until the container is closed.
            long[] containerHandles = new long[2];

            AppLogger.logInfo("DSSOperationsManagerNonQual", "--openContainer");
            int res = DSSNativeLibraryWrapper.openContainer(keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin, containerHandles);
            // Sized to the number of documents, and each of the three result callbacks counts it
            // down once. With an empty list the count is 0 and await returns at once, so an empty
            // approve request would follow.
            CountDownLatch latch = new CountDownLatch(documentsToSign.size());

            // A one-element array lets the anonymous callbacks record an error the outer method
            // reads after await. Only the one native code checked below is stored; every other
            // failure is later reported as DSSNetworkError(110).
            final DSSError[] error = new DSSError[1];

            // The container did not open, so no close is needed before returning.
            if (res != 0) {
                reportContainerError(res, initCallback);
                return;
            }
            else {
                // Hack with using latch instead of just waiting for cascade result
                for (DSSOperation.DSSDocument document : documentsToSign) {
                    String documentIdToUse = document.id;

                    // downloadAndSign returns straight away; the download, signing and upload
                    // happen on other threads, which is why the latch is needed.
                    downloadAndSign(user, documentIdToUse, keyInfo, sigType, containerHandles, asDetached, new OperationDocumentCallback() {
                        @Override
                        public void success(String signedDocId) {
                            // Full-document results carry the uploaded signed-document ID and no
                            // inline signature value, which is the reverse of the hash-only path
                            // below.
                            preparedDocuments.add(new ConfirmedDocument(document.id, document.documentHash, null, signedDocId));
                            latch.countDown();
                        }

                        @Override
                        public void error(DSSNetworkError networkError) {
                            AppLogger.logError("DSSOperationsManagerNonQual", "Failed to sign " + document.id + ":" + networkError.getMessage());
                            latch.countDown();
                        }

                        @Override
                        public void error(DSSError dssError) {
                            AppLogger.logError("DSSOperationsManagerNonQual", "Failed to sign " + document.id + ":" + dssError.getMessage());
                            latch.countDown();

                            // Only this native code turns the final report into DSSError(37,
                            // code); other signing failures still count down but leave error[0]
                            // null.
                            if (dssError.getNativeErrorCode() == -2146434967) {
                                error[0] = new DSSError(37, dssError.getNativeErrorCode());
                            }
                        }

                        @Override
                        public void onTaskCreated(AsyncTask task) {
                            // Network tasks from the per-document download and upload are reported
                            // on the caller's top-level callback.
                            notifyTaskCreated(initCallback, task);
                        }
                    });
                }

                // Yes, we block down here
                try {
                    // Blocks until every document has reported; signLocally runs this method on
                    // its own thread so the caller's thread is not held.
                    latch.await();
                } catch (InterruptedException ex) {
                    // The container is closed before the interrupted error 109 is reported, so the
                    // native handles are not left open.
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
                    DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);

                    AppLogger.logErrorException("DSSOperationsManagerNonQual", "Caught exception while processing documents", ex);
                    final DSSNetworkError interruptedDueToNetworkError = new DSSNetworkError(109);
                    if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                        finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(interruptedDueToNetworkError));
                    }
                    else if (initCallback instanceof DSSSignResultNetworkCallback) {
                        finishWithError((DSSSignResultNetworkCallback) initCallback, interruptedDueToNetworkError);
                    }
                    return;
                }

                // The close happens only after the latch releases, because until then signing
                // threads may still be using the handles.
                AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
                DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);
                AppLogger.logInfo("DSSOperationsManagerNonQual", preparedDocuments.size() + " of " + documentsToSign.size() + " docs signed");

                // This is all-or-nothing: with 3 documents of which 2 were signed, 2 != 3, so an
                // error is reported and the 2 uploaded signatures are not confirmed.
                if (preparedDocuments.size() != documentsToSign.size()) {
                    if (error[0] == null) {
                        final DSSNetworkError dssError = new DSSNetworkError(110);

                        if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                            finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(dssError));
                        }
                        else if (initCallback instanceof DSSSignResultNetworkCallback) {
                            finishWithError((DSSSignResultNetworkCallback) initCallback, dssError);
                        }
                    }
                    else {
                        if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                            finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(error[0]));
                        }
                        else if (initCallback instanceof DSSSignResultNetworkCallback) {
                            finishWithError((DSSSignResultNetworkCallback) initCallback, error[0]);
                        }
                    }
                    return;
                }
                // All docs are signed by this point
            }
        }
        else {
            // Without full documents, only GOST3410 can sign here; CMS and CAdES need the document
            // content, so they fall to DSSError(34) below.
            if (sigType == DSSOperation.SignatureType.GOST3410) {
                byte[] documentData;
                byte[] thisSignature;
                long[] containerHandles = new long[2];

                AppLogger.logInfo("DSSOperationsManagerNonQual", "--openContainer");
                int res = DSSNativeLibraryWrapper.openContainer(keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin, containerHandles);
                if (res != 0) {
                    reportContainerError(res, initCallback);
                    return;
                }
                else {
                    for (DSSOperation.DSSDocument document : documentsToSign) {
                        // The document hash arrives as hex text and is turned into the bytes to
                        // sign; a null result is treated as a missing hash.
                        documentData = ByteUtils.hexToBytes(document.documentHash);
                        // The first document without a usable hash closes the container and fails
                        // the whole operation with error 110, and signatures already computed in
                        // this loop are dropped.
                        if (documentData == null) {
                            AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
                            DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);

                            AppLogger.logError("DSSOperationsManagerNonQual", "No hash available for document " + document.id);
                            final DSSNetworkError dssError = new DSSNetworkError(110);
                            if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                                finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(dssError));
                            }
                            else if (initCallback instanceof DSSSignResultNetworkCallback) {
                                finishWithError((DSSSignResultNetworkCallback) initCallback, dssError);
                            }
                            return;
                        }
                        else {
                            AppLogger.logInfo("DSSOperationsManagerNonQual", "Hash to be signed: " + document.documentHash);

                            int[] errCode = new int[1];
                            // Signs the hash bytes synchronously with container slot 0, passing
                            // true as the third argument where the full-file path in
                            // downloadAndSign passes false. errCode[0] receives the native code on
                            // failure.
                            thisSignature = DSSNativeLibraryWrapper.sign(keyInfo.provType, containerHandles[0], true, documentData, documentData.length, errCode);
                            if (thisSignature == null) {
                                AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
                                DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);

                                AppLogger.logError("DSSOperationsManagerNonQual", "Signature for document " + document.id + " was not calculated due to error " + errCode[0]);
                                // The two native codes compared here are reported as DSSError(37,
                                // code) so the caller sees the native value; any other failure
                                // becomes DSSNetworkError(110).
                                if ((errCode[0] == -2146434967) || (errCode[0] == -2146434965)) {
                                    final DSSError dssError = new DSSError(37, errCode[0]);
                                    if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                                        finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(dssError));
                                    }
                                    else if (initCallback instanceof DSSSignResultNetworkCallback) {
                                        finishWithError((DSSSignResultNetworkCallback) initCallback, dssError);
                                    }
                                }
                                else {
                                    final DSSNetworkError dssError = new DSSNetworkError(110);
                                    if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                                        finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(dssError));
                                    }
                                    else if (initCallback instanceof DSSSignResultNetworkCallback) {
                                        finishWithError((DSSSignResultNetworkCallback) initCallback, dssError);
                                    }
                                }
                                return;
                            }

                            AppLogger.logInfo("DSSOperationsManagerNonQual", "Signature calculated for document with ID " + document.id + ": " + thisSignature.length + " bytes");
                            // Hash-only results carry the signature inline as hex, and the
                            // signed-document ID is null.
                            preparedDocuments.add(new ConfirmedDocument(document.id, document.documentHash, ByteUtils.bytesToHexString(thisSignature), null));
                        }
                    }

                    // This close is reached only when every hash was signed; each early return
                    // above closes the container itself.
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
                    DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);
                }
            }
            else {
                // Reached for any non-GOST signature type when full documents are not required.
                final DSSError dssError = new DSSError(34);
                if (initCallback instanceof DSSApproveRequestNetworkCallback) {
                    finishWithResult((DSSApproveRequestNetworkCallback) initCallback, new ApproveRequest.Builder().build(dssError));
                }
                else if (initCallback instanceof DSSSignResultNetworkCallback) {
                    finishWithError((DSSSignResultNetworkCallback) initCallback, dssError);
                }
                return;
            }
        }

        // Reached only when every document to sign produced a ConfirmedDocument.
        builder.preparedConfirmedDocuments(preparedDocuments);

        // For the Aware or Enabled auto-sign state, the request carries AutoSignApproved=true;
        // other states add no parameters.
        if (operation.autoSignState == DSSOperation.AutoSignState.Aware || operation.autoSignState == DSSOperation.AutoSignState.Enabled) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("AutoSignApproved", "true");
            builder.parameters(parameters);
        }

        final ApproveRequest request = builder.build(user);

        // An approve callback always receives the request. A confirmation network error is stored
        // in onlineConfirmationResult instead of being reported, and confirmOperation(user,
        // ApproveRequest, callback) later returns that stored error.
        if (initCallback instanceof DSSApproveRequestNetworkCallback) {
            NetworkManager.getInstance().confirmApproveRequest(user, request, new DSSNetworkCallback() {
                @Override
                public void success() {
                    finishWithResult((DSSApproveRequestNetworkCallback) initCallback, request);
                }

                @Override
                public void error(DSSNetworkError networkError) {
                    request.onlineConfirmationResult = networkError;

                    finishWithResult((DSSApproveRequestNetworkCallback) initCallback, request);
                }
            });
        }
        else if (initCallback instanceof DSSSignResultNetworkCallback) {
            // A sign-result callback is passed straight to confirmApproveRequestEx, which reports
            // the outcome itself.
            NetworkManager.getInstance().confirmApproveRequestEx(user, request, (DSSSignResultNetworkCallback) initCallback);
        }
    }

    /**
     * Decrypts each document with the opened container, following the same pattern as the
     * full-document signing path. It starts one download-decrypt-upload chain per document, waits
     * on a latch, closes the container, and requires every document to succeed before confirming.
     * It only accepts approve-request callbacks and runs on the thread started by
     * handleDecryptOperation.
     */
    private static void decryptWithContainer(final DSSOperation operation, final List<DSSOperation.DSSDocument> documentsToDecline,
                                             final KeyInfo keyInfo, final String pin, final List<DSSOperation.DSSDocument> documentsToDecrypt, final DSSUser user, final boolean asXml, final boolean fssScenario,
                                             final DSSApproveRequestNetworkCallback callback) {
        final ApproveRequest.Builder builder = ApproveRequest.builder();
        builder.operationId(operation.operationId);
        if (documentsToDecline != null) {
            builder.declinedDocuments(documentsToDecline);
        }

        final List<ConfirmedDocument> preparedDocuments = new ArrayList<>();

        // Filled by openContainer; both slots go to decryptCms or decryptXml and to
        // closeContainer.
        long[] containerHandles = new long[2];

        AppLogger.logInfo("DSSOperationsManagerNonQual", "--openContainer");
        int res = DSSNativeLibraryWrapper.openContainer(keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin, containerHandles);
        CountDownLatch latch;

        final DSSError[] error = new DSSError[1];
        // The latch is created only after the container opens, so the failure branch returns
        // before await could use it.
        if (res == 0) {
            // Hack with using latch instead of just waiting for cascade result
            latch = new CountDownLatch(documentsToDecrypt.size());
            for (DSSOperation.DSSDocument document : documentsToDecrypt) {
                // In XML mode the server document fetched is documentPreDataId rather than id, but
                // the result is still recorded under document.id.
                String documentIdToUse = asXml ? document.documentPreDataId : document.id;
                // A null xmlEncryptedKey makes downloadAndDecrypt use CMS decryption; a non-null
                // key selects XML decryption.
                downloadAndDecrypt(user, documentIdToUse, containerHandles, document.xmlEncryptedKey, fssScenario, new OperationDocumentCallback() {
                    @Override
                    public void success(String decryptedDocId) {
                        // Decrypted results are recorded with the uploaded decrypted-document ID
                        // alongside the original ID and hash.
                        preparedDocuments.add(new ConfirmedDocument(document.id, document.documentHash, decryptedDocId));
                        latch.countDown();
                    }

                    @Override
                    public void error(DSSNetworkError networkError) {
                        AppLogger.logError("DSSOperationsManagerNonQual", "Failed to decrypt " + document.id + ": " + networkError.getMessage());
                        latch.countDown();
                    }

                    @Override
                    public void error(DSSError dssError) {
                        AppLogger.logError("DSSOperationsManagerNonQual", "Failed to decrypt " + document.id + ": " + dssError.getMessage());
                        latch.countDown();

                        // As in signing, only this native code is kept, giving DSSError(37, code);
                        // all other failures end as DSSNetworkError(110).
                        if (dssError.getNativeErrorCode() == -2146434967) {
                            error[0] = new DSSError(37, dssError.getNativeErrorCode());
                        }
                    }

                    @Override
                    public void onTaskCreated(AsyncTask task) {
                        notifyTaskCreated(callback, task);
                    }
                });
            }
        }
        else {
            // Same mapping as reportContainerError, written out here for the approve callback
            // only: one code becomes DSSError(5), and any other becomes DSSError(37, code).
            AppLogger.logInfo("DSSOperationsManagerNonQual", "Failed open container with code: 0x" + Integer.toHexString(res));

            DSSError dssError;
            if (res == -2146434965) {
                dssError = new DSSError(5);
            }
            else dssError = new DSSError(37, res);

            finishWithResult(callback, new ApproveRequest.Builder().build(dssError));
            return;
        }

        // Yes, we block down here
        try {
            // Blocks the worker thread until every document chain has counted down.
            latch.await();
        } catch (InterruptedException ex) {
            // The container is closed before error 109 is reported when the wait is interrupted.
            AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
            DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);

            AppLogger.logErrorException("DSSOperationsManagerNonQual", "Caught exception while processing documents", ex);
            final DSSNetworkError interruptedDueToNetworkError = new DSSNetworkError(109);
            finishWithResult(callback, new ApproveRequest.Builder().build(interruptedDueToNetworkError));
            return;
        }

        AppLogger.logInfo("DSSOperationsManagerNonQual", "--closeContainer");
        DSSNativeLibraryWrapper.closeContainer(containerHandles[0], containerHandles[1]);

        AppLogger.logInfo("DSSOperationsManagerNonQual", preparedDocuments.size() + " of " + documentsToDecrypt.size() + " docs decrypted");

        // If even one document failed, nothing is confirmed; for example, 1 of 2 decrypted gives
        // an error result.
        if (preparedDocuments.size() != documentsToDecrypt.size()) {
            if (error[0] == null) {
                final DSSNetworkError dssError = new DSSNetworkError(110);
                finishWithResult(callback, new ApproveRequest.Builder().build(dssError));
            }
            else {
                finishWithResult(callback, new ApproveRequest.Builder().build(error[0]));
            }
            return;
        }
        builder.preparedConfirmedDocuments(preparedDocuments);

        if (operation.autoSignState == DSSOperation.AutoSignState.Aware || operation.autoSignState == DSSOperation.AutoSignState.Enabled) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("AutoSignApproved", "true");
            builder.parameters(parameters);
        }

        final ApproveRequest request = builder.build(user);

        // Unlike the signing path, this confirmation also forwards onTaskCreated. A network error
        // is stored in onlineConfirmationResult and the request is still delivered.
        NetworkManager.getInstance().confirmApproveRequest(user, request, new DSSNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void error(DSSNetworkError networkError) {
                request.onlineConfirmationResult = networkError;
                finishWithResult(callback, request);
            }

            @Override
            public void success() {
                finishWithResult(callback, request);
            }
        });
    }

    /**
     * Fetches one document's bytes, then signs them on a new thread so the download callback is
     * not held during native work. The signature is uploaded as a new document, and its server ID
     * goes to the callback. Every path ends in exactly one success or error call on the
     * OperationDocumentCallback, which the caller counts on for its latch.
     */
    private static void downloadAndSign(final DSSUser user, final String documentId, final KeyInfo keyInfo, final DSSOperation.SignatureType sigType, final long[] containerHandles, final boolean asDetached,
                                        final OperationDocumentCallback callback) {
        DSSOperationsManager.getDocumentBinaryData(user, documentId, new DSSGetDocumentBinaryDataCallback() {
            // The parameters repeat the outer method's final values so the lambda below can pass
            // them explicitly.
            private void signDownloadedFile(String docId, File downloadedFile, DSSOperation.SignatureType sigType, KeyInfo keyInfo, long[] containerHandles, boolean asDetached, OperationDocumentCallback callback, DSSUser user) {
                AppLogger.logInfo("DSSOperationsManagerNonQual", "Downloaded document with ID " + docId);

                // The whole file is read into memory, and its length is passed to the native call.
                byte[] documentData = FileUtils.readFile(downloadedFile);
                byte[] signature;

                int[] errCode = new int[1];

                // GOST3410 signs with container slot 0 only; CMS and CAdES use both slots and
                // honour asDetached. Any other type fails with DSSError(34) before any native
                // call.
                if (sigType == DSSOperation.SignatureType.GOST3410) {
                    signature = DSSNativeLibraryWrapper.sign(keyInfo.provType, containerHandles[0], false, documentData, documentData.length, errCode);
                }
                else if ((sigType == DSSOperation.SignatureType.CMS) || (sigType == DSSOperation.SignatureType.CAdES)) {
                    signature = DSSNativeLibraryWrapper.signCms(containerHandles[0], containerHandles[1], asDetached, documentData, documentData.length, errCode);
                }
                else {
                    callback.error(new DSSError(34));
                    return;
                }

                // A null signature means the native call failed; the code it wrote into errCode[0]
                // is carried in DSSError(37, code).
                if (signature == null) {
                    AppLogger.logError("DSSOperationsManagerNonQual", "Signature was not calculated for document with ID " + docId + " due to error " + errCode[0]);

                    callback.error(new DSSError(37, errCode[0]));
                    return;
                }
                else {
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "Signature calculated for doc " + docId + ": " + signature.length + " bytes");

                    // The signature bytes are uploaded under the downloaded file's name, and the
                    // ID returned becomes the signed-document ID of the ConfirmedDocument.
                    DSSOperationsManager.uploadDocument(user, downloadedFile.getName(), null, null, signature, new DSSDocumentIdNetworkCallback() {
                        @Override
                        public void success(String uploadedDocId) {
                            AppLogger.logInfo("DSSOperationsManagerNonQual", "For document " + docId + " signed doc id is " + uploadedDocId);
                            callback.success(uploadedDocId);
                        }

                        @Override
                        public void error(DSSNetworkError networkError) {
                            AppLogger.logError("DSSOperationsManagerNonQual", "Got an error while uploading signature: " + networkError.getMessage());
                            callback.error(networkError);
                        }

                        @Override
                        public void onTaskCreated(AsyncTask task) {
                            callback.onTaskCreated(task);
                        }
                    });
                }
            }

            @Override
            public void success(File downloadedFile) {
                // One thread starts per downloaded document, so with N documents up to N signing
                // threads may run at once against the same container handles.
                Thread signerThread = new Thread(() -> {
                    signDownloadedFile(documentId, downloadedFile, sigType, keyInfo, containerHandles, asDetached, callback, user);
                });
                signerThread.start();
            }

            @Override
            public void error(DSSNetworkError networkError) {
                // A download failure is passed on as a network error, so the caller counts it down
                // without recording a native code.
                AppLogger.logError("DSSOperationsManagerNonQual", "Got an error while downloading document content: " + networkError.getMessage());
                callback.error(networkError);
            }
        });
    }

    /**
     * Fetches one document, decrypts it on a new thread with either CMS or XML decryption, and
     * uploads the decrypted bytes as a new document. The uploaded ID or the first error goes to
     * the callback.
     */
    private static void downloadAndDecrypt(final DSSUser user, final String documentId, final long[] containerHandles, final byte[] xmlEncryptionKey, boolean useFssScenario,
                                           final OperationDocumentCallback callback) {
        // Logs whether an XML key is present and the FSS flag; these two values decide the native
        // routine used below.
        AppLogger.logInfo("DSSOperationsManagerNonQual", "Handling doc " + documentId + "; xml encryption? - " + (xmlEncryptionKey != null) + "; fss? - " + useFssScenario);
        DSSOperationsManager.getDocumentBinaryData(user, documentId, new DSSGetDocumentBinaryDataCallback() {
            private void decryptDownloadedFile(String docId, File downloadedFile, byte[] xmlEncryptionKey, long[] containerHandles, boolean useFssScenario, OperationDocumentCallback callback, DSSUser user) {
                AppLogger.logInfo("DSSOperationsManagerNonQual", "Downloaded document with ID " + docId);

                byte[] documentData = FileUtils.readFile(downloadedFile);
                byte[] result;

                int[] errCode = new int[1];

                // A null key selects CMS decryption with both container handles. Otherwise XML
                // decryption is used, with the FSS flag passed as 1 or 0 and the key bytes with
                // their length.
                if (xmlEncryptionKey == null) {
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "Decrypting CMS-encrypted document");
                    result = DSSNativeLibraryWrapper.decryptCms(
                            containerHandles[0], containerHandles[1],
                            documentData, documentData.length,
                            errCode
                    );
                }
                else {
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "Decrypting XML-encrypted document, encrypted key = " + ByteUtils.bytesToHexString(xmlEncryptionKey));
                    result = DSSNativeLibraryWrapper.decryptXml(
                            containerHandles[0], containerHandles[1],
                            useFssScenario ? 1 : 0,
                            documentData, documentData.length,
                            xmlEncryptionKey, xmlEncryptionKey.length,
                            errCode
                    );
                }

                // A null result means decryption failed, and the native code is reported as
                // DSSError(37, code).
                if (result == null) {
                    AppLogger.logError("DSSOperationsManagerNonQual", "Document " + docId + " was not decrypted due to error " + errCode[0]);

                    callback.error(new DSSError(37, errCode[0]));
                    return;
                }
                else {
                    AppLogger.logInfo("DSSOperationsManagerNonQual", "Decrypted data for doc " + docId + ": " + result.length + " bytes");
                    // The decrypted bytes are uploaded under the downloaded file's name, and the
                    // new ID is recorded as the decrypted-document ID.
                    DSSOperationsManager.uploadDocument(user, downloadedFile.getName(), null, null, result, new DSSDocumentIdNetworkCallback() {
                        @Override
                        public void success(String uploadedDocId) {
                            AppLogger.logInfo("DSSOperationsManagerNonQual", "For document " + docId + " signed doc id is " + uploadedDocId);
                            callback.success(uploadedDocId);
                        }

                        @Override
                        public void error(DSSNetworkError networkError) {
                            AppLogger.logError("DSSOperationsManagerNonQual", "Got an error while uploading decrypted doc: " + networkError.getMessage());
                            callback.error(networkError);
                        }
                    });
                }
            }

            @Override
            public void success(File downloadedFile) {
                // As with signing, each downloaded document gets its own decrypting thread using
                // the shared container handles.
                Thread decryptorThread = new Thread(() -> {
                    decryptDownloadedFile(documentId, downloadedFile, xmlEncryptionKey, containerHandles, useFssScenario, callback, user);
                });
                decryptorThread.start();
            }

            @Override
            public void error(DSSNetworkError networkError) {
                // A download failure is passed on as a network error.
                AppLogger.logError("DSSOperationsManagerNonQual", "Got an error while downloading document content: " + networkError.getMessage());
                callback.error(networkError);
            }
        });
    }

    /**
     * Checks the parameters of a decrypt operation and starts decryptWithContainer on a new
     * thread. Offline mode is refused because documents must be downloaded. encryptionType must
     * match XML or CMS ignoring case: "xml" gives XML, "Cms" gives CMS, and any other value or a
     * missing key gives DSSError(34). The FSS flag is read only for XML.
     */
    private static void handleDecryptOperation(final DSSUser user, final KeyInfo keyInfo, final String pin, final DSSOperation operation, final List<DSSOperation.DSSDocument> operationDocuments, final List<DSSOperation.DSSDocument> declinedDocuments, final DSSOperationsManager.SignMode signMode, DSSApproveRequestNetworkCallback callback) {
        AppLogger.logInfo("DSSOperationsManagerNonQual", "Operation requires decrypting document");
        // Decryption needs the document content from the server, so offline mode always fails with
        // DSSError(34).
        if (signMode == DSSOperationsManager.SignMode.Offline) {
            AppLogger.logError("DSSOperationsManagerNonQual", "Full document is required to be decrypted, but it cannot be done in offline mode");
            finishWithResult(callback, new ApproveRequest.Builder().build(new DSSError(34)));
            return;
        }
        else {
            DSSOperation.EncryptionType encryptionType = null;
            if (operation.getParameters().containsKey("encryptionType")) {
                String encryptionTypeFromParams = operation.getParameters().get("encryptionType");
                if (DSSOperation.EncryptionType.XML.name().equalsIgnoreCase(encryptionTypeFromParams)) {
                    encryptionType = DSSOperation.EncryptionType.XML;
                }
                else if (DSSOperation.EncryptionType.CMS.name().equalsIgnoreCase(encryptionTypeFromParams))
                    encryptionType = DSSOperation.EncryptionType.CMS;
            }

            if (encryptionType == null) {
                AppLogger.logError("DSSOperationsManagerNonQual", "Encryption type is undefined");
                finishWithResult(callback, new ApproveRequest.Builder().build(new DSSError(34)));
                return;
            }

            boolean asXml = (encryptionType == DSSOperation.EncryptionType.XML);
            boolean useFssScenario = false;
            if (asXml) {
                if (operation.getParameters().containsKey("useFssScenario")) {
                    String fssScenarioFromParams = operation.getParameters().get("useFssScenario");
                    // Only the text "true", ignoring case, turns the flag on; a missing key or any
                    // other value leaves it false.
                    useFssScenario = "true".equalsIgnoreCase(fssScenarioFromParams);
                }
            }

            // useFssScenario is assigned more than once and cannot be captured by the lambda, so
            // effectively final copies are made.
            boolean tmpXml = asXml;
            boolean tmpFss = useFssScenario;
            Thread decryptThread = new Thread(() -> decryptWithContainer(operation, declinedDocuments, keyInfo, pin, operationDocuments, user, tmpXml, tmpFss, callback));
            decryptThread.start();
        }
    }

    /**
     * Starts agree-key creation for a private-key-access operation. Only the first document is
     * used, and it must carry both the agree public key and the UKM, or DSSNetworkError(111) is
     * returned.
     */
    private static void handlePrivateKeyAccess(final DSSUser user, final KeyInfo keyInfo, final String pin, final DSSOperation operation, final List<DSSOperation.DSSDocument> operationDocuments, final DSSOperationsManager.SignMode signMode, DSSApproveRequestNetworkCallback callback) {
        AppLogger.logInfo("DSSOperationsManagerNonQual", "Operation requires creating agree key");

        // processOperation routes here only with a non-empty confirmed list, so get(0) always has
        // an element.
        DSSOperation.DSSDocument privateKeyAccessOpPublicKey = operationDocuments.get(0);
        if ((privateKeyAccessOpPublicKey.agreeKeyPublicKey == null) || (privateKeyAccessOpPublicKey.agreeKeyUkm == null)) {
            AppLogger.logError("DSSOperationsManagerNonQual", "No documents listed in an operation");
            finishWithResult(callback, new ApproveRequest.Builder().build(new DSSNetworkError(111)));
            return;
        }
        else {
            Thread signLocallyThread = new Thread(() -> {
                createAgreeKey(keyInfo, pin, privateKeyAccessOpPublicKey, callback, operation, operationDocuments, user, signMode);
            });
            signLocallyThread.start();
        }
    }

    /**
     * Calls the native createVKO with the container name and PIN directly, not with handles from
     * openContainer, together with the UKM, public key and algorithm ID. On failure it reports
     * DSSError(37, code). On success it confirms all operation documents unchanged, adding the
     * agree key as a hex parameter.
     */
    private static void createAgreeKey(final KeyInfo keyInfo, final String pin, final DSSOperation.DSSDocument privateKeyAccessOpPublicKey, DSSApproveRequestNetworkCallback callback,
                                       final DSSOperation operation, final List<DSSOperation.DSSDocument> operationDocuments, final DSSUser user, final DSSOperationsManager.SignMode signMode) {
        int[] errorCode = new int[1];
        byte[] agreeKey = DSSNativeLibraryWrapper.createVKO(
                keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin,
                privateKeyAccessOpPublicKey.agreeKeyUkm, privateKeyAccessOpPublicKey.agreeKeyUkm.length,
                privateKeyAccessOpPublicKey.agreeKeyPublicKey, privateKeyAccessOpPublicKey.agreeKeyPublicKey.length,
                privateKeyAccessOpPublicKey.agreeKeyVkoAlgId,
                errorCode
        );
        // A null key means the native call failed; errorCode[0] holds the native value carried in
        // the error.
        if (agreeKey == null) {
            AppLogger.logError("DSSOperationsManagerNonQual", "Agree key not created due to error: " + errorCode[0]);

            final DSSError errorToReport = new DSSError(37, errorCode[0]);
            finishWithResult(callback, new ApproveRequest.Builder().build(errorToReport));
        }
        else {
            AppLogger.logInfo("DSSOperationsManagerNonQual", "Created agree key with length of " + agreeKey.length + " bytes");

            ApproveRequest.Builder approveRequestBuilder = ApproveRequest.builder();
            approveRequestBuilder.operationId(operation.operationId);
            // Documents are confirmed as given, because the result of this operation is the agree
            // key parameter, not per-document data.
            approveRequestBuilder.confirmedDocuments(operationDocuments);

            HashMap<String, String> approveParams = new HashMap<>();
            approveParams.put("AgreeKeyAgreeKey", ByteUtils.bytesToHexString(agreeKey));
            // The same auto-sign rule as the other flows: Aware or Enabled adds
            // AutoSignApproved=true next to the agree key.
            if (operation.autoSignState == DSSOperation.AutoSignState.Aware || operation.autoSignState == DSSOperation.AutoSignState.Enabled) {
                approveParams.put("AutoSignApproved", "true");
            }

            final ApproveRequest approveRequest = approveRequestBuilder.parameters(approveParams).build(user);

            // Offline, the request is handed back unconfirmed, so the caller can send it later,
            // for example through confirmOperation(user, ApproveRequest, callback).
            if (signMode == DSSOperationsManager.SignMode.Offline) {
                finishWithResult(callback, approveRequest);
            }
            else {
                NetworkManager.getInstance().confirmApproveRequest(user, approveRequest, new DSSNetworkCallback() {
                    @Override
                    public void success() {
                        finishWithResult(callback, approveRequest);
                    }

                    @Override
                    public void error(DSSNetworkError networkError) {
                        // A confirmation failure is stored in the request rather than reported,
                        // and the request is still delivered.
                        approveRequest.onlineConfirmationResult = networkError;
                        finishWithResult(callback, approveRequest);
                    }
                });
            }
        }
    }

    /**
     * Reads the signature type and detached flag from the operation parameters, applies the
     * offline limits, and starts signWithContainer on a new thread because that method can block
     * on a latch. It accepts either an approve or a sign-result callback, and every error is
     * delivered in the form that callback type expects.
     */
    private static void signLocally(final DSSUser user, final KeyInfo keyInfo, final String pin, final DSSOperation operation, final List<DSSOperation.DSSDocument> operationDocuments, final List<DSSOperation.DSSDocument> declinedDocuments, final DSSOperationsManager.SignMode signMode, DSSAnyCallback callback) {
        final DSSOperation.SignatureType sigType;
        final boolean asDetached;

        AppLogger.logInfo("DSSOperationsManagerNonQual", "Operation requires local signature");
        try {
            if (operation.getParameters().containsKey("signatureType")) {
                String sigTypeAsString = operation.getParameters().get("signatureType");
                // valueOf needs the exact enum name, so "cms" fails where "CMS" succeeds; the
                // IllegalArgumentException thrown is caught below and reported as DSSError(1).
                sigType = DSSOperation.SignatureType.valueOf(sigTypeAsString);
            }
            else {
                // A missing signatureType is treated as a malformed operation and reported as
                // DSSNetworkError(111).
                DSSNetworkError dssError = new DSSNetworkError(111);
                AppLogger.logError("DSSOperationsManagerNonQual", "No 'signatureType' specified in operation parameters");

                if (callback instanceof DSSApproveRequestNetworkCallback) {
                    finishWithResult((DSSApproveRequestNetworkCallback) callback, new ApproveRequest.Builder().build(dssError));
                }
                else if (callback instanceof DSSSignResultNetworkCallback) {
                    finishWithError((DSSSignResultNetworkCallback) callback, dssError);
                }
                return;
            }
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSOperationsManagerNonQual", "Caught exception trying to define signature type", ex);
            DSSError dssError = new DSSError(1);

            if (callback instanceof DSSApproveRequestNetworkCallback) {
                finishWithResult((DSSApproveRequestNetworkCallback) callback, new ApproveRequest.Builder().build(dssError));
            }
            else if (callback instanceof DSSSignResultNetworkCallback) {
                finishWithError((DSSSignResultNetworkCallback) callback, dssError);
            }
            return;
        }

        // Offline calls reach here only from processOperation, whose callback is an approve
        // callback, which is why these branches cast without checking. signDocuments always passes
        // Online.
        if (signMode == DSSOperationsManager.SignMode.Offline) {
            // Offline signing cannot download documents, so full-document operations are refused
            // with DSSError(34).
            if (operation.isFullDocRequired) {
                AppLogger.logError("DSSOperationsManagerNonQual", "Full document is required to be signed, but it cannot be done in offline mode");
                finishWithResult((DSSApproveRequestNetworkCallback) callback, new ApproveRequest.Builder().build(new DSSError(34)));
                return;
            }
            else if ((sigType == DSSOperation.SignatureType.CMS) || (sigType == DSSOperation.SignatureType.CAdES)) {
                AppLogger.logError("DSSOperationsManagerNonQual", "Neither CMS nor CAdES signatures can be used in offline mode");
                finishWithResult((DSSApproveRequestNetworkCallback) callback, new ApproveRequest.Builder().build(new DSSError(34)));
                return;
            }
        }

        try {
            // parseBoolean gives true only for "true" ignoring case; a missing isDetached key
            // gives null and therefore false.
            asDetached = Boolean.parseBoolean(operation.getParameters().get("isDetached"));
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSOperationsManagerNonQual", "Cannot parse 'isDetached' flag from operation params", ex);

            DSSNetworkError dssError = new DSSNetworkError(111);
            if (callback instanceof DSSApproveRequestNetworkCallback) {
                finishWithResult((DSSApproveRequestNetworkCallback) callback, new ApproveRequest.Builder().build(dssError));
            }
            else if (callback instanceof DSSSignResultNetworkCallback) {
                finishWithError((DSSSignResultNetworkCallback) callback, dssError);
            }
            return;
        }

        // signWithContainer may wait on a latch, so it runs on its own thread and the caller
        // returns at once.
        Thread signLocallyThread = new Thread(() -> {
            signWithContainer(operation, declinedDocuments, keyInfo, pin, operationDocuments, user, sigType, asDetached, callback);
        });
        signLocallyThread.start();
    }

    /**
     * Confirms the operation
     *
     * @param user            User which has to agree with operation
     * @param parsedApproveRequest Approve request to be confirmed
     * @param callback            Callback to be called after method's execution
     */
    public static void confirmOperation(DSSUser user, ApproveRequest parsedApproveRequest, DSSNetworkCallback callback) {
        // Reports an approve request's stored outcome, or sends it to the server. A stored online
        // confirmation error is returned first. An offline error of type 13 becomes
        // DSSNetworkError(5), and any other offline error becomes DSSNetworkError(3). Only a
        // request with neither error is confirmed with the server.
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "confirmOperation() for " + user);

        // Set when an earlier online confirmation failed, as in signWithContainer or
        // createAgreeKey, so the same error is given back without sending again.
        if (parsedApproveRequest.onlineConfirmationResult != null) {
            finishWithError(callback, parsedApproveRequest.onlineConfirmationResult);
            return;
        }

        if (parsedApproveRequest.offlineError != null) {
            if (parsedApproveRequest.offlineError.getType() == 13) {
                finishWithError(callback, new DSSNetworkError(5));
            }
            else {
                AppLogger.logError("DSSOperationsManagerNonQual", "Approve request is already with error: " + parsedApproveRequest.offlineError.getMessage());
                finishWithError(callback, new DSSNetworkError(3));
            }
            return;
        }

        NetworkManager.getInstance().confirmApproveRequest(user, parsedApproveRequest, callback);
    }

    /**
     * Gets the preview of a document from server
     *
     * @param user       User which has to agree with operation
     * @param documentId ID of a requested document
     * @param callback   Callback to be called after method's execution
     */
    public static void getDocumentPreview(DSSUser user, String documentId, DSSPDFNetworkCallback callback) {
        // Delegates to NetworkManager with no checks on the user or document ID.
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "getDocumentPreview() for " + user + ", document " + documentId);
        NetworkManager.getInstance().previewDocument(user, documentId, callback);
    }

    /**
     * Gets the partial PDF representation of a document from server
     *
     * @param user       User which has to agree with operation
     * @param documentId ID of a requested document
     * @param pageOffset First page to get
     * @param pageCount  Count of pages to request
     * @param callback   Callback to be called after method's execution
     */
    public static void getDocumentRawPDF(DSSUser user, String documentId, int pageOffset, int pageCount, DSSPDFNetworkCallback callback) {
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "getDocumentRawPDF() for " + user + "; " + pageCount + " pages from " + pageOffset + ", document " + documentId);
        // The arguments go on as pageCount and then pageOffset, the reverse of this method's own
        // parameter order.
        NetworkManager.getInstance().downloadDocumentPdf(user, documentId, pageCount, pageOffset, callback);
    }

    /**
     * Checks all parameters of an operation and passes it to a target method.
     *
     * @param user           User for whom operation should be processed
     * @param operation         Operation to be processed
     * @param confirmedDocuments Documents to be confirmed
     * @param declinedDocuments Documents to be declined
     * @param signMode          Signing mode
     * @param keysSource        {@link KeysSource} instance with private key to use
     * @param callback          Callback to be called after method's execution
     */
    protected static void processOperation(final DSSUser user, final DSSOperation operation, final List<DSSOperation.DSSDocument> confirmedDocuments, final List<DSSOperation.DSSDocument> declinedDocuments, final DSSOperationsManager.SignMode signMode, final KeysSource keysSource, final DSSApproveRequestNetworkCallback callback) {
        // Validates the request, then either handles it locally with the user's key pair or passes
        // it to the server for approval. The user must be ready to sign, or DSSError(13) is
        // returned. Both lists null, or both empty, gives DSSError(34). Local handling needs a
        // matching certificate (else DSSError(35)) and a non-empty PIN (else DSSError(4)).
        AppLogger.logInfo("DSSOperationsManagerNonQual", "    Docs to confirm: " + (confirmedDocuments == null ? "no" : confirmedDocuments.size()));
        AppLogger.logInfo("DSSOperationsManagerNonQual", "    Docs to decline: " + (declinedDocuments == null ? "no" : declinedDocuments.size()));
        AppLogger.logInfo("DSSOperationsManagerNonQual", "    Signing mode: " + signMode);

        DSSError errorToReport = null;
        if (!user.isReadyToSign()) {
            errorToReport = new DSSError(13);
        }
        else if (((confirmedDocuments == null) && (declinedDocuments == null)) || ((confirmedDocuments != null) && confirmedDocuments.isEmpty() && (declinedDocuments != null) && declinedDocuments.isEmpty())) {
            errorToReport = new DSSError(34);
        }

        if (errorToReport != null) {
            finishWithResult(callback, new ApproveRequest.Builder().build(errorToReport));
            return;
        }

        // A null description leaves the type null, which sends the operation to the server path
        // below.
        String operationType = (operation.description == null) ? null : operation.description.getType();
        AppLogger.logInfo("DSSOperationsManagerNonQual", "    Operation type = " + operationType);

        // Local work happens only for the SignDocument, PrivateKeyAccess and DecryptDocument
        // types, compared ignoring case, on a client-side operation with at least one confirmed
        // document; everything else is approved by the server.
        if (((operationType != null) && (
                operationType.equalsIgnoreCase(DSSOperationsManager.OperationType.SignDocument.name()) ||
                        operationType.equalsIgnoreCase(DSSOperationsManager.OperationType.PrivateKeyAccess.name()) ||
                        operationType.equalsIgnoreCase(DSSOperationsManager.OperationType.DecryptDocument.name())
        )) && ((operation.isClientSide)) && ((confirmedDocuments != null) && !confirmedDocuments.isEmpty())) {
            KeyInfo keyInfoHandle = null;

            // Takes the first stored key pair whose certificateId equals the operation's; pairs
            // with a null certificateId are skipped.
            for (KeyInfo keyInfo : _StorageManager.getInstance().findKeyPairs(user.dssUserId)) {
                AppLogger.logDebug("DSSOperationsManagerNonQual", "Found key info with certificate " + keyInfo.certificateId);
                if ((keyInfo.certificateId != null) && keyInfo.certificateId.equals(operation.certificateId)) {
                    keyInfoHandle = keyInfo;
                    break;
                }
            }

            if (keyInfoHandle == null) {
                finishWithError(callback, new DSSError(35));
            }
            else {
                // A generic local source derives the PIN from the user ID, and a PIN-accessible
                // source supplies its own; any other source leaves it null, giving DSSError(4).
                String pin = null;
                if (keysSource instanceof KeysSourceLocalGeneric) {
                    pin = KeyInfo.generatePin(user.dssUserId);
                }
                else if (keysSource instanceof KeysSourcePinAccessible) {
                    pin = ((KeysSourcePinAccessible) keysSource).getPin();
                }

                if ((pin == null) || (pin.isEmpty())) {
                    finishWithError(callback, new DSSError(4));
                    return;
                }

                final String pinToUse = pin;
                final KeyInfo keyInfo = keyInfoHandle;
                // The type is matched again to dispatch; SignDocument falls through to
                // signLocally.
                if (operationType.equalsIgnoreCase(DSSOperationsManager.OperationType.DecryptDocument.name())) {
                    handleDecryptOperation(user, keyInfo, pinToUse, operation, confirmedDocuments, declinedDocuments, signMode, callback);
                }
                else if (operationType.equalsIgnoreCase(DSSOperationsManager.OperationType.PrivateKeyAccess.name())) {
                    handlePrivateKeyAccess(user, keyInfo, pinToUse, operation, confirmedDocuments, signMode, callback);
                }
                else {
                    signLocally(user, keyInfo, pinToUse, operation, confirmedDocuments, declinedDocuments, signMode, callback);
                }
            }
        }
        else {
            AppLogger.logInfo("DSSOperationsManagerNonQual", "No need to generate local signature");
            // Server approval needs no key or PIN and is used even when confirmedDocuments is
            // empty but declined documents exist.
            NetworkManager.getInstance().approveOperation(user, operation, confirmedDocuments, declinedDocuments, signMode, callback);
        }
    }

    /**
     * Signs the documents
     *
     * @param user           User which has to agree with operation
     * @param documentsToSign Documents to be signed
     * @param signParams        Signature parameters
     * @param keysSource        Source to access private key or container
     * @param callback          Callback to be called after method's execution
     */
    public static void signDocuments(final DSSUser user, final List<DSSOperation.DSSDocument> documentsToSign, final SignParams signParams, KeysSource keysSource, final DSSSignResultNetworkCallback callback) {
        // Signs documents with a local key pair when one matches the certificate in signParams;
        // otherwise the server signs. The user must be ready to sign, or DSSError(13) is returned.
        // In the local case the server first creates an operation from the request, and the first
        // returned operation is then signed locally in Online mode.
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "signDocuments() for " + user);

        if (!user.isReadyToSign()) {
            finishWithError(callback, new DSSError(13));
            return;
        }

        KeyInfo keyInfo = null;

        for (KeyInfo keyInfoIterator : _StorageManager.getInstance().findKeyPairs(user.dssUserId)) {
            String keyInfoCertId = keyInfoIterator.certificateId;
            if ((keyInfoCertId != null) && (keyInfoCertId.equals(signParams.getCertId()))) {
                keyInfo = keyInfoIterator;
                AppLogger.logInfo("DSSOperationsManagerNonQual", "Found local key pair for certificate " + signParams.getCertId());
                break;
            }
        }

        // With no local key pair, the server does the signing, unless building the request already
        // set an offlineError, which is reported instead.
        if (keyInfo == null) {
            ApproveRequest receivedApproveRequestEx = new ApproveRequest.Builder().confirmedDocuments(documentsToSign).signParams(signParams).build(user);
            if (receivedApproveRequestEx.offlineError != null) {
                finishWithError(callback, receivedApproveRequestEx.offlineError);
            }
            else {
                NetworkManager.getInstance().signApproveRequest(user, receivedApproveRequestEx, callback);
            }
        }
        else {
            KeyInfo keyInfoToUse = keyInfo;
            List<ConfirmedDocument> preparedDocumentsList = new ArrayList<>();
            for (DSSOperation.DSSDocument confirmedDoc : documentsToSign) {
                // Only the document IDs are sent; the server answers with a full operation whose
                // documents are then signed locally.
                preparedDocumentsList.add(new ConfirmedDocument(confirmedDoc.id));
            }
            ApproveRequest receivedApproveRequestEx = new ApproveRequest.Builder().preparedConfirmedDocuments(preparedDocumentsList).signParams(signParams).build(user);
            if (receivedApproveRequestEx.offlineError != null) {
                finishWithError(callback, receivedApproveRequestEx.offlineError);
            }
            else {
                String pin = null;
                if (keysSource instanceof KeysSourceLocalGeneric) {
                    pin = KeyInfo.generatePin(user.dssUserId);
                }
                else if (keysSource instanceof KeysSourcePinAccessible) {
                    pin = ((KeysSourcePinAccessible) keysSource).getPin();
                }

                // The PIN rule is the same as in processOperation, and it is checked before any
                // network call is made.
                if ((pin == null) || (pin.isEmpty())) {
                    finishWithError(callback, new DSSError(4));
                    return;
                }

                String pinToUse = pin;

                NetworkManager.getInstance().signOperationsEx(user, receivedApproveRequestEx, new DSSOperationsNetworkCallback() {
                    @Override
                    public void success(DSSOperation[] operations) {
                        // Only the first returned operation is used; its documents become the list
                        // to sign, and no documents are declined.
                        AppLogger.logInfo("DSSOperationsManagerNonQual", "Got operation: " + operations[0].operationId);
                        signLocally(user, keyInfoToUse, pinToUse, operations[0], Arrays.asList(operations[0].getDocuments()), null, DSSOperationsManager.SignMode.Online, callback);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        finishWithError(callback, error);
                    }
                });
            }
        }
    }

    /**
     * Builds an approve request for signing the documents offline
     *
     * @param user           User which has to agree with operation
     * @param documentsToSign Documents to be signed
     * @param signParams        Signature parameters
     * @param callback          Callback to be called after method's execution
     */
    public static void signDocumentsOffline(DSSUser user, List<DSSOperation.DSSDocument> documentsToSign, final SignParams signParams, DSSApproveRequestNetworkCallback callback) {
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "signDocumentsOffline() for " + user);

        // Builds the request from the documents and parameters and returns it as built, without
        // the offlineError check that signDocuments makes.
        final ApproveRequest receivedApproveRequestEx = new ApproveRequest.Builder().confirmedDocuments(documentsToSign).signParams(signParams).build(user);
        finishWithResult(callback, receivedApproveRequestEx);
    }

    /**
     * Confirms the operation
     *
     * @param user               User which has to agree with operation
     * @param operation             Operation to be confirmed
     * @param confirmedDocuments     Documents to be signed
     * @param declinedDocuments     Documents to be declined
     * @param signMode              Signing mode (online or offline, see {@link DSSOperationsManager.SignMode} description)
     * @param keysSource            Source of keypair to be used (see {@link KeysSource} description)
     * @param callback              Callback to be called after method's execution
     */
    public static void confirmOperation(DSSUser user, DSSOperation operation, List<DSSOperation.DSSDocument> confirmedDocuments, List<DSSOperation.DSSDocument> declinedDocuments, SignMode signMode, KeysSource keysSource, DSSApproveRequestNetworkCallback callback) {
        // Logs whether the operation is client-side, then passes everything to processOperation,
        // which does all the checks and routing.
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "confirmOperation() for " + user + "; on client side: " + operation.isClientSide);
        processOperation(user, operation, confirmedDocuments, declinedDocuments, signMode, keysSource, callback);
    }

    /**
     * Signs the documents of an approve request
     *
     * @param user           User which has to agree with operation
     * @param approveRequest ApproveRequest object received from another instance
     * @param callback          Callback to be called after method's execution
     */
    public static void signDocuments(DSSUser user, ApproveRequest approveRequest, DSSSignResultNetworkCallback callback) {
        AppLogger.logInvoked("DSSOperationsManagerNonQual", "signDocuments() for " + user);
        // Sends a ready-made approve request to the server for signing, with no local key lookup
        // or PIN.
        NetworkManager.getInstance().signApproveRequest(user, approveRequest, callback);
    }
}
