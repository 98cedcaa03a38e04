package app.navigation

/**
 * Navigate forward to a new screen.
 */
data class Forward(val screen: Screen, val clearContainer: Boolean) : Command
