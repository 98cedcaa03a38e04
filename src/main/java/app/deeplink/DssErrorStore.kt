/*
 * Keeps a single process-wide DSSError, null until some caller assigns one.
 */
package app.deeplink

import ru.zaltevio.mydss.sdk.v2.utils.DSSError

object DssErrorStore {

    var error: DSSError? = null

}
