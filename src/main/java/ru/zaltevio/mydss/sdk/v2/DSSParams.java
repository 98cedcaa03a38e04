package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Server policy parsed from a JSON payload. equals and hashCode cover all five fields, including
 * the nested flags.
 */
public final class DSSParams extends KeyImportBase implements Serializable {

    protected boolean selfRegistrationEnabled;
    protected boolean externalLoginRequired;
    protected boolean keyActivationRequired;
    protected int activationCodeLength;
    protected KeyProtectionFlags keyProtectionFlags;

    protected DSSParams() {
        // Flags start as an object rather than null, so equals, hashCode and toString never
        // dereference null here.
        keyProtectionFlags = new KeyProtectionFlags();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DSSParams dssParams = (DSSParams) o;
        return selfRegistrationEnabled == dssParams.selfRegistrationEnabled &&
                externalLoginRequired == dssParams.externalLoginRequired &&
                keyActivationRequired == dssParams.keyActivationRequired &&
                activationCodeLength == dssParams.activationCodeLength &&
                keyProtectionFlags.equals(dssParams.keyProtectionFlags);
    }

    /**
     * Получение длины кода активации
     *
     * @return Длина кода активации
     */
    public int getActivationCodeLength() {
        return activationCodeLength;
    }

    /**
     * Возвращает дополнительные параметры защиты ключа
     *
     * @return {@link KeyProtectionFlags} дополнительные параметры защиты ключа
     */
    public KeyProtectionFlags getKeyProtectionFlags() {
        return keyProtectionFlags;
    }

    @Override
    public int hashCode() {
        // Same five fields as equals, in a different order, which keeps the two consistent.
        return Objects.hash(selfRegistrationEnabled, externalLoginRequired, keyActivationRequired, keyProtectionFlags, activationCodeLength);
    }

    /**
     * Получение информации о том, требуется ли внешний вход
     *
     * @return true - требуется, false - не требуется
     */
    public boolean isExternalLoginRequired() {
        return externalLoginRequired;
    }

    /**
     * Получение информации о том, требуется ли активация ключа
     *
     * @return true - требуется, false - не требуется
     */
    public boolean isKeyActivationRequired() {
        return keyActivationRequired;
    }

    /**
     * Получение информации о том, включена ли саморегистрация
     *
     * @return true - включена, false - не включена
     */
    public boolean isSelfRegistrationEnabled() {
        return selfRegistrationEnabled;
    }

    @Override
    public String toString() {
        return "DSSParams{" +
                "selfRegistrationEnabled=" + selfRegistrationEnabled +
                ", externalLoginRequired=" + externalLoginRequired +
                ", keyActivationRequired=" + keyActivationRequired +
                ", keyProtectionFlags=" + keyProtectionFlags +
                ", activationCodeLength=" + activationCodeLength +
                '}';
    }

    @Override
    protected DSSParams importFromAPI(String payload) {
        // Any exception, such as a malformed payload, sets ready to false. Fields assigned before
        // it keep their new values, so a failed import can leave the object partly updated.
        try {
            JSONObject root = new JSONObject(payload);
            this.selfRegistrationEnabled = JsonFieldReader.getBooleanParam(root, "selfRegistrationEnabled");
            this.externalLoginRequired = JsonFieldReader.getBooleanParam(root, "externalLoginRequired");
            this.keyActivationRequired = JsonFieldReader.getBooleanParam(root, "keyActivationRequired");
            this.activationCodeLength = JsonFieldReader.getIntParam(root, "activationCodeLength");

            // A fresh flags object is created before the lookup. If keyProtectionFlags is missing,
            // every flag stays false and passwordPolicy stays 0, while the four top-level fields
            // already hold the parsed values and ready is false.
            this.keyProtectionFlags = new KeyProtectionFlags();
            JSONObject kpFlags = JsonFieldReader.getJsonObjectParam(root, "keyProtectionFlags");
            if (kpFlags == null) {
                AppLogger.logWarn("DSSParams", "Missing key protection flags");
                this.ready = false;
                return this;
            }
            this.keyProtectionFlags.collectDeviceInfo = JsonFieldReader.getBooleanParam(kpFlags, "collectDeviceInfo");
            this.keyProtectionFlags.collectEvents = JsonFieldReader.getBooleanParam(kpFlags, "collectEvents");
            this.keyProtectionFlags.collectLocation = JsonFieldReader.getBooleanParam(kpFlags, "collectLocation");
            this.keyProtectionFlags.collectSimInfo = JsonFieldReader.getBooleanParam(kpFlags, "collectSimInfo");
            this.keyProtectionFlags.denyOSProtection = JsonFieldReader.getBooleanParam(kpFlags, "denyOSProtection");
            this.keyProtectionFlags.fingerprintRequired = JsonFieldReader.getBooleanParam(kpFlags, "fingerprintRequired");
            this.keyProtectionFlags.passwordPolicy = JsonFieldReader.getIntParam(kpFlags, "passwordPolicy");
            this.keyProtectionFlags.scoringEnabled = JsonFieldReader.getBooleanParam(kpFlags, "scoringEnabled");
            this.keyProtectionFlags.strongKeyProtectionType = JsonFieldReader.getBooleanParam(kpFlags, "strongKeyProtectionType");
            // ready becomes true only after every flag has been read.
            this.ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSParams", "Failed to import DSSParams", e);
            this.ready = false;
        }
        return this;
    }

    /**
     * Класс, содержащий в себе состояния логических флагов защиты
     * ключа электронной подписи.
     */

    public static class KeyProtectionFlags implements Serializable {

        protected boolean fingerprintRequired;
        protected boolean collectEvents;
        protected boolean collectDeviceInfo;
        protected boolean collectSimInfo;
        protected boolean collectLocation;
        protected int passwordPolicy;
        protected boolean denyOSProtection;
        protected boolean scoringEnabled;
        protected boolean strongKeyProtectionType;

        protected KeyProtectionFlags() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            KeyProtectionFlags flags = (KeyProtectionFlags) o;
            // Compares all nine fields, including the deprecated ones, while toString prints only
            // four. Two objects with the same printed text can therefore still be unequal.
            return fingerprintRequired == flags.fingerprintRequired &&
                    collectEvents == flags.collectEvents &&
                    collectDeviceInfo == flags.collectDeviceInfo &&
                    collectSimInfo == flags.collectSimInfo &&
                    collectLocation == flags.collectLocation &&
                    passwordPolicy == flags.passwordPolicy &&
                    denyOSProtection == flags.denyOSProtection &&
                    scoringEnabled == flags.scoringEnabled &&
                    strongKeyProtectionType == flags.strongKeyProtectionType;
        }

        /**
         * Возвращает информацию о политике использования пароля
         *
         * @return значение политики использования пароля
         */
        public int getPasswordPolicy() {
            return passwordPolicy;
        }

        @Override
        public int hashCode() {
            // Uses the same nine fields as equals.
            return Objects.hash(fingerprintRequired, collectEvents, collectDeviceInfo, collectSimInfo, collectLocation,
                    passwordPolicy, denyOSProtection, scoringEnabled, strongKeyProtectionType);
        }

        /**
         * Возвращает информацию о требовании сбора информации об устройстве
         *
         * @return true - требуется, false - не требуется
         * @deprecated
         */
        @Deprecated
        public boolean isCollectDeviceInfo() {
            return collectDeviceInfo;
        }

        /**
         * Возвращает информацию о требовании сбора информации о событиях
         *
         * @return true - требуется, false - не требуется
         * @deprecated
         */
        @Deprecated
        public boolean isCollectEvents() {
            return collectEvents;
        }

        /**
         * Возвращает информацию о требовании сбора информации о местоположении
         *
         * @return true - требуется, false - не требуется
         * @deprecated
         */
        @Deprecated
        public boolean isCollectLocation() {
            return collectLocation;
        }

        /**
         * Возвращает информацию о требовании сбора информации о SIM карте
         *
         * @return true - требуется, false - не требуется
         * @deprecated
         */
        @Deprecated
        public boolean isCollectSimInfo() {
            return collectSimInfo;
        }

        /**
         * Возвращает информацию о запрете использования встроенной защиты ключа электронной подписи
         *
         * @return true - запрещено, false - разрешено
         */
        public boolean isDenyOSProtection() {
            return denyOSProtection;
        }

        /**
         * Возвращает информацию о требовании использования отпечатка пальца
         *
         * @return true - требуется, false - не требуется
         */
        public boolean isFingerprintRequired() {
            return fingerprintRequired;
        }

        /**
         * Возвращает информацию о включении скоринга
         *
         * @return true - включен, false - не включен
         * @deprecated
         */
        @Deprecated
        public boolean isScoringEnabled() {
            return scoringEnabled;
        }

        /**
         * Возвращает информацию о требовании использования усиленного типа защиты ключа электронной подписи
         *
         * @return true - требуется, false - не требуется
         */
        public boolean isStrongKeyProtectionType() {
            return strongKeyProtectionType;
        }

        /**
         * Возвращает основные значения флагов
         *
         * @return строку
         */
        @Override
        public String toString() {
            return "KeyProtectionFlags{" +
                    "fingerprintRequired=" + fingerprintRequired +
                    ", passwordPolicy=" + passwordPolicy +
                    ", denyOSProtection=" + denyOSProtection +
                    ", strongKeyProtectionType=" + strongKeyProtectionType +
                    '}';
        }
    }
}
