package app.scan

import ru.altatro.mydss.v2.app.DssUserInfo
import ru.zaltevio.mydss.sdk.v2.DSSUser

/**
 * The account screen of a stored user.
 */
@Suppress("FunctionName")
fun DssUserScreen(dssUser: DSSUser) = DssUserInfo(dssUserId = dssUser.dssUserId)
