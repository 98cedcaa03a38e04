/*
 * Manages the single AES key stored in the Android KeyStore under the alias "key_for_pin" and
 * wraps a cipher bound to it in a BiometricPrompt.CryptoObject for biometric prompts. A caller
 * takes the shared instance and calls initialize(), which loads the key store, creates the
 * AES/ECB/NoPadding cipher and generates the key if it is absent. Only then may it call
 * createCryptoObject(), because initCipher() uses the keyStore and cipher fields those steps fill.
 * concatBytes and extractBytes reshape byte arrays around the cipher's block length.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

final class BiometryKeyHelper
{

   /**
    * Created lazily by getInstance(); the fields below are filled by initialize() and reused by
    * later calls.
    */
   private static BiometryKeyHelper __instance = null;

   private Cipher cipher = null;
   private KeyGenerator keyGenerator = null;
   private KeyStore keyStore = null;

   private BiometryKeyHelper()
   {

   }

   private boolean createKey()
   {

      AppLogger.logInfo("BiometryUtils", "No key available yet, generating a new one");

      // Generate a new key
      if (!createKeyGenerator())
         return false;

      // Set the alias of the entry in Android KeyStore where the key will appear
      // and the constrains (purposes) in the constructor of the Builder
      try
      {
         KeyGenParameterSpec.Builder __builder = new KeyGenParameterSpec.Builder("key_for_pin",
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
         __builder.setBlockModes(KeyProperties.BLOCK_MODE_ECB) // for cipher
            .setRandomizedEncryptionRequired(false) // ECB mode cannot use randomized encryption
            .setUserAuthenticationRequired(true) // require user to authorize every time
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE); // for cipher
         // Any exception from building the spec or generating the key is logged and turned into
         // false.
         keyGenerator.init(__builder.build());
         keyGenerator.generateKey();
         return true;
      }
      catch (Exception e)
      {
         AppLogger.logErrorException("BiometryUtils", "Caught exception while generating new key", e);
      }
      return false;

   }

   private boolean initCipher(int mode)
   {

      try
      {
         // Requires initialize() to have run, since keyStore and cipher are null before it.
         keyStore.load(null);
         Key key = keyStore.getKey("key_for_pin", null);
         cipher.init(mode, (SecretKey) key);
         return true;
      }
      catch (KeyPermanentlyInvalidatedException e)
      {
         // The stored key can no longer be used, so it is removed. In decrypt mode the method then
         // returns false, since a new key could not recover data encrypted with the old one.
         AppLogger.logError("BiometryUtils", "Key was invalidated, deleting it");
         deleteKey();

         if (mode == Cipher.ENCRYPT_MODE)
         {
            AppLogger.logInfo("BiometryUtils", "Trying to get a new key for encryption");
            // Only encryption retries with a fresh key. deleteKey has reloaded keyStore into a new
            // instance, and getKey below reads that instance.
            if (createKey())
            {
               // key recreated, trying again
               try
               {
                  Key key = keyStore.getKey("key_for_pin", null);
                  cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) key);
                  return true;
               }
               catch (Exception e1)
               {
                  AppLogger.logErrorException("BiometryUtils", "Cannot use a newly generated key for encryption", e1);
               }
            }
         }
      }
      catch (Exception e)
      {
         AppLogger.logErrorException("BiometryUtils", "Caught exception while initializing cipher", e);
      }
      return false;

   }

   @SuppressLint("GetInstance")
   private boolean createCipher()
   {

      try
      {
         // The transformation matches the key's ECB block mode and NONE padding; a mismatch would
         // make cipher.init reject this key.
         cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_NONE);
         return true;
      }
      catch (Exception e)
      {
         AppLogger.logErrorException("BiometryUtils", "Cannot access cipher", e);
         return false;
      }

   }

   protected static BiometryKeyHelper getInstance()
   {

      // Creates the instance on the first call and returns the same one afterwards.
      if (__instance == null)
         __instance = new BiometryKeyHelper();
      return __instance;

   }

   private boolean ensureKey()
   {

      // 2. generate key
      try
      {
         // Generates a key only when the alias is absent, so an existing key, and data encrypted
         // with it, is kept across calls.
         if (!keyStore.containsAlias("key_for_pin"))
         {
            if (!createKey())
               return false;
         }
         return true;
      }
      catch (KeyStoreException e)
      {
         AppLogger.logErrorException("BiometryUtils", "Cannot access key", e);
         return false;
      }

   }

   private boolean createKeyGenerator()
   {

      try
      {
         keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
         return true;
      }
      catch (Exception e)
      {
         AppLogger.logErrorException("BiometryUtils", "Cannot access key pair generator", e);
         return false;
      }

   }

   private boolean loadKeyStore()
   {

      // 1. initialize and load the key store
      try
      {
         // Replaces any earlier keyStore instance; load(null) opens the AndroidKeyStore provider,
         // which takes no stream or password.
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load(null);
         return true;
      }
      catch (Exception e)
      {
         AppLogger.logErrorException("BiometryUtils", "Cannot access key store", e);
         return false;
      }

   }

   protected BiometricPrompt.CryptoObject createCryptoObject(int mode)
   {

      // 4. init cipher and create biometry CryptoObject
      BiometricPrompt.CryptoObject __cryptoObject = null;
      // Returns null when the cipher cannot be initialized, including after an invalidated key in
      // decrypt mode.
      if (initCipher(mode))
         __cryptoObject = new BiometricPrompt.CryptoObject(cipher);
      return __cryptoObject;

   }

   protected void deleteKey()
   {

      // Loads its own key store, so deletion works even if initialize() was never called; if
      // loading fails, nothing is deleted.
      if (loadKeyStore())
      {
         try
         {
            keyStore.deleteEntry("key_for_pin");
         }
         catch (Exception ex)
         {
            AppLogger.logErrorException("BiometryUtils", "Failed to delete key", ex);
         }
      }

   }

   /**
    * Puts iv before array; the tail of array is dropped so the result keeps the length of array
    *
    * @param array - initial byte array to complement with the second array
    * @param iv    - second byte array that will be added before original array
    * @return combined array
    */
   protected byte[] concatBytes(byte[] array, byte[] iv)
   {

      // The length reduces to array.length. For example, a 32-byte array and a 16-byte iv give 32
      // bytes: the 16 iv bytes followed by the first 16 of array. An iv longer than array makes
      // the second copy length negative, and arraycopy throws.
      byte[] outarray = new byte[iv.length + array.length - iv.length];
      System.arraycopy(iv, 0, outarray, 0, iv.length);
      System.arraycopy(array, 0, outarray, iv.length, array.length - iv.length);
      return outarray;

   }

   protected byte[] extractBytes(byte[] array, byte[] iv, int blockLength)
   {

      // Keeps the leading bytes of iv, dropping as many as array exceeds blockLength. For example,
      // an iv of 32, an array of 40 and a blockLength of 32 give 32 - 8 = 24 bytes. If array
      // exceeds blockLength by more than iv.length, the size is negative and allocation throws
      // NegativeArraySizeException.
      byte[] outarray = new byte[iv.length - (array.length - blockLength)];
      System.arraycopy(iv, 0, outarray, 0, outarray.length);
      return outarray;

   }

   protected boolean isBiometryAvailable()
   {

      // Without a context from _MyDssCore, biometry counts as unavailable; otherwise only strong
      // biometrics that can authenticate right now count.
      Context ctx = _MyDssCore.getContext();
      if (ctx == null)
         return false;

      int result = BiometricManager.from(ctx).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
      return (result == BiometricManager.BIOMETRIC_SUCCESS);

   }

   protected boolean initialize()
   {

      // Short-circuits in order, so a failed key store load skips cipher and key creation;
      // ensureKey also needs the loaded keyStore.
      return (loadKeyStore() &&
         createCipher() &&
         ensureKey());

   }

}
