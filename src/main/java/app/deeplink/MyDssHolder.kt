/*
 * Wraps an optional MyDss instance, null by default, as a data class.
 */
package app.deeplink

import ru.zaltevio.mydss.sdk.v2.MyDss

data class MyDssHolder(
    val myDss: MyDss? = null
)
