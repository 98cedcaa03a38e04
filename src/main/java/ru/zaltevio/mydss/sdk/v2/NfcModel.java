/*
 * Drives NFC token work on top of the password-protection view model. init loads the PKCS#11
 * module through the native wrapper, and waitForSlotEvent then polls on a worker thread until a
 * slot appears; the state then becomes -27 and the subclass handles the tag on a new thread. A
 * token PIN can be kept encrypted under a biometric crypto object, looked up by the serial number
 * parsed from the key's container name. Several overrides branch on state -25 (keys PIN
 * requested), -27 or -30 and otherwise defer to the parent.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

abstract class NfcModel extends PasswordProtectionViewModel {
   private final long[] handleBuffer = new long[2];
   /**
    * Volatile because the worker thread reads it in its loop while onWorkInterrupted clears it
    * from another thread. It is true only after a successful init.
    */
   private volatile boolean slotWaiting;
   protected ProtectionItem pinProtection;
   protected KeysSource keysSource;
   protected KeysSourceIdentifier keysSourceIdentifier;
   /**
    * Holds the credentials type that was in force before requestPinForKeys switched it, so
    * provideCredentials can restore it.
    */
   __ui_viewmodels_DSSViewModelWithUser.CredentialsType previousCredentialsType;

   private static void doNothing() {
   }

   private void notifySlotError() {
      this.notifyAboutError(new DSSError(6));
      this.postState(-1);
   }

   /**
    * Runs on the main thread through the handler. actionAfterDetectedTag is started on a new
    * thread, so the subclass's token work does not run on the main thread.
    */
   private void onTagDetected() {
      this.postState(-27);
      (new Thread(this::actionAfterDetectedTag)).start();
   }

   /**
    * Calls the native wait repeatedly while slotWaiting is set and the result is 0. A result of -1
    * posts onTagDetected. Any other nonzero result, any Throwable, or the flag being cleared while
    * the result is still 0 posts notifySlotError, which reports error 6 and posts state -1.
    */
   private void waitSlotEventLoop() {
      Handler mainThreadHandler = new Handler(Looper.getMainLooper());
      int waitingResult = 0;

      try {
         while (this.slotWaiting) {
            waitingResult = DSSNativeLibraryWrapper.waitForSlotEvent(this.handleBuffer[1]);
            if (waitingResult != 0) {
               break;
            }
         }

         if (waitingResult == -1) {
            AppLogger.logInfo("DSSNfcModel", "Slot is discovered");
            AppLogger.logDebug("DSSNfcModel", "Calling SlotEventListener");
            mainThreadHandler.post(() -> {
               this.onTagDetected();
            });
            return;
         }

         mainThreadHandler.post(() -> {
            this.notifySlotError();
         });
      } catch (Throwable e) {
         AppLogger.logErrorException("DSSNfcModel", "Caught exception", e);
         mainThreadHandler.post(() -> {
            this.notifySlotError();
         });
      }
   }

   /**
    * Walks the installed packages, skipping null entries and any package without requested
    * permissions. It returns true only for the one package name it checks, and only when that
    * package's versionCode is 86 or higher; if that package lists no permissions, the result is
    * false.
    */
   public boolean isRutokenAppIsInstalled() {
      PackageManager packageManager = this.getContext().getPackageManager();
      List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(4104);
      Iterator rutokenVer = pkgAppsList.iterator();

      while(true) {
         PackageInfo packageInfo;
         do {
            if (!rutokenVer.hasNext()) {
               return false;
            }

            packageInfo = (PackageInfo)rutokenVer.next();
         } while(packageInfo == null);

         String[] requestedPermissions = packageInfo.requestedPermissions;
         if (requestedPermissions != null) {
            String namePackage = packageInfo.packageName;
            if (!"ru.rutoken".equals(namePackage)) {
               continue;
            }

            int versionCode = packageInfo.versionCode;
            return versionCode >= 86;
         }
      }
   }

   @Override
   protected boolean canUseFingerprintInsteadOfPassword() {
      AppLogger.logInvoked("DSSNfcModel", "canUseFingerprintInsteadOfPassword() with state " + this.getStateValue());
      // Outside state -30, a user who denies OS-protected storage gets the parent's behaviour.
      // Otherwise biometry is tried, and the result is true only if biometry is available, the
      // helper initializes and a crypto object is created.
      if (this.getStateValue() != -30 && user.isDenyStoreWithOSProtection()) {
         return super.canUseFingerprintInsteadOfPassword();
      } else if (BiometryKeyHelper.getInstance().isBiometryAvailable()) {
         AppLogger.logInfo("DSSNfcModel", "Biometric authentication is available on the device");
         if (!BiometryKeyHelper.getInstance().initialize()) {
            return false;
         } else {
            AppLogger.logInfo("DSSNfcModel", "Successfully prepared to use biometric authentication");
            this.cryptoObject = BiometryKeyHelper.getInstance().createCryptoObject(1);
            if (this.cryptoObject == null) {
               return false;
            } else {
               AppLogger.logInfo("DSSNfcModel", "CryptoObject is ready for ciphering");
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Scans the user's stored key pairs in order, skipping entries with a null certificateId. The
    * first exact match wins, and null is returned if there is none.
    */
   protected KeyInfo findKeyInfo(String serialNumber) {
      Iterator iterator = _StorageManager.getInstance().findKeyPairs(user.dssUserId).iterator();

      KeyInfo info;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         info = (KeyInfo)iterator.next();
         AppLogger.logDebug("DSSNfcModel", "Found key info with certificate " + info.certificateId);
      } while(info.certificateId == null || !info.certificateId.equals(serialNumber));

      return info;
   }

   @Override
   protected void finishRegisteringNewFingerprint(boolean registrationSuccessful) {
      AppLogger.logInvoked("DSSNfcModel", "finishRegisteringNewFingerprint() with state " + this.getStateValue());
      if (this.getStateValue() == -30) {
         this.setState(-26);
      } else {
         super.finishRegisteringNewFingerprint(registrationSuccessful);
      }

   }

   @Override
   protected String getDecryptedPasswordAsString() {
      // In state -27, keysSource must be a KeysSourcePinAccessible, otherwise the cast throws.
      return this.getStateValue() == -27 ? ((KeysSourcePinAccessible)this.keysSource).getPin() : super.getDecryptedPasswordAsString();
   }

   // The serial number is the hex part between the last '_' and the last '\' of the container name.
   protected String getSerialNumber(String containerName) {
      // 92 and 95 are the char codes of '\' and '_'. For example, "x_1A\key" is cut to "x_1A",
      // then to "1A", parsed as hex 26 and returned as "26". A name missing either separator is
      // returned whole, and hex that is invalid or beyond int range is returned unconverted.
      int characterIndex = containerName.lastIndexOf(92);
      if (characterIndex == -1) {
         AppLogger.logError("DSSNfcModel", "Failed parse container name: " + containerName + ",  not found suffix s/n");
         return containerName;
      } else {
         String truncatedString = containerName.substring(0, characterIndex);
         characterIndex = truncatedString.lastIndexOf(95);
         if (characterIndex == -1) {
            AppLogger.logError("DSSNfcModel", "Failed parse container name: " + containerName + ", not found prefix s/n");
            return containerName;
         } else {
            truncatedString = truncatedString.substring(characterIndex + 1);

            try {
               int serialNumberInDecimal = Integer.parseInt(truncatedString, 16);
               AppLogger.logInfo("DSSNfcModel", "Got serialnumber: " + serialNumberInDecimal);
               return String.valueOf(serialNumberInDecimal);
            } catch (NumberFormatException e) {
               AppLogger.logErrorException("DSSNfcModel", "Failed convert serial number to DEC", e);
               return truncatedString;
            }
         }
      }
   }

   /**
    * Must run before waitForSlotEvent, because the wait loop runs only while slotWaiting is true
    * and passes handleBuffer[1], which this native init fills. A nonzero result or any Throwable
    * leaves slotWaiting false.
    */
   public boolean init() {
      try {
         this.slotWaiting = DSSNativeLibraryWrapper.initPkcs11ecp(this.handleBuffer) == 0;
      } catch (Throwable e) {
         AppLogger.logErrorException("DSSNfcModel", "Failed to init Pkcs11 Module", e);
         this.slotWaiting = false;
      }

      return this.slotWaiting;
   }

   @Override
   protected boolean isFingerprintUsedByDefault() {
      AppLogger.logInvoked("DSSNfcModel", "isFingerprintUsedByDefault() with state " + this.getStateValue());
      return this.getStateValue() == -25 ? this.isFingerprintForPin() : super.isFingerprintUsedByDefault();
   }

   @Override
   protected void onWorkInterrupted() {
      // Clearing the flag ends the wait loop once its current native call returns.
      this.slotWaiting = false;
   }

   @Override
   protected boolean protectWithFingerprint() {
      // In state -30, the PIN from keysSource is UTF-8 encoded and encrypted into a new
      // pinProtection.
      if (this.getStateValue() == -30) {
         String pin = ((KeysSourcePinAccessible)this.keysSource).getPin();
         byte[] pinBytes = pin.getBytes(StandardCharsets.UTF_8);
         if (pinBytes == null) {
            AppLogger.logError("DSSNfcModel", "Failed to decrypt previously encrypted pin");
            return false;
         } else {
            return this.encryptPin(pinBytes);
         }
      } else {
         return super.protectWithFingerprint();
      }
   }

   @Override
   protected DSSError provideCredentials(String password) {
      // Pairs with requestPinForKeys: it restores the saved credentials type, passes the text to
      // provideKeysPin as the keys PIN, and always reports error code 0.
      if (this.getStateValue() == -25) {
         this.credentialsType = this.previousCredentialsType;
         this.provideKeysPin(password);
         return new DSSError(0);
      } else {
         return super.provideCredentials(password);
      }
   }

   /**
    * A second call before provideCredentials overwrites the saved type. State -25 then routes
    * provideCredentials, tryDecryptAndSubmitPassword and isFingerprintUsedByDefault to their PIN
    * branches.
    */
   protected void requestPinForKeys(__ui_viewmodels_DSSViewModelWithUser.CredentialsType type) {
      this.previousCredentialsType = this.credentialsType;
      this.credentialsType = type;
      this.setState(-25);
   }

   /**
    * Returns true only when a protection item exists for the token's serial number and
    * createCryptoObject(2) succeeds. An item with a null salt and size 0 counts as invalidated. A
    * failed crypto object invalidates all stored protection items and reloads this one. Both of
    * these cases set needsProtectionRenewal.
    */
   protected boolean resolvePinProtection(KeyInfo keyInfo) {
      this.needsProtectionRenewal = false;
      String serialNumber = this.getSerialNumber(keyInfo.containerName);
      if (serialNumber != null) {
         this.pinProtection = _StorageManager.getInstance().getProtectionItem(serialNumber);
         AppLogger.logInfo("DSSNfcModel", "pinProtection = " + this.pinProtection);
      } else {
         AppLogger.logWarn("DSSNfcModel", "Failed to get serial number for " + keyInfo.containerName);
      }

      if (this.pinProtection == null) {
         AppLogger.logInfo("DSSNfcModel", "Pin protection not found");
         return false;
      } else if (this.pinProtection.getSalt() == null && this.pinProtection.getSize() == 0) {
         AppLogger.logWarn("DSSNfcModel", "Protection item " + this.pinProtection.getName() + " is invalidated");
         this.needsProtectionRenewal = true;
         return false;
      } else {
         this.cryptoObject = BiometryKeyHelper.getInstance().createCryptoObject(2);
         if (this.cryptoObject == null) {
            _StorageManager.getInstance().invalidateProtectionItems();
            this.pinProtection = _StorageManager.getInstance().getProtectionItem(serialNumber);
            this.needsProtectionRenewal = true;
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   protected void tryDecryptAndSubmitPassword() {
      AppLogger.logInvoked("DSSNfcModel", "tryDecryptAndSubmitPassword() with state " + this.getStateValue());
      if (this.getStateValue() == -25) {
         try {
            // After decryption, extractBytes uses the same fixed 32-byte prefix as encryptPin and
            // the stored PIN length to recover the PIN. The PIN then reaches provideKeysPin
            // through provideCredentials. Any failure shows a dialog whose only action does
            // nothing beyond closing it.
            byte[] decryptedProtectedMessage = this.cryptoObject.getCipher().doFinal(this.pinProtection.getSalt());
            byte[] passwordBytes = BiometryKeyHelper.getInstance().extractBytes("12345678901234567890123456789012".getBytes(StandardCharsets.UTF_8), decryptedProtectedMessage, this.pinProtection.getSize());
            String password = new String(passwordBytes);
            AppLogger.logInfo("DSSNfcModel", "Successfully decrypted password");
            this.provideCredentials(password);
         } catch (Exception e) {
            AppLogger.logErrorException("DSSNfcModel", "Caught exception trying to decrypt password", e);
            this.setMessage((new DialogMessageBuilder()).setTitle(this.getString(R.string.dsssdk_title_fingerprint_usage_failed)).setDescription((new DSSError(1)).getMessage()).setPrimaryAction(this.getString(R.string.dsssdk_action_close), () -> {
               doNothing();
            }));
         }

      } else {
         super.tryDecryptAndSubmitPassword();
      }
   }

   /**
    * A single-thread executor runs the loop once. shutdown only stops new submissions, so the loop
    * that is already running continues.
    */
   public void waitForSlotEvent() {
      ExecutorService executor = Executors.newFixedThreadPool(1);
      executor.execute(this::waitSlotEventLoop);
      executor.shutdown();
   }

   /**
    * Encrypts the fixed 32-byte prefix followed by the PIN bytes, and keeps the PIN length in the
    * new item so tryDecryptAndSubmitPassword can cut the PIN back out. The item lives only in
    * pinProtection and is not stored here.
    */
   private boolean encryptPin(byte[] pinBytes) {
      try {
         if (this.cryptoObject.getCipher() == null) {
            AppLogger.logError("DSSNfcModel", "Cipher is not available for encryption");
            return false;
         } else {
            byte[] nonce = "12345678901234567890123456789012".getBytes(StandardCharsets.UTF_8);
            byte[] concatenated = BiometryKeyHelper.getInstance().concatBytes(nonce, pinBytes);
            byte[] encryptedPassword = this.cryptoObject.getCipher().doFinal(concatenated);
            if (encryptedPassword == null) {
               AppLogger.logError("DSSNfcModel", "Encryption operation failed");
            }

            this.pinProtection = new ProtectionItem(null, encryptedPassword, pinBytes.length);
            AppLogger.logInfo("DSSNfcModel", "Encrypted pin, new protection method must be saved");
            return true;
         }
      } catch (Exception e) {
         AppLogger.logErrorException("DSSNfcModel", "Failed to encrypt password", e);
         return false;
      }
   }

   abstract boolean isFingerprintForPin();

   abstract void actionAfterDetectedTag();

   abstract void provideKeysPin(String keysPin);

   abstract boolean hasPinProtection();
}
