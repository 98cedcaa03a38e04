package cert.model

/**
 * Data class, so equality and hashing cover both id and name.
 */
data class CaPolicy(val id: Int, val name: String)
