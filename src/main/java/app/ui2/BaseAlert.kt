/*
 * Holds an optional title and message for an alert, both null by default.
 */
package app.ui2

data class BaseAlert(
		val title: String? = null,
		val message: String? = null,
)
