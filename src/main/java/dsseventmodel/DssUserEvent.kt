package dsseventmodel

import ru.zaltevio.mydss.sdk.v2.DSSUser

/**
 * Posted when an account's operations changed; the users list reloads that account's row.
 */
class DssUserEvent(val user: DSSUser)
