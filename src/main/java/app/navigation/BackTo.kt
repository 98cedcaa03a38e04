/*
 * Navigation command carrying a target screen, which may be null.
 */
package app.navigation

data class BackTo(val screen: Screen?) : Command
