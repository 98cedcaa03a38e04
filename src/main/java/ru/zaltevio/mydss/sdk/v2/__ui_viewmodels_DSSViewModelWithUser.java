package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;

import androidx.biometric.BiometricPrompt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback;

/**
 * The auxiliary ViewModel that serves as a base type for UI activities related to a user.
 * Provides means for working with DSSUser and ProtectionItem, including the protection renewal and
 * decryption.
 * Manages the password policy and the state of delays before the next password.
 *
 * @see DssViewModel
 */
public abstract class __ui_viewmodels_DSSViewModelWithUser extends DssViewModel {
    /**
     * Offset of the exponent in calculatePeriod: on attempt 5 the Medium and Strong delay is
     * exactly 30 s, on attempt 6 it is 60 s, and on attempt 4 it is 15 s.
     */
    public static final int NUMBER_OF_ATTEMPTS_BEFORE_SANCTIONS = 5;

    protected BiometricPrompt.CryptoObject cryptoObject;
    /**
     * Holds KeyStoreHelper ciphertext, not the plain password; it is read back only through
     * getDecryptedPassword or getDecryptedPasswordAsString.
     */
    protected byte[] encryptedPassword;
    /**
     * Set from the UTF-8 byte length of the password in setEncryptedPassword and passed as the length argument to
     * KeyStoreHelper.decrypt.
     */
    protected int encryptedPasswordLength;
    protected boolean needsProtectionRenewal;
    protected DSSUser user;
    protected int reserved;
    protected DSSQRCodeKinit kInit;
    protected ProtectionItem protectionItem;
    protected CredentialsType credentialsType = CredentialsType.PASSWORD_OR_PIN;

    /**
     * Stores the wrong attempt counter and the current time in secure storage.
     * Also updates the cache.
     *
     * @param newValue The new value
     */
    private void recordWrongAttempt(int newValue) {
        long timeNow = _MyDssCore.getTimeSource().getCorrectedTime();
        // Both values are stored encrypted; getWrongNumberOfAttempts and getLastWrongAttemptTime
        // decrypt 4 and 8 bytes, matching the int and long widths written here.
        user.wrongAttemptsCount = KeyStoreHelper.encrypt(ByteUtils.intToBytes(newValue));
        user.lastWrongAttemptTime = KeyStoreHelper.encrypt(ByteUtils.longToBytes(timeNow));
        _StorageManager.getInstance().updateRecord2(user);

        // Updating the cache after the storage write means the next getWrongNumberOfAttempts
        // returns this value without decrypting the record again.
        wrongNumberOfAttemptsCache = newValue;
        lastWrongAttemptTimeCache = timeNow;
    }

    /**
     * Helper noop function for message action callbacks
     */
    private static void doNothing() {
    }

    /**
     * Determines the next delay time based on the password policy and the number of the current
     * wrong attempt.
     *
     * @param wrongNumberOfAttempts The total number of wrong attempts performed so far
     *
     * @return The delay time in seconds
     */
    public int calculatePeriod(int wrongNumberOfAttempts) {
        switch (getPasswordPolicy()) {
            case NoPolicy:
                // Returns without touching the period field, so getPeriod keeps whatever value was
                // there before.
                return 0;
            case Weak:
                // Weak uses a flat 30 s whatever the attempt count.
                period = 30;
                break;
            case Medium:
            case Strong:
                // Worked values: attempt 7 gives 30 * 2^2 = 120 s, attempt 3 gives 7.5, which the
                // int cast truncates to 7, and attempt 0 gives 0.9375, which becomes 0.
                double rawPeriod = 30 * Math
                        .pow(2, wrongNumberOfAttempts - NUMBER_OF_ATTEMPTS_BEFORE_SANCTIONS);
                // Math.pow overflows to infinity for very large counts, and finite results above
                // Integer.MAX_VALUE are clamped below, so the cast never wraps to a negative
                // delay.
                if (rawPeriod == Double.POSITIVE_INFINITY ||
                        rawPeriod == Double.NEGATIVE_INFINITY) {
                    period = Integer.MAX_VALUE;
                } else {
                    double preciset = (rawPeriod);
                    if (preciset > Integer.MAX_VALUE) {
                        period = Integer.MAX_VALUE;
                    } else {
                        period = (int) ((int) rawPeriod);
                    }
                }
                break;
        }
        return period;
    }

    /**
     * Checks whether accessing the key for password decryption is possible.
     *
     * @return true if access is possible.
     */
    protected boolean canAccessKeyForPasswordDecryption() {
        // Reset first so that a true value from an earlier call does not survive a successful
        // check.
        needsProtectionRenewal = false;
        // A stored item with no ciphertext and zero length counts as invalidated; the caller must
        // renew protection rather than decrypt.
        if (protectionItem.getSalt() == null && protectionItem.getSize() == 0) {
            AppLogger.logWarn("DSSSharedViewModel",
                    "Protection item " + protectionItem.getName() + " is invalidated");
            needsProtectionRenewal = true;
            return false;
        }
        cryptoObject = BiometryKeyHelper.getInstance().createCryptoObject(Cipher.DECRYPT_MODE);
        if (cryptoObject == null) {
            // No decrypt cipher could be built, so invalid items are pruned and the item is
            // reloaded; after this protectionItem may be null.
            _StorageManager.getInstance().invalidateProtectionItems();
            protectionItem = _StorageManager.getInstance().getProtectionItem(user.name);
            needsProtectionRenewal = true;
            return false;
        }
        return true;
    }

    /**
     * Checks whether in the current environment it's possible to use fingerprint protection.
     *
     * @return true if it's possible
     */
    protected boolean canRequestFingerprintForPasswordDecryption() {
        return BiometryKeyHelper.getInstance().isBiometryAvailable() && BiometryKeyHelper
                .getInstance().initialize();
    }

    /**
     * Checks whether it is possible to request a user to register a new fingerprint and protect
     * the password with it.
     *
     * @return true if it's possible
     */
    protected boolean canUseFingerprintInsteadOfPassword() {
        // The checks run from cheapest to most involved: user flag, device support, key
        // preparation, then an encrypt-mode cipher that replaces any earlier cryptoObject.
        if (user.isDenyStoreWithOSProtection()) {
            return false;
        }
        AppLogger.logInfo("DSSSharedViewModel", "DSSUser's flags allow using biometric protection");
        if (BiometryKeyHelper.getInstance().isBiometryAvailable()) {
            AppLogger.logInfo("DSSSharedViewModel", "Biometric authentication is available on the device");
        } else {
            return false;
        }
        if (BiometryKeyHelper.getInstance().initialize()) {
            AppLogger.logInfo("DSSSharedViewModel", "Successfully prepared to use biometric authentication");
        } else {
            return false;
        }
        cryptoObject = BiometryKeyHelper.getInstance().createCryptoObject(Cipher.ENCRYPT_MODE);
        if (cryptoObject == null) {
            return false;
        }
        AppLogger.logInfo("DSSSharedViewModel", "CryptoObject is ready for ciphering");
        return true;

    }

    /**
     * Checks whether the key is ready for signing.
     *
     * @return true if it's ready
     */
    protected boolean checkKey() {
        // Activation is checked before readiness, so an unactivated user always gets
        // ACTIVATION_REQUIRED even when also not ready to sign.
        if (!user.isActivated()) {
            credentialsType = CredentialsType.ACTIVATION_REQUIRED;
            setState(-11);
            return false;
        }

        if (!user.isReadyToSign()) {
            credentialsType = CredentialsType.PASSWORD_OR_PIN;
            setState(-11);
            return false;
        }

        return true;
    }

    /**
     * Handles the success of re-registering a new fingerprint for password decryption or the
     * decision to cancel fingerprint usage.
     *
     * @param registeredNew true if a new fingerprint has been registered and false if regisration
     *                      failed or was cancelled
     */
    protected void finishRegisteringNewFingerprint(boolean registeredNew) {
        // Either outcome ends in state -12; only the stored protection item differs.
        if (registeredNew) {
            AppLogger.logInfo("DSSSharedViewModel",
                    "Renewed protection item for " + user.name + ": "
                            + _StorageManager.getInstance().storeProtectionItem(protectionItem));
        } else {
            AppLogger.logInfo("DSSSharedViewModel",
                    "Removed invalidated protection for " + user.name + ": "
                            + _StorageManager.getInstance().removeProtectionItem(user.name));
        }
        setState(-12);
    }

    /**
     * Decrypt the formerly encrypted password.
     *
     * @return the decrypted password
     */
    protected byte[] getDecryptedPassword() {
        return KeyStoreHelper.decrypt(encryptedPassword, encryptedPasswordLength);
    }

    /**
     * Decrypt the formerly encrypted password and return as a string.
     *
     * @return the decrypted password
     */
    protected String getDecryptedPasswordAsString() {
        // Decoded as UTF-8 to match the encoding used in setEncryptedPassword.
        return new String(KeyStoreHelper.decrypt(encryptedPassword, encryptedPasswordLength),
                StandardCharsets.UTF_8);
    }

    /**
     * The password policy cache.
     */
    private _Password.PasswordPolicy passwordPolicy;

    /**
     * The current delay time.
     */
    private int period;

    /**
     * The wrong attempt counter cache.
     */
    private int wrongNumberOfAttemptsCache = -1;

    /**
     * The time of the last wrong attempt cache.
     */
    private long lastWrongAttemptTimeCache = -1;

    /**
     * A timer for measuring delays between password entries.
     */
    protected Timer statusCheckupTimer;

    /**
     * The weak password dictionary (if the policy is Medium).
     */
    private Set<String> weakPasswordDictionary = new HashSet<>();


    /**
     * Returns the last wrong attempt time.
     *
     * @return The last wrong attempt time
     */
    public long getLastWrongAttemptTime() {
        if (lastWrongAttemptTimeCache == -1) {
            lastWrongAttemptTimeCache = ByteUtils
                    .bytesToLong(KeyStoreHelper.decrypt(user.lastWrongAttemptTime, 8));
        }
        return lastWrongAttemptTimeCache;
    }

    /**
     * Returns the current password policy.
     *
     * @return The current password policy
     *
     * @see _Password.PasswordPolicy
     */
    public _Password.PasswordPolicy getPasswordPolicy() {
        if (passwordPolicy == null) {
            passwordPolicy = _Password.policyFromOrdinal(user.getPasswordPolicy());
        }
        return passwordPolicy;
    }

    /**
     * Returns the current delay time.
     *
     * @return The current delay time
     */
    public int getPeriod() {
        return period;
    }

    /**
     * Returns the weak password dictionary.
     *
     * @return The weak password dictionary
     */
    public Set<String> getWeakPasswordDictionary() {
        return weakPasswordDictionary;
    }

    /**
     * Returns the number of performed wrong password entry attempts.
     *
     * @return The number of performed wrong password entry attempts
     */
    public int getWrongNumberOfAttempts() {
        if (wrongNumberOfAttemptsCache == -1) {
            wrongNumberOfAttemptsCache = ByteUtils
                    .bytesToInt(KeyStoreHelper.decrypt(user.wrongAttemptsCount, 4));
        }
        return wrongNumberOfAttemptsCache;
    }

    /**
     * Load info from storage.
     *
     * @param params The start intent with parameters or null
     * @return true if succeeded
     */
    @Override
    protected boolean initialize(Intent params) {
        try {

            // Subclasses that return false here skip loading, leaving user and protectionItem
            // unset.
            if (!isUserRequiredImmediately()) {
                return true;
            }
            user = __ui_Coordinator.getInstance().getCurrentUser();

            if (user == null) {
                AppLogger.logError("DSSSharedViewModel", "Failed to find target DSSUser");
                return false;
            }
            // May be null when the user has no stored protection item; later checks such as
            // isFingerprintUsedByDefault test for that.
            protectionItem = _StorageManager.getInstance().getProtectionItem(user.name);

            return true;
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSSharedViewModel", "Caught exception when initializing ViewModel", ex);
            return false;
        }
    }

    /**
     * Checks whether fingerprint usage options should be opened by default.
     *
     * @return true if fingerprint usage options should be opened
     */
    protected boolean isFingerprintUsedByDefault() {
        // The null check comes first so that the other conditions are never evaluated without a
        // stored item.
        return protectionItem != null &&
                !user.isDenyStoreWithOSProtection() &&
                BiometryKeyHelper.getInstance().isBiometryAvailable();
    }

    /**
     * Defines whether the user must be provided immediately.
     *
     * @return true
     */
    protected boolean isUserRequiredImmediately() {
        return true;
    }

    /**
     * Defines whether the successfully decrypted password must be saved in memory.
     *
     * @return true if the decrypted password must be saved in memory
     */
    protected boolean needSaveEncryptedPassword() {
        return false;
    }

    /**
     * Makes additional actions when the work is interrupted (e.g. clears the related temporary
     * data).
     */
    @Override
    protected void onWorkInterrupted() {
        if (statusCheckupTimer != null) {
            AppLogger.logInfo("DSSSharedViewModel", "Cancelling statusCheckupTimer");
            // Cancelling and dropping the timer lets startDelayTimer create a fresh one next time.
            statusCheckupTimer.cancel();
            statusCheckupTimer = null;
        }
        period = 0;
        // Resetting the caches to their sentinels forces the next read to go back to storage and
        // the user record.
        wrongNumberOfAttemptsCache = -1;
        passwordPolicy = null;
    }

    /**
     * Requests fingerprint protection for a previously succesfully decrypted password (e.g. the old
     * password upon a protection renewal).
     *
     * @return true if succeeded
     */
    protected boolean protectWithFingerprint() {
        // Requires setEncryptedPassword to have run earlier, and cryptoObject to hold an
        // encrypt-mode cipher, as prepared by canUseFingerprintInsteadOfPassword.
        byte[] decryptedPassword = getDecryptedPassword();
        if (decryptedPassword == null) {
            AppLogger.logError("DSSSharedViewModel", "Failed to decrypt previously encrypted password");
            return false;
        }
        return tryUseFingerprintInsteadOfPassword(decryptedPassword);
    }

    /**
     * Requests PIN protection for a previously succesfully decrypted password (e.g. the old
     * password upon a protection renewal).
     */
    protected void protectWithPIN(String password) {
        boolean succeeded = setEncryptedPassword(password);
        if (!succeeded) {
            closeWithError(new DSSError(38));
            return;
        }
        // On success the biometric item is dropped from this ViewModel and the password is kept
        // only in encrypted form in memory.
        protectionItem = null;
    }

    /**
     * Provides the credentials for the activation of user's DSSQRCodeKinit or for submitting the
     * password and, in case of success, stores an encrypted password in memory if needed.
     *
     * @param password The user or kinit password
     * @return An encoded DSSError
     */
    protected DSSError provideCredentials(String password) {
        // Single-element array so that the anonymous callback below can assign the result.
        DSSError[] result = new DSSError[1];
        if (credentialsType == CredentialsType.ACTIVATION_REQUIRED) {
            if (this.kInit == null) {
                result[0] = user.activate(password);
                AppLogger.logInfo("DSSSharedViewModel", "Activated user with result: " + result[0].getType());
            } else {
                MyDss.activate(this.kInit, password, new DSSQRCodeCallback() {
                    @Override
                    public void error(DSSError error) {
                        result[0] = new DSSError(error.getType());
                    }

                    @Override
                    public void success(DSSQRCodeKinit kinit) {
                        // A successful activation replaces the kInit with the one returned by the
                        // callback.
                        __ui_viewmodels_DSSViewModelWithUser.this.kInit = kinit;
                        result[0] = new DSSError(0);
                    }
                });
                AppLogger.logInfo("DSSSharedViewModel", "Activated kInit with result: " + result[0]);
            }
        } else {
            result[0] = SyraVoManagerNonQual.submitPassword(user, password);
            AppLogger.logInfo("DSSSharedViewModel", "Submitted password with result " + result[0].getType());
            // Any non-zero result counts as a wrong attempt and increments the stored counter;
            // success resets it to 0. The activation branch never changes the counter.
            recordWrongAttempt((result[0].getType() != 0) ?
                    getWrongNumberOfAttempts() + 1 :
                    0);
        }
        if (result[0].getType() == 0) {
            if (needsProtectionRenewal) {
                // During protection renewal the password is kept encrypted in memory so that it
                // can be re-protected, and the flow moves to -13 instead of -12.
                boolean succeeded = setEncryptedPassword(password);
                if (!succeeded) {
                    result[0] = new DSSError(38);
                } else {
                    setState(-13);
                }
            } else {
                setState(-12);
            }
        }
        return result[0];
    }

    /**
     * Saves the current time as the time of the last password change of the user.
     */
    protected void saveUser() {
        user.lastPasswordMetaUpdateTime =
                KeyStoreHelper.encrypt(
                        ByteUtils.longToBytes(_MyDssCore.getTimeSource().getCorrectedTime()));
    }

    /**
     * Stores the password encrypted in memory.
     *
     * @param password The password to save
     * @return true if succeeded
     */
    protected boolean setEncryptedPassword(String password) {
        encryptedPassword = KeyStoreHelper.encrypt(password.getBytes(StandardCharsets.UTF_8));
        if (encryptedPassword == null) {
            return false;
        }
        // Length is recorded only after encryption succeeds; on failure the previous length is
        // left in place.
        encryptedPasswordLength = password.getBytes(StandardCharsets.UTF_8).length;
        return true;
    }

    /**
     * Setter for the current delay time.
     *
     * @param period The new delay time
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Schedules a one-second tick that decrements the current delay time and posts a state update.
     */
    public void startDelayTimer() {
        if (statusCheckupTimer == null) {
            // The same timer is reused across calls; it is only recreated after being cancelled.
            statusCheckupTimer = new Timer();
        }
        // The task is scheduled once, 1000 ms ahead, so each call produces exactly one tick and
        // the caller must call again for the next second.
        statusCheckupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. Once period drops below 0 the timer is released,
                // but the state update is still posted for that last tick.
                period--;
                if (period < 0) {
                    statusCheckupTimer.cancel();
                    statusCheckupTimer = null;
                }
                postState(-14);
            }
        }, 1000);
    }

    /**
     * A type of credentials to be entered:
     * PASSWORD_OR_PIN - the user password;
     * ACTIVATION_REQUIRED - the activation password for the user or the kInit;
     * NEW_PIN_FOR_KEYS - registering a PIN for key protection;
     * REQUIRED_PIN_FOR_KEYS - entering the PIN for key protection.
     */
    protected enum CredentialsType {
        PASSWORD_OR_PIN,
        ACTIVATION_REQUIRED,
        NEW_PIN_FOR_KEYS,
        REQUIRED_PIN_FOR_KEYS,
    }

    /**
     * Decrypts the password and provides it to the MyDss API.
     */
    protected void tryDecryptAndSubmitPassword() {
        // Starts as a non-zero error so that an exception before submission still leads to the
        // failure message below.
        DSSError submissionResult = new DSSError(1);
        try {
            byte[] encryptedBytes = cryptoObject.getCipher().doFinal(protectionItem.getSalt());
            // The stored plaintext length lets extractPassword recover the original bytes from the
            // extended block produced in tryUseFingerprintInsteadOfPassword.
            byte[] decryptedBytes = BiometryKeyHelper.getInstance().extractBytes(
                    "12345678901234567890123456789012".getBytes(StandardCharsets.UTF_8),
                    encryptedBytes, protectionItem.getSize());

            String decryptedPassword = new String(decryptedBytes);
            AppLogger.logInfo("DSSSharedViewModel", "Successfully decrypted password");

            DSSError submitted = SyraVoManagerNonQual.submitPassword(user, decryptedPassword);
            if (submitted.getType() == 0) {
                // Both success paths reset the wrong-attempt counter and move to -12; when storing
                // is required, a failed store turns the result into error 38 instead.
                if (!needSaveEncryptedPassword()) {
                    recordWrongAttempt(0);
                    setState(-12);
                    return;
                }
                boolean encryptedPasswordStored = setEncryptedPassword(decryptedPassword);
                if (encryptedPasswordStored) {
                    recordWrongAttempt(0);
                    setState(-12);
                    return;
                }
                submitted = new DSSError(38);
            } else {
                AppLogger.logError("DSSSharedViewModel", "Submitted password with result " + submitted.getType());
            }
            submissionResult = submitted;
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSSharedViewModel", "Caught exception trying to decrypt password", ex);
        }
        // Reached on every failure path: exception, rejected password, or failed in-memory store.
        setMessage(new DialogMessageBuilder().setTitle(getString(R.string.dsssdk_title_fingerprint_usage_failed))
                .setDescription(submissionResult.getMessage())
                .setPrimaryAction(getString(R.string.dsssdk_action_close), __ui_viewmodels_DSSViewModelWithUser::doNothing));
    }

    /**
     * Tries to the extract weak password dictionary for Medium policy.
     */
    public void tryExtractWeakPasswordDictionary() {
        if (getPasswordPolicy() != _Password.PasswordPolicy.Medium) {
            return;
        }
        // The dictionary is looked up by name in the host app's raw resources; if it is absent the
        // id is 0 and the existing set, empty at first, stays in use.
        int resId = getContext().getResources().getIdentifier("weak_pass", "raw", getContext().getPackageName());
        if (resId == 0) {
            AppLogger.logWarn("DSSSharedViewModel", "No resource ID extracted for weak password dictionary");
        } else {
            try (InputStream inputStream = getContext().getResources().openRawResource(resId);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                List<String> buffer = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.add(line);
                }
                // Each line is one entry, kept verbatim. The set is replaced only after the whole
                // file is read, so a read error keeps the previous dictionary.
                weakPasswordDictionary = new HashSet<>(buffer);
            } catch (Exception ex) {
                AppLogger.logErrorException("DSSSharedViewModel",
                        "Cannot read content of raw resource for weak password dictionary " + resId, ex);
            }
        }
    }

    /**
     * Encrypts the password with the biometric cipher and prepares a new protection item.
     *
     * @param password The password to protect
     * @return true if succeeded
     */
    protected boolean tryUseFingerprintInsteadOfPassword(byte[] password) {
        try {
            Cipher cipher = cryptoObject.getCipher();
            if (cipher == null) {
                AppLogger.logError("DSSSharedViewModel", "Cipher is not available for encryption");
                return false;
            }
            // These 32 bytes are also passed to extractPassword in tryDecryptAndSubmitPassword;
            // change both together.
            byte[] iv = "12345678901234567890123456789012".getBytes(StandardCharsets.UTF_8);
            byte[] extendedPass = BiometryKeyHelper.getInstance().concatBytes(iv, password);
            byte[] encryptedPassword = cipher.doFinal(extendedPass);
            if (encryptedPassword == null) {
                AppLogger.logError("DSSSharedViewModel", "Encryption operation failed");
            }

            // The stored length is that of the unextended password, which extractPassword needs in
            // order to trim the decrypted block.
            protectionItem = new ProtectionItem(
                    user.name,
                    encryptedPassword,
                    password.length);
            AppLogger.logInfo("DSSSharedViewModel", "Encrypted password, new protection method must be saved");
            return true;
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSSharedViewModel", "Failed to encrypt password", ex);
            return false;
        }
    }
}
