package dsseventmodel

import ru.zaltevio.mydss.sdk.v2.DSSUser

/**
 * Posted when an account's stored data changed (a new name, say); the users list shows the new user.
 */
class UserChangedEvent(val user: DSSUser)
