/*
 * Encrypts and decrypts small byte arrays with one 256-bit AES key held in the Android Keystore
 * under a fixed alias. encrypt pads the data to 32-byte blocks with CryptoHelper.padToBlockSize.
 * decrypt reverses that with removePadding, using the plain length supplied by the caller. The key
 * is created lazily on the first encryption, and decryption without it returns null. deleteOldKey
 * removes the key, after which earlier ciphertext can no longer be decrypted.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

final class KeyStoreHelper {

    /**
     * This alias is shared by every method here, so deleting or recreating it affects all data
     * stored with it.
     */
    private static final String keyAlias = "MyDssHWKey";

    /**
     * Deletes the stored key if it exists. Any data encrypted with it is then unrecoverable, and
     * the next encrypt creates a fresh key.
     */
    protected static void deleteOldKey() {

        try {
            KeyStore androidKeystore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded with a null parameter before any alias lookup.
            androidKeystore.load(null);
            if (androidKeystore.containsAlias(keyAlias)) {
                androidKeystore.deleteEntry(keyAlias);
                AppLogger.logWarn(
                        "CryptoStoreManager",
                        "Found ad deleted old symmetric key"
                );
            }
        } catch (Exception e) {
            AppLogger.logErrorException(
                    "CryptoStoreManager",
                    "Caught exception while deleting key",
                    e
            );
        }
    }

    /**
     * Null input is logged and returns null. Otherwise the result is a padded ciphertext whose
     * length is a multiple of 32, or null if the cipher fails.
     */
    protected static byte[] encrypt(byte[] rawData) {
        byte[] encryptedData = null;

        if (rawData == null) {
            AppLogger.logError(
                    "CryptoStoreManager",
                    "Data to be encoded is null, returning null"
            );

        } else {
            AppLogger.logDebug(
                    "CryptoStoreManager",
                    "Encoding " + rawData.length + " bytes"
            );
            encryptedData = runCipher(
                    rawData, Cipher.ENCRYPT_MODE, 0
            );
        }

        return encryptedData;
    }

    /**
     * dataLength is the original plain length. It serves as the floor for stripping padding, so
     * real trailing pad-valued bytes survive.
     */
    protected static byte[] decrypt(byte[] encryptedData, int dataLength) {
        byte[] decryptedData = null;

        if (encryptedData == null) {
            AppLogger.logError(
                    "CryptoStoreManager",
                    "Data to be decoded is null, returning null"
            );

        } else {
            decryptedData = runCipher(
                    encryptedData, Cipher.DECRYPT_MODE, dataLength
            );
        }

        return decryptedData;
    }

    /**
     * Returns null on any failure: a missing key when decrypting, a null generated key, or any
     * exception from the keystore or cipher.
     */
    protected static byte[] runCipher(
            byte[] data,
            int mode, // Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
            int plainPasswordLength
    ) {
        byte[] resultData = null;

        try {
            // Get or create the key for password encryption.
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            androidKeyStore.load(null);

            // With no padding, the input length must be a multiple of the 16-byte AES block.
            // Padding to 32 on encrypt satisfies that, and decrypt input must come from encrypt.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            Key secretKey;
            if (!androidKeyStore.containsAlias(keyAlias)) {
                if (mode == Cipher.DECRYPT_MODE) {
                    AppLogger.logError(
                            "CryptoStoreManager",
                            "Cannot decrypt data because the symmetric key is lost"
                    );
                    // Decrypting never creates a key, because a new key could not open data made
                    // with the old one.
                    return null;
                } else {
                    AppLogger.logInfo(
                            "CryptoStoreManager",
                            "Key is not available yet, generating a new one"
                    );
                    secretKey = createSymmetricKey();
                }
            } else {
                secretKey = androidKeyStore.getKey(keyAlias, null);
            }

            if (secretKey == null) {
                AppLogger.logError(
                        "CryptoStoreManager",
                        "Failed to get key"
                );
            } else {
                cipher.init(mode, secretKey);
                if (mode == Cipher.ENCRYPT_MODE) {
                    // Example: a 10-byte input is padded to 32 bytes and encrypts to 32 bytes of
                    // ciphertext.
                    resultData = cipher.doFinal(CryptoHelper.padToBlockSize(data, 32));

                } else {
                    byte[] resultDataWithPadding = cipher.doFinal(data);
                    // Example: 32 decrypted bytes with plainPasswordLength 10 are cut back to 10,
                    // unless byte 10 onward is not padding.
                    resultData = CryptoHelper.removePadding(resultDataWithPadding, plainPasswordLength);
                    AppLogger.logDebug(
                            "CryptoStoreManager",
                            "Unpadded data size: " + resultData.length
                    );
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorException(
                    "CryptoStoreManager",
                    "Caught exception while getting key store",
                    e
            );
        }

        return resultData;
    }

    /**
     * Generates and stores the key under keyAlias. On failure it logs and returns null, and
     * runCipher reports that as a missing key.
     */
    private static SecretKey createSymmetricKey() {
        SecretKey resultKey = null;

        try {
            // ECB with no padding matches the cipher string in runCipher. Randomized encryption
            // must be turned off, or the keystore rejects this deterministic mode.
            KeyGenParameterSpec.Builder keyParamsBuilder = new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);

            // Create a new key for password encryption.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyParamsBuilder.build());
            resultKey = keyGenerator.generateKey();
        } catch (Exception e) {
            AppLogger.logErrorException(
                    "CryptoStoreManager",
                    "Caught exception while generating new key",
                    e
            );
        }

        return resultKey;
    }

}
