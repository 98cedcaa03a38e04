/*
 * Builds, signs and sends the SDK's server requests and turns their answers into SDK objects or
 * errors for the callbacks. Each request method picks an ApiEndpoint, path arguments and a JSON
 * body, and passes a Reader lambda to send. Send encodes the body and starts a thread that runs
 * run: it opens the connection, adds the HMAC headers when the endpoint needs a key, writes the
 * body and reads the answer into a NetworkResponse. A non-2xx status becomes an error; otherwise
 * the Reader parses the answer. A Reader finishes with a success or result call, or throws, and
 * run turns what it throws into the callback's error.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSAPIVersionsCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSAnyCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeletePfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentDataReceiver;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPfxNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSyviDorCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * The SDK's client of the DSS server's REST API (also called as DssApiClient). A request goes to
 * {@code <service URL>/v<version>/<path>} of its ApiEndpoint over the GOST TLS connection, which trusts the root
 * certificate MyDss.init loaded. Requests of a user's key carry the key id, the server-corrected time in
 * milliseconds and an HMAC of key id, time and body made with that key (kAuth for KEY_AUTH, kConf for KEY_CONF,
 * the imported Kinit key for KEY_INIT) in the headers X-DSS-Kid, X-DSS-Timestamp and X-DSS-Hmac (Base64). An
 * answer outside 2xx is a DSSNetworkError of the "type" its JSON body names (2 without one); a connection that
 * fails is type 1 and an answer that can't be read type 111. Each request runs on its own thread and hands its
 * cancellable task to the callback first.
 */
final class NetworkManager extends CallbackInvoker {
    /**
     * Connect and read timeout of every request, in milliseconds (MyDss.setRequestsTimeoutInterval).
     */
    static int timeoutMillis = 15000;

    private static NetworkManager instance;

    /**
     * Synchronized so that two threads asking at once get one shared instance.
     */
    static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Drops the shared client; the next use builds a new one.
     */
    static void destroy() {
        instance = null;
    }

    /**
     * Runs only for a 2xx answer, on the request's thread. It must end with a finishWith call
     * itself. Whatever it throws reaches run's catches: a Failure keeps its own error, an
     * IOException becomes type 1 and any other exception type 111.
     */
    private interface Reader {
        void read(NetworkResponse response) throws Exception;
    }

    /**
     * Carries a ready-made DSSNetworkError through run's body or a Reader so that run's first
     * catch delivers it unchanged, instead of mapping it to 1 or 111.
     */
    private static final class Failure extends Exception {
        final DSSNetworkError error;

        Failure(DSSNetworkError error) {
            this.error = error;
        }
    }

    private static final String TAG = "NetworkManager";

    // region requests

    void requestApiVersions(String baseUrl, MyDss.DSSEndpoint endpoint, DSSAPIVersionsCallback callback) {
        // The endpoint's name fills the path's placeholder. The answer is a JSON array of version
        // strings, e.g. ["1","2"] becomes {"1","2"}, and a non-array answer throws JSONException,
        // which run reports as 111.
        send(null, null, baseUrl, ApiEndpoint.API_VERSIONS, new Object[]{endpoint.name()}, null, null, null, callback, response -> {
            JSONArray array = new JSONArray(response.body);
            String[] versions = new String[array.length()];
            for (int i = 0; i < versions.length; i++) {
                versions[i] = array.getString(i);
            }
            finishWithSuccess(callback, versions);
        });
    }

    void requestPolicy(String serviceUrl, DSSPolicyNetworkCallback callback) {
        // The answer is parsed into DSSParams; imported throws Failure 111 when it does not
        // import.
        send(null, null, serviceUrl, ApiEndpoint.POLICY, null, null, null, null, callback,
                response -> finishWithSuccess(callback, (DSSParams) imported(new DSSParams(), response)));
    }

    void requestPolicySignServer(DSSUser user, boolean extended, DSSPolicySignServerNetworkCallback callback) {
        // extended picks POLICY_SIGN_SERVER_EXTENDED instead of POLICY_SIGN_SERVER; the answer is
        // read by DSSSignServerParams.importFromAPI.
        send(user, null, user.serviceUrl, extended ? ApiEndpoint.POLICY_SIGN_SERVER_EXTENDED : ApiEndpoint.POLICY_SIGN_SERVER,
                null, null, null, null, callback,
                response -> finishWithSuccess(callback, (DSSSignServerParams) imported(new DSSSignServerParams(), response)));
    }

    /**
     * Registers this device for the user: a new transport key's public part goes to the server, whose answer
     * holds the user's keys encrypted for it (J22). With a Kinit key the request is signed with it; with the id of
     * an earlier user the device is added to that user.
     */
    void registerUser(DSSParams policy, DSSUser.KeyImportResult keyImport, String serviceUrl, String userId, String deviceName,
                      String alias, PushNotificationData pushNotificationData, String oldDssUserId, DSSUserCallback callback) {
        // The transport key must exist before its public part is read. A nonzero code from
        // getTransportKey becomes the DSSError's type, and nothing is sent.
        int transportError = DSSUser.getTransportKey();
        if (transportError != 0) {
            finishWithError(callback, new DSSError(transportError));
            return;
        }
        DSSUser.PublicKeyInfo publicKeyInfo = DSSUser.getPublicKeyInfo();
        // A missing public key ends with error 37 and keeps the native error code from
        // PublicKeyInfo as the second value.
        if (publicKeyInfo.publicKey == null) {
            finishWithError(callback, new DSSError(37, publicKeyInfo.errorCode));
            return;
        }
        String body = JsonRequests.createRegistrationRequest(userId, deviceName, alias, pushNotificationData,
                ByteUtils.base64Encode(publicKeyInfo.publicKey), oldDssUserId);
        // A Kinit import wins over an earlier user id. For example, keyImport null with
        // oldDssUserId "u1" gives DEVICE_ADD, and both null give DEVICE_ONLINE.
        ApiEndpoint endpoint = keyImport != null ? ApiEndpoint.DEVICE_ONLINE_WITH_KINIT
                : oldDssUserId != null ? ApiEndpoint.DEVICE_ADD : ApiEndpoint.DEVICE_ONLINE;
        // keyImport is passed on as initKey, so that run names the request by its keyName and
        // signs it with its handle when the endpoint needs a key.
        send(null, keyImport, serviceUrl, endpoint, null, body, null, null, callback, response -> {
            DSSUser user = new DSSUser().importFromAPI(response.body);
            // An answer that does not import as a user counts as unreadable, which is error 111.
            if (!user.ready) {
                throw new Failure(new DSSNetworkError(111));
            }
            // Keeps the URL this request went to when the answer names none, since every later
            // request of the user is sent to user.serviceUrl.
            if (user.serviceUrl == null) {
                user.serviceUrl = serviceUrl;
            }
            if (policy != null && policy.keyProtectionFlags != null) {
                // The int password policy is turned into bytes and stored encrypted with
                // KeyStoreHelper.
                user.passwordPolicy = KeyStoreHelper.encrypt(ByteUtils.intToBytes(policy.keyProtectionFlags.passwordPolicy));
            }
            // Only when the answer carries encrypted keys. decryptEncryptedKey runs first, and
            // activation follows only when decryption succeeded and the user is still INIT.
            if (user.encryptedBlobs != null) {
                DSSError error = user.decryptEncryptedKey();
                // Keys that need no activation code are sealed with the default one.
                if (error.getType() == 0 && user.activationState == DSSUser.ActivationState.INIT) {
                    error = user.activate("11111111");
                }
                // An error from decrypting or activating ends the registration with that error;
                // the return leaves the Reader normally, so run reports nothing more.
                if (error.getType() != 0) {
                    finishWithError(callback, error);
                    return;
                }
            }
            finishWithSuccess(callback, user);
        });
    }

    void deleteDevice(DSSUser user, String kid, DSSNetworkCallback callback) {
        // The body names the device's key id; the answer's body is not read.
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICE_DELETE, null, JsonRequests.createDeviceDeletionRequest(kid),
                null, null, callback, response -> finishWithSuccess(callback));
    }

    void confirmDevice(DSSUser user, DSSDeviceNetworkCallback callback) {
        // Sends "{}" rather than no body, so run writes it with a Content-Type and the HMAC covers
        // those two bytes after the key id and timestamp.
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICE_CONFIRM, null, "{}", null, null, callback,
                response -> finishWithSuccess(callback, (DSSDevice) imported(new DSSDevice(), response)));
    }

    void verifyDevice(DSSUser user, String signature, String profile, DSSDeviceNetworkCallback callback) {
        // The profile's HMAC is made with kConf on the caller's thread, before any request starts.
        String profileHmac = null;
        try {
            if (profile != null) {
                profileHmac = ByteUtils.base64Encode(hmac(user, KeyAuthLevel.KEY_CONF, null, profile.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (Failure failure) {
            // An unusable kConf (Failure 13) ends here with error 13 and nothing is sent; a null
            // profile sends a null profileHmac instead.
            finishWithError(callback, failure.error);
            return;
        }
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICE_VERIFY, null, JsonRequests.createVerificationRequest(signature, profileHmac),
                null, null, callback, response -> finishWithSuccess(callback, (DSSDevice) imported(new DSSDevice(), response)));
    }

    void requestDeviceCheck(DSSUser user, DSSDeviceNetworkCallback callback) {
        // The body pairs this device's fingerprint with the user's id.
        String body = JsonRequests.createDeviceCheckupRequest(_MyDssCore.getInstance().getDeviceFingerprint(), user.dssUserId);
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICE_CHECK, null, body, null, null, callback,
                response -> finishWithSuccess(callback, (DSSDevice) imported(new DSSDevice(), response)));
    }

    /** Tells the server the device's push address (and a new device name); the answer is the device's state. */
    void requestDeviceUpdate(DSSUser user, PushNotificationData pushNotificationData, String deviceName, DSSDeviceNetworkCallback callback) {
        String body = JsonRequests.createDeviceUpdateRequest(pushNotificationData, deviceName);
        // A null deviceName or push data is handed to JsonRequests as is; the answer is imported
        // as a DSSDevice.
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICE_UPDATE, null, body, null, null, callback,
                response -> finishWithSuccess(callback, (DSSDevice) imported(new DSSDevice(), response)));
    }

    void requestDevices(DSSUser user, DSSDevicesNetworkCallback callback) {
        send(user, null, user.serviceUrl, ApiEndpoint.DEVICES, null, null, null, null, callback, response -> {
            JSONArray array = new JSONArray(response.body);
            DSSDevice[] devices = new DSSDevice[array.length()];
            for (int i = 0; i < devices.length; i++) {
                // Each array element is turned back into a JSON string and imported. One element
                // that does not import throws Failure 111 and fails the whole list, so the
                // callback gets no partial array.
                devices[i] = (DSSDevice) imported(new DSSDevice(), array.getJSONObject(i).toString());
            }
            finishWithSuccess(callback, devices);
        });
    }

    /**
     * Approves (or rejects) another device of the user that waits for it, signed with kConf.
     */
    void decideOnDevice(DSSUser user, DSSDevice device, boolean approve, DSSNetworkCallback callback) {
        // The body names the device by its key id, as a deletion does.
        String body = JsonRequests.createDeviceDeletionRequest(device.myDssKeyId);
        // approve chooses DEVICE_APPROVE or DEVICE_REJECT; the body is the same for both.
        send(user, null, user.serviceUrl, approve ? ApiEndpoint.DEVICE_APPROVE : ApiEndpoint.DEVICE_REJECT, null, body,
                null, null, callback, response -> finishWithSuccess(callback));
    }

    void requestCertificates(DSSUser user, DSSCertificatesNetworkCallback callback) {
        // Sends "{}" as the body; each element is imported as a DSSCertificate, and one bad
        // element fails the list with 111.
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATES, null, "{}", null, null, callback, response -> {
            JSONArray array = new JSONArray(response.body);
            DSSCertificate[] certificates = new DSSCertificate[array.length()];
            for (int i = 0; i < certificates.length; i++) {
                certificates[i] = (DSSCertificate) imported(new DSSCertificate(), array.getJSONObject(i).toString());
            }
            finishWithSuccess(callback, certificates);
        });
    }

    void createCertificate(DSSUser user, int caId, String templateId, Map<String, String> dn, boolean unsigned,
                           DSSCertificateNetworkCallback callback) {
        // unsigned picks CERTIFICATE_CREATE_UNSIGNED. The answer is the new certificate or request
        // as a DSSCertificate.
        send(user, null, user.serviceUrl, unsigned ? ApiEndpoint.CERTIFICATE_CREATE_UNSIGNED : ApiEndpoint.CERTIFICATE_CREATE, null,
                JsonRequests.createCertificateRequest(caId, templateId, dn), null, null, callback,
                response -> finishWithSuccess(callback, (DSSCertificate) imported(new DSSCertificate(), response)));
    }

    void createSignedCertificate(DSSUser user, DSSCertificate request, byte[] signed, DSSCertificateNetworkCallback callback) {
        // The signed request bytes go in the body together with the waiting request's caId,
        // request id and subject DN, which tie them to that request.
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATE_CREATE_SIGNED, null, JsonRequests.createSignedCertificateRequest(
                request.caId, request.dssCertificateRequestId, request.subjectDN, signed), null, null, callback,
                response -> finishWithSuccess(callback, (DSSCertificate) imported(new DSSCertificate(), response)));
    }

    void deleteCertificate(DSSUser user, String cid, String rid, DSSNetworkCallback callback) {
        // Goes through sendForSuccess, which sends on the user's URL and ignores the answer's
        // body.
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_DELETE, JsonRequests.createDeleteCertificateRequest(cid, rid), callback);
    }

    void revokeCertificate(DSSUser user, String cid, DSSCertificatesManager.RevokeReason reason, long date, DSSNetworkCallback callback) {
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_REVOKE, JsonRequests.createRevokeCertificateRequest(cid, reason, date), callback);
    }

    void installCertificate(DSSUser user, String content, DSSCertificateNetworkCallback callback) {
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATE_INSTALL, null, JsonRequests.createInstallCertificateRequest(content, false),
                null, null, callback, response -> finishWithSuccess(callback, (DSSCertificate) imported(new DSSCertificate(), response)));
    }

    void archiveCertificate(DSSUser user, String cid, byte[] pfx, DSSExportPfxCallback callback) {
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATE_ARCHIVE, null, JsonRequests.createArchiveCertificateRequest(cid, pfx, null),
                null, null, callback, response -> finishWithSuccess(callback));
    }

    void deleteArchivedCertificate(DSSUser user, String cid, DSSDeletePfxCallback callback) {
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATE_ARCHIVE_DELETE, null, JsonRequests.createDeletePfxRequest(cid),
                null, null, callback, response -> finishWithSuccess(callback));
    }

    /** The certificate's PFX kept on the server. */
    void requestArchivedPfx(DSSUser user, String cid, DSSPfxNetworkCallback callback) {
        // The answer's "pfx" field is Base64 and is decoded before the callback. A missing field
        // throws JSONException, which becomes 111.
        send(user, null, user.serviceUrl, ApiEndpoint.CERTIFICATE_EXPORT_PFX, null, JsonRequests.createImportPfxRequest(cid, null),
                null, null, callback, response -> finishWithSuccess(callback, ByteUtils.base64Decode(new JSONObject(response.body).getString("pfx"))));
    }

    void renameCertificate(DSSUser user, String cid, String friendlyName, DSSNetworkCallback callback) {
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_FRIENDLY_NAME, JsonRequests.createSetFriendlyNameRequest(cid, friendlyName), callback);
    }

    void setDefaultCertificate(DSSUser user, String cid, DSSNetworkCallback callback) {
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_DEFAULT, JsonRequests.createSetDefaultCertificateRequest(cid), callback);
    }

    void holdCertificate(DSSUser user, String cid, long holdDate, long unholdDate, DSSNetworkCallback callback) {
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_HOLD, JsonRequests.createHoldCertificateRequest(cid, holdDate, unholdDate), callback);
    }

    void unholdCertificate(DSSUser user, String cid, DSSNetworkCallback callback) {
        sendForSuccess(user, ApiEndpoint.CERTIFICATE_UNHOLD, JsonRequests.createUnholdCertificateRequest(cid), callback);
    }

    void requestDocumentInfo(DSSUser user, String documentId, DSSDocumentNetworkCallback callback) {
        // Reports through finishWithResult rather than finishWithSuccess; the documentId fills the
        // path's placeholder.
        send(user, null, user.serviceUrl, ApiEndpoint.DOCUMENT_INFO, new Object[]{documentId}, null, null, null, callback,
                response -> finishWithResult(callback, imported(new DSSOperation.DSSDocument(), response)));
    }

    void downloadDocumentContent(DSSUser user, String documentId, DSSGetDocumentBinaryDataCallback callback) {
        // callback is passed twice: once as the progress receiver for the file copy and once as
        // the result callback. The body is saved to the cache file, and the file is what the
        // callback gets.
        send(user, null, user.serviceUrl, ApiEndpoint.DOCUMENT_CONTENT, new Object[]{documentId}, null,
                downloadedFile(documentId), callback, callback, response -> finishWithSuccess(callback, response.file));
    }

    void previewDocument(DSSUser user, String documentId, DSSPDFNetworkCallback callback) {
        // The "-preview" suffix keeps the preview's file apart from the content file of the same
        // document. The page count comes from the X-Page-Count header, and is 0 without one.
        send(user, null, user.serviceUrl, ApiEndpoint.DOCUMENT_PREVIEW, new Object[]{documentId}, null,
                downloadedFile(documentId + "-preview"), null, callback,
                response -> finishWithSuccess(callback, response.file, pageCount(response)));
    }

    void downloadDocumentPdf(DSSUser user, String documentId, int pageCount, int pageOffset, DSSPDFNetworkCallback callback) {
        // documentId, pageCount and pageOffset fill the path's placeholders in that order. The
        // file name carries the offset, so each range gets its own file, e.g. "doc1-20".
        send(user, null, user.serviceUrl, ApiEndpoint.DOCUMENT_RAW_PDF, new Object[]{documentId, pageCount, pageOffset}, null,
                downloadedFile(documentId + "-" + pageOffset), null, callback,
                response -> finishWithSuccess(callback, response.file, pageCount(response)));
    }

    /**
     * Uploads a document; its name (percent-encoded UTF-8, as a header takes only ASCII), MIME type and extension
     * travel in the X-Document-Name, X-Document-Type and X-Document-Extension headers, and the answer names the new
     * document's id.
     */
    void uploadDocument(DSSUser user, String name, String mimeType, String extension, byte[] content, DSSDocumentIdNetworkCallback callback) {
        // Starts its own thread and calls run directly, because the content is raw bytes and needs
        // extra headers, which send does not take. The headers are name, value pairs, and a pair
        // with a null value, such as a null mimeType, is skipped.
        new Thread(() -> run(user, null, user.serviceUrl, ApiEndpoint.DOCUMENT_UPLOAD, null, content,
                new String[]{"X-Document-Name", Uri.encode(name), "X-Document-Type", mimeType, "X-Document-Extension", extension},
                null, null, callback, response -> finishWithSuccess(callback, new JSONObject(response.body).getString("id")))).start();
    }

    /**
     * The user's operations history (audit records) of the given operation codes; a bookmark or count below 0 is
     * left out of the query.
     */
    void requestHistory(DSSUser user, int bookmark, int count, int[] codes, DSSSyviDorCallback callback) {
        // For example, count 10 with codes {3,5} builds
        // "count=10&operationCode=3&operationCode=5". A count of -1 with codes {3} builds
        // "operationCode=3", because the separator is only added after existing text.
        StringBuilder filters = new StringBuilder(count >= 0 ? "count=" + count : "");
        for (int code : codes == null ? new int[0] : codes) {
            filters.append(filters.length() > 0 ? "&" : "").append("operationCode=").append(code);
        }
        // With bookmark 4 and the example above, the query becomes
        // "?bookmark=4&count=10&operationCode=3&operationCode=5"; with no bookmark, count or codes
        // it is "".
        String query = query("bookmark", bookmark >= 0 ? String.valueOf(bookmark) : null, filters.toString());
        send(user, null, user.serviceUrl, ApiEndpoint.HISTORY, new Object[]{query}, null, null, null, callback,
                response -> finishWithResult(callback, imported(new DSSSyviDor(), response)));
    }

    void requestOperationsInfo(DSSUser user, long lastCheckedTime, String filters, DSSOperationsInfoCallback callback) {
        // A lastCheckedTime of 0 or below is left out, so only the filters remain.
        String query = query("lastCheckedTime", lastCheckedTime > 0 ? String.valueOf(lastCheckedTime) : null, filters);
        send(user, null, user.serviceUrl, ApiEndpoint.OPERATIONS_INFO, new Object[]{query}, null, null, null, callback, response -> {
            JSONArray array = new JSONArray(response.body);
            DSSOperationInfo[] operations = new DSSOperationInfo[array.length()];
            for (int i = 0; i < operations.length; i++) {
                operations[i] = (DSSOperationInfo) imported(new DSSOperationInfo(), array.getJSONObject(i).toString());
            }
            finishWithSuccess(callback, operations);
        });
    }

    /**
     * Lists the user's operations, of one type and with one id if given; the filters are query parameters
     * ("a=1&b=2").
     */
    void requestOperations(DSSUser user, DSSOperationsManager.OperationType type, String operationId, String filters,
                           DSSOperationsNetworkCallback callback) {
        // query returns its text with a leading "?", which substring(1) strips before nesting. For
        // example, operationId "7" and filters "a=1" give "?opId=7&a=1", and a type named T then
        // gives "?type=T&opId=7&a=1".
        String idAndFilters = query("opId", operationId, filters);
        String query = query("type", type == null ? null : type.name(), idAndFilters.isEmpty() ? null : idAndFilters.substring(1));
        send(user, null, user.serviceUrl, ApiEndpoint.OPERATIONS, new Object[]{query}, null, null, null, callback,
                response -> finishWithSuccess(callback, operations(response)));
    }

    /**
     * Confirms (or declines) the documents of an operation on the server, or, offline, only builds the signed
     * request; either way the callback gets the request, carrying the error if there was one.
     */
    void approveOperation(DSSUser user, DSSOperation operation, List<DSSOperation.DSSDocument> confirmedDocuments,
                          List<DSSOperation.DSSDocument> declinedDocuments, DSSOperationsManager.SignMode signMode,
                          DSSApproveRequestNetworkCallback callback) {
        DSSOperationsManager.ApproveRequest.Builder builder = DSSOperationsManager.ApproveRequest.builder()
                .operationId(operation.operationId);
        if (confirmedDocuments != null) {
            builder.confirmedDocuments(confirmedDocuments);
        }
        if (declinedDocuments != null) {
            builder.declinedDocuments(declinedDocuments);
        }
        // The request is built and signed locally from the operation id and the given document
        // lists; a null list is simply not set on the builder.
        DSSOperationsManager.ApproveRequest request = builder.build(user);
        // An error while building, or the offline mode, returns the request at once without any
        // network call; the caller reads the error from the request.
        if (request.offlineError != null || signMode == DSSOperationsManager.SignMode.Offline) {
            finishWithResult(callback, request);
            return;
        }
        confirmApproveRequest(user, request, new DSSNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                // Forwards the confirmation's task, so the caller receives the cancellable task of
                // the request that actually runs.
                callback.onTaskCreated(task);
            }

            @Override
            public void success() {
                finishWithResult(callback, request);
            }

            @Override
            public void error(DSSNetworkError error) {
                // A network failure does not reach callback.error: it is stored on the request,
                // and the callback still gets the request as its result.
                request.onlineConfirmationResult = error;
                finishWithResult(callback, request);
            }
        });
    }

    void confirmApproveRequest(DSSUser user, DSSOperationsManager.ApproveRequest request, DSSNetworkCallback callback) {
        // The answer's body is ignored; only the 2xx status counts.
        sendForSuccess(user, ApiEndpoint.OPERATIONS_CONFIRM, request.toRequestJSON(false), callback);
    }

    void confirmApproveRequestEx(DSSUser user, DSSOperationsManager.ApproveRequest request, DSSSignResultNetworkCallback callback) {
        // Same body as the plain confirmation, but the answer is read as an array of SignResults.
        send(user, null, user.serviceUrl, ApiEndpoint.OPERATIONS_CONFIRM_EX, null, request.toRequestJSON(false), null, null, callback,
                response -> finishWithSuccess(callback, signResults(response)));
    }

    void signApproveRequest(DSSUser user, DSSOperationsManager.ApproveRequest request, DSSSignResultNetworkCallback callback) {
        send(user, null, user.serviceUrl, ApiEndpoint.OPERATIONS_SIGN, null, request.toRequestJSON(false), null, null, callback,
                response -> finishWithSuccess(callback, signResults(response)));
    }

    void signOperationsEx(DSSUser user, DSSOperationsManager.ApproveRequest request, DSSOperationsNetworkCallback callback) {
        // The answer is an array of operations; one that does not import fails the whole call with
        // 111.
        send(user, null, user.serviceUrl, ApiEndpoint.OPERATIONS_SIGN_EX, null, request.toRequestJSON(false), null, null, callback,
                response -> finishWithSuccess(callback, operations(response)));
    }

    // endregion

    // region answers

    private static KeyImportBase imported(KeyImportBase target, NetworkResponse response) throws Failure {
        return imported(target, response.body);
    }

    private static KeyImportBase imported(KeyImportBase target, String json) throws Failure {
        // importFromAPI sets ready to false instead of throwing on a bad answer, so the flag is
        // what turns a bad answer into Failure 111.
        KeyImportBase result = target.importFromAPI(json);
        if (!result.ready) {
            throw new Failure(new DSSNetworkError(111));
        }
        return result;
    }

    private static DSSOperation[] operations(NetworkResponse response) throws Exception {
        JSONArray array = new JSONArray(response.body);
        DSSOperation[] operations = new DSSOperation[array.length()];
        for (int i = 0; i < operations.length; i++) {
            operations[i] = (DSSOperation) imported(new DSSOperation(), array.getJSONObject(i).toString());
        }
        return operations;
    }

    private static DSSOperationsManager.SignResults[] signResults(NetworkResponse response) throws Exception {
        JSONArray array = new JSONArray(response.body);
        DSSOperationsManager.SignResults[] results = new DSSOperationsManager.SignResults[array.length()];
        for (int i = 0; i < results.length; i++) {
            results[i] = (DSSOperationsManager.SignResults) imported(new DSSOperationsManager.SignResults(), array.getJSONObject(i).toString());
        }
        return results;
    }

    private static int pageCount(NetworkResponse response) {
        // The headers map ignores case, so "x-page-count" matches too. A missing header gives 0,
        // and a non-numeric value throws NumberFormatException inside the Reader, which run
        // reports as 111.
        String pages = response.headers == null ? null : response.headers.get("X-Page-Count");
        return pages == null ? 0 : Integer.parseInt(pages);
    }

    /**
     * Returns "" when there is neither a value nor filters; otherwise it returns "?" and then the
     * text. For example, ("bookmark", "4", "count=10") gives "?bookmark=4&count=10".
     */
    private static String query(String name, String value, String filters) {
        StringBuilder query = new StringBuilder();
        if (value != null) {
            query.append(name).append('=').append(value);
        }
        if (filters != null && !filters.isEmpty()) {
            query.append(query.length() > 0 ? "&" : "").append(filters);
        }
        return query.length() == 0 ? "" : "?" + query;
    }

    private static File downloadedFile(String documentId) {
        // Files go to a folder under the app's cache directory; mkdirs returns false when the
        // folder already exists, which is why its result is ignored.
        Context context = _MyDssCore.getContext();
        File directory = new File(context.getCacheDir(), _MyDssCore.downloadedDocsDir);
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        // Any character outside letters, digits, "_", "." and "-" becomes "_", so an id cannot
        // leave the folder; e.g. "a/b c" becomes "a_b_c".
        return new File(directory, documentId.replaceAll("[^A-Za-z0-9_.-]", "_") + _MyDssCore.documentExtension);
    }

    // endregion

    // region transport

    private void sendForSuccess(DSSUser user, ApiEndpoint endpoint, String body, DSSNetworkCallback callback) {
        send(user, null, user.serviceUrl, endpoint, null, body, null, null, callback, response -> finishWithSuccess(callback));
    }

    private void send(DSSUser user, DSSUser.KeyImportResult initKey, String serviceUrl, ApiEndpoint endpoint, Object[] args,
                      String body, File saveTo, DSSDocumentDataReceiver progress, DSSAnyCallback callback, Reader reader) {
        // The body is encoded as UTF-8 on the caller's thread; a null body means no output and an
        // HMAC over the key id and timestamp only.
        byte[] content = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        new Thread(() -> run(user, initKey, serviceUrl, endpoint, args, content, null, saveTo, progress, callback, reader)).start();
    }

    private void run(DSSUser user, DSSUser.KeyImportResult initKey, String serviceUrl, ApiEndpoint endpoint, Object[] args,
                     byte[] content, String[] extraHeaders, File saveTo, DSSDocumentDataReceiver progress,
                     DSSAnyCallback callback, Reader reader) {
        AsyncTask task = new AsyncTask();
        // The task is handed to the callback before anything else, even before the connection
        // opens.
        notifyTaskCreated(callback, task);
        HttpsURLConnection connection = null;
        try {
            // Locale.ROOT keeps numbers such as the page offset in ASCII digits whatever the
            // device's language is.
            String path = args == null ? endpoint.path : String.format(Locale.ROOT, endpoint.path, args);
            String base = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
            String url = base + (endpoint.version == null ? "" : "/v" + endpoint.version) + "/" + path;
            __tls_GostNetworkProvider provider = __tls_GostNetworkProvider.getInstance();
            // The TLS context is set up with the root certificate on the first request that finds
            // it not ready. If setup fails, the error is type 1.
            if (!provider.isSslReady() && !provider.setUpSslContext(_MyDssCore.getRootCertificate())) {
                throw new Failure(new DSSNetworkError(1));
            }
            connection = provider.openConnection2(url);
            if (connection == null) {
                throw new Failure(new DSSNetworkError(1));
            }
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(endpoint.httpMethod);
            if (endpoint.authLevel != KeyAuthLevel.NONE) {
                // While importing a Kinit key there is no user key yet, so the request is named by
                // the imported key's name.
                String kid = initKey != null ? initKey.keyName : user.myDssKeyId;
                String timestamp = String.valueOf(_MyDssCore.getCurrentTime());
                ByteArrayOutputStream signed = new ByteArrayOutputStream();
                // The signed bytes are the UTF-8 key id, then the timestamp with no separator,
                // then the raw body. For example, kid "k1", time 1000 and body "{}" give
                // "k11000{}".
                signed.write((kid + timestamp).getBytes(StandardCharsets.UTF_8));
                if (content != null) {
                    signed.write(content);
                }
                connection.setRequestProperty("X-DSS-Kid", kid);
                connection.setRequestProperty("X-DSS-Timestamp", timestamp);
                connection.setRequestProperty("X-DSS-Hmac", ByteUtils.base64Encode(hmac(user, endpoint.authLevel, initKey, signed.toByteArray())));
            }
            // Reads name, value pairs two at a time, so the array must have an even length.
            for (int i = 0; extraHeaders != null && i < extraHeaders.length; i += 2) {
                if (extraHeaders[i + 1] != null) {
                    connection.setRequestProperty(extraHeaders[i], extraHeaders[i + 1]);
                }
            }
            if (content != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", endpoint.contentType);
                // The stream is registered with the task only while the body is written;
                // try-with-resources closes it before the task lets go of it.
                try (OutputStream out = connection.getOutputStream()) {
                    task.setOutputStream(out);
                    out.write(content);
                }
                task.setOutputStream(null);
            }
            NetworkResponse response = new NetworkResponse();
            response.statusCode = connection.getResponseCode();
            response.reasonPhrase = connection.getResponseMessage();
            response.headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER); // header names are case-insensitive
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped; of
                // repeated headers only the first value is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Integer division keeps any 2xx status, e.g. 204 / 100 == 2, while 304 gives 3.
            boolean ok = response.statusCode / 100 == 2;
            // A failed answer may have no error stream (null), in which case the body stays null.
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                task.setInputStream(in);
                // Only a successful answer is written to the file; an error answer is read into
                // body so that its type can be parsed.
                if (ok && saveTo != null) {
                    try (OutputStream out = new FileOutputStream(saveTo)) {
                        copy(in, out, connection.getContentLength(), progress);
                    }
                    response.file = saveTo;
                } else if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, -1, null);
                    response.body = out.toString("UTF-8");
                }
            }
            task.setInputStream(null);
            AppLogger.logDebug(TAG, endpoint + " answered " + response.statusCode);
            if (!ok) {
                // Type 2 stays when the body is null, is not JSON or has no integer "type".
                int type = 2;
                try {
                    type = new JSONObject(response.body).getInt("type");
                } catch (Exception ignored) {
                    // no error type in the answer
                }
                throw new Failure(new DSSNetworkError(type));
            }
            // The Reader runs on this same thread, inside the try, so anything it throws reaches
            // the catches below.
            reader.read(response);
        } catch (Failure failure) {
            AppLogger.logWarn(TAG, endpoint + " failed with " + failure.error);
            finishWithError(callback, failure.error);
        } catch (java.io.IOException e) {
            AppLogger.logWarnException(TAG, endpoint + " failed", e);
            finishWithError(callback, new DSSNetworkError(1));
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Cannot read the answer to " + endpoint, e);
            finishWithError(callback, new DSSNetworkError(111));
        } finally {
            // Runs on success and on every error path, so the task is always finished and an
            // opened connection always released.
            task.finish();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * total is -1 when the length is unknown, as getContentLength reports, and the body copy
     * passes -1 with no receiver. The progress receiver hears the running byte count after each
     * chunk of up to 8192 bytes.
     */
    private static void copy(InputStream in, OutputStream out, int total, DSSDocumentDataReceiver progress) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int received = 0;
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
            received += read;
            if (progress != null) {
                notifyAboutChange(progress, received, total);
            }
        }
    }

    /**
     * HMAC of the content with the key the auth level names; a key that can't be used is error 13 (not ready to
     * sign), which a network callback hears as network error 13.
     */
    private static byte[] hmac(DSSUser user, KeyAuthLevel level, DSSUser.KeyImportResult initKey, byte[] content) throws Failure {
        // A handle of 0 stands for a missing key: no Kinit import, or a user without a valid HMAC
        // handle for kConf.
        long handle;
        if (level == KeyAuthLevel.KEY_INIT) {
            handle = initKey == null ? 0 : initKey.handle;
        } else if (level == KeyAuthLevel.KEY_CONF) {
            handle = user.hasValidHmacHandle() ? HandleHelper.getHandleValue(user.hmacHandle) : 0;
        } else {
            // Every other auth level (KEY_AUTH) uses the user's auth handle.
            handle = HandleHelper.getHandleValue(user.getHandleAuth());
        }
        // The HMAC result goes into a fixed 32-byte buffer. A nonzero return from generateHMAC,
        // like a zero handle, ends the request with Failure 13.
        byte[] result = new byte[32];
        if (handle == 0 || DSSUser.generateHMAC(handle, content, result) != 0) {
            throw new Failure(new DSSNetworkError(13));
        }
        return result;
    }

    // endregion
}
