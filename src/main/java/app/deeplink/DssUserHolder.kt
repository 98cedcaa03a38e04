/*
 * Wraps an optional DSSUser, null by default, in an immutable value.
 */
package app.deeplink

import ru.zaltevio.mydss.sdk.v2.DSSUser

data class DssUserHolder(
    val dssUser: DSSUser? = null
)
