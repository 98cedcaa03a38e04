package app.cloud

/**
 * A backup file on a cloud drive: its id, its name and its content (key).
 */
data class CloudBackupFile(val id: String, val name: String, val key: String)
