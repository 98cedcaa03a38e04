package ru.zaltevio.mydss.sdk.v2;

import java.util.List;
import java.util.Map;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Static entry points for certificate operations. Results are delivered through the given
 * callbacks via CallbackInvoker.
 */
public final class DSSCertificatesManager extends CallbackInvoker {

    /**
     * Причина отзыва сертификата.
     *
     * @see #revokeCertificate(DSSUser, String, RevokeReason, long, DSSNetworkCallback)
     */
    public enum RevokeReason {

        /**
         * Не указана.
         */
        CRL_REASON_UNSPECIFIED,

        /**
         * Компрометация ключевого контейнера.
         */
        CRL_REASON_KEY_COMPROMISE,

        /**
         * Компрометация ключа УЦ.
         */
        CRL_REASON_CA_COMPROMISE,

        /**
         * Изменение принадлежности.
         */
        CRL_REASON_AFFILIATION_CHANGED,

        /**
         * Выпущен новый сертификат.
         */
        CRL_REASON_SUPERSEDED,

        /**
         * Неиспользуемый сертификат выведен из эксплуатации.
         */
        CRL_REASON_CESSATION_OF_OPERATION;
    }

    /**
     * Формирует новый запрос на получение сертификата.
     *
     * @param dssUser     Учетная запись пользователя.
     * @param centerID    DSSCertificateAuthority::CertificateAuthorityID для запроса.
     * @param subject     Заголовок запроса.
     * @param oidRestrictions  Дополнительные параметры.
     * @param callback    Обратный вызов для обработки результата.
     *
     * @see #setCertificate(DSSUser, DSSCertificate, DSSCertificateNetworkCallback)
     */
    public static void createCertificate(
            DSSUser dssUser,
            final int centerID,
            final String subject,
            final Map<String, String> oidRestrictions,
            final DSSCertificateNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "createCertificate() for " + dssUser);
        DSSCertificatesManagerNonQual.createCertificate(
                dssUser,
                centerID,
                subject,
                oidRestrictions,
                false,
                callback
        );
    }

    /**
     * Удаляет сертификат.
     *
     * @param dssUser            Учетная запись пользователя.
     * @param dssCertificateID   Идентификатор сертификата в DSS.
     * @param dssCertificateRequestID Идентификатор запроса на сертификат в DSS.
     * @param callback           Обратный вызов для обработки результата.
     */
    public static void deleteCertificate(
            DSSUser dssUser,
            final String dssCertificateID,
            final String dssCertificateRequestID,
            final DSSNetworkCallback callback) {
        AppLogger.logInvoked(                 "DSSCertificatesManager",
                "deleteCertificate() for " + dssUser + "; cid = " + dssCertificateID);
        // Local key pairs are cleaned up only after the server confirms the deletion. On a network
        // error, local storage is left untouched.
        NetworkManager.getInstance()
                .deleteCertificate(
                        dssUser,
                        dssCertificateID,
                        dssCertificateRequestID,
                        new DSSNetworkCallback() {

                            @Override
                            public void success() {
                                AppLogger.logInfo("DSSCertificatesManager", "Certificate was deleted, checking if any asymmetric keys must be deleted");
                                final List<KeyInfo> keyInfoList =
                                        _StorageManager.getInstance()
                                                .findKeyPairs(dssUser.dssUserId);
                                // Only the first matching key pair is deleted. A match on request
                                // id is checked before a match on certificate id within each
                                // entry.
                                for (final KeyInfo keyInfo : keyInfoList) {
                                    if (keyInfo.requestId != null && keyInfo.requestId.equals(dssCertificateRequestID)) {
                                        // The result of deleteKeyPair is only logged. The caller
                                        // receives success even when no key pair matched or the
                                        // local deletion failed.
                                        AppLogger.logInfo("DSSCertificatesManager", "Deleted key pair by request id: " + _StorageManager.getInstance().deleteKeyPair(keyInfo));
                                        break;
                                    }
                                    if (keyInfo.certificateId != null && keyInfo.certificateId.equals(dssCertificateID)) {
                                        AppLogger.logInfo("DSSCertificatesManager", "Deleted key pair by certificate id: " + _StorageManager.getInstance().deleteKeyPair(keyInfo));
                                        break;
                                    }
                                }
                                finishWithSuccess(callback);
                            }

                            @Override
                            public void error(DSSNetworkError error) {
                                finishWithError(callback, error);
                            }

                            // Forwarding the task lets the caller cancel the deletion while it is
                            // in progress.
                            @Override
                            public void onTaskCreated(AsyncTask asyncTask) {
                                notifyTaskCreated(callback, asyncTask);
                            }
                        });
    }

    /**
     * Получает список сертификатов пользователя.
     *
     * @param dssUser  Учетная запись пользователя.
     * @param callback Обратный вызов для обработки результата.
     */
    public static void listCertificates(
            DSSUser dssUser,
            final DSSCertificatesNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "listCertificates() for " + dssUser);
        NetworkManager.getInstance().requestCertificates(dssUser, callback);
    }

    /**
     * Отозвать сертификат.
     *
     * @param dssUser          Учетная запись пользователя.
     * @param dssCertificateID     Идентификатор сертификата в DSS.
     * @param reason              Причина отзыва сертификата.
     * @param dateFrom            Дата начала действия отзыва.
     * @param callback            Обратный вызов для обработки результата.
     */
    public static void revokeCertificate(
            DSSUser dssUser,
            final String dssCertificateID,
            final RevokeReason reason,
            long dateFrom,
            final DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "revokeCertificate() for " + dssUser + "; cid = " + dssCertificateID);
        // Passed straight to the network layer. Unlike deleteCertificate, revocation does not
        // change any locally stored key pairs.
        NetworkManager
                .getInstance()
                .revokeCertificate(dssUser, dssCertificateID, reason, dateFrom, callback);
    }

    /**
     * Устанавливает сертификат в DSS.
     *
     * @param dssUser     Учетная запись пользователя.
     * @param certificate Устанавливаемый сертификат.
     * @param callback    Обратный вызов для обработки результата.
     *
     * @see #createCertificate(DSSUser, int, String, Map, DSSCertificateNetworkCallback)
     */
    public static void setCertificate(
            final DSSUser dssUser,
            final DSSCertificate certificate,
            final DSSCertificateNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "setCertificate() for " + dssUser);
        // The container name must be known before the server call, because it is what links the
        // installed certificate to local keys.
        final String containerName =
                certificate.getContainerName();
        // Fails without contacting the server when the certificate has no container name.
        if (containerName == null) {
            AppLogger.logError("DSSCertificatesManager", "Container name not set");
            finishWithError(
                    callback,
                    new DSSNetworkError(3)
            );
            return;
        }
        // Read here because the success callback receives a different certificate object, parsed
        // from the server response.
        final KeysSourceIdentifier ksid =
                certificate.getKeysSourceIdentifier();
        NetworkManager.getInstance().installCertificate(
                dssUser,
                certificate.getContent(),
                new DSSCertificateNetworkCallback() {

                    @Override
                    public void success(final DSSCertificate certificate) {
                        // The local record takes its certificate id from the server's response,
                        // but its container name and key source from the certificate passed in by
                        // the caller.
                        KeyInfo keyInfo = new KeyInfo(dssUser.dssUserId);

                        keyInfo.certificateId = certificate.dssCertificateId;
                        keyInfo.containerName = containerName;
                        keyInfo.keysSourceIdentifier = ksid;
                        keyInfo.exportable = false;
                        // Acts as an upsert: an existing record for this key pair is updated, and
                        // a new one is stored only if the update finds nothing.
                        if (!_StorageManager.getInstance().updateKeyPair(keyInfo)) {
                            _StorageManager.getInstance().storeKeyPair(keyInfo);
                        }
                        finishWithSuccess(callback, certificate);
                    }

                    @Override
                    public void error(final DSSNetworkError error) {
                        finishWithError(callback, error);
                    }
                });
    }

    /**
     * Устанавливает отображаемое имя для сертификата.
     *
     * @param dssUser            Учетная запись пользователя.
     * @param dssCertificateID   Идентификатор сертификата в DSS.
     * @param friendlyName       Новое имя сертификата.
     * @param callback           Обратный вызов для обработки результата.
     */
    public static void setCertificateFriendlyName(DSSUser dssUser, final String dssCertificateID, final String friendlyName, final DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "setCertificateFriendlyName() for " + dssUser + "; cid = " + dssCertificateID);
        NetworkManager.getInstance().renameCertificate(dssUser, dssCertificateID, friendlyName, callback);
    }

    /**
     * Устанавливает сертификат по умолчанию.
     *
     * @param dssUser          Учетная запись пользователя.
     * @param dssCertificateID Идентификатор сертификата в DSS.
     * @param callback         Обратный вызов для обработки результата.
     */
    public static void setDefaultCertificate(DSSUser dssUser, final String dssCertificateID, final DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "setDefaultCertificate() for " + dssUser + "; cid = " + dssCertificateID);
        NetworkManager.getInstance().setDefaultCertificate(dssUser, dssCertificateID, callback);
    }

    /**
     * Приостанавливает действие сертификата.
     *
     * @param user               Учетная запись пользователя.
     * @param dssCertificateID   Идентификатор сертификата в DSS.
     * @param dateFrom           Желаемая дата начала действия приостановки сертификата.
     * @param dateTill           Желаемая дата окончания действия приостановки сертификата.
     * @param callback           Обратный вызов для обработки результата.
     */
    public static void suspendCertificate(
            final DSSUser user,
            final String dssCertificateID,
            final long dateFrom,
            final long dateTill,
            final DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "suspendCertificate() for " + user + "; cid = " + dssCertificateID);
        // The dates are passed to the server unchecked. Any ordering between dateFrom and dateTill
        // is not enforced here.
        NetworkManager
                .getInstance()
                .holdCertificate(user, dssCertificateID, dateFrom, dateTill, callback);
    }

    /**
     * Возобновляет действие ранее приостановленного сертификата.
     *
     * @param dssUser          Учетная запись пользователя.
     * @param dssCertificateID Идентификатор сертификата в DSS.
     * @param callback         Обратный вызов для обработки результата.
     */
    public static void unSuspendCertificate(DSSUser dssUser, final String dssCertificateID, final DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManager", "unSuspendCertificate() for " + dssUser + "; cid = " + dssCertificateID);
        NetworkManager.getInstance().unholdCertificate(dssUser, dssCertificateID, callback);
    }
}
