package app.scan

import app.lantavel.DssUserItem

/**
 * Asks for the account's backup dialog (withCreate: it opens on creating a backup). The router posts it
 * (Router.showDialog) for the backup screens, which are not in the build yet, to take up.
 */
data class DialogRequest(val dssUserItem: DssUserItem, val withCreate: Boolean)
