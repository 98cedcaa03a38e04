package app.network

/**
 * The error body a DSS server answers with (JSON, read by Gson).
 */
data class ServerErrorBody(val message: String? = null)
