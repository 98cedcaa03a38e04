package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * QR-код с данными ключа электронной подписи.
 * <p>
 * Для проверки, активирован ли ключ, см.{@link DSSQRCodeKinit#isActivated()}
 */

public final class DSSQRCodeKinit implements DSSQRCode, Serializable {

    public enum QRContentState {

        activated, notActivated;

        protected byte[] data;
        protected DSSUser.KeyImportResult init;

        /**
         * Данные ключа, требующего активации.
         *
         * @return данные ключа для состояния notActivated, иначе null
         */
        public byte[] getData() {
            // Each accessor returns its value only for the matching state and null for the other,
            // so callers must check the state first.
            return this == notActivated ? data : null;
        }

        /**
         * {@link DSSUser.KeyImportResult} Результат импорта ключа.
         *
         * @return результат импорта для состояния activated, иначе null
         */
        public DSSUser.KeyImportResult getInit() {
            return this == activated ? init : null;
        }
    }

    protected String kid;
    protected String uid;
    protected String serviceUrl;
    protected boolean weakness;
    protected QRContentState content;
    protected boolean correct;

    private DSSQRCodeKinit() {
    }

    /**
     * Содержимое QRCode
     *
     * @return QRCodeContent
     */
    public QRContentState getContent() {
        return content;
    }

    /**
     * Возвращает Идентификатор ключа на сервисе.
     *
     * @return Идентификатор ключа на сервисе
     */
    public String getKid() {
        return kid;
    }

    /**
     * Возвращает Адрес DSS сервера.
     *
     * @return String Адрес DSS сервера
     */
    public String getServiceURL() {
        return serviceUrl;
    }

    /**
     * Идентификатор пользователя.
     *
     * @return Идентификатор пользователя
     */
    public String getUid() {
        return uid;
    }

    /**
     * Признак слабости QR-кода
     *
     * @return boolean
     */
    public boolean getWeakness() {
        return weakness;
    }

    /**
     * Активирован ли ключ из QR-кода
     *
     * @return boolean
     */
    public boolean isActivated() {
        return content == QRContentState.activated;
    }

    /**
     * Корректно ли разобрано содержимое QR-кода
     *
     * @return boolean
     */
    @Override
    public boolean isCorrect() {
        return correct;
    }

    /**
     * correct keeps its default false here, because only the JSON constructor sets it.
     */
    protected DSSQRCodeKinit(String kid, String uid, String serviceUrl, boolean weakness, QRContentState content) {
        this.kid = kid;
        this.uid = uid;
        this.serviceUrl = serviceUrl;
        this.weakness = weakness;
        this.content = content;
    }

    /**
     * Разбирает JSON QR-кода; если активация не требуется, сразу импортирует ключ с пин-кодом по умолчанию
     *
     * @param json String
     */
    public DSSQRCodeKinit(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // All fields are read from the nested data object. A missing key or a wrong type
            // throws, which ends in correct = false with the fields read so far already set.
            root = root.getJSONObject("data");
            this.kid = root.getString("kid");
            this.uid = root.getString("uid");
            this.serviceUrl = root.getString("service_url");
            // key_content is decoded before activation_required is checked. The decoded bytes
            // become either the data of a key still to be activated or the input to the import
            // below.
            byte[] content = ByteUtils.base64Decode(root.getString("key_content"));
            if (root.getBoolean("activation_required")) {
                this.content = QRContentState.notActivated;
                this.content.data = content;
            } else {
                this.content = QRContentState.activated;
                // When no activation is required, the key is imported inside the constructor using
                // the fixed PIN shown and the kid just read. An exception from the import also
                // ends in correct = false.
                this.content.init = DSSUser.importEncryptedKey(
                        content,
                        "11111111",
                        this.kid);
            }
            // Set only after every step above has finished without an exception.
            this.correct = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSQRCodeKinit", "Cannot parse DSSQRCodeKinit from JSON",e);
            this.correct = false;
        }
    }
}
