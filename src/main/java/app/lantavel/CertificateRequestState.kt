package app.lantavel

/**
 * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every constant
 * after it.
 */
enum class CertificateRequestState {
    EMPTY,

    REQ,

    ACTIVE_CRT,

    INACTIVE_CRT,

    HOLD,

    REJECTED,

    /**
     * unsigned request and no active certificates at all
     */
    UNSIGNED_REQUEST_AND_NO_ACTIVE_CERTIFICATES_AT_ALL,

    /**
     * unsigned request and active certificates on another device
     */
    UNSIGNED_REQUEST_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE,

    /**
     * unsigned one request
     */
    UNSIGNED_REQUEST,

    NOT_INSTALLED,

    NOT_INSTALLED_AND_NO_ACTIVE_CERTIFICATES_AT_ALL,
    NOT_INSTALLED_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE
}
