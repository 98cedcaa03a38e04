/*
 * Navigation command carrying one non-null screen, dispatched by replace calls.
 */
package app.navigation

data class Replace(val screen: Screen) : Command
