package ru.zaltevio.mydss.sdk.v2;

/**
 * The screens that protect a key with a password, PIN or fingerprint and can scan QR codes (NfcModel and the
 * operation screen build on it); the password handling itself is the user view model's.
 */
abstract class PasswordProtectionViewModel extends QrScannerViewModel {
}
