// Stand-in for the SDK's native libraries (libdsswrapper, libpkcs11ecpwrapper, libroot: a device-side engine that is not
// served): a Robolectric shadow of DSSNativeLibraryWrapper for the tests and the start, with the native members the
// running code calls so far. Key containers (createKey, PFX export and import) are held in memory by name; a PFX is
// a PKCS#12 store of the container's key under the PFX password. Tests and the start name it in @Config(shadows = ...) or robolectric.properties.
// The PKCS#11 calls (slot 80, the NFC token) reach the token held to the phone, ru.rutoken.rtpcsc.RtPcsc.token: its
// containers are named SCARD\<media>\<id>, its PIN is checked, and a token without a PUK takes the one given on its
// first key. A certificate request is signed as the request followed by the HMAC of it under the container's key.
// Keys live in a handle table. The transport key is an EC P-256 pair; the server's answer to registration is sealed
// to it with ECDH (SHA-256 of the shared secret as an AES-256-GCM key, iv first). A key blob is 81 bytes: version 1,
// 16 bytes of salt, 12 of iv, then AES-256-GCM (key PBKDF2-HMAC-SHA256 of the password, 10000 rounds) of the
// 4 flag bytes and the 32-byte key. HMACs are HMAC-GOST R 34.11-2012 (256) (BouncyCastle). The DSS server stand-in
// uses the static helpers below to make what it sends.
package ru.zaltevio.mydss.sdk.v2.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.rutoken.rtpcsc.RtPcsc;

@Implements(DSSNativeLibraryWrapper.class)
public class ShadowDSSNativeLibraryWrapper {
    private static final int WRONG_PASSWORD = 6;
    private static final int INVALID_PARAMETER = 87;
    private static final int BAD_DATA = 0x80090005;
    private static final int BAD_KEYSET = 0x80090016;
    private static final int BAD_PASSWORD = 0x8009000b;
    private static final int NO_MORE_ITEMS = 259;
    private static final int NO_KEY = 0x8009000d;
    private static final int CARD_REMOVED = 0x80100069;
    private static final int WRONG_PIN = 0x8010006b;
    private static final int CARD_NOT_AUTHENTICATED = 0x8010006f;

    private static volatile int logLevel;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /** Key containers by name: a 32-byte private key each. */
    private static final Map<String, byte[]> containers = new ConcurrentHashMap<>();

    /** A symmetric key with the flags it was stored with. */
    private static final class SecretKey {
        final byte[] key;
        final byte[] flags;

        SecretKey(byte[] key, byte[] flags) {
            this.key = key;
            this.flags = flags;
        }
    }

    private static long newHandle(Object value) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, value);
        return handle;
    }

    /** The shadowed libraries are present: both wrappers load, libroot (optional) doesn't, so rootLoaded stays false. */
    @Implementation
    protected static boolean loadLibraries() {
        return true;
    }

    @Implementation
    protected static void setLogLevel(int mask) {
        logLevel = mask;
    }

    @Implementation
    protected static int getTransportKey(long[] handleOut) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, random);
            handleOut[0] = newHandle(generator.generateKeyPair());
            return 0;
        } catch (GeneralSecurityException e) {
            return BAD_DATA;
        }
    }

    @Implementation
    protected static byte[] getPublicKeyInfo(long handle, int[] error) {
        Object key = handles.get(handle);
        error[0] = key instanceof KeyPair ? 0 : INVALID_PARAMETER;
        return key instanceof KeyPair ? ((KeyPair) key).getPublic().getEncoded() : null;
    }

    @Implementation
    protected static int addEntropy(byte[] entropy) {
        random.setSeed(entropy);
        return 0;
    }

    @Implementation
    protected static byte[] decryptEncryptedKey(long handle, byte[] senderPublicKey, int senderKeyLength, byte[] blobs,
                                                int blobsLength, int[] error) {
        Object key = handles.get(handle);
        if (!(key instanceof KeyPair)) {
            error[0] = INVALID_PARAMETER;
            return null;
        }
        try {
            byte[] result = transportCipher(((KeyPair) key).getPrivate(), Arrays.copyOf(senderPublicKey, senderKeyLength),
                    Cipher.DECRYPT_MODE, Arrays.copyOf(blobs, blobsLength));
            error[0] = 0;
            return result;
        } catch (GeneralSecurityException e) {
            error[0] = BAD_DATA;
            return null;
        }
    }

    @Implementation
    protected static int importEncryptedKey(byte[] keyName, int keyNameLength, byte[] blob, byte[] password, int passwordLength,
                                            long[] handleOut, byte[] flagsOut) {
        if (blob == null || blob.length != 81 || blob[0] != 1) {
            return BAD_DATA;
        }
        byte[] plain;
        try {
            plain = blobCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(password, passwordLength), Arrays.copyOfRange(blob, 1, 17),
                    Arrays.copyOfRange(blob, 17, 29), Arrays.copyOfRange(blob, 29, 81));
        } catch (GeneralSecurityException e) {
            return WRONG_PASSWORD;
        }
        System.arraycopy(plain, 0, flagsOut, 0, 4);
        handleOut[0] = newHandle(new SecretKey(Arrays.copyOfRange(plain, 4, 36), Arrays.copyOf(plain, 4)));
        return 0;
    }

    @Implementation
    protected static byte[] exportKey(long handle, byte[] keyName, int keyNameLength, byte[] password, int passwordLength,
                                      int algorithm, byte[] flags, int[] error) {
        Object key = handles.get(handle);
        if (!(key instanceof SecretKey)) {
            error[0] = INVALID_PARAMETER;
            return null;
        }
        try {
            error[0] = 0;
            return sealKey(Arrays.copyOf(password, passwordLength), flags, ((SecretKey) key).key);
        } catch (GeneralSecurityException e) {
            error[0] = BAD_DATA;
            return null;
        }
    }

    @Implementation
    protected static int generateHMAC(long handle, byte[] data, int length, int algorithm, byte[] result) {
        Object key = handles.get(handle);
        if (!(key instanceof SecretKey)) {
            return INVALID_PARAMETER;
        }
        System.arraycopy(hmac(((SecretKey) key).key, Arrays.copyOf(data, length)), 0, result, 0, 32);
        return 0;
    }

    @Implementation
    protected static int freeHandle(long handle) {
        return handles.remove(handle) == null ? INVALID_PARAMETER : 0;
    }

    /** A new key container under the given name (a fresh one when none is given); answers its name. */
    @Implementation
    protected static String createKey(String containerId, int slotId, boolean exportable, String containerName, String pin,
                                      String puk, String mediaFilter, int[] errorCode) {
        String name = containerName == null ? java.util.UUID.randomUUID().toString() : containerName;
        byte[] key = new byte[32];
        random.nextBytes(key);
        if (mediaFilter != null) { // on the NFC token
            RtPcsc.Token token = RtPcsc.token;
            if (token == null || !("rutoken_fkc_" + token.serial).matches(mediaFilter)) {
                errorCode[0] = CARD_REMOVED;
                return null;
            }
            if (token.puk == null && puk == null) {
                errorCode[0] = CARD_NOT_AUTHENTICATED;
                return null;
            }
            if (token.puk == null) {
                token.puk = puk;
                token.pin = pin;
            } else if (!token.pin.equals(pin)) {
                errorCode[0] = WRONG_PIN;
                return null;
            }
            name = token.containerName(name);
            token.keys.put(name, key);
            errorCode[0] = 0;
            return name;
        }
        containers.put(name, key);
        errorCode[0] = 0;
        return name;
    }

    /** The token's map (keys or certificates) once its PIN is given; null with the error when it isn't there or refuses. */
    private static Map<String, byte[]> onToken(boolean certificates, String pin, int[] errorCode) {
        RtPcsc.Token token = RtPcsc.token;
        errorCode[0] = token == null ? CARD_REMOVED : !token.pin.equals(pin) ? WRONG_PIN : 0;
        return errorCode[0] != 0 ? null : certificates ? token.certificates : token.keys;
    }

    @Implementation
    protected static int initPkcs11ecp(long[] ecpID) {
        ecpID[1] = newHandle("pkcs11");
        return 0;
    }

    /** -1 once a token is held to the phone; 0 (go on waiting) after a while without one. */
    @Implementation
    protected static int waitForSlotEvent(long ecpID) {
        if (RtPcsc.token != null) {
            return -1;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** The token's container names, with the status "no more items" (259). */
    @Implementation
    protected static String[] listKeys(String containerName, int slotID, int[] errorCode) {
        RtPcsc.Token token = RtPcsc.token;
        if (token == null) {
            errorCode[0] = CARD_REMOVED;
            return null;
        }
        java.util.Set<String> names = new java.util.TreeSet<>(token.keys.keySet());
        names.addAll(token.certificates.keySet());
        errorCode[0] = NO_MORE_ITEMS;
        return names.toArray(new String[0]);
    }

    /** The certificate written in the token's container. */
    @Implementation
    protected static byte[] getCertificate(String containerID, int containerType, String containerName, String pinLabel,
                                           int[] errorCode) {
        Map<String, byte[]> certificates = onToken(true, pinLabel, errorCode);
        byte[] certificate = certificates == null ? null : certificates.get(containerName);
        if (certificates != null && certificate == null) {
            errorCode[0] = NO_KEY;
        }
        return certificate;
    }

    /** The request followed by the HMAC of it under the container's key (on the phone, or on the token with its PIN). */
    @Implementation
    protected static byte[] signCertificateRequest(String containerName, int slotID, String pinLabel, String containerID,
                                                   byte[] certificateRequest, int hContainer, int[] errorCode) {
        errorCode[0] = 0;
        Map<String, byte[]> keys = containerName != null && containerName.startsWith("SCARD\\")
                ? onToken(false, pinLabel, errorCode) : containers;
        byte[] key = keys == null || containerName == null ? null : keys.get(containerName);
        if (key == null) {
            errorCode[0] = errorCode[0] != 0 ? errorCode[0] : BAD_KEYSET;
            return null;
        }
        byte[] signed = Arrays.copyOf(certificateRequest, certificateRequest.length + 32);
        System.arraycopy(hmac(key, certificateRequest), 0, signed, certificateRequest.length, 32);
        return signed;
    }

    @Implementation
    protected static int deleteKeyPair(String containerId, int containerType, String containerName) {
        return containers.remove(containerName) == null ? BAD_KEYSET : 0;
    }

    /** The container's key as a PFX: a PKCS#12 store holding the key, its entry and integrity under the PFX password. */
    @Implementation
    protected static byte[] exportPFX(String containerId, int slot, String containerName, String password, byte[] transportKey,
                                      long containerHandle, int[] errorCode) {
        byte[] key = containers.get(containerName);
        if (key == null || password == null) {
            errorCode[0] = key == null ? BAD_KEYSET : INVALID_PARAMETER;
            return null;
        }
        try {
            KeyStore pfx = KeyStore.getInstance("PKCS12", "SUN");
            pfx.load(null, null);
            pfx.setEntry(containerName, new KeyStore.SecretKeyEntry(new SecretKeySpec(key, "HmacSHA256")),
                    new KeyStore.PasswordProtection(password.toCharArray()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pfx.store(out, password.toCharArray());
            errorCode[0] = 0;
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            errorCode[0] = BAD_DATA;
            return null;
        }
    }

    /** A PFX opened with its password into a new container; answers the container's name. */
    @Implementation
    protected static String importPFX(String containerId, String password, boolean useMD5, byte[] p12, byte[] transportKey,
                                      int transportKeyId, long containerHandle, int[] errorCode, int[] nativeErrorCode) {
        char[] password16 = (password == null ? "" : password).toCharArray();
        byte[] key;
        try {
            KeyStore pfx = KeyStore.getInstance("PKCS12", "SUN");
            pfx.load(new ByteArrayInputStream(p12), password16);
            String alias = pfx.aliases().nextElement();
            key = pfx.getKey(alias, password16).getEncoded();
        } catch (IOException | GeneralSecurityException e) {
            boolean wrong = e.getCause() instanceof UnrecoverableKeyException || e instanceof UnrecoverableKeyException;
            errorCode[0] = wrong ? WRONG_PASSWORD : BAD_DATA;
            nativeErrorCode[0] = wrong ? BAD_PASSWORD : BAD_DATA;
            return null;
        }
        String name = java.util.UUID.randomUUID().toString();
        containers.put(name, key);
        errorCode[0] = 0;
        return name;
    }

    // region the formats, shared with the DSS server stand-in

    /** HMAC-GOST R 34.11-2012 (256 bits) of the data with the key. */
    public static byte[] hmac(byte[] key, byte[] data) {
        HMac mac = new HMac(new GOST3411_2012_256Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[32];
        mac.doFinal(result, 0);
        return result;
    }

    /** The 81-byte blob of a 32-byte key and its 4 flag bytes under a password. */
    public static byte[] sealKey(byte[] password, byte[] flags, byte[] key) throws GeneralSecurityException {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] plain = new byte[36];
        System.arraycopy(flags, 0, plain, 0, 4);
        System.arraycopy(key, 0, plain, 4, 32);
        byte[] sealed = blobCipher(Cipher.ENCRYPT_MODE, password, salt, iv, plain);
        byte[] blob = new byte[81];
        blob[0] = 1;
        System.arraycopy(salt, 0, blob, 1, 16);
        System.arraycopy(iv, 0, blob, 17, 12);
        System.arraycopy(sealed, 0, blob, 29, 52);
        return blob;
    }

    /**
     * Seals data to a transport public key (X.509 encoded): answers the sender's new public key and the sealed data.
     */
    public static byte[][] sealForTransport(byte[] recipientPublicKey, byte[] data) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256, random);
        KeyPair sender = generator.generateKeyPair();
        return new byte[][]{sender.getPublic().getEncoded(), transportCipher(sender.getPrivate(), recipientPublicKey, Cipher.ENCRYPT_MODE, data)};
    }

    private static byte[] transportCipher(PrivateKey own, byte[] otherPublicKey, int mode, byte[] data) throws GeneralSecurityException {
        PublicKey other = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(otherPublicKey));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(other, true);
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, 12 + sealed.length);
            System.arraycopy(sealed, 0, result, 12, sealed.length);
            return result;
        }
        cipher.init(mode, key, new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    private static byte[] blobCipher(int mode, byte[] password, byte[] salt, byte[] iv, byte[] data) throws GeneralSecurityException {
        char[] chars = new String(password, java.nio.charset.StandardCharsets.UTF_8).toCharArray();
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(chars, salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(data);
    }

    // endregion
}
