/*
 * Describes one symmetric cipher from a transformation string such as "AES/CBC/NoPadding", split
 * into algorithm and mode, and decides whether it can be used here. isAvailable rejects disabled
 * entries and, for AEAD types or the suite's strength-checked cipher, calls isStrongEnough. That
 * check looks at the key-length policy and then tries to build a cipher through createCipher,
 * which hands off to CipherInstance. Results are cached per instance under the class lock until
 * clearCache empties the cache.
 */
package ru.ZalteVio.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Симметричные алгоритмы, используемые в SSL.
 */
final class BulkCipher {

    // кэш результатов проверки доступности алгоритмов
    private static final Map cache =
        new HashMap<BulkCipher, Boolean>(8);

    /**
     * Shared generator, passed only to the trial cipher built in isStrongEnough.
     */
    private static final SecureRandom random;

    static {
        random = RandomSource.getSecureRandom();
    }

    final String             transformation;
    final String             algorithm;
    final CipherType         type;
    final String             mode;
    final boolean            cbc;
    final String             name;
    /**
     * Key length in bytes; name multiplies it by 8 with << 3, so 16 gives "AES/128".
     */
    final int                keyBytes;
    final int                keyLengthBytes;
    /**
     * Fixed at 16 for every instance, whatever the algorithm.
     */
    final int                blockSize = 16;
    final int                ivBytes;
    final int                aeadIvBytes;
    final boolean            enabled;
    final boolean            ivProvided;

    BulkCipher(String transformation,
            CipherType type, int keyBits, int ivSize, int aeadIvSize,
            boolean enabled) {
        this.transformation = transformation;
        // "AES/CBC/NoPadding" gives algorithm AES, mode CBC and cbc true; a bare "RC4" gives mode
        // null and cbc false.
        String[] splits = transformation.split("/");
        this.algorithm = splits[0];
        this.type = type;
        this.mode = (splits.length > 1) ? splits[1] : null;
        this.cbc = (splits.length <= 1) ? false : "CBC"
                .equalsIgnoreCase(splits[1]);
        /*
         * Краткое имя: алгоритм и длина ключа в битах.
         */
        this.name = algorithm + "/" + (keyBits << 3);
        this.keyBytes = keyBits;
        this.ivBytes = ivSize;
        this.aeadIvBytes = aeadIvSize;
        this.enabled = enabled;
        // Here the trial-key length equals keyBytes, and ivProvided stays false.
        this.keyLengthBytes = keyBits;
        this.ivProvided = false;
    }


    /**
     * Вариант с отдельно заданной длиной ключа.
     */
    BulkCipher(String transformation,
            CipherType type, int keySizeInBits, int keyLengthInBits,
            int ivSize, int aeadIvSize, boolean enabled) {
        this.transformation = transformation;
        String[] splits = transformation.split("/");
        this.algorithm = splits[0];
        this.type = type;
        this.mode = (splits.length > 1) ? splits[1] : null;
        this.cbc = (splits.length <= 1) ? false : "CBC"
                .equalsIgnoreCase(splits[1]);
        /*
         * Краткое имя: алгоритм и длина ключа в битах.
         */
        this.name = algorithm + "/" + (keySizeInBits << 3);
        this.keyBytes = keySizeInBits;
        this.ivBytes = ivSize;
        this.aeadIvBytes = aeadIvSize;
        this.enabled = enabled;
        // Sets the trial-key length apart from keyBytes; isStrongEnough sizes its test key from
        // this value.
        this.keyLengthBytes = keyLengthInBits;
        this.ivProvided = true;
    }

    /**
     * Takes the same class lock as isStrongEnough, so every cipher is probed again on its next
     * check.
     */
    static synchronized void clearCache() {
        cache.clear();
    }

    /**
     * Создание экземпляра неинициализированного алгоритма.
     * @throws NoSuchAlgorithmException
     */
    CipherInstance createCipher(
            HandshakeContext context,
            SecretKey        key,
            IvParameterSpec  iv,
            SecureRandom     random,
            KeyMaterial     keyMat,
            int             protocolVersion,
            boolean  isEncrypted) throws NoSuchAlgorithmException {

        return CipherInstance.create(context, this, key, iv, random, keyMat, protocolVersion, isEncrypted);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Возврат {true} в случае, когда алгоритм разрешен для применения
     *(некоторые требуют возможности отдельно использовать неограниченные
     * ключи/искать администратора).
     */
    boolean isAvailable() {

        // Disabled entries return before any probe, so they are never cached.
        if (!enabled) {
            return false;
        }
        // Для некоторых алгоритмов нужно убедиться, что реализация
        // их действительно поддерживает.
        if ((this == CipherSuite.STRENGTH_CHECKED_CIPHER) ||
                (type == CipherType.AEAD_CIPHER)) {
            return isStrongEnough(this);
        }
        return true;
    }

    private static synchronized boolean isStrongEnough(BulkCipher bc) {
        // BulkCipher does not override equals or hashCode, so each instance is its own cache key.
        Boolean result = (Boolean)cache.get(bc);
        if (result == null) {
            // Only keys over 128 bits are checked against the policy limit; 32 key bytes means 256
            // bits, which must not exceed getMaxAllowedKeyLength.
            if ((bc.keyBytes * 8) > 128) {
                try {
                    if (Cipher.getMaxAllowedKeyLength(
                        bc.transformation) < (bc.keyBytes * 8)) {
                        result = Boolean.valueOf(false);
                    }
                } catch (Exception e) {
                    // Any failure while reading the policy counts as unavailable.
                    result = Boolean.valueOf(false);
                }
            }
            if (result == null) {
                // Starts as false, so a NoSuchAlgorithmException below leaves the cipher
                // unavailable.
                result = Boolean.valueOf(false);
                CipherInstance cipher = null;
                try {
                    SecretKey key = new SecretKeySpec(
                        new byte[bc.keyLengthBytes], bc.algorithm);
                    // AEAD ciphers get an IV of aeadIvBytes; the others get one of ivBytes.
                    IvParameterSpec iv = (bc.type == CipherType.AEAD_CIPHER)
                        ? new IvParameterSpec(new byte[bc.aeadIvBytes])
                            : new IvParameterSpec(new byte[bc.ivBytes]);
                    // The trial cipher uses the default context, no key material, version 0 and
                    // encrypt mode.
                    cipher = bc.createCipher(
                        HandshakeContext.DEFAULT,
                        key, iv, random, null, 0, true);
                    result = cipher.isAvailable()
                        ? Boolean.valueOf(true) : Boolean.valueOf(false);
                } catch (NoSuchAlgorithmException exc) {
                    // алгоритм недоступен, результат остается false
                } finally {
                    // Runs even when the probe throws, so the trial instance is always released.
                    if (cipher != null) {
                        cipher.dispose();
                    }
                }
            }
            // Caches false as well as true, so a failed probe is not retried until clearCache.
            cache.put(bc, result);
        }
        return result.booleanValue();
    }
}
