package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;

/**
 * Менеджер операций сервера электронной подписи.
 * Содержит методы для управления операциями на сервере.
 */
public final class DSSOperationsManager extends CallbackInvoker {

    /**
     * Подтверждает операцию с помощью подготовленного {@link ApproveRequest}.
     *
     * @param dssUser           {@link DSSUser} Электронный идентификатор пользователя
     * @param approveRequest    {@link ApproveRequest} Подтверждение операции
     * @param networkCallback   {@link DSSNetworkCallback} Callback для получения результата
     */
    public static void confirmOperation(
            DSSUser dssUser,
            ApproveRequest approveRequest,
            DSSNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "confirmOperation() for " + dssUser);
        // The request is passed on unchanged. Its confirmation code, or the error recorded when
        // building it failed, was fixed when the request was built.
        DSSOperationsManagerNonQual.confirmOperation(dssUser, approveRequest, networkCallback);
    }

    /**
     * Получает содержимое документа в виде массива байтов.<br>
     * @param dssUser        {@link DSSUser} Электронный идентификатор пользователя
     * @param documentId     String Идентификатор документа
     * @param binaryCallback {@link DSSGetDocumentBinaryDataCallback}
     */
    public static void getDocumentBinaryData(
            DSSUser dssUser,
            String documentId,
            DSSGetDocumentBinaryDataCallback binaryCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "getDocumentBinaryData() for " + dssUser);
        NetworkManager.getInstance().downloadDocumentContent(dssUser, documentId, binaryCallback);
    }

    /**
     * Выполняет запрос на сервер DSS для получения данных о документе.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param documentId      String Идентификатор документа
     * @param networkCallback {@link DSSDocumentNetworkCallback} Callback для получения данных
     */
    public static void getDocumentDescription(
            DSSUser dssUser,
            String documentId,
            DSSDocumentNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "getDocumentDescription() for " + dssUser);
        NetworkManager.getInstance().requestDocumentInfo(dssUser, documentId, networkCallback);
    }

    /**
     * Запрашивает информацию об операциях.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param lastCheckedTime Значение времени
     * @param filters         фильтры для поиска операций
     * @param networkCallback {@link DSSOperationsInfoCallback} Callback для получения данных об операциях на сервере
     */
    public static void getOperationsInfo(
            DSSUser dssUser,
            long lastCheckedTime,
            String filters,
            DSSOperationsInfoCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "getOperationsInfo() for " + dssUser);
        NetworkManager.getInstance().requestOperationsInfo(dssUser, lastCheckedTime, filters, networkCallback);
    }

    /**
     * Запрашивает список операций заданного типа.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param type            {@link OperationType} Тип операции
     * @param filters         фильтры для поиска операций
     * @param networkCallback {@link DSSOperationsNetworkCallback} Callback для получения списка операций
     */
    public static void getOperationsList(
            DSSUser dssUser,
            OperationType type,
            String filters,
            DSSOperationsNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "getOperationsList() for " + dssUser);
        // Here filters goes in the third argument and the fourth is null. The other
        // getOperationsList overload leaves type and the third argument null and passes filters
        // fourth, so the two overloads reach requestOperations through different parameters.
        NetworkManager.getInstance().requestOperations(dssUser, type, filters, null, networkCallback);
    }

    /**
     * Подписывает документы с помощью подготовленного {@link ApproveRequest}.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param approveRequest  {@link ApproveRequest} Подтверждение операции
     * @param networkCallback Callback для получения данных о подписи документов
     */
    public static void signDocuments(
            DSSUser dssUser,
            ApproveRequest approveRequest,
            DSSSignResultNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "signDocuments() for " + dssUser);
        DSSOperationsManagerNonQual.signDocuments(dssUser, approveRequest, networkCallback);
    }

    /**
     * Упрощенная версия {@link #signDocumentsOffline(Activity, DSSUser, ArrayList, SignParams, DSSApproveRequestNetworkCallback)}
     * без указания активити.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param forSigning      ArrayList<String> Идентификаторы документов на сервере
     * @param signParams      {@link SignParams} Параметры подписания документов
     * @param networkCallback {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void signDocumentsOffline(
            DSSUser dssUser,
            ArrayList<String> forSigning,
            SignParams signParams,
            DSSApproveRequestNetworkCallback networkCallback) {
        // Delegates with a null activity, which the coordinator receives unchanged.
        signDocumentsOffline(null, dssUser, forSigning, signParams, networkCallback);
    }

    /**
     * Загружает документ на сервер DSS.
     *
     * @param dssUser          {@link DSSUser} Электронный идентификатор пользователя
     * @param documentName     String Наименование документа
     * @param documentMimeType String MIME-type документа
     * @param documentExt      String Наименование расширения документа
     * @param documentBody     byte[] Тело документа в бинарном виде
     * @param networkCallback  {@link DSSDocumentIdNetworkCallback} Callback для получения информации о загруженном документе
     */
    public static void uploadDocument(
            DSSUser dssUser,
            String documentName,
            String documentMimeType,
            String documentExt,
            byte[] documentBody,
            DSSDocumentIdNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "uploadDocument() for " + dssUser);
        NetworkManager.getInstance().uploadDocument(
                dssUser,
                documentName,
                documentMimeType,
                documentExt,
                documentBody,
                networkCallback);
    }

    /**
     * Запускает подписание набора документов. Если список документов пуст, callback получает ошибку.
     *
     * @param parentActivity       Активити, которая запускает подписание документов
     * @param userParams           {@link DSSUser} пользователь, который подписывает документы
     * @param forSigning           ArrayList&lt;String&gt; Идентификаторы (ID) документов на сервере для подписания
     * @param userSignParams       {@link SignParams} Параметры подписи
     * @param signResultsCallbacks {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void signDocumentsOffline(
            Activity parentActivity,
            DSSUser userParams,
            ArrayList<String> forSigning,
            SignParams userSignParams,
            DSSApproveRequestNetworkCallback signResultsCallbacks) {
        AppLogger.logInvoked("DSSOperationsManager", "signDocumentsOffline() for " + userParams);
        // An empty list ends with error 34 before the callback is saved or the coordinator is
        // touched, so no signing flow starts.
        if (forSigning.isEmpty()) {
            finishWithError(signResultsCallbacks, new DSSError(34));
            return;
        }
        // The callback is saved before the flow starts, so it is already registered by the time
        // the flow can report a result.
        __ui_Coordinator
                .getInstance()
                .saveCallback(signResultsCallbacks);
        // The final true marks the offline variant. signDocuments makes the same coordinator call
        // with false, and that flag is the only difference between the two calls.
        __ui_Coordinator
                .getInstance()
                .startDocumentSigning(parentActivity, userParams, forSigning, userSignParams, true);
    }

    /**
     * Запускает подтверждение операции.
     *
     * @param parentActivity              Активити, которая запускает подтверждение
     * @param dssUser                     {@link DSSUser} Электронный идентификатор пользователя
     * @param error                       {@link DSSOperation} данные операции
     * @param isOffline                   {@link SignMode} Режим подтверждения
     * @param secondSecretUsedOnTheServer флаг, передаваемый при запуске подтверждения
     * @param rejectDocuments             флаг, передаваемый при запуске подтверждения
     * @param showDialog                  флаг, передаваемый при запуске подтверждения
     * @param approveRequestCallbacks     {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void confirmOperation(
            Activity parentActivity,
            DSSUser dssUser,
            DSSOperation error,
            SignMode isOffline,
            boolean secondSecretUsedOnTheServer,
            boolean rejectDocuments,
            boolean showDialog,
            DSSApproveRequestNetworkCallback approveRequestCallbacks) {
        AppLogger.logInvoked("DSSOperationsManager", "confirmOperation() for " + dssUser);
        // Same order as in signing: the callback is saved before the coordinator starts the
        // operation.
        __ui_Coordinator
                .getInstance()
                .saveCallback(approveRequestCallbacks);
        // Only the operation's id is taken from the DSSOperation; none of its other data is passed
        // on.
        __ui_Coordinator
                .getInstance()
                .startSignOperation(
                        parentActivity,
                        dssUser,
                        error.operationId,
                        isOffline,
                        secondSecretUsedOnTheServer,
                        rejectDocuments,
                        showDialog);
    }

    /**
     * Запрашивает список операций по фильтрам.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param filters         фильтры для поиска операций
     * @param networkCallback {@link DSSOperationsNetworkCallback} Callback для получения списка операций
     */
    public static void getOperationsList(
            DSSUser dssUser,
            String filters,
            DSSOperationsNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "getOperationsList() for " + dssUser);
        NetworkManager.getInstance().requestOperations(dssUser, null, null, filters, networkCallback);
    }

    /**
     * Запускает подтверждение операции, передавая {@code false} в качестве последнего флага.
     *
     * @param parentActivity              Активити, которая запускает подтверждение
     * @param dssUser                     {@link DSSUser} Электронный идентификатор пользователя
     * @param error                       {@link DSSOperation} данные операции
     * @param isOffline                   {@link SignMode} Режим подтверждения
     * @param secondSecretUsedOnTheServer флаг, передаваемый при запуске подтверждения
     * @param rejectDocuments             флаг, передаваемый при запуске подтверждения
     * @param approveRequestCallbacks     {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void confirmOperation(
            Activity parentActivity,
            DSSUser dssUser,
            DSSOperation error,
            SignMode isOffline,
            boolean secondSecretUsedOnTheServer,
            boolean rejectDocuments,
            DSSApproveRequestNetworkCallback approveRequestCallbacks) {
        confirmOperation(parentActivity, dssUser, error, isOffline, secondSecretUsedOnTheServer, rejectDocuments, false, approveRequestCallbacks);
    }

    /**
     * Упрощенная версия {@link #confirmOperation(Activity, DSSUser, DSSOperation, SignMode, boolean, boolean, DSSApproveRequestNetworkCallback)}
     * без указания активити.
     *
     * @param dssUser                     {@link DSSUser}  Электронный идентификатор пользователя
     * @param error                       {@link DSSOperation} данные операции
     * @param isOffline                   {@link SignMode} Режим подтверждения
     * @param secondSecretUsedOnTheServer флаг, передаваемый при запуске подтверждения
     * @param rejectDocuments             флаг, передаваемый при запуске подтверждения
     * @param approveRequestCallbacks     {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void confirmOperation(
            DSSUser dssUser,
            DSSOperation error,
            SignMode isOffline,
            boolean secondSecretUsedOnTheServer,
            boolean rejectDocuments,
            DSSApproveRequestNetworkCallback approveRequestCallbacks) {
        confirmOperation(null, dssUser, error, isOffline, secondSecretUsedOnTheServer, rejectDocuments, approveRequestCallbacks);
    }

    /**
     * Упрощенная версия {@link #confirmOperation(Activity, DSSUser, DSSOperation, SignMode, boolean, boolean, boolean, DSSApproveRequestNetworkCallback)}
     * без указания активити.
     *
     * @param dssUser                     {@link DSSUser}  Электронный идентификатор пользователя
     * @param error                       {@link DSSOperation} данные операции
     * @param isOffline                   {@link SignMode} Режим подтверждения
     * @param secondSecretUsedOnTheServer флаг, передаваемый при запуске подтверждения
     * @param rejectDocuments             флаг, передаваемый при запуске подтверждения
     * @param showDialog                  флаг, передаваемый при запуске подтверждения
     * @param approveRequestCallbacks     {@link DSSApproveRequestNetworkCallback} Callback для получения подтверждения операции
     */
    public static void confirmOperation(
            DSSUser dssUser,
            DSSOperation error,
            SignMode isOffline,
            boolean secondSecretUsedOnTheServer,
            boolean rejectDocuments,
            boolean showDialog,
            DSSApproveRequestNetworkCallback approveRequestCallbacks) {
        confirmOperation(null, dssUser, error, isOffline, secondSecretUsedOnTheServer, rejectDocuments, showDialog, approveRequestCallbacks);
    }

    /**
     * Упрощенная версия {@link #signDocuments(Activity, DSSUser, ArrayList, SignParams, DSSSignResultNetworkCallback)}
     * без указания активити.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param forSigning      ArrayList<String> Идентификаторы документов на сервере
     * @param signParams      {@link SignParams} Параметры подписи документов
     * @param networkCallback Callback для получения данных о подписи документов
     */
    public static void signDocuments(
            DSSUser dssUser,
            ArrayList<String> forSigning,
            SignParams signParams,
            DSSSignResultNetworkCallback networkCallback) {
        signDocuments(null, dssUser, forSigning, signParams, networkCallback);
    }

    /**
     * Запускает подписание набора документов. Если список документов пуст, callback получает ошибку.
     *
     * @param parentActivity  Активити, которая запускает подписание документов
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param forSigning      ArrayList<String> Идентификаторы документов на сервере
     * @param signParams      {@link SignParams} Параметры подписи документов
     * @param networkCallback Callback для получения данных о подписи документов
     */
    public static void signDocuments(
            Activity parentActivity,
            DSSUser dssUser,
            ArrayList<String> forSigning,
            SignParams signParams,
            DSSSignResultNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSOperationsManager", "signDocuments() for " + dssUser);
        // As in signDocumentsOffline, an empty list ends with error 34 and nothing is started. The
        // coordinator call below passes false where the offline variant passes true.
        if (forSigning.isEmpty()) {
            finishWithError(networkCallback, new DSSError(34));
            return;
        }
        __ui_Coordinator
                .getInstance()
                .saveCallback(networkCallback);
        __ui_Coordinator
                .getInstance()
                .startDocumentSigning(parentActivity, dssUser, forSigning, signParams, false);
    }

    /**
     * Режим подтверждения операции
     */
    public enum SignMode {
        /**
         * Онлайн-режим
         */
        Online,
        /**
         * Оффлайн-режим
         */
        Offline
    }

    /**
     * Тип операции
     */
    public enum OperationType {
        SecondaryAuthSignDocs, SignDocument, DecryptDocument, PrivateKeyAccess
    }

    /**
     * Класс данных о подтверждаемом документе
     */
    public static class ConfirmedDocument {

        protected String id;
        protected String hash;
        protected String signedHash;
        protected String signedDocId;
        protected String decryptedDocId;

        protected ConfirmedDocument() {
        }

        public ConfirmedDocument(String id) {
            this.id = id;
        }

        public ConfirmedDocument(String id, String hash) {
            this.id = id;
            this.hash = hash;
        }

        public ConfirmedDocument(String id, String hash, String signedHash, String signedDocId) {
            this.id = id;
            this.hash = hash;
            this.signedHash = signedHash;
            this.signedDocId = signedDocId;
        }

        public ConfirmedDocument(String id, String hash, String decryptedDocId) {
            this.id = id;
            this.hash = hash;
            this.decryptedDocId = decryptedDocId;
        }

        /**
         * Возвращает Id расшифрованного документа.
         *
         * @return Id расшифрованного документа
         */
        public String getDecryptedDocId() {
            return decryptedDocId;
        }

        /**
         * Возвращает Хэш подтвержденного документа
         *
         * @return Хэш подтвержденного документа
         */
        public String getHash() {
            return hash;
        }

        /**
         * Возвращает Id подтвержденного документа
         *
         * @return Id подтвержденного документа
         */
        public String getId() {
            return id;
        }

        /**
         * Возвращает Id подписанного документа
         *
         * @return Id подписанного документа
         */
        public String getSignedDocId() {
            return signedDocId;
        }

        /**
         * Возвращает Хэш подписанного документа
         *
         * @return Хэш подписанного документа
         */
        public String getSignedHash() {
            return signedHash;
        }

        /**
         * Null fields are not written, because JSONObject.put with a null value removes the key. A
         * document built with only an id serializes as {"id":"..."}. The field hash goes out under
         * the key documentHash. On failure null is returned, and callers put that result into
         * their array unchecked.
         */
        protected JSONObject toJSON() {
            try {
                JSONObject res = new JSONObject();
                res.put("id", id);
                res.put("documentHash", hash);
                res.put("signedHash", signedHash);
                res.put("signedDocId", signedDocId);
                res.put("decryptedDocId", decryptedDocId);
                return res;
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Failed to get JSON for document " + this, e);
                return null;
            }
        }
    }

    /**
     * Класс данных об отклоняемом документе
     */
    public static class DeclinedDocument {

        protected String id;
        protected String declineReason;
        protected String hash;

        protected DeclinedDocument() {
        }

        public DeclinedDocument(String id, String hash) {
            // Every declined document carries the fixed reason "not authorized".
            this.declineReason = "not authorized";
            this.id = id;
            this.hash = hash;
        }

        /**
         * Возвращает Причину отклонения
         *
         * @return Причина отклонения
         */
        public String getDeclineReason() {
            return declineReason;
        }

        /**
         * Возвращает Хэш отклоняемого документа
         *
         * @return Хэш отклоняемого документа
         */
        public String getHash() {
            return hash;
        }

        /**
         * Возвращает Id отклоняемого документа
         *
         * @return Id отклоняемого документа
         */
        public String getId() {
            return id;
        }

        /**
         * Only id and documentHash are serialized; declineReason is not written.
         */
        protected JSONObject toJSON() {
            try {
                JSONObject res = new JSONObject();
                res.put("id", id);
                res.put("documentHash", hash);
                return res;
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Failed to get JSON for document " + this, e);
                return null;
            }
        }
    }

    /**
     * Класс, содержащий сведения о подтверждении пользователем операции на сервере.
     */
    public static class ApproveRequest {

        protected String operationId;
        protected HashMap<String, String> parameters;
        protected SignParams signParams;
        protected List<ConfirmedDocument> confirmedDocuments;
        protected List<DeclinedDocument> declinedDocuments;
        protected long timestamp;

        protected DSSOperation.DSSOperationDataType operationType;
        protected String confirmationCode;

        protected DSSError offlineError;
        protected DSSNetworkError onlineConfirmationResult;

        private ApproveRequest() {
        }

        /**
         * Optional fields are written only when set, and the timestamp is always written. The
         * object is created before anything can throw, so on an exception the partly filled object
         * is returned and the result is never null.
         */
        private JSONObject buildJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                if (operationId != null) {
                    json.put("id", operationId);
                }
                if (operationType != null) {
                    // The enum's ordinal is what gets written. Reordering DSSOperationDataType
                    // constants therefore changes both the value sent and the text the HMAC
                    // covers.
                    json.put("operationType", operationType.ordinal());
                }
                if (signParams != null || parameters != null) {
                    JSONObject jo = null;
                    if (signParams != null) {
                        // extra parameters are merged into the sign parameters
                        jo = signParams.toJSON();
                        // A key present in both maps takes its value from parameters. For example,
                        // parameters {"certId":"c2"} over a signParams certId of "c1" sends "c2".
                        // Without signParams, the map alone becomes the object.
                        if (parameters != null) {
                            for (String k : parameters.keySet())
                                jo.put(k, parameters.get(k));
                        }
                    } else {
                        jo = new JSONObject(parameters);
                    }
                    json.put("parameters", jo);
                }
                if (confirmedDocuments != null) {
                    JSONArray ca = new JSONArray();
                    for (ConfirmedDocument cd : confirmedDocuments) {
                        ca.put(cd.toJSON());
                    }
                    json.put("confirmedDocuments", ca);
                }
                if (declinedDocuments != null) {
                    JSONArray ca = new JSONArray();
                    for (DeclinedDocument cd : declinedDocuments) {
                        ca.put(cd.toJSON());
                    }
                    json.put("declinedDocuments", ca);
                }
                // timeStamp is always present, and createRequest has already replaced 0 with the
                // current time.
                json.put("timeStamp", timestamp);
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Cannot construct JSON for ApproveRequest", e);
            }
            return json;
        }

        /**
         * Computes the HMAC over key id, optional device fingerprint and the request JSON.
         */
        private void computeHmac(DSSUser dssUser) {
            // Every failure path sets offlineError and returns with confirmationCode still null,
            // so callers must check getOfflineError before using the code. Error 13 is used when
            // isReadyToSign is false.
            if (!dssUser.isReadyToSign()) {
                offlineError = new DSSError(13);
                return;
            }

            byte[] dks = null;
            // The HMAC covers this serialization. toRequestJSON calls buildJson again, so every
            // field buildJson reads must keep the same value between the two calls.
            String textContent = buildJson().toString();
            AppLogger.logInfo("DSSOperationsManager", "ApproveRequest json: " + textContent);
            // The message is the key id, then the fingerprint text if any, then the JSON, joined
            // with no separator. For example, key id "k1", no fingerprint and JSON {"timeStamp":5}
            // give k1{"timeStamp":5}. Changing this order changes every code.
            StringBuilder builder = new StringBuilder(dssUser.myDssKeyId);
            if (dssUser.fingerprintSet) {
                // Without a stored encrypted fingerprint, the current device fingerprint is used.
                // With one, the stored value is decrypted using its recorded raw length, and a
                // failed decrypt ends with error 11.
                if (dssUser.encryptedFingerprint == null) {
                    builder.append(_MyDssCore.getInstance().getDeviceFingerprint());
                } else {
                    dks = KeyStoreHelper.decrypt(dssUser.encryptedFingerprint, dssUser.rawFingerprintLength);
                    if (dks == null) {
                        offlineError = new DSSError(11);
                        return;
                    }
                    builder.append(new String(dks));
                }
            }
            builder.append(textContent);
            // The whole message is encoded as UTF-8, so a non-ASCII character in an id or
            // parameter counts as several bytes.
            dks = builder.toString().getBytes(StandardCharsets.UTF_8);

            // The HMAC is written into this fixed 32-byte buffer. 32 bytes encode to a
            // 44-character Base64 code: 11 groups of 4 characters, the last one padded.
            byte[] confData = new byte[32];
            Arrays.fill(confData, (byte) 0);
            int res = DSSUser.generateHMAC(
                    HandleHelper.getHandleValue(dssUser.hmacHandle),
                    dks,
                    confData);

            // Any nonzero return is treated as failure and kept in error 37 together with the
            // returned value.
            if (res != 0) {
                offlineError = new DSSError(37, res);
                return;
            }
            confirmationCode = ByteUtils.base64Encode(confData);
        }

        /**
         * Получение кода подтверждения для дальнейшей передачи на сервер
         *
         * @return HMAC запроса
         */
        public String getConfirmationCode() {
            return confirmationCode;
        }

        /**
         * Получение списка подтвержденных документов
         *
         * @return {@link ConfirmedDocument} Список подтвержденных документов
         */
        public List<ConfirmedDocument> getConfirmedDocuments() {
            return confirmedDocuments;
        }

        /**
         * Получение списка отклоненных документов
         *
         * @return {@link DeclinedDocument} Список отклоненных документов
         */
        public List<DeclinedDocument> getDeclinedDocuments() {
            return declinedDocuments;
        }

        /**
         * Получение ошибки оффлайн подтверждения операции
         *
         * @return {@link DSSError} Ошибка оффлайн подтверждения
         */
        public DSSError getOfflineError() {
            return offlineError;
        }

        /**
         * Получение результата онлайн подтверждения операции
         *
         * @return {@link DSSNetworkError} Результат онлайн подтверждения
         */
        public DSSNetworkError getOnlineConfirmationResult() {
            return onlineConfirmationResult;
        }

        /**
         * Получение идентификатора подтверждаемой операции
         *
         * @return Id подтверждаемой операции
         */
        public String getOperationId() {
            return operationId;
        }

        /**
         * Получение типа операции над документами
         *
         * @return DSSOperation.DSSOperationDataType Тип операции
         */
        public DSSOperation.DSSOperationDataType getOperationType() {
            return operationType;
        }

        /**
         * Получение дополнительных параметров операции
         *
         * @return Дополнительные параметры
         */
        public HashMap<String, String> getParameters() {
            return parameters;
        }

        /**
         * Получение параметров подписи документов
         *
         * @return {@link SignParams} Параметры подписи документов
         */
        public SignParams getSignParams() {
            return signParams;
        }

        /**
         * Получение времени установки значения ApproveRequest
         *
         * @return Время установки значения
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Offline, the operation goes in as a string, so the exact serialized text travels inside
         * the outer object; online, it goes in as a nested object. When confirmationCode is null,
         * put removes the hmac key, so requests built from an error carry no hmac field.
         */
        protected String toRequestJSON(boolean offline) {
            JSONObject result = new JSONObject();
            try {
                JSONObject appOp = buildJson();
                if (offline) {
                    result.put("approvedOperation", appOp.toString());
                } else {
                    result.put("approvedOperation", appOp);
                }
                result.put("hmac", confirmationCode);
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Caught exception while converting ApproveRequest to json", e);
            }
            return result.toString();
        }

        @Override
        public String toString() {
            return "ApproveRequest{" +
                    "transactionId='" + operationId + '\'' +
                    ", timestamp=" + timestamp +
                    ", confirmationCode='" + confirmationCode + '\'' +
                    '}';
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            private String operationId;
            private HashMap<String, String> parameters;
            private SignParams signParams;
            private List<ConfirmedDocument> confirmedDocuments;
            private List<DeclinedDocument> declinedDocuments;
            private long timestamp;
            private DSSOperation.DSSOperationDataType operationType;

            private ApproveRequest createRequest() {
                ApproveRequest res = new ApproveRequest();
                res.operationId = operationId;
                res.operationType = operationType;
                res.signParams = signParams;
                // The builder's lists and map are handed over by reference, not copied. Changing
                // them after build changes what buildJson writes and what a later HMAC covers.
                res.confirmedDocuments = confirmedDocuments;
                res.declinedDocuments = declinedDocuments;
                res.parameters = parameters;
                // A timestamp of 0 means unset and is replaced at build time, so an explicit 0 is
                // never sent. Each build from an unset builder takes the current time again.
                res.timestamp = timestamp == 0 ? _MyDssCore.getCurrentTime() : timestamp;
                return res;
            }

            /**
             * Only this build computes a confirmation code. The two protected builds record an
             * error instead and leave the code null.
             */
            public ApproveRequest build(DSSUser dssUser) {
                ApproveRequest res = createRequest();
                res.computeHmac(dssUser);
                return res;
            }

            protected ApproveRequest build(DSSError offlineError) {
                ApproveRequest res = createRequest();
                res.offlineError = offlineError;
                return res;
            }

            protected ApproveRequest build(DSSNetworkError onlineError) {
                ApproveRequest res = createRequest();
                res.onlineConfirmationResult = onlineError;
                return res;
            }

            /**
             * Replaces any list set through preparedConfirmedDocuments, and the reverse is also
             * true, so the last call wins. Only id and hash are taken from each document.
             */
            public Builder confirmedDocuments(List<DSSOperation.DSSDocument> dssDocuments) {
                this.confirmedDocuments = new ArrayList<>();
                for (DSSOperation.DSSDocument d : dssDocuments) {
                    this.confirmedDocuments.add(new ConfirmedDocument(d.id, d.documentHash));
                }
                return this;
            }

            /**
             * Задает список отклоненных документов
             *
             * @param dssDocuments List&lt;DSSDocument&gt; Declined Documents
             */
            public void declinedDocuments(List<DSSOperation.DSSDocument> dssDocuments) {
                // Unlike the other setters this returns void, so it cannot be chained.
                this.declinedDocuments = new ArrayList<>();
                for (DSSOperation.DSSDocument d : dssDocuments) {
                    this.declinedDocuments.add(new DeclinedDocument(d.id, d.documentHash));
                }
            }

            public Builder operationId(String operationId) {
                this.operationId = operationId;
                return this;
            }

            public Builder operationType(DSSOperation.DSSOperationDataType operationType) {
                this.operationType = operationType;
                return this;
            }

            public Builder parameters(HashMap<String, String> parameters) {
                this.parameters = parameters;
                return this;
            }

            public Builder preparedConfirmedDocuments(List<ConfirmedDocument> confirmedDocs) {
                // The list is stored as given. Whatever fields each document holds are serialized,
                // not only id and hash.
                this.confirmedDocuments = confirmedDocs;
                return this;
            }

            public Builder signParams(SignParams signParams) {
                this.signParams = signParams;
                return this;
            }

            public Builder timestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

        }
    }

    /**
     * Результаты операции подписи документов на сервере.
     */
    public static class SignResults extends KeyImportBase {
        private String refId;
        private String originalRefId;
        private String status;
        private String error;
        private String errorDescription;

        protected SignResults() {
        }

        /**
         * Получение кода ошибки
         *
         * @return String Код ошибки
         */
        public String getError() {
            return error;
        }

        /**
         * Получение описания ошибки
         *
         * @return String Описание ошибки
         */
        public String getErrorDescription() {
            return errorDescription;
        }

        /**
         * Получение исходного идентификатора ссылки
         *
         * @return String originalRefId
         */
        public String getOriginalRefId() {
            return originalRefId;
        }

        /**
         * Получение идентификатора ссылки
         *
         * @return String refId
         */
        public String getRefId() {
            return refId;
        }

        /**
         * Получение статуса операции подписи
         *
         * @return String Статус подписи документов
         */
        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "SignResults{" +
                    "refId='" + refId + '\'' +
                    ", originalRefId='" + originalRefId + '\'' +
                    ", status='" + status + '\'' +
                    ", error='" + error + '\'' +
                    ", errorDescription='" + errorDescription + '\'' +
                    '}';
        }

        @Override
        protected SignResults importFromAPI(String payload) {
            // ready is true only when the whole payload was read. On an exception, fields read
            // before it keep their values and the object is still returned, so callers must check
            // ready.
            try {
                JSONObject root = new JSONObject(payload);
                this.refId = JsonFieldReader.getStringParam(root, "refId");
                this.originalRefId = JsonFieldReader.getStringParam(root, "originalRefId");
                this.status = JsonFieldReader.getStringParam(root, "status");
                this.error = JsonFieldReader.getStringParam(root, "error");
                this.errorDescription = JsonFieldReader.getStringParam(root, "errorDescription");
                this.ready = true;
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Failed to import sign results",e);
                this.ready = false;
            }
            return this;
        }
    }

    /**
     * Класс, содержащий в себе параметры подписи документов.
     */
    public static class SignParams implements Serializable {

        private String signTemplateId;
        private String certId;

        protected SignParams() {
        }

        public SignParams(String signTemplateId, String certId) {
            this.signTemplateId = signTemplateId;
            this.certId = certId;
        }

        public String getCertId() {
            return certId;
        }

        public String getSignTemplateId() {
            return signTemplateId;
        }

        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("signTemplateId", signTemplateId);
                json.put("certId", certId);
                // The pinCode key is always written with the constant shown. Because parameters
                // are merged on top of this object, a parameters entry named pinCode replaces it.
                json.put("pinCode", "");
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperationsManager", "Cannot construct JSON for SignParams", e);
            }
            return json;
        }
    }
}
