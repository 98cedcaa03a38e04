/*
 * Turns SDK error codes into an error object that holds a type code, a native error code and a
 * user-facing message. Each constructor works out the message once, when the object is built, and
 * stores it in a final field. Messages come from Android string resources through a Context. When
 * no Context is passed, the code falls back to the one held by the MyDss singleton. If no Context
 * can be found, the message becomes a fixed literal or an empty string instead of throwing. The
 * native-code constructor picks its message from the native code alone, while the other
 * constructors pick it from the type.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import android.content.Context;

import java.io.File;

import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.R;

/**
 * Contains error codes and messages provided by MyDss public API. Use getMessage() to pass error to
 * UI controls.
 */
@SuppressWarnings("unused")
public class DSSError {
    /**
     * The type codes run in steps of one from 0x00 to 0x33. Each must have its own case in the
     * Context constructor's switch. Without one, a new code would get the "Unspecified error type"
     * text.
     */
    public static final int DSS_ERROR_OK = 0x00;
    public static final int DSS_ERROR_GENERAL = 0x01;
    public static final int DSS_ERROR_ACTIVATION_CODE_EMPTY = 0x02;
    public static final int DSS_ERROR_NAME_EMPTY = 0x03;
    public static final int DSS_ERROR_PASS_EMPTY = 0x04;
    public static final int DSS_ERROR_PASS_INCORRECT = 0x05;
    public static final int DSS_ERROR_STORAGE_OPERATION_FAILED = 0x06;
    public static final int DSS_ERROR_NAME_EXISTS = 0x07;
    public static final int DSS_ERROR_MAX_RECORDS_COUNT_EXCEEDED = 0x08;
    public static final int DSS_ERROR_USER_NOT_FOUND = 0x09;
    public static final int DSS_ERROR_ACTIVATION_CODE_INCORRECT = 0x0a;
    public static final int DSS_ERROR_HARDWARE_DECRYPTION = 0x0b;
    public static final int DSS_ERROR_PASS_POLICY_MISMATCH = 0x0c;
    public static final int DSS_ERROR_USER_NOT_READY_TO_SIGN = 0x0d;
    public static final int DSS_ERROR_KEYFLAGS_CORRUPTED = 0x0e;
    public static final int DSS_ERROR_ALREADY_ACTIVATED = 0x0f;
    public static final int DSS_ERROR_ACTIVITY_WAS_CLOSED = 0x10;
    public static final int DSS_ERROR_PASSWORD_ALREADY_SUBMITTED = 0x11;
    public static final int DSS_ERROR_QR_TYPE_INVALID = 0x12;
    public static final int DSS_ERROR_KEY_STATUS_INVALID = 0x13;
    public static final int DSS_ERROR_QR_DOES_NOT_MATCH_USER = 0x14;
    public static final int DSS_ERROR_USER_CANCELED = 0x15;
    public static final int DSS_ERROR_NO_ROOT_CERT_FOUND = 0x16;
    public static final int DSS_ERROR_MISSING_DEVICE_TOKEN = 0x17;
    public static final int DSS_ERROR_NO_CONTEXT_PASSED = 0x18;
    public static final int DSS_ERROR_CRYPTOGRAPHY_UTILS_UNINITIALIZED = 0x19;
    public static final int DSS_ERROR_SDK_UNINITIALIZED = 0x1a;
    public static final int DSS_ERROR_APP_IS_BLOCKED = 0x1b;
    public static final int DSS_ERROR_SDK_ALREADY_INITIALIZED = 0x1c;
    public static final int DSS_ERROR_DEVICE_STATUS_INCORRECT = 0x1d;
    public static final int DSS_ERROR_DEVICE_NOT_FOUND = 0x1e;
    public static final int DSS_ERROR_FORGOT_PASSWORD = 0x1f;
    public static final int DSS_ERROR_VERIFICATION_DECLINED = 0x20;
    public static final int DSS_ERROR_ALIEN_QR_CODE_SCANNED = 0x21;
    public static final int DSS_ERROR_BAD_ARGUMENTS = 0x22;
    public static final int DSS_ERROR_KEY_PAIR_DOES_NOT_EXIST = 0x23;
    public static final int DSS_ERROR_UI_INITIALIZATION_FAILED = 0x24;
    /**
     * The uppercase hex prefix is still a normal int literal. In the type-only constructors this
     * code's message is formatted with 0, because no native code is known there.
     */
    public static final int DSS_ERROR_NATIVE_FUNCTION_FAILED = 0X25;
    public static final int DSS_ERROR_HARDWARE_ENCRYPTION = 0x26;
    public static final int DSS_ERROR_NATIVE_LIBRARIES_NOT_LOADED = 0x27;
    public static final int DSS_ERROR_REGISTRATION_INTERRUPTED = 0x28;
    public static final int DSS_ERROR_UI_CUSTOM_LAYOUT_INCORRECT = 0x29;
    public static final int DSS_ERROR_UI_CUSTOM_VIEW_NOT_FOUND = 0x2a;
    public static final int DSS_ERROR_CRYPTOGRAPHY_OPERATION_FAILED = 0x2b;
    public static final int DSS_ERROR_BACKUP_CORRUPTED = 0x2c;
    public static final int DSS_ERROR_BACKUP_INCOMPLETE = 0x2d;
    public static final int DSS_ERROR_FILE_ACCESS = 0x2e;
    public static final int DSS_ERROR_KEYS_NOT_EXPORTABLE = 0x2f;
    public static final int DSS_ERROR_PERMISSION_NOT_GRANTED = 0x30;
    public static final int DSS_ERROR_LIST_CERTIFICATES_WITH_DEVICE = 0x31;
    public static final int DSS_ERROR_CANNOT_OPEN_NFC_SETTINGS = 0x32;
    public static final int DSS_ERROR_PUK_NOT_SET = 0x33;

    /**
     * Holds the native error code. It is nonzero only when the (type, nativeErrorCode) constructor
     * gets a nonzero value; every other constructor stores 0.
     */
    private final int nativeErrorCode;
    /**
     * Stored exactly as the caller gives it. No constructor checks it against the constants above,
     * so any int is accepted.
     */
    private final int type;
    /**
     * Can be a localized resource string, a fixed English literal, an empty string, or whatever
     * the String constructor was given, including null.
     */
    private final String message;

    /**
     * Passes a null Context so the main constructor uses the MyDss singleton's Context, if there
     * is one.
     */
    public DSSError(int type) {
        this(null, type);
    }

    /**
     * Returns the text worked out at construction. It does not look it up again, so a Context that
     * becomes available later has no effect. Callers should expect an empty string or a fixed
     * English literal when no Context was available.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns 0 for every object not built by the (type, nativeErrorCode) constructor.
     */
    public int getNativeErrorCode() {
        return nativeErrorCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Prints only the type and the message. The native code is not included, so use
     * getNativeErrorCode to see it.
     */
    @Override
    public String toString() {
        return "DSSError{" +
                "type=" + type +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Main constructor for type-only errors. It picks one string resource per known type and
     * formats two of them with placeholder arguments. The native code is always 0 here.
     */
    public DSSError(Context context, int type) {
        this.type = type;
        this.nativeErrorCode = 0;
        // A null Context is replaced by the singleton's Context. If MyDss.getInstance() returns
        // null, the context stays null and the else branch below sets the literal message.
        if (context == null) {
            context = MyDss.getInstance() == null ?
                    null : MyDss.getInstance().getContext();
        }
        // Each case assigns the message exactly once. This keeps the final field definitely
        // assigned on every path, together with the default branch and the else branch.
        if (context != null) {
            switch (type) {
                case DSS_ERROR_OK:
                    message = context.getString(R.string.dsssdk_internal_error_ok);
                    break;
                case DSS_ERROR_GENERAL:
                    message = context.getString(R.string.dsssdk_internal_error_general);
                    break;
                case DSS_ERROR_ACTIVATION_CODE_EMPTY:
                    message = context.getString(R.string.dsssdk_internal_error_activation_code_empty);
                    break;
                case DSS_ERROR_NAME_EMPTY:
                    message = context.getString(R.string.dsssdk_internal_error_key_name_empty);
                    break;
                case DSS_ERROR_PASS_EMPTY:
                    message = context.getString(R.string.dsssdk_internal_error_password_empty);
                    break;
                case DSS_ERROR_PASS_INCORRECT:
                    message = context.getString(R.string.dsssdk_internal_error_password_incorrect);
                    break;
                case DSS_ERROR_STORAGE_OPERATION_FAILED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_storage_operation_failed);
                    break;
                case DSS_ERROR_NAME_EXISTS:
                    message = context.getString(R.string.dsssdk_internal_error_key_name_exists);
                    break;
                case DSS_ERROR_MAX_RECORDS_COUNT_EXCEEDED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_max_records_count_exceeded);
                    break;
                case DSS_ERROR_USER_NOT_FOUND:
                    message = context.getString(R.string.dsssdk_internal_error_user_not_found);
                    break;
                case DSS_ERROR_ACTIVATION_CODE_INCORRECT:
                    message =
                            context.getString(R.string.dsssdk_internal_error_wrong_activation_code);
                    break;
                case DSS_ERROR_HARDWARE_DECRYPTION:
                    message =
                            context.getString(R.string.dsssdk_internal_error_hardware_decryption);
                    break;
                case DSS_ERROR_PASS_POLICY_MISMATCH:
                    message = context.getString(
                            R.string.dsssdk_internal_error_password_policy_mismatch);
                    break;
                case DSS_ERROR_USER_NOT_READY_TO_SIGN:
                    message = context.getString(R.string.dsssdk_internal_error_password_required);
                    break;
                case DSS_ERROR_KEYFLAGS_CORRUPTED:
                    message = context.getString(R.string.dsssdk_internal_error_key_flags_corrupted);
                    break;
                case DSS_ERROR_ALREADY_ACTIVATED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_key_already_activated);
                    break;
                case DSS_ERROR_ACTIVITY_WAS_CLOSED:
                    message = context.getString(R.string.dsssdk_internal_error_ui_closed);
                    break;
                case DSS_ERROR_PASSWORD_ALREADY_SUBMITTED:
                    message = context.getString(
                            R.string.dsssdk_internal_error_password_already_submitted);
                    break;
                case DSS_ERROR_QR_TYPE_INVALID:
                    message = context.getString(R.string.dsssdk_internal_error_wrong_qr);
                    break;
                case DSS_ERROR_KEY_STATUS_INVALID:
                    message = context.getString(R.string.dsssdk_internal_error_key_status_invalid);
                    break;
                case DSS_ERROR_QR_DOES_NOT_MATCH_USER:
                    message = context.getString(R.string.dsssdk_internal_error_qr_mismatch);
                    break;
                case DSS_ERROR_USER_CANCELED:
                    message = context.getString(R.string.dsssdk_internal_error_cancelled);
                    break;
                case DSS_ERROR_NO_ROOT_CERT_FOUND:
                    message =
                            context.getString(R.string.dsssdk_internal_error_no_root_certificate_found);
                    break;
                case DSS_ERROR_MISSING_DEVICE_TOKEN:
                    message =
                            context.getString(R.string.dsssdk_internal_error_missing_device_token);
                    break;
                case DSS_ERROR_NO_CONTEXT_PASSED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_no_context_passed);
                    break;
                case DSS_ERROR_CRYPTOGRAPHY_UTILS_UNINITIALIZED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_initializing_csp);
                    break;
                case DSS_ERROR_SDK_UNINITIALIZED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_initializing_sdk);
                    break;
                case DSS_ERROR_APP_IS_BLOCKED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_sdk_is_blocked);
                    break;
                case DSS_ERROR_SDK_ALREADY_INITIALIZED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_sdk_already_initialized);
                    break;
                case DSS_ERROR_DEVICE_STATUS_INCORRECT:
                    message =
                            context.getString(R.string.dsssdk_internal_error_device_status_invalid);
                    break;
                case DSS_ERROR_DEVICE_NOT_FOUND:
                    message = context.getString(R.string.dsssdk_internal_error_device_not_found);
                    break;
                case DSS_ERROR_FORGOT_PASSWORD:
                    message = context.getString(R.string.dsssdk_internal_error_forgot_password);
                    break;
                case DSS_ERROR_VERIFICATION_DECLINED:
                    message = context.getString(R.string.dsssdk_internal_error_verification_declined);
                    break;
                case DSS_ERROR_ALIEN_QR_CODE_SCANNED:
                    message = context.getString(R.string.dsssdk_internal_error_alien_qr_code_scanned);
                    break;
                case DSS_ERROR_BAD_ARGUMENTS:
                    message = context.getString(R.string.dsssdk_internal_error_method_misused);
                    break;
                case DSS_ERROR_KEY_PAIR_DOES_NOT_EXIST:
                    message = context.getString(R.string.dsssdk_internal_error_key_pair_not_found);
                    break;
                case DSS_ERROR_UI_INITIALIZATION_FAILED:
                    message = context.getString(R.string.dsssdk_internal_error_ui_not_initialized);
                    break;
                // The resource takes a format argument for the native code. This constructor has
                // none, so it passes 0; the (type, nativeErrorCode) constructor passes the real
                // code instead.
                case DSS_ERROR_NATIVE_FUNCTION_FAILED:
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_code, 0);
                    break;
                case DSS_ERROR_HARDWARE_ENCRYPTION:
                    message =
                            context.getString(R.string.dsssdk_internal_error_hardware_encryption);
                    break;
                case DSS_ERROR_NATIVE_LIBRARIES_NOT_LOADED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_native_libraries_not_loaded);
                    break;
                case DSS_ERROR_REGISTRATION_INTERRUPTED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_registration_interrupted);
                    break;
                case DSS_ERROR_UI_CUSTOM_LAYOUT_INCORRECT:
                    message =
                            context.getString(R.string.dsssdk_internal_error_custom_ui_incorrect);
                    break;
                case DSS_ERROR_UI_CUSTOM_VIEW_NOT_FOUND:
                    message =
                            context.getString(R.string.dsssdk_internal_error_custom_ui_view_not_found);
                    break;
                case DSS_ERROR_CRYPTOGRAPHY_OPERATION_FAILED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_cryptography_operation_failed);
                    break;
                case DSS_ERROR_BACKUP_CORRUPTED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_backup_corrupted);
                    break;
                case DSS_ERROR_BACKUP_INCOMPLETE:
                    message =
                            context.getString(R.string.dsssdk_internal_error_backup_incomplete);
                    break;
                // The resource takes a file path argument. With no File at hand, "?" fills the
                // slot; the File constructor passes the real path.
                case DSS_ERROR_FILE_ACCESS:
                    message =
                            context.getString(R.string.dsssdk_internal_error_file_access, "?");
                    break;
                case DSS_ERROR_KEYS_NOT_EXPORTABLE:
                    message =
                            context.getString(R.string.dsssdk_internal_error_keys_not_exportable);
                    break;
                case DSS_ERROR_PERMISSION_NOT_GRANTED:
                    message =
                            context.getString(R.string.dsssdk_internal_error_permission_not_granted);
                    break;
                case DSS_ERROR_LIST_CERTIFICATES_WITH_DEVICE:
                    message =
                            context.getString(R.string.dsssdk_internal_error_list_certs_with_device);
                    break;
                case DSS_ERROR_CANNOT_OPEN_NFC_SETTINGS:
                    message =
                            context.getString(R.string.dsssdk_internal_error_nfc_settings_unavailable);
                    break;
                case DSS_ERROR_PUK_NOT_SET:
                    message =
                            context.getString(R.string.dsssdk_internal_error_puk_not_set);
                    break;
                // A type with no case, for example 0x34, gets this fixed English text instead of a
                // resource string.
                default:
                    message = "Unspecified error type";
                    break;
            }
        } else {
            // This literal is English even when the other messages are localized. It appears
            // whenever neither the argument nor the singleton gives a Context.
            message = "No context available";
        }
    }

    /**
     * Use native error codes to initialize the object
     */
    public DSSError(int type, int nativeErrorCode) {
        // The type is stored but never used to pick the message. Only nativeErrorCode drives the
        // switch below, so two objects with different types and the same native code get the same
        // text.
        this.type = type;
        this.nativeErrorCode = nativeErrorCode;
        // This constructor takes no Context parameter. It uses only the singleton's Context, so
        // before MyDss has a Context every message built here is empty.
        Context context = MyDss.getInstance() == null ? null : MyDss.getInstance().getContext();
        if (context != null) {
            // The case labels are decimal int literals. Codes above Integer.MAX_VALUE wrap to
            // negative values in Java's signed 32-bit int. For example, 0x8010002C is 2148532268,
            // and 2148532268 − 4294967296 = −2146435028, which matches the first label.
            switch (nativeErrorCode) {
                case -2146435028: // 0x8010002C
                    // Most cases nest a short description resource inside the shared "native
                    // function failed with description" format string.
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_no_certificate));
                    break;
                case 240: // 0xF0
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_jni));
                    break;
                case -2146434965: // 0x8010006B
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_wrong_pin));
                    break;
                // A few cases, like this one, use a standalone resource instead of the wrapper
                // format.
                case -2146434962: // 0x8010006E
                    message = context.getString(R.string.dsssdk_native_error_user_cancelled);
                    break;
                case -2146434967: // 0x80100069
                    message = context.getString(R.string.dsssdk_native_error_removed_card);
                    break;
                case -2146893802: // 0x80090016
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_key_not_exists));
                    break;
                case -2146893809: // 0x8009000F
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_container_exists));
                    break;
                case -2146893795: // 0x8009001D
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_dll_failed));
                    break;
                case -2146893819: // 0x80090005
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_bad_data));
                    break;
                case -2146893798: // 0x8009001A
                    message = context.getString(R.string.dsssdk_native_error_not_opened_container);
                    break;
                // Unlike the other labels, this code is written in decimal with no hex comment. It
                // is matched the same way as the others.
                case 87:
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_description, context.getString(R.string.dsssdk_native_error_invalid_parameter));
                    break;
                // Any other code is formatted straight into the message. For example,
                // nativeErrorCode 5 fills the "failed with error code" resource with 5.
                default:
                    message = context.getString(R.string.dsssdk_internal_error_native_function_failed_with_error_code, nativeErrorCode);
                    break;
            }
        } else {
            // With no Context, the message is an empty string, not an English fallback as in the
            // Context constructor.
            message = "";
        }
    }

    /**
     * Needs no Context and looks up no resources. The message is stored as given, even if it is
     * null or does not match the type.
     */
    public DSSError(int type, String message) {
        this.type = type;
        this.nativeErrorCode = 0;
        this.message = message;
    }

    /**
     * Builds a file-access error whose message names the file's path. The type is always
     * DSS_ERROR_FILE_ACCESS and the native code is always 0.
     */
    public DSSError(File file) {
        Context context = MyDss.getInstance() == null ? null : MyDss.getInstance().getContext();
        this.type = DSS_ERROR_FILE_ACCESS;
        this.nativeErrorCode = 0;
        // The file is only dereferenced in the else branch. With no Context, a null File gets past
        // this without error; with a Context, file.getPath() on a null File throws a
        // NullPointerException.
        if (context == null) {
            this.message = "";
        } else {
            // Fills the same resource that the type-only constructor fills with "?", this time
            // with the real path.
            this.message =
                    context.getString(R.string.dsssdk_internal_error_file_access, file.getPath());
        }
    }
}
