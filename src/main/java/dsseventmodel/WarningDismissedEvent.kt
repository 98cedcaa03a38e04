package dsseventmodel

/**
 * Posted when the user closes a certificate warning, so the users list redraws its rows.
 */
object WarningDismissedEvent
