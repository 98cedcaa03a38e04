package app.deeplink

/**
 * Where a service keeps the keys' backups: on the DSS server or on a cloud drive.
 */
enum class StorageType {
    Dss,
    Cloud
}
