package dsseventmodel

import ru.zaltevio.mydss.sdk.v2.DSSUser

/** Posted when the user's certificates changed on the server (a key backup saved or removed): the list reloads. */
class UpdateCertificatesScreenEvent(val user: DSSUser)
