package dsseventmodel

import app.deeplink.DssPush

/**
 * Posted (sticky) for each push message, so the screen shown then, or opened next, reloads its data.
 */
class UpdateScreenByPushEvent(val dssPush: DssPush)
