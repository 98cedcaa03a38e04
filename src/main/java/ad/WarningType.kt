/*
 * Each value picks the one flag addWarningCertificate sets on a WarningCertificate.
 */
package ad

enum class WarningType {
    WillExpire,
    Expire,
    Hold,
    Rejected,
    NotSigned,
    NotInstalled
}
